package lorveza.impl;

import com.amazon.balsa.proto.Balsa;

/**
 * A cache of values of things that can be true or false ({@link #policyValue(Balsa.PolicyBlock, int)} etc.).
 */
abstract class Cache {
    /**
     * Get the cached value of a {@link Balsa.StatementBlock}'s action, resource and condition, or {@code null}
     * if none is cached. Unlike {@link #statementValue(Balsa.StatementBlock, int, boolean)}, this is
     * per-{@code StatementBlock} rather than per-statement.
     */
    abstract Boolean actionResourceConditionValue (Balsa.StatementBlock statement, boolean requireAllowOrExplicitDeny);

    /**
     * Save the result of evaluating a {@link Balsa.StatementBlock}'s action, resource and condition.
     */
    abstract void putActionResourceConditionValue (Balsa.StatementBlock statement, boolean requireAllowOrExplicitDeny, boolean value);


    /**
     * Get the cached value of a statement within a {@link Balsa.StatementBlock}, if it exists. If
     * not produced yet, returns {@code null}. Note that this is cached by the integer index of the statement.
     */
    abstract Boolean statementValue (Balsa.StatementBlock statement, int i, boolean requireAllowOrExplicitDeny);

    /**
     * Save the result of evaluating a statement within a {@link Balsa.StatementBlock}.
     * <p>
     * The values of {@code statement}, {@code i} and {@code requireAllowOrExplicitDeny} go together
     * with those passed to {@link #statementValue(Balsa.StatementBlock, int, boolean)}.
     */
    abstract void putStatementValue (Balsa.StatementBlock statement, int i, boolean requireAllowOrExplicitDeny, boolean value);


    /**
     * Get the cached value of a {@link Balsa.PolicyBlock}, if it exists. If
     * not produced yet, returns {@code null}.
     */
    abstract Boolean policyValue (Balsa.PolicyBlock policy, int i);

    /**
     * Save the result of evaluating a {@link Balsa.PolicyBlock}.
     * <p>
     * The values of {@code policy} and {@code i} go together with those passed to
     * {@link #policyValue(Balsa.PolicyBlock, int)}.
     */
    abstract void putPolicyValue (Balsa.PolicyBlock policy, int i, boolean value);
}
