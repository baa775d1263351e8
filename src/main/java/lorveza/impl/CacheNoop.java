/*
 * Reports a miss for every Cache lookup and discards every store, so code that reads through it
 * always recomputes each value; one shared instance serves all callers.
 */
package lorveza.impl;

import com.amazon.balsa.proto.Balsa;

/**
 * A no-op cache that stores nothing; lookups always return {@code null}.
 */
final class CacheNoop extends Cache {
    /**
     * Private so INSTANCE is the only instance; it holds no state, so one copy can be shared.
     */
    private CacheNoop () {}

    /**
     * Null is how the Cache contract marks a value as not cached.
     */
    @Override
    Boolean actionResourceConditionValue(Balsa.StatementBlock statement, boolean requireAllowOrExplicitDeny) { return null; }

    @Override
    void putActionResourceConditionValue(Balsa.StatementBlock statement, boolean requireAllowOrExplicitDeny, boolean value) { }

    @Override
    Boolean statementValue(Balsa.StatementBlock statement, int i, boolean requireAllowOrExplicitDeny) { return null; }

    @Override
    void putStatementValue(Balsa.StatementBlock statement, int i, boolean requireAllowOrExplicitDeny, boolean value) { }

    @Override
    Boolean policyValue(Balsa.PolicyBlock policy, int i) { return null; }

    @Override
    void putPolicyValue(Balsa.PolicyBlock policy, int i, boolean value) { }

    /**
     * The singleton instance of this class.
     */
    static final Cache INSTANCE = new CacheNoop();
}
