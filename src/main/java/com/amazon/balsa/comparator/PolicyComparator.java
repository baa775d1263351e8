/*
 * Decides whether two policies carry the same content. Statements are compared in list order, but
 * the lists inside each statement (principals, groups, actions, resources, conditions) are
 * compared as sets. Each check throws the private NotEqualException at the first difference, and
 * the public entry points turn that into false. Every optional block must be present in both
 * statements or absent in both. The one exception is that a plain principal or group block may
 * match a map block that has exactly one entry. Condition entries are normalised before
 * comparison, so nonstandard types and missing qualifiers compare equal to their standard forms.
 */
package com.amazon.balsa.comparator;

import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.engine.matcher.conditions.ARNHelper;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.proto.ProtoConditionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Utility with only static methods; the private constructor blocks instantiation.
 */
public class PolicyComparator {

    private PolicyComparator() {}

    /**
     * Verifies that the contents of two policies are the same, ignoring order.
     *
     * return true if policy1 and policy2 are the same ignoring order, false otherwise
     */
    public static boolean equal(Policy policy1, Policy policy2) {
        return policyContentsEqualIgnoreOrdering(policy1, policy2);

    }

    /**
     * return true if policy1 and policy2 are the same ignoring order, false otherwise
     */
    public static boolean policyContentsEqualIgnoreOrdering(Policy policy1, Policy policy2) {
        // The exception only stops the comparison early; any difference found at any depth ends up
        // as false here.
        try {
            checkPolicyBlockEquality(policy1.getPolicyBlock(), policy2.getPolicyBlock());
            return true;
        } catch (NotEqualException e) {
            // expected at times.
            return false;
        }
    }

    /**
     * Same comparison applied to one pair of statements, without the version and statement-count
     * checks.
     */
    public static boolean statementContentsEqual(Balsa.StatementBlock statement1, Balsa.StatementBlock statement2) {
        try {
            checkStatementsEqual(statement1, statement2);
            return true;
        } catch (NotEqualException e) {
            return false;
        }
    }

    private static void checkPolicyBlockEquality(Balsa.PolicyBlock policyBlock1, Balsa.PolicyBlock policyBlock2)
            throws NotEqualException {
        // Versions must match exactly as strings before statements are looked at.
        if (!policyBlock1.getVersion().equals(policyBlock2.getVersion())) {
            throwNotEquals();
        }
        checkStatementListsEquality(
                policyBlock1.getStatementList(),
                policyBlock2.getStatementList());
    }

    private static void checkStatementListsEquality(List<Balsa.StatementBlock> block1, List<Balsa.StatementBlock>block2)
            throws NotEqualException {
        // Statement order matters: statement i is compared only with statement i, so [A,B] and
        // [B,A] differ unless A equals B.
        if (block1.size() != block2.size()) {
            throwNotEquals();
        }
        for (int i = 0; i < block1.size(); i++) {
            checkStatementsEqual(block1.get(i), block2.get(i));
        }
        return;
    }

