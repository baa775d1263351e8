/*
 * Records which policy and statement block matched in an evaluation, plus a set of issuer names.
 * It is a mutable holder that EvaluationResponseImpl creates empty and exposes. All three fields
 * start null, and equality and hashing compare all three with null-tolerant checks.
 */
package com.amazon.balsa.engine;

import com.amazon.balsa.proto.Balsa;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class MatchContext implements Serializable {

	private static final long serialVersionUID = 2338286450417098306L;

	private Policy policy;
	private Balsa.StatementBlock statementBlock;
    private Set<String> issuers;

	public MatchContext() {
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public Balsa.StatementBlock getStatementBlock() {
		return statementBlock;
	}

	public void setStatementBlock(Balsa.StatementBlock statementBlock) {
		this.statementBlock = statementBlock;
	}

    /**
     * Returns null until setTrustedIssuers has been called.
     */
    public Set<String> getTrustedIssuers() {
        return issuers;
    }

    public void setTrustedIssuers(Set<String> issuers) {
        // Stores a read-only copy, so later changes to the caller's set do not show here and
        // callers cannot modify the stored set; a null argument makes the HashSet constructor
        // throw.
        this.issuers = Collections.unmodifiableSet(new HashSet<>(issuers));
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (MatchContext.class != obj.getClass()) {
            return false;
        }
		final MatchContext other = (MatchContext) obj;
		if (!Objects.equals(policy, other.policy)) {
			return false;
		}
		if (!Objects.equals(statementBlock, other.statementBlock)) {
			return false;
		}
        if (!Objects.equals(issuers, other.issuers)) {
            return false;
        }
        return true;
	}

	@Override
	public int hashCode() {
        return Objects.hash(policy, statementBlock, issuers);
	}
}
