package com.amazon.balsa.engine;

import com.amazon.balsa.proto.Balsa;

import java.util.List;

/**
 * Result of one evaluation. A deny can come from an explicit deny, from no statement matching, or
 * from an error, which is why the deny detail is split across separate accessors.
 */
public interface EvaluationResponse {
    /**
     * @return true if the request was allowed, false otherwise.
     */
    public boolean isAllowed();

    /**
     * @return true if an explicit deny resulted in this evaluation, false otherwise. This field is
     *         only valid if {@link #isAllowed()} returns false.
     */
    public boolean isExplicitDeny();

    /**
     * @return the total time elapsed for this evaluation in Balsa.
     */
    public long getEvaluationTime();

    /**
     * Returns the {@link MatchContext} for the evaluation.
     *
     * @return the {@link MatchContext}
     */
    public MatchContext getMatchContext();

    /**
     * @return the list of statements that matched the request. The presence of any object in the
     *         list does not imply that it was the deciding factor in whether or not a request was
     *         allowed.
     *
     * @see #hasDebugInfo()
     */
    public List<Balsa.StatementBlock> matchedStatements();

    /**
     * @return the root cause exception that led to this evaluation being denied. This method should
     *         be used only if `isAllowed` is false, otherwise the behavior of this method is
     *         undefined.
     */
    public Throwable getRootEvaluationError();

    /**
     * @return true if the response contains debugging information for the given evaluation, false
     *         otherwise.
     */
    public boolean hasDebugInfo();

    /**
     * @return true if the legacy mode evaluation yields a different result from the primary
     *         result.
     */
    public boolean isLegacyModeResultMismatch();

    /**
     * @return true if the principal semantics changed the result of the evaluation; false by
     *         default.
     */
    default boolean isChangeInPrincipalSemantics() {
        // Implementations that do not track principal semantics report no change, so callers can
        // always call this without checking the concrete type.
        return false;
    }
}