    private static void checkStatementsEqual(Balsa.StatementBlock block1, Balsa.StatementBlock block2)
            throws NotEqualException {
        // A mixed pair is one plain principal or group block on one side and the matching map
        // block on the other. It is compared across the two forms, and the same-form principal
        // comparisons in the other branch are skipped.
        if (isMixedPrincipalTypes(block1, block2)) {
            boolean checked = false;
            if (block1.hasPrincipalBlock() && block2.hasPrincipalMapBlock()) {
                checkPrincipalBlockEqualToPrincipalMapBlock(block1.getPrincipalBlock(), block2.getPrincipalMapBlock());
                checked = true;
            }
            if (block1.hasPrincipalMapBlock() && block2.hasPrincipalBlock()) {
                checkPrincipalBlockEqualToPrincipalMapBlock(block2.getPrincipalBlock(), block1.getPrincipalMapBlock());
                checked = true;
            }
            if (block1.hasPrincipalGroupBlock() && block2.hasPrincipalGroupMapBlock()) {
                checkPrincipalGroupBlockEqualToPrincipalGroupMapBlock(block1.getPrincipalGroupBlock(),
                        block2.getPrincipalGroupMapBlock());
                checked = true;
            }
            if (block1.hasPrincipalGroupMapBlock() && block2.hasPrincipalGroupBlock()) {
                checkPrincipalGroupBlockEqualToPrincipalGroupMapBlock(block2.getPrincipalGroupBlock(),
                        block1.getPrincipalGroupMapBlock());
                checked = true;
            }
            // No cross-form pair matched, so the two sides hold principals in unrelated forms.
            if (!checked) {
                throwNotEquals();
            }
        } else {
            // both() throws when only one side has the block, so presence must agree, and the
            // comparison runs only when both sides have it.
            if (both(block1.hasPrincipalBlock(), block2.hasPrincipalBlock())) {
                checkPrincipalEquality(block1.getPrincipalBlock(), block2.getPrincipalBlock());
            }
            if (both(block1.hasPrincipalGroupBlock(), block2.hasPrincipalGroupBlock())) {
                checkPrincipalGroupEquality(block1.getPrincipalGroupBlock(), block2.getPrincipalGroupBlock());
            }
            if (both(block1.hasPrincipalMapBlock(), block2.hasPrincipalMapBlock())) {
                checkPrincipalMapEquality(block1.getPrincipalMapBlock(), block2.getPrincipalMapBlock());
            }
            if (both(block1.hasPrincipalGroupMapBlock(), block2.hasPrincipalGroupMapBlock())) {
                checkPrincipalGroupMapEquality(block1.getPrincipalGroupMapBlock(), block2.getPrincipalGroupMapBlock());
            }
            if (both(block1.hasPrincipalSelectorBlock(), block2.hasPrincipalSelectorBlock())) {
                checkSelectorEquality(block1.getPrincipalSelectorBlock().getSelector(),
                        block2.getPrincipalSelectorBlock().getSelector());
            }
        }
        // The checks from here on run whatever the principal form, so effect, actions, resources,
        // conditions and the other selectors are always compared.
        if (both(block1.hasEffect(), block2.hasEffect())) {
            checkEffectEquality(block1.getEffect(), block2.getEffect());
        }
        if (both(block1.hasActionBlock(), block2.hasActionBlock())) {
            checkActionEquality(block1.getActionBlock(), block2.getActionBlock());
        }
        if (both(block1.hasActionSelectorBlock(), block2.hasActionSelectorBlock())) {
            checkSelectorEquality(block1.getActionSelectorBlock().getSelector(),
                    block2.getActionSelectorBlock().getSelector());
        }
        if (both(block1.hasResourceBlock(), block2.hasResourceBlock())) {
            checkResourceEquality(block1.getResourceBlock(), block2.getResourceBlock());
        }
        if (both(block1.hasResourceSelectorBlock(), block2.hasResourceSelectorBlock())) {
            checkSelectorEquality(block1.getResourceSelectorBlock().getSelector(),
                    block2.getResourceSelectorBlock().getSelector());
        }
        if (both(block1.hasConditionBlock(), block2.hasConditionBlock())) {
            checkConditionEquality(block1.getConditionBlock(), block2.getConditionBlock());
        }
        if (both(block1.hasRequestSelectorBlock(), block2.hasRequestSelectorBlock())) {
            checkSelectorEquality(block1.getRequestSelectorBlock().getSelector(),
                    block2.getRequestSelectorBlock().getSelector());
        }
    }

    private static boolean isMixedPrincipalTypes(Balsa.StatementBlock block1, Balsa.StatementBlock block2) {
        return ((block1.hasPrincipalBlock() && block2.hasPrincipalMapBlock())
                        || (block1.hasPrincipalMapBlock() && block2.hasPrincipalBlock())
                        || (block1.hasPrincipalGroupBlock() && block2.hasPrincipalGroupMapBlock())
                        || (block1.hasPrincipalGroupMapBlock() && block2.hasPrincipalGroupBlock()));
    }

