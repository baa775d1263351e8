package lorveza.impl;

import com.amazon.balsa.proto.Balsa;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A concrete implementation of {@link Cache} using simple HashMaps.
 */
class CacheImpl extends Cache {
    /**
     * Results of {@link #actionResourceConditionValue(Balsa.StatementBlock, boolean)}. We split the values by
     * {@code requireAllowOrExplicitDeny} instead of using a compound object as the key.
     */
    private final Map<Balsa.StatementBlock, Boolean> actionResourceConditionCacheTrue  = new HashMap<>();
    /**
     * Two maps stand in for a key pairing the block with the flag, so a value stored under one
     * flag is never returned for the other.
     */
    private final Map<Balsa.StatementBlock, Boolean> actionResourceConditionCacheFalse = new HashMap<>();

    /**
     * Results of {@link #statementValue(Balsa.StatementBlock, int, boolean)}, keyed by block and then by
     * statement index. Like the maps above, these are split by {@code requireAllowOrExplicitDeny}.
     */
    private final Map<Balsa.StatementBlock, Map<Integer, Boolean>>   statementCacheTrue = new HashMap<>();
    private final Map<Balsa.StatementBlock, Map<Integer, Boolean>>   statementCacheFalse = new HashMap<>();

    /**
     * Results of {@link #policyValue(Balsa.PolicyBlock, int)}, keyed by block and then by index.
     */
    private final Map<Balsa.PolicyBlock, Map<Integer, Boolean>> policyCache = new HashMap<>();

    @Override
    Boolean actionResourceConditionValue (Balsa.StatementBlock statement, boolean requireAllowOrExplicitDeny) {
        if (requireAllowOrExplicitDeny) { return actionResourceConditionCacheTrue.get(statement); }
        else                            { return actionResourceConditionCacheFalse.get(statement); }
    }

    @Override
    void putActionResourceConditionValue (Balsa.StatementBlock statement, boolean requireAllowOrExplicitDeny, boolean value) {
        if (requireAllowOrExplicitDeny) { actionResourceConditionCacheTrue .put(statement, value); }
        else                            { actionResourceConditionCacheFalse.put(statement, value); }
    }

    @Override
    Boolean statementValue (Balsa.StatementBlock statement, int i, boolean requireAllowOrExplicitDeny) {
        // A missing block falls back to an empty map, so an unknown block or index yields null,
        // meaning not cached, without creating entries.
        return (requireAllowOrExplicitDeny ? statementCacheTrue : statementCacheFalse)
            .getOrDefault(statement, Collections.emptyMap())
            .get(i);
    }

    @Override
    void putStatementValue (Balsa.StatementBlock statement, int i, boolean requireAllowOrExplicitDeny, boolean value) {
        (requireAllowOrExplicitDeny ? statementCacheTrue : statementCacheFalse)
            .computeIfAbsent(statement, x -> new HashMap<>())
            .put(i, value);
    }

    @Override
    Boolean policyValue (Balsa.PolicyBlock policy, int i) {
        return policyCache
            .getOrDefault(policy, Collections.emptyMap())
            .get(i);
    }

    @Override
    void putPolicyValue (Balsa.PolicyBlock policy, int i, boolean value) {
        // Policy results have no flag, so one inner map per block keyed by index holds them all.
        policyCache.computeIfAbsent(policy, x -> new HashMap<>()).put(i, value);
    }
}
