/*
 * Holds the outcome of one evaluation: whether the request was allowed or explicitly denied, how
 * long it took, the match context, the matched statements, a root-cause error, and two flags for
 * legacy-mode and principal-semantics differences. A new instance starts as a plain deny with an
 * empty match context and no statements. Code in the same package or a subclass fills it in
 * through the protected setters, and callers read it through the interface getters. The semantics
 * flag is set by its own public method and cannot be cleared. Equality and hashing cover every
 * field, so two results match only when all of them agree.
 */
package com.amazon.balsa.engine;

import com.amazon.balsa.proto.Balsa;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class EvaluationResponseImpl implements EvaluationResponse, Serializable {
    private static final long serialVersionUID = -35404119007141950L;
    private boolean allowed_;
    private boolean explicitDeny_;
    private long evalTime_;
    private MatchContext matchContext_; // policy and statement that matched in this evaluation
    /**
     * Starts as an immutable empty list; setStatements replaces it with whatever list reference is
     * passed, without copying it.
     */
    private List<Balsa.StatementBlock> matchingStatements;
    private Throwable rootCauseException_;
    private boolean legacyModeResultMismatch_;
    private boolean changeInPrincipalSemantics_;

    public EvaluationResponseImpl() {
        this.allowed_ = false;
        this.explicitDeny_ = false;
        this.evalTime_ = 0l;
        // Each response gets its own empty MatchContext, and there is no setter for this field, so
        // callers fill in the policy and statement through the returned context itself.
        this.matchContext_ = new MatchContext();
        this.matchingStatements = Collections.emptyList();
        this.rootCauseException_ = null;
        this.legacyModeResultMismatch_ = false;
        this.changeInPrincipalSemantics_ = false;
    }

    @Override
    public boolean isAllowed() {
        return allowed_;
    }

    @Override
    public boolean isExplicitDeny() {
        return explicitDeny_;
    }

    protected void setAllowed(boolean allowed) {
        this.allowed_ = allowed;
    }

    /**
     * Keeps the given reference; hasDebugInfo calls isEmpty on this list, so passing null here
     * makes that method throw.
     */
    protected void setStatements(List<Balsa.StatementBlock> matchingStatements) {
        this.matchingStatements = matchingStatements;
    }

    protected void setExplicitDeny(boolean explicitDeny) {
        this.explicitDeny_ = explicitDeny;
    }

    protected void setLegacyModeResultMismatch(boolean legacyModeResultMismatch) {
        this.legacyModeResultMismatch_ = legacyModeResultMismatch;
    }

    @Override
    public Throwable getRootEvaluationError() {
        return rootCauseException_;
    }

    protected void setRootEvaluationError(Throwable rootCauseException) {
        this.rootCauseException_ = rootCauseException;
    }

    @Override
    public long getEvaluationTime() {
        return evalTime_;
    }

    @Override
    public List<Balsa.StatementBlock> matchedStatements() {
        return matchingStatements;
    }

    @Override
    public MatchContext getMatchContext() {
        return matchContext_;
    }

    protected void setEvaluationTime(long evalTime) {
        this.evalTime_ = evalTime;
    }

    @Override
    public boolean hasDebugInfo() {
        // A default-constructed response returns false here; it turns true once at least one
        // statement is recorded or an error is stored.
        return !matchingStatements.isEmpty() || rootCauseException_ != null;
    }

    /**
     * @return true implies that {@link #isAllowed()} may return a different value if legacy mode
     *         was disabled
     */
    @Override
    public boolean isLegacyModeResultMismatch() {
        return legacyModeResultMismatch_;
    }

    /**
     * @return true implies that {@link #isAllowed()} may return a different value if field are
     *         evaluated another way
     */
    @Override
    public boolean isChangeInPrincipalSemantics() {
        return changeInPrincipalSemantics_;
    }

    /**
     * One-way switch: there is no method that sets the flag back to false, and unlike the other
     * setters this one is public.
     */
    public void changeInPrincipalSemantics() {
        this.changeInPrincipalSemantics_ = true;
    }

    @Override
    public int hashCode() {
        // Booleans map to 1231/1237 as Boolean.hashCode does, and the long time is folded by
        // XORing its high and low halves; for a fresh response the first step gives 31*1+1237=1268
        // because allowed_ is false.
        final int prime = 31;
        int result = 1;
        result = prime * result + (allowed_ ? 1231 : 1237);
        result = prime * result + (int) (evalTime_ ^ (evalTime_ >>> 32));
        result = prime * result + (explicitDeny_ ? 1231 : 1237);
        result = prime * result + (legacyModeResultMismatch_ ? 1231 : 1237);
        result = prime * result + Objects.hashCode(matchContext_);
        result = prime * result + (changeInPrincipalSemantics_ ? 1231 : 1237);
        result = prime * result + ((matchingStatements == null) ? 0 : matchingStatements.hashCode());
        result = prime * result + ((rootCauseException_ == null) ? 0 : rootCauseException_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class check, so a subclass instance never equals an EvaluationResponseImpl even
        // when every field matches.
        if (EvaluationResponseImpl.class != obj.getClass()) {
            return false;
        }
        EvaluationResponseImpl other = (EvaluationResponseImpl) obj;
        if (allowed_ != other.allowed_) {
            return false;
        }
        if (evalTime_ != other.evalTime_) {
            return false;
        }
        if (explicitDeny_ != other.explicitDeny_) {
            return false;
        }
        if (changeInPrincipalSemantics_ != other.changeInPrincipalSemantics_) {
            return false;
        }
        if (legacyModeResultMismatch_ != other.legacyModeResultMismatch_) {
			return false;
		}
		if (!Objects.equals(matchContext_, other.matchContext_)) {
			return false;
		}
		if (matchingStatements == null) {
            if (other.matchingStatements != null) {
                return false;
            }
        } else if (!matchingStatements.equals(other.matchingStatements)) {
            return false;
        }
        if (rootCauseException_ == null) {
            if (other.rootCauseException_ != null) {
                return false;
            }
        } else if (!rootCauseException_.equals(other.rootCauseException_)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The match context is left out of this text, although equals and hashCode both include
        // it.
        return "EvaluationResponseImpl [allowed_=" + allowed_ + ", explicitDeny_=" + explicitDeny_ + ", evalTime_="
                + evalTime_ + ", matchingStatements=" + matchingStatements + ", rootCauseException_="
                + rootCauseException_ + ", legacyModeResultMismatch_=" + legacyModeResultMismatch_
                + ", changeInPrincipalSemantics_=" + changeInPrincipalSemantics_ + "]";
    }
}