    private static void checkPrincipalBlockEqualToPrincipalMapBlock(Balsa.PrincipalBlock principalBlock,
            Balsa.PrincipalMapBlock principalMapBlock) throws NotEqualException {
        // A map block can equal a plain block only if it has exactly one entry; a map naming two
        // providers never matches.
        if (principalMapBlock.getEntryList().size() != 1) {
            throwNotEquals();
        }
        Balsa.PrincipalMapEntry entry = principalMapBlock.getEntry(0);

        // The negation flag and the provider must agree, and the principals are then compared as
        // sets, so ["a","a","b"] equals ["b","a"].
        if (principalBlock.getIsNotType() != principalMapBlock.getIsNotType() ||
                !principalBlock.getProvider().equals(entry.getProvider())) {
            throwNotEquals();
        }
        if (!equalsIgnoringOrder(principalBlock.getPrincipalList(), entry.getPrincipalList())) {
            throwNotEquals();
        }
    }

    private static void checkPrincipalGroupBlockEqualToPrincipalGroupMapBlock(
            Balsa.PrincipalGroupBlock principalGroupBlock,
            Balsa.PrincipalGroupMapBlock principalGroupMapBlock) throws NotEqualException {
        if (principalGroupMapBlock.getEntryList().size() != 1) {
            throwNotEquals();
        }
        Balsa.PrincipalGroupMapEntry entry = principalGroupMapBlock.getEntry(0);

        if (principalGroupBlock.getIsNotType() != principalGroupMapBlock.getIsNotType() ||
                !principalGroupBlock.getProvider().equals(entry.getProvider())) {
            throwNotEquals();
        }
        if (!equalsIgnoringOrder(principalGroupBlock.getGroupList(), entry.getGroupList())) {
            throwNotEquals();
        }
    }

    private static void checkPrincipalGroupMapEquality(Balsa.PrincipalGroupMapBlock block1,
            Balsa.PrincipalGroupMapBlock block2) throws NotEqualException {
        // Equal entry counts are required before the entries are indexed by provider.
        if (block1.getIsNotType() != block2.getIsNotType() ||
                block1.getEntryCount() != block2.getEntryCount()) {
            throwNotEquals();
        }
        // Keyed by provider, so if one block has two entries for the same provider, the later put
        // overwrites the earlier, and only the last group list for that provider is compared.
        TreeMap<Balsa.Provider, List<String>> entries1 = new TreeMap<>();
        TreeMap<Balsa.Provider, List<String>> entries2 = new TreeMap<>();
        for (int i = 0; i < block1.getEntryCount(); i++) {
            entries1.put(block1.getEntry(i).getProvider(), block1.getEntry(i).getGroupList());
            entries2.put(block2.getEntry(i).getProvider(), block2.getEntry(i).getGroupList());
        }
        // Both blocks must name the same set of providers; the group lists are then compared per
        // provider, ignoring order.
        if (!entries1.keySet().equals(entries2.keySet())) {
            throwNotEquals();
        }
        for (Balsa.Provider provider : entries1.keySet()) {
            List<String> groupList1 = entries1.get(provider);
            List<String> groupList2 = entries2.get(provider);
            if (!equalsIgnoringOrder(groupList1, groupList2)) {
                throwNotEquals();
            }
        }
    }

