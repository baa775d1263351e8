/*
 * Evaluates a tree of policy selectors against an evaluation request and reports whether it
 * matches. matchSelector walks the tree recursively. AND, OR and NOT combine their children's
 * results, while ANY, EVERY, FIRST, LAST and IFEXISTS add an evaluation modifier that is passed
 * down to their children. TERMINAL nodes send each of their clauses to matchClause. matchClause
 * looks up the clause key in the context map chosen by the Block, turns the value into an
 * iterable, and hands it to the operator class named by the clause. Depth and modifiers travel as
 * call arguments, and the class holds no mutable state.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.engine.matcher.operators.ARNOperators;
import com.amazon.balsa.engine.matcher.operators.BinaryOperators;
import com.amazon.balsa.engine.matcher.operators.BooleanOperators;
import com.amazon.balsa.engine.matcher.operators.DateOperators;
import com.amazon.balsa.engine.matcher.operators.EvaluationModifier;
import com.amazon.balsa.engine.matcher.operators.IPOperators;
import com.amazon.balsa.engine.matcher.operators.NumericOperators;
import com.amazon.balsa.engine.matcher.operators.OperatorType;
import com.amazon.balsa.engine.matcher.operators.StringOperators;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidBinaryException;
import com.amazon.balsa.error.InvalidBooleanException;
import com.amazon.balsa.error.InvalidDateException;
import com.amazon.balsa.error.InvalidIPException;
import com.amazon.balsa.error.InvalidNumberException;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.error.PolicyEvaluationException;
import com.amazon.balsa.error.PolicySchemaViolationException;
import com.amazon.balsa.error.SelectorDepthOverflowException;
import com.amazon.balsa.error.UnknownOperatorException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.KeyTranslationUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Matches context against selectors
 */
public class SelectorMatcher {

    /**
     * Chooses which context map of the request a clause reads: principal, action or resource
     * directly, or the merged request and legacy maps for REQUEST_BLOCK.
     */
    public enum Block {
        PRINCIPAL_BLOCK,
        ACTION_BLOCK,
        RESOURCE_BLOCK,
        REQUEST_BLOCK
    }

    /**
     * Depth is counted from 1 at the root selector, so twenty levels are evaluated and the
     * twenty-first throws.
     */
    private static final int MAXIMUM_SELECTOR_DEPTH = 20;
    /**
     * Any, Every, First and Last may not be nested inside one another, and the same four modifiers
     * also require a multivalued context value.
     */
    private static final Set<EvaluationModifier> NESTING_PROHIBITED_MODIFIERS = EnumSet.of(
            EvaluationModifier.Any,
            EvaluationModifier.Every,
            EvaluationModifier.First,
            EvaluationModifier.Last);
    // IfExist can be applied on non multivalued context
    private static final Set<EvaluationModifier> ENFORCE_MULTIVALUES_MODIFIERS = NESTING_PROHIBITED_MODIFIERS;

    /**
     * Not intended to be instantiated
     */
    private SelectorMatcher() {}

    /**
     * Matches the selector against a request
     */
    public static boolean matchSelector(
            Balsa.Selector selector,
            Policy policy,
            EvaluationRequest request,
            Block block)
            throws InvalidDateException, InvalidNumberException, InvalidBinaryException, InvalidIPException,
            InvalidBooleanException, AuthorizationException,
            UnknownOperatorException {
        // Starts at depth 1 with the placeholder modifier None, which
        // sanityCheckModifiersAndGetApplicableModifiers removes once a real multivalue modifier is
        // applied.
        return matchSelector(selector, policy, request, EnumSet.of(EvaluationModifier.None), block, 1);
    }

