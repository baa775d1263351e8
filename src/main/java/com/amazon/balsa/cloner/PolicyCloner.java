/*
 * Builds modified copies of Balsa policy protos. Nearly every public method walks the policy's
 * statement list, rebuilds each statement with protobuf builders, swaps the new statements in with
 * clearStatement and addAllStatement, and wraps the block in a new Policy that also receives the
 * source Policy. For principal remapping, extractPrincipalIdentifiers collects identifiers from
 * four principal matcher kinds, performMapping substitutes them, getMappingForType groups the
 * results by type and provider, and the statement's matchers are rewritten as map blocks that keep
 * the negation flag. Vendor-code replacement recurses through selector trees and condition keys
 * and rewrites the namespace part of each key. The only shared state is one static parameter
 * cloner used for binding parameters.
 */
package com.amazon.balsa.cloner;

import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.engine.matcher.conditions.ARNHelper;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.KeyTranslationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyCloner {
    /**
     * One instance is shared by every call to cloneAndBindParameters; nothing else in this class
     * uses it.
     */
    private static final PolicyParameterCloner PARAMETERIZED_POLICY_CLONER = new PolicyParameterCloner();

    /**
     * All members are static, and the private constructor blocks instantiation.
     */
    private PolicyCloner() {
    }

    /**
     * Returns the union of the identifiers from every statement, so a policy with no statements
     * yields an empty set; repeats collapse only as far as PrincipalIdentifier's equals and
     * hashCode treat them as equal.
     */
    public static Set<PrincipalIdentifier> extractPrincipalIdentifiers(Policy policy) {
        Set<PrincipalIdentifier> principalIdentifiers = new HashSet<>();
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            principalIdentifiers.addAll(extractPrincipalIdentifiers(statementBlock));
        }
        return principalIdentifiers;
    }

    public static Policy cloneAndBindParameters(Policy policy, Map<String, List<String>> parametersMap) throws InvalidPolicyException {
        // Unlike the other clone methods, the result is built from the new proto alone and does
        // not receive the source Policy as a second constructor argument.
        Balsa.PolicyBlock newProto = PARAMETERIZED_POLICY_CLONER.cloneAndBindParameters(policy.getPolicyBlock(), parametersMap);
        return new Policy(newProto);
    }

    /**
     * Reads the two single-provider matchers and the two per-provider map matchers, tagging each
     * value as PRINCIPAL or GROUP; isNotType is ignored here and read separately by
     * checkIfNegativeMatcher.
     */
    private static Set<PrincipalIdentifier> extractPrincipalIdentifiers(Balsa.StatementBlock statementBlock) {
        Set<PrincipalIdentifier> principalIdentifiers = new HashSet<>();
        // First check for the singleton principal and group block matchers
        if (statementBlock.hasPrincipalBlock()) {
            for (String principal : statementBlock.getPrincipalBlock().getPrincipalList()) {
                // Every principal in a plain principal block takes the block-level provider.
                principalIdentifiers.add(PrincipalIdentifier.newInstance(principal,
                        statementBlock.getPrincipalBlock().getProvider(),
                        PrincipalIdentifier.Type.PRINCIPAL));
            }
        }
        if (statementBlock.hasPrincipalGroupBlock()) {
            Balsa.PrincipalGroupBlock groupBlock = statementBlock.getPrincipalGroupBlock();
            Balsa.Provider provider = groupBlock.getProvider();
            // Groups are taken only under the AWS provider, or under STAR when the first group is
            // "*"; groups of any other provider are skipped, and a STAR block with an empty group
            // list makes getGroup(0) throw an IndexOutOfBoundsException. For example, STAR with
            // groups ["*"] yields one GROUP identifier "*" whose provider is STAR.
            if (Balsa.Provider.AWS.equals(provider)
                    || (Balsa.Provider.STAR.equals(provider) && "*".equals(groupBlock.getGroup(0)))) {
                for (String group : groupBlock.getGroupList()) {
                    principalIdentifiers.add(PrincipalIdentifier.newInstance(group, provider, PrincipalIdentifier.Type.GROUP));
                }
            }
        }

        // Next, check for the plural matchers
        if (statementBlock.hasPrincipalMapBlock()) {
            // Each map entry carries its own provider, so one map block can mix principals from
            // several providers.
            for (Balsa.PrincipalMapEntry mapEntry : statementBlock.getPrincipalMapBlock().getEntryList()) {
                for (String principal : mapEntry.getPrincipalList()) {
                    principalIdentifiers.add(PrincipalIdentifier.newInstance(principal,
                            mapEntry.getProvider(),
                            PrincipalIdentifier.Type.PRINCIPAL));
                }
            }
        }
        if (statementBlock.hasPrincipalGroupMapBlock()) {
            for (Balsa.PrincipalGroupMapEntry mapEntry : statementBlock.getPrincipalGroupMapBlock().getEntryList()) {
                for (String group : mapEntry.getGroupList()) {
                    principalIdentifiers.add(PrincipalIdentifier.newInstance(group,
                            mapEntry.getProvider(),
                            PrincipalIdentifier.Type.GROUP));
                }
            }
        }
        return principalIdentifiers;
    }

    /**
     * True if any present principal matcher is negated. The caller applies this one flag to both
     * rebuilt map blocks, so a negated principal block beside a plain group map makes both
     * rewritten blocks negated.
     */
    private static boolean checkIfNegativeMatcher(Balsa.StatementBlock statementBlock) {
        return (statementBlock.hasPrincipalBlock() && statementBlock.getPrincipalBlock().getIsNotType())
                || (statementBlock.hasPrincipalMapBlock() && statementBlock.getPrincipalMapBlock().getIsNotType())
                || (statementBlock.hasPrincipalGroupBlock() && statementBlock.getPrincipalGroupBlock().getIsNotType())
                || (statementBlock.hasPrincipalGroupMapBlock() && statementBlock.getPrincipalGroupMapBlock().getIsNotType());
    }

    /**
     * Creates a copy of {@code policy} with the specified statement block (identified by {@code sid}) removed.
     * <p>
     * If the specified policy is null, this method simply returns a null {@link Policy} object.
     * <p>
     * If the given {@code sid} is null or empty, or if there is no item in the policy document's statement list with
     * an SID matching {@code sid}, this method returns a copy of the specified policy with no changes made.
     * <p>
     * If clearing this statement would result in no statements remaining in the policy document's statement list, this
     * method will return null.
     *
     * @param policy The policy to remove the statement block from
     * @param sid    The SID of the statement block to remove
     * @return A copy of the given policy with the given statement block removed, if at least one statement block
     * remains. Otherwise, returns null
     */
    public static Policy cloneAndRemoveStatementBlockById(Policy policy, String sid) {
        if (policy == null) {
            return null;
        } else if (sid == null || sid.equals("")) {
            // An empty or null sid removes nothing, and the copy holds the same statements.
            Balsa.PolicyBlock.Builder newPolicyBlock = policy.getPolicyBlock().toBuilder();
            return new Policy(newPolicyBlock.build(), policy);
        }

        // Every statement whose sid equals the given one is dropped, so several statements sharing
        // that sid are all removed; a statement with no sid has the protobuf default "" and is
        // kept, because sid is non-empty here.
        Balsa.PolicyBlock.Builder newPolicyBlock = policy.getPolicyBlock().toBuilder();
        List<Balsa.StatementBlock> originalStatementBlocks = policy.getPolicyBlock().getStatementList();
        List<Balsa.StatementBlock> statementsToAdd = new ArrayList<>(originalStatementBlocks.size());
        for (Balsa.StatementBlock sb : originalStatementBlocks) {
            if (!sid.equals(sb.getSid())) {
                statementsToAdd.add(sb.toBuilder().build());
            }
        }

        // This also returns null when a non-empty sid is passed for a policy with no statements at
        // all, while an empty sid on that policy returns a copy.
        if (statementsToAdd.size() < 1) {
            return null;
        }

        // The builder from toBuilder already holds the original statements, so clearStatement must
        // come before addAllStatement or the kept statements would appear twice.
        return new Policy(newPolicyBlock.clearStatement().addAllStatement(statementsToAdd).build(), policy);
    }

    /**
     * Appends sb after the existing statements with no check for a clashing sid; a null sb gives
     * an unchanged copy and a null policy gives null.
     */
    public static Policy cloneWithAdditionalStatementBlock(Policy policy, Balsa.StatementBlock sb) {
        if (policy == null) {
            return null;
        } else if (sb == null) {
            return new Policy(policy.getPolicyBlock().toBuilder().build(), policy);
        }
        Balsa.PolicyBlock.Builder newPolicyBlock = policy.getPolicyBlock().toBuilder();
        newPolicyBlock.addStatement(sb);
        return new Policy(newPolicyBlock.build(), policy);
    }

    /**
     * Either branch overwrites the resource matchers of every statement with the same resource
     * list, in the form the policy supports.
     */
    public static Policy cloneWithResource(Policy policy, List<String> resources) throws InvalidPolicyException {
        // There are two versions of the policy we might process. One supports Selectors and sets a resource
        // Selector block. The other simply replaces the resource block.
        if (policy.areSelectorsSupported()) {
            return cloneWithResourceSelector(policy, resources);
        } else {
            return cloneWithResourceNoneSelector(policy, resources);
        }
    }

    /**
     * One TERMINAL selector on key "aws:ARN" with a single "like" clause holding all resources is
     * built once and attached to every statement.
     */
    private static Policy cloneWithResourceSelector(Policy policy, List<String> resources) throws InvalidPolicyException {
        List<Balsa.StatementBlock> statementBlocks = new ArrayList<>();
        Balsa.Selector.Builder selector = Balsa.Selector.newBuilder();
        selector.setType(Balsa.SelectorType.TERMINAL);
        selector.setKey("aws:ARN");

        Balsa.SelectorClause.Builder clause = Balsa.SelectorClause.newBuilder();
        clause.setOperator("like");
        // An empty resources list produces a clause with no values rather than an error.
        clause.addAllValues(resources);
        selector.addClauses(clause.build());

        // Replace the resource selector on each statement block
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder blockBuilder = statementBlock.toBuilder();
            // NOTE: clear BOTH, so the statement block is in a known state.
            blockBuilder.clearResourceBlock().clearResourceSelectorBlock();
            blockBuilder.setResourceSelectorBlock(Balsa.ResourceSelectorBlock.newBuilder().setSelector(selector));
            statementBlocks.add(blockBuilder.build());
        }

        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement().addAllStatement(statementBlocks).build(), policy);
    }

    /**
     * Converts each resource string to a typed ResourceValue and sets the same list as the
     * resource block of every statement.
     */
    private static Policy cloneWithResourceNoneSelector(Policy policy, List<String> resources) throws InvalidPolicyException {
        List<Balsa.StatementBlock> statementBlocks = new ArrayList<>();
        List<Balsa.ResourceValue> resourceValues = new ArrayList<>();

        // convert the resources List<String> to a Resource
        for (String target : resources) {
            // The prefix check is case-sensitive, so a string starting "ARN:" is stored as a
            // STRING value.
            if (target.startsWith("arn:")) {
                // Components 1 to 5 fill partition, vendor, region, namespace and relative id;
                // component 0 is not copied.
                List<String> arnComponents = ARNHelper.getSixARNComponents(target);
                resourceValues.add(Balsa.ResourceValue.newBuilder()
                        .setType(Balsa.ResourceValue.ResourceType.ARN)
                        .setArn(Balsa.Arn.newBuilder()
                                .setPartition(arnComponents.get(1))
                                .setVendor(arnComponents.get(2))
                                .setRegion(arnComponents.get(3))
                                .setNamespace(arnComponents.get(4))
                                .setRelativeId(arnComponents.get(5))
                                .build())
                        .build());
            } else {
                // Add the value as a string, since the resource is not an ARN.
                resourceValues.add(Balsa.ResourceValue.newBuilder()
                        .setType(Balsa.ResourceValue.ResourceType.STRING)
                        .setString(target)
                        .build());
            }
        }

        // Replace the resource block and resource selector block
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder blockBuilder = statementBlock.toBuilder();
            // Both matchers are cleared so a statement that had a resource selector block does not
            // keep it beside the plain block.
            blockBuilder.clearResourceBlock().clearResourceSelectorBlock();
            blockBuilder.setResourceBlock(Balsa.ResourceBlock.newBuilder()
                    .addAllResource(resourceValues));
            statementBlocks.add(blockBuilder.build());
        }

        // Now update the statement block
        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement().addAllStatement(statementBlocks).build(), policy);
    }

    /**
     * Replaces each action found as an exact key in replacements and leaves the others as they
     * are. Actions are gathered in a HashSet, so original order is lost and duplicates merge:
     * actions [s3:Get, s3:List] with {s3:Get -> s3:List} become the single action s3:List.
     * Statements without an action block are copied unchanged.
     */
    public static Policy cloneAndReplaceActionBlocks(Policy policy, Map<String, String> replacements) {
        List<Balsa.StatementBlock> newStatementBlocks = new ArrayList<>();
        for (Balsa.StatementBlock block : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder newStatementBlock = block.toBuilder();
            if (block.hasActionBlock()) {
                Balsa.ActionBlock actionBlock = block.getActionBlock();
                List<String> actions = actionBlock.getActionList();
                Set<String> newActions = new HashSet<>();
                for (String action : actions) {
                    if (replacements.containsKey(action)) {
                        newActions.add(replacements.get(action));
                    } else {
                        newActions.add(action);
                    }
                }
                // clearAction is needed because toBuilder keeps the old actions.
                Balsa.ActionBlock.Builder newActionBlock = actionBlock.toBuilder().clearAction().addAllAction(newActions);
                newStatementBlock.clearActionBlock().setActionBlock(newActionBlock);
            }
            newStatementBlocks.add(newStatementBlock.build());
        }
        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement().addAllStatement(newStatementBlocks).build(), policy);
    }

    /**
     * Rewrites the namespace of keys in each statement's selector blocks and condition keys, using
     * replacements keyed by the old namespace.
     */
    public static Policy cloneAndReplaceVendorCode(Policy policy, Map<String, String> replacements) {
        List<Balsa.StatementBlock> newStatementBlocks = new ArrayList<>();
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            newStatementBlocks.add(replaceVendorCodeInStatement(statementBlock, replacements));
        }
        return new Policy(policy.getPolicyBlock().toBuilder().clearStatement()
                .addAllStatement(newStatementBlocks).build(), policy);
    }

    /**
     * Only the four selector blocks and the condition block are rebuilt; every other part of the
     * statement is carried over from toBuilder.
     */
    private static Balsa.StatementBlock replaceVendorCodeInStatement(Balsa.StatementBlock originalStatement,
                                                                    Map<String, String> replacements) {
        Balsa.StatementBlock.Builder newStatement = originalStatement.toBuilder();

        if (originalStatement.hasPrincipalSelectorBlock()) {
            newStatement.setPrincipalSelectorBlock(originalStatement.getPrincipalSelectorBlock().toBuilder()
                    .setSelector(replaceVendorCodeInSelector(
                            originalStatement.getPrincipalSelectorBlock().getSelector(), replacements)));
        }

        if (originalStatement.hasActionSelectorBlock()) {
            newStatement.setActionSelectorBlock(originalStatement.getActionSelectorBlock().toBuilder()
                    .setSelector(replaceVendorCodeInSelector(
                            originalStatement.getActionSelectorBlock().getSelector(), replacements)));
        }

        if (originalStatement.hasResourceSelectorBlock()) {
            newStatement.setResourceSelectorBlock(originalStatement.getResourceSelectorBlock().toBuilder()
                    .setSelector(replaceVendorCodeInSelector(
                            originalStatement.getResourceSelectorBlock().getSelector(), replacements)));
        }

        if (originalStatement.hasRequestSelectorBlock()) {
            newStatement.setRequestSelectorBlock(originalStatement.getRequestSelectorBlock().toBuilder()
                    .setSelector(replaceVendorCodeInSelector(
                            originalStatement.getRequestSelectorBlock().getSelector(), replacements)));
        }

        if (originalStatement.hasConditionBlock()) {
            // The condition block is started from an empty builder, so only its entries are
            // carried over from the original.
            Balsa.ConditionBlock.Builder newConditionBlock = Balsa.ConditionBlock.newBuilder();
            for (Balsa.ConditionEntry entry : originalStatement.getConditionBlock().getEntryList()) {
                Balsa.ConditionKey key;
                // ENUM keys are kept as they are; a key of any other type is rebuilt as a STRING
                // key from its string value.
                if (entry.getKey().getKeyType().equals(Balsa.ConditionKey.KeyType.ENUM)) {
                    key = entry.getKey();
                } else {
                    key = Balsa.ConditionKey.newBuilder().setKeyType(Balsa.ConditionKey.KeyType.STRING)
                            .setStringKey(replaceVendorCodeInContextKey(entry.getKey().getStringKey(), replacements))
                            .build();
                }
                // toBuilder keeps the entry's other fields, and only the key is replaced.
                newConditionBlock.addEntry(entry.toBuilder().setKey(key));
            }
            newStatement.setConditionBlock(newConditionBlock);
        }
        return newStatement.build();
    }

    /**
     * A TERMINAL selector has its key rewritten; any other type keeps its own key and clauses and
     * recurses into each subselector, however deep the tree goes.
     */
    private static Balsa.Selector replaceVendorCodeInSelector(Balsa.Selector selector,
                                                       Map<String, String> replacements) {
        switch (selector.getType()) {
            case TERMINAL:
                Balsa.Selector.Builder newSelector = selector.toBuilder();
                newSelector.setKey(replaceVendorCodeInContextKey(selector.getKey(), replacements));
                return newSelector.build();
            default:
                List<Balsa.Selector> newSubselectors = new ArrayList<>();
                for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                    newSubselectors.add(replaceVendorCodeInSelector(subselector, replacements));
                }
                // Subselectors are cleared first so the rewritten ones replace the old ones in the
                // same order.
                return selector.toBuilder().clearSubselectors().addAllSubselectors(newSubselectors).build();
        }
    }

    /**
     * Parses the key and swaps its namespace only when that namespace is a map key. Only then is
     * the key serialized again through toString, so a key whose namespace is not mapped comes back
     * exactly as passed.
     */
    private static String replaceVendorCodeInContextKey(String key, Map<String, String> replacements) {
        KeyTranslationUtils.SelectorKey selectorKey = KeyTranslationUtils.SelectorKey.createFromString(key);
        String namespace = selectorKey.getNamespace();
        if (replacements.containsKey(namespace)) {
            selectorKey.setNamespace(replacements.get(namespace));
            key = selectorKey.toString();
        }
        return key;
    }

    /**
     * Drops both resource matchers from every statement and leaves all other matchers in place.
     */
    public static Policy cloneAndRemoveResource(Policy policy) {
        List<Balsa.StatementBlock> newStatementBlocks = new ArrayList<>();
        for (Balsa.StatementBlock block : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder newBlock = block.toBuilder();
            newBlock.clearResourceBlock().clearResourceSelectorBlock();
            newStatementBlocks.add(newBlock.build());
        }
        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement().addAllStatement(newStatementBlocks).build(), policy);
    }

    /**
     * A statement with a principal block gets it replaced by one AWS principal, while any other
     * statement gets a principal map block with one AWS entry. Neither builder sets isNotType, so
     * a negated principal matcher comes out with the protobuf default, and existing group matchers
     * are left as they are.
     */
    public static Policy cloneWithPrincipal(Policy policy, String principal) {
        List<Balsa.StatementBlock> newStatementBlocks = new ArrayList<>();
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder newBlock = statementBlock.toBuilder();
            if (statementBlock.hasPrincipalBlock()) {
                newBlock.setPrincipalBlock(Balsa.PrincipalBlock.newBuilder()
                        .setProvider(Balsa.Provider.AWS)
                        .addPrincipal(principal).build());
            } else {
                newBlock.setPrincipalMapBlock(Balsa.PrincipalMapBlock.newBuilder()
                        .addEntry(Balsa.PrincipalMapEntry.newBuilder()
                                .setProvider(Balsa.Provider.AWS)
                                .addPrincipal(principal)
                                .build()).build());
            }
            newStatementBlocks.add(newBlock.build());
        }
        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement().addAllStatement(newStatementBlocks).build(), policy);
    }

    /**
     * Only the policy id changes; the statements are kept as they are.
     */
    public static Policy cloneWithPolicyId(Policy policy, String id) {
        return new Policy(policy.getPolicyBlock().toBuilder()
                .setId(id).build(), policy);
    }

    /**
     * Every statement loses both group matchers and gets a group map with one AWS entry holding
     * principalGroup, with isNotType left at its default; principal matchers stay as they are.
     */
    public static Policy cloneWithPrincipalGroup(Policy policy, String principalGroup) {
        List<Balsa.StatementBlock> newStatementBlocks = new ArrayList<>();
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder newBlock = statementBlock.toBuilder();
            newBlock.clearPrincipalGroupBlock().clearPrincipalGroupMapBlock();
            newBlock.setPrincipalGroupMapBlock(Balsa.PrincipalGroupMapBlock.newBuilder()
                    .addEntry(Balsa.PrincipalGroupMapEntry.newBuilder()
                            .setProvider(Balsa.Provider.AWS)
                            .addGroup(principalGroup)
                            .build()).build());
            newStatementBlocks.add(newBlock.build());
        }
        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement().addAllStatement(newStatementBlocks).build(), policy);
    }

    /**
     * Wraps the checked exception in a RuntimeException; with the flag false, a statement with no
     * extracted principals makes this throw.
     */
    @Deprecated
    public static Policy cloneWithPrincipalMapping(Policy policy, Map<PrincipalIdentifier, PrincipalIdentifier> mapping) {
        try {
            return cloneWithCustomPrincipalMapping(policy, mapping);
        } catch (InvalidPolicyException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static Policy cloneWithCustomPrincipalMapping(Policy policy, Map<PrincipalIdentifier, PrincipalIdentifier> mapping) throws InvalidPolicyException {
        // Passes false, so a statement without principals raises InvalidPolicyException.
        return cloneWithCustomPrincipalMapping(policy, mapping, false);
    }

    /**
     * Each statement is remapped on its own. When extraction finds nothing and the flag is true,
     * the statement is copied with its matchers as they are. Otherwise all four principal matchers
     * are cleared and rewritten as map blocks, so a group block whose provider extraction skipped
     * is dropped here. For example, an AWS principal block [a] with a mapping key equal to (a,
     * AWS, PRINCIPAL) mapped to (b, AWS, PRINCIPAL) becomes a principal map block with one AWS
     * entry [b].
     */
    public static Policy cloneWithCustomPrincipalMapping(Policy policy, Map<PrincipalIdentifier, PrincipalIdentifier> mapping, boolean createMatchAnyPrincipalMatcherWhenNeeded) throws InvalidPolicyException {
        // Map the principals for each statement block in the policy
        List<Balsa.StatementBlock> newStatementList = new ArrayList<>();
        for (Balsa.StatementBlock statementBlock : policy.getPolicyBlock().getStatementList()) {
            Balsa.StatementBlock.Builder newStatementBlock = statementBlock.toBuilder();

            // Get a few different info from the current statement block
            boolean isNegativeType = checkIfNegativeMatcher(statementBlock);
            Set<PrincipalIdentifier> originalPrincipals = extractPrincipalIdentifiers(statementBlock);

            if (!createMatchAnyPrincipalMatcherWhenNeeded && originalPrincipals.isEmpty()) {
                throw new InvalidPolicyException("The passed in policy has a statement with no principals!");
            }
            // Apply the mapping
            Set<PrincipalIdentifier> reassignedPrincipals = performMapping(originalPrincipals, mapping);
            Map<Balsa.Provider, List<String>> mappedPrincipals = getMappingForType(reassignedPrincipals, PrincipalIdentifier.Type.PRINCIPAL);
            Map<Balsa.Provider, List<String>> mappedGroups = getMappingForType(reassignedPrincipals, PrincipalIdentifier.Type.GROUP);

            // Clearing only when something will be written back keeps the matchers of a statement
            // that yielded no identifiers.
            if (!mappedPrincipals.isEmpty() || !mappedGroups.isEmpty()) {
                // Remove the matchers on the current statement block (we'll rewrite them as needed)
                newStatementBlock.clearPrincipalBlock().clearPrincipalGroupBlock().clearPrincipalMapBlock().clearPrincipalGroupMapBlock();
            }

            // Rewrite the matchers if any are needed
            if (!mappedPrincipals.isEmpty()) {
                Balsa.PrincipalMapBlock.Builder principalMapBlock = Balsa.PrincipalMapBlock.newBuilder();
                // Providers come from a HashMap, so the order of entries in the new block is not
                // fixed.
                for (Balsa.Provider provider : mappedPrincipals.keySet()) {
                    principalMapBlock.addEntry(Balsa.PrincipalMapEntry.newBuilder()
                            .setProvider(provider)
                            .addAllPrincipal(mappedPrincipals.get(provider)));
                }
                // The single flag from checkIfNegativeMatcher is applied whether the source
                // negation was on a principal or on a group matcher.
                principalMapBlock.setIsNotType(isNegativeType);
                newStatementBlock.setPrincipalMapBlock(principalMapBlock.build());
            }
            if (!mappedGroups.isEmpty()) {
                Balsa.PrincipalGroupMapBlock.Builder groupMapBlock = Balsa.PrincipalGroupMapBlock.newBuilder();
                // The loop variable holds a provider, not a group, and keys one entry per
                // provider.
                for (Balsa.Provider group : mappedGroups.keySet()) {
                    groupMapBlock.addEntry(Balsa.PrincipalGroupMapEntry.newBuilder()
                            .setProvider(group)
                            .addAllGroup(mappedGroups.get(group)));
                }

                // The same negation flag goes onto the group map as onto the principal map.
                groupMapBlock.setIsNotType(isNegativeType);
                newStatementBlock.setPrincipalGroupMapBlock(groupMapBlock.build());
            }
            // Add the new statement block
            newStatementList.add(newStatementBlock.build());
        }

        // Finally create a new policy using the new statement blocks
        return new Policy(policy.getPolicyBlock().toBuilder()
                .clearStatement()
                .addAllStatement(newStatementList)
                .build(), policy);
    }

    /**
     * Each identifier with a mapping key is replaced by its mapped value, and others are kept. The
     * result is a HashSet, so two principals mapped to one target collapse into a single
     * identifier. A mapping may change the type, so a PRINCIPAL mapped to a GROUP identifier moves
     * into the group map block.
     */
    private static Set<PrincipalIdentifier> performMapping(Set<PrincipalIdentifier> originalPrincipals, Map<PrincipalIdentifier, PrincipalIdentifier> mapping) {
        Set<PrincipalIdentifier> reassignedPrincipals = new HashSet<>(originalPrincipals.size());
        for (PrincipalIdentifier current : originalPrincipals) {
            if (mapping.containsKey(current)) {
                reassignedPrincipals.add(mapping.get(current));
            } else {
                reassignedPrincipals.add(current);
            }
        }
        return reassignedPrincipals;
    }

    /**
     * Groups the ids of one type by provider; providers with no identifier of that type are
     * absent, so an empty map means none of that type remain, and ids within a list follow HashSet
     * iteration order.
     */
    private static Map<Balsa.Provider, List<String>> getMappingForType(Set<PrincipalIdentifier> reassignedPrincipals, PrincipalIdentifier.Type type) {
        Map<Balsa.Provider, List<String>> mapping = new HashMap<>(reassignedPrincipals.size());
        for (PrincipalIdentifier current : reassignedPrincipals) {
            if (current.getType() == type) {
                // The list for a provider is created the first time that provider is seen, then
                // ids are appended.
                if (!mapping.containsKey(current.getProvider())) {
                    mapping.put(current.getProvider(), new ArrayList<>());
                }
                mapping.get(current.getProvider()).add(current.getPrincipalId());
            }
        }
        return mapping;
    }
}