    private static void checkPrincipalMapEquality(Balsa.PrincipalMapBlock block1,
            Balsa.PrincipalMapBlock block2) throws NotEqualException {
        if (block1.getIsNotType() != block2.getIsNotType() ||
                block1.getEntryCount() != block2.getEntryCount()) {
            throwNotEquals();
        }
        // Same provider-keyed approach as the group map check, including the rule that the last
        // entry for a repeated provider wins.
        TreeMap<Balsa.Provider, List<String>> entries1 = new TreeMap<>();
        TreeMap<Balsa.Provider, List<String>> entries2 = new TreeMap<>();
        for (int i = 0; i < block1.getEntryCount(); i++) {
            entries1.put(block1.getEntry(i).getProvider(), block1.getEntry(i).getPrincipalList());
            entries2.put(block2.getEntry(i).getProvider(), block2.getEntry(i).getPrincipalList());
        }
        if (!entries1.keySet().equals(entries2.keySet())) {
            throwNotEquals();
        }
        for (Balsa.Provider provider : entries1.keySet()) {
            List<String> principalList1 = entries1.get(provider);
            List<String> principalList2 = entries2.get(provider);
            if (!equalsIgnoringOrder(principalList1, principalList2)) {
                throwNotEquals();
            }
        }
    }

    private static void checkSelectorEquality(Balsa.Selector selector1, Balsa.Selector selector2)
            throws NotEqualException {
        // Selectors use full protobuf message equality, so clause order, subselector order and
        // duplicates all matter here, unlike the set-based checks.
        if (!selector1.equals(selector2)) {
            throwNotEquals();
        }
    }

    private static void checkPrincipalGroupEquality(Balsa.PrincipalGroupBlock block1,
            Balsa.PrincipalGroupBlock block2) throws NotEqualException {
        // Provider is compared by identity, which works for enum values; groups are compared as
        // sets.
        if (block1.getIsNotType() != block2.getIsNotType() ||
                block1.getProvider() != block2.getProvider() ||
                !equalsIgnoringOrder(block1.getGroupList(), block2.getGroupList())) {
            throwNotEquals();
        }
    }

    private static void checkPrincipalEquality(Balsa.PrincipalBlock block1, Balsa.PrincipalBlock block2)
        throws NotEqualException {
        if (block1.getIsNotType() != block2.getIsNotType() ||
                block1.getProvider() != block2.getProvider() ||
                !equalsIgnoringOrder(block1.getPrincipalList(), block2.getPrincipalList())) {
            throwNotEquals();
        }
    }

    private static void checkConditionEquality(Balsa.ConditionBlock block1, Balsa.ConditionBlock block2)
        throws NotEqualException {
        // Counts are compared first, and the size check below uses this same count.
        if (block1.getEntryCount() != block2.getEntryCount()) {
            throwNotEquals();
        }
        Set<Balsa.ConditionEntry> entrySet1 = new HashSet<>();
        Set<Balsa.ConditionEntry> entrySet2 = new HashSet<>();
        // Both sides are normalised before hashing, so a nonstandard entry and its standard
        // spelling land on the same set element.
        entrySet1.addAll(mapNonstandardConditionTypes(block1.getEntryList()));
        entrySet2.addAll(mapNonstandardConditionTypes(block2.getEntryList()));
        // A set smaller than the entry count means two entries became identical after
        // normalisation; for example [X,X] against [X,X] gives sets of size 1 against a count of 2
        // and is reported as not equal.
        if (!entrySet1.equals(entrySet2) || entrySet1.size() != block1.getEntryCount()) {
            throwNotEquals();
        }
    }

    private static List<Balsa.ConditionEntry> mapNonstandardConditionTypes(
        List<Balsa.ConditionEntry> entryList) {
        List<Balsa.ConditionEntry> mappedEntryList = new ArrayList<>(entryList.size());
        for (Balsa.ConditionEntry entry : entryList) {
            // A NONSTANDARD entry whose nonstandard type names a ProtoConditionType constant is
            // rewritten to that constant's standard type, with the nonstandard field cleared.
            if (entry.getType().equals(Balsa.ConditionType.NONSTANDARD)) {
                try {
                    mappedEntryList.add(
                            entry.toBuilder()
                                    .setType(ProtoConditionType.valueOf(entry.getNonstandardType()).getType())
                                    .setQualifier(entry.getQualifier() == null ?
                                            Balsa.ConditionQualifier.SINGLE_VALUE : entry.getQualifier())
                                    .clearNonstandardType()
                                    .build()
                    );
                } catch (IllegalArgumentException e) {
                    mappedEntryList.add(handleQualifier(entry));
                }
            } else {
                mappedEntryList.add(handleQualifier(entry));
            }
        }

        return mappedEntryList;
    }