    /**
     * Matches the selector against a request
     */
    public static boolean matchSelector(
            Balsa.Selector selector,
            Policy policy,
            EvaluationRequest request,
            Set<EvaluationModifier> modifiers,
            Block block,
            int depth)
            throws InvalidDateException, InvalidNumberException, InvalidBinaryException, InvalidIPException,
            InvalidBooleanException, AuthorizationException,
            UnknownOperatorException {

        // Prevent crazy nesting
        if (depth > MAXIMUM_SELECTOR_DEPTH) {
            // The check runs before the selector type is read, so an over-deep selector throws
            // whatever kind it is.
            throw new SelectorDepthOverflowException("nesting too deep!");
        }

        // Only TERMINAL uses this, and starting at true means a terminal with no clauses matches.
        boolean matched = true;

        switch(selector.getType()) {
        // Stops at the first child that fails; an AND with no children returns true.
        case AND:
            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (!matchSelector(subselector, policy, request, modifiers, block, depth + 1)) {
                    return false;
                }
            }
            return true;
        // Stops at the first child that matches; an OR with no children returns false.
        case OR:
            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (matchSelector(subselector, policy, request, modifiers, block, depth + 1)) {
                    return true;
                }
            }
            return false;
        // Returns false as soon as any child matches, so it negates the OR of its children; a NOT
        // with no children returns true.
        case NOT:
            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (matchSelector(subselector, policy, request, modifiers, block, depth + 1)) {
                    return false;
                }
            }
            return true;
        case ANY:
            // The nesting check runs before any child is evaluated, so an ANY under FIRST throws
            // even if its children would fail. Children receive the modifiers with Any added and
            // None removed.
            Set<EvaluationModifier> applicableModifiers = sanityCheckModifiersAndGetApplicableModifiers(modifiers, EvaluationModifier.Any);

            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (matchSelector(subselector, policy, request, applicableModifiers, block, depth + 1)) {
                    return true;
                }
            }
            return false;
        case EVERY:
            // Loops the same way as ANY, returning true on the first matching child; only the
            // modifier set passed to children and operators differs.
            applicableModifiers = sanityCheckModifiersAndGetApplicableModifiers(modifiers, EvaluationModifier.Every);

            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (matchSelector(subselector, policy, request, applicableModifiers, block, depth + 1)) {
                    return true;
                }
            }
            return false;
        case IFEXISTS:
            try {
                // Copying leaves the caller's set unchanged. IfExists is added without the nesting
                // check, so it can sit alongside any multivalue modifier, and None is kept.
                Set<EvaluationModifier> ifExistsModifiers = EnumSet.copyOf(modifiers);
                ifExistsModifiers.add(EvaluationModifier.IfExists);

                for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                    if (matchSelector(subselector, policy, request, ifExistsModifiers, block, depth + 1)) {
                        return true;
                    }
                }
            } catch (MissingValueException e) {
                // A MissingValueException thrown below this node and not caught sooner makes the
                // whole IFEXISTS node match, even if earlier children had returned false.
                return true;
            }
            return false;
        case FIRST:
            applicableModifiers = sanityCheckModifiersAndGetApplicableModifiers(modifiers, EvaluationModifier.First);

            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (matchSelector(subselector, policy, request, applicableModifiers, block, depth + 1)) {
                    return true;
                }
            }
            return false;
        case LAST:
            applicableModifiers = sanityCheckModifiersAndGetApplicableModifiers(modifiers, EvaluationModifier.Last);

            for (Balsa.Selector subselector : selector.getSubselectorsList()) {
                if (matchSelector(subselector, policy, request, applicableModifiers, block, depth + 1)) {
                    return true;
                }
            }
            return false;
        case TERMINAL:
            for (Balsa.SelectorClause clause : selector.getClausesList()) {
                // Using &= instead of && runs every clause even after one fails, so exceptions
                // from later clauses still surface. The selector key is passed through
                // translateMyPrefix with the policy owner's account before lookup.
                matched &= matchClause(clause, policy, request, KeyTranslationUtils.translateMyPrefix(selector.getKey(), policy.getOwnerAccount()), modifiers, block);
            }
            return matched;
        // Reached only for a selector type not handled by the cases above.
        default:
            // This should never happen.
            throw new PolicyEvaluationException("Invalid policy structure!");
        }
    }

    /**
     * Gets the context map from the right block.
     * 
     * For the request block, the request and legacy contexts are merged into
     * one case-insensitive map.
     */
    private static Map<String, Object> getPrimaryContext(EvaluationRequest request,
            Block block) {
        // The principal, action and resource maps are returned as the request supplies them, so
        // their key matching follows those maps.
        switch(block) {
        case PRINCIPAL_BLOCK:
            return request.getPrincipalContext();
        case ACTION_BLOCK:
            return request.getActionContext();
        case RESOURCE_BLOCK:
            return request.getResourceContext();
        default:
            //REQUEST_BLOCK:
            Map<String, Object> contextMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
            contextMap.putAll(request.getRequestContext());
            contextMap.putAll(request.getLegacyContext());
            return contextMap;
        }
    }
    /**
     * Rejects placing any of Any, Every, First or Last inside another of them, and otherwise
     * returns a copy of the modifiers with None removed and the new modifier added. Example:
     * {None} with Every gives {Every}; {IfExists} with Any gives {IfExists, Any}; {Any} with Last
     * throws PolicySchemaViolationException.
     */
    private static Set<EvaluationModifier> sanityCheckModifiersAndGetApplicableModifiers(Set<EvaluationModifier> modifiers, EvaluationModifier modifier) 
            throws PolicySchemaViolationException {

        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet, so callers must pass a non-empty set or an EnumSet.
        Set<EvaluationModifier> nestedModifiers = EnumSet.copyOf(modifiers);
        nestedModifiers.retainAll(NESTING_PROHIBITED_MODIFIERS);

        // All four callers in this class pass a nesting-prohibited modifier, so for them the
        // result depends only on whether the inherited set already holds one.
        if (NESTING_PROHIBITED_MODIFIERS.contains(modifier) && !nestedModifiers.isEmpty()) {
            throw new PolicySchemaViolationException(modifier.toString() + " cannot be nested with " + modifiers.toString());
        }

        Set<EvaluationModifier> applicableModifiers = EnumSet.copyOf(modifiers);
        // Dropping None keeps the placeholder from sitting beside a real modifier.
        applicableModifiers.remove(EvaluationModifier.None);
        applicableModifiers.add(modifier);
        return applicableModifiers;
    }
    /**
     * Matches an individual clause
     */
    public static boolean matchClause(
            Balsa.SelectorClause clause,
            Policy policy,
            EvaluationRequest request,
            String key,
            Set<EvaluationModifier> modifiers,
            Block block)
            throws InvalidDateException, InvalidNumberException, InvalidBinaryException, InvalidIPException,
            MissingValueException, InvalidPolicyException,
            InvalidBooleanException, UnknownOperatorException {
        // Literal values written in the policy clause, compared by the operator against the
        // context values.
        List<String> valuesList = clause.getValuesList();

        // The context is resolved for every clause; for REQUEST_BLOCK this builds a fresh merged
        // map each time.
        Map<String, Object> primaryContext = getPrimaryContext(request, block);

        // The multivalue check runs before the operator is resolved. An Any, Every, First or Last
        // modifier on a scalar or missing value therefore throws InvalidPolicyException even for
        // EXIST or an unknown operator.
        Iterable<Object> values = ensureIterable(primaryContext.get(key), modifiers);

        // A name that fromString does not recognise comes back as null and is reported as an
        // unknown operator.
        OperatorType type = OperatorType.fromString(clause.getOperator());
        if (type == null)
            throw new UnknownOperatorException();
        switch (type) {
        case NUMERIC_GREATER_THAN:
            return NumericOperators.greaterThan(values, valuesList, policy, primaryContext, request, modifiers);
        case NUMERIC_LESS_THAN:
            return NumericOperators.lessThan(values, valuesList, policy, primaryContext, request, modifiers);
        case NUMERIC_EQUALS:
            return NumericOperators.equalTo(values, valuesList, policy, primaryContext, request, modifiers);
        case NUMERIC_GREATER_THAN_OR_EQUALS:
            return NumericOperators.greaterThanOrEqualTo(values, valuesList, policy, primaryContext, request, modifiers);
        case NUMERIC_LESS_THAN_OR_EQUALS:
            return NumericOperators.lessThanOrEqualTo(values, valuesList, policy, primaryContext, request, modifiers);
        case NUMERIC_NOT_EQUALS:
            return NumericOperators.notEqualTo(values, valuesList, policy, primaryContext, request, modifiers);
        case BINARY_EQUALS:
            return BinaryOperators.equalTo(values, valuesList, policy, primaryContext, request, modifiers);
        case BINARY_NOT_EQUALS:
            return BinaryOperators.notEqualTo(values, valuesList, policy, primaryContext, request, modifiers);
        case DATE_AFTER:
            return DateOperators.after(values, valuesList, policy, primaryContext, request, modifiers);
        case DATE_ON_OR_AFTER:
            return DateOperators.onOrAfter(values, valuesList, policy, primaryContext, request, modifiers);
        case DATE_BEFORE:
            return DateOperators.before(values, valuesList, policy, primaryContext, request, modifiers);
        case DATE_ON_OR_BEFORE:
            return DateOperators.onOrBefore(values, valuesList, policy, primaryContext, request, modifiers);
        case DATE_EQUALS:
            return DateOperators.equals(values, valuesList, policy, primaryContext, request, modifiers);
        case IP_IN_RANGE:
            return IPOperators.inIPRange(values, valuesList, policy, primaryContext, request, modifiers);
        case IP_NOT_IN_RANGE:
            return IPOperators.notInIPRange(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_LIKE:
            return StringOperators.like(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_NOT_LIKE:
            return StringOperators.notLike(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_EQUALS:
            return StringOperators.equals(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_NOT_EQUALS:
            return StringOperators.notEquals(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_EQUALS_IGNORE_CASE:
            return StringOperators.equalsIgnoreCase(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_NOT_EQUALS_IGNORE_CASE:
            return StringOperators.notEqualsIgnoreCase(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_LIKE_IGNORE_CASE:
            return StringOperators.likeCaseInsensitive(values, valuesList, policy, primaryContext, request, modifiers);
        case STRING_NOT_LIKE_IGNORE_CASE:
            return StringOperators.notlikeCaseInsensitive(values, valuesList, policy, primaryContext, request, modifiers);
        case ARN_LIKE:
            return ARNOperators.like(values, valuesList, policy, primaryContext, request, modifiers);
        case ARN_NOT_LIKE:
            return ARNOperators.notLike(values, valuesList, policy, primaryContext, request, modifiers);
        case BOOLEAN_EQUALS:
            return BooleanOperators.equals(values, valuesList, policy, primaryContext, request, modifiers);
        case EXIST:
            // EXIST takes exactly one policy value, "true" or "false". Example: for "true" and a
            // missing key the result is false; for "false" and a missing key it is true.
            int size = valuesList.size();
            boolean matched = true;
            if (size != 1){
                throw new InvalidPolicyException("Operator 'exists' should compare with one value.");
            } else {
                // parseBoolean yields true only for "true" in any letter case, so a value such as
                // "yes" is read as false.
                boolean ifExist = Boolean.parseBoolean(valuesList.get(0));
                // containsKey treats a key mapped to null as present, even though ensureIterable
                // turned that null into an empty list.
                if (!primaryContext.containsKey(key)) {
                    matched = !ifExist;
                } else {
                    matched = ifExist;
                }
            }
            return matched;
        default:
            // Covers operator types that have no case above.
            throw new UnknownOperatorException();
        }
    }

    /**
     * Private utility routine that ensures that the given polymorphic object is an iterable
     * @throws InvalidPolicyException 
     */
    @SuppressWarnings("unchecked")
    private static Iterable<Object> ensureIterable(Object value, Set<EvaluationModifier> modifiers) throws InvalidPolicyException {

        // Multivalue modifiers require an iterable value unless IfExists applies
        checkMultivalueViolation(value, modifiers);
        
        // A missing key becomes an empty list, so operators receive no values rather than null.
        if (value == null) {
            return Collections.emptyList();
        } else if (value instanceof Iterable) {
            // The cast is unchecked, so the element types of the iterable are not verified here.
            return (Iterable<Object>) value;
        } else {
            return Collections.singletonList(value);
        }
    }

    /**
     * Throw InvalidPolicyException if multivalued modifier is used on non multivalued value 
     */
    private static void checkMultivalueViolation(Object value, Set<EvaluationModifier> modifiers) throws InvalidPolicyException {
        // Example: with {Any} and the value "x" this throws; with {Any, IfExists} and "x" it
        // passes, and ensureIterable wraps "x" in a singleton list. The copyOf precondition on
        // empty sets applies here too.
        Set<EvaluationModifier> enforced = EnumSet.copyOf(modifiers);
        enforced.retainAll(ENFORCE_MULTIVALUES_MODIFIERS);
        // A null value is not Iterable, so a missing key under a multivalue modifier without
        // IfExists also throws.
        if (!enforced.isEmpty()
                && !modifiers.contains(EvaluationModifier.IfExists)
                && !(value instanceof Iterable)) {
            throw new InvalidPolicyException(enforced.toString() + " only act on multivalued context values");
        }
    }
}