    /**
     * An entry with no qualifier is treated as SINGLE_VALUE, so an absent qualifier and an
     * explicit SINGLE_VALUE compare equal.
     */
    private static Balsa.ConditionEntry handleQualifier(Balsa.ConditionEntry entry) {
        if (entry.hasQualifier()) {
            return entry;
        } else {
            return entry.toBuilder().setQualifier(Balsa.ConditionQualifier.SINGLE_VALUE).build();
        }
    }


    private static void checkResourceEquality(Balsa.ResourceBlock block1, Balsa.ResourceBlock block2)
            throws NotEqualException {
        // The raw list sizes must match, but contents are then compared as sets of strings, so
        // order is ignored.
        if (block1.getIsNotType() != block2.getIsNotType() ||
                block1.getResourceList().size() != block2.getResourceList().size()) {
            throwNotEquals();
        }
        checkResourceValueEquality(block1.getResourceList(), block2.getResourceList());
    }

    private static void checkResourceValueEquality(
            List<Balsa.ResourceValue> resources1, List<Balsa.ResourceValue> resources2)
            throws NotEqualException {

        Set<String> resourceSet1 = getSetFromResourceValueList(resources1);
        Set<String> resourceSet2 = getSetFromResourceValueList(resources2);
        if (!resourceSet1.equals(resourceSet2)) {
            throwNotEquals();
        }
    }

    /**
     * Each value is turned into a string by ARNHelper, and the set of those strings is what gets
     * compared.
     */
    private static Set<String> getSetFromResourceValueList(List<Balsa.ResourceValue> resources) {
        Set<String> resourceSet1 = new HashSet<>(resources.size());
        for (Balsa.ResourceValue resource : resources) {
            resourceSet1.add(ARNHelper.convertResourceValueToString(resource));
        }
        return resourceSet1;
    }

    private static void checkActionEquality(Balsa.ActionBlock block1, Balsa.ActionBlock block2)
            throws NotEqualException {
        // Actions are compared as sets with no size check, so ["a","a"] equals ["a"].
        if (block1.getIsNotType() != block2.getIsNotType() ||
                !new HashSet<String>(block1.getActionList()).equals(new HashSet<String>(block2.getActionList()))) {
            throwNotEquals();
        }
    }

    private static void checkEffectEquality(Balsa.Effect effect1, Balsa.Effect effect2)
            throws NotEqualException {
        if (!effect1.equals(effect2)) {
            throwNotEquals();
        }
    }

    /**
     * Both order and duplicates are ignored: ["a","b","a"] equals ["b","a"].
     */
    private static boolean equalsIgnoringOrder(final List<String> list1, final List<String> list2) {
        return new HashSet<>(list1).equals(new HashSet<>(list2));
    }

    /**
     * Returns <tt>true</tt> if both arguments are <tt>true</tt>.
     * Returns <tt>false</tt> if both arguments are <tt>false</tt>.
     * @param b1 first boolean
     * @param b2 second boolean
     * @return <tt>true</tt> if and only if both arguments are <tt>true</tt>.
     * @throws NotEqualException if the given arguments have different values.
     */
    private static boolean both(boolean b1, boolean b2) throws NotEqualException {
        // Returns b1 so that callers can use the result as an if condition, running the detailed
        // check only when both sides have the field.
        if (b1 != b2) {
            throwNotEquals();
        }
        return b1;
    }

    private static void throwNotEquals() throws NotEqualException {
        throw new NotEqualException();
    }

    /**
     * Checked and private, so a difference can never escape the public methods, which always catch
     * it.
     */
    private static class NotEqualException extends Exception {}
}
