package com.amazon.balsa.inspector;

import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.parameter.ParameterReferences;
import com.amazon.balsa.proto.Balsa;

import java.util.Collection;

/**
 * Retrieves information from a set of policies or specific policy block. This class works in both parameterized and
 * non-parameterized policies, though specific methods only retrieve the values for each sort of policy.
 *
 */
public class PolicyInspector {

    /**
     * Shared by all calls; safe only as long as these processors keep no per-call state.
     */
    private static final PolicyParameterInspector POLICY_PARAMETER_INSPECTOR = new PolicyParameterInspector();
    private static final PolicyParameterDetector POLICY_PARAMETER_DETECTOR = new PolicyParameterDetector();

    private PolicyInspector() {
        // No initialization required
    }

    /**
     * Retrieves the context keys used within the collection of policies. This only works if the policies do not use
     * parameters.
     *
     * @param policies the policies for which to extract context keys
     * @return the ContextReferences object describing all such context used in policies
     * @throws InvalidPolicyException if there is a problem with the policy set
     */
    public static ContextReferences getContextKeysUsedInPolicies(Collection<Policy> policies)
            throws InvalidPolicyException {
        ContextReferences overalls = new ContextReferences();
        for (Policy pol : policies) {
            // Keys from every policy are merged into one collection; an empty collection returns
            // an empty result.
            overalls.addAll(getContextKeysUsedInPolicy(pol));
        }
        return overalls;
    }

    /**
     * Retrieves the context keys used within the policy. This only works if the policies do not use parameters.
     *
     * @param policy the policy for which to extract context keys
     * @return the ContextReferences object describing all such context used in policies
     * @throws InvalidPolicyException if there is a problem with the policy
     */
    public static ContextReferences getContextKeysUsedInPolicy(Policy policy) throws InvalidPolicyException {
        // Unwraps the policy and delegates, so it fails the same way on an unknown version.
        return PolicyContextKeyInspector.getContextKeysUsedInPolicyBlock(policy.getPolicyBlock());
    }

    /**
     * Retrieves the context keys used within the policy block. This only works if the policies do not use parameters.
     *
     * @param policy the policy block for which to extract context keys
     * @return the ContextReferences object describing all such context used in policies
     * @throws InvalidPolicyException if there is a problem with the policy
     */
    public static ContextReferences getContextKeysUsedInPolicyBlock(Balsa.PolicyBlock policy)
            throws InvalidPolicyException {
        return PolicyContextKeyInspector.getContextKeysUsedInPolicyBlock(policy);
    }

    /**
     * Retrieves the parameter keys used within the policy block. This only works if the policies do use parameters.
     *
     * @param policy the policy block for which to extract parameter keys
     * @return the ParameterReferences object describing all such parameters used in policies
     * @throws InvalidPolicyException if there is a problem with the policy
     */
    public static ParameterReferences getParameterReferencesUsedInPolicyBlock(Balsa.PolicyBlock policy)
            throws InvalidPolicyException {
        // Throws for versions without variable support instead of returning no parameters.
        return POLICY_PARAMETER_INSPECTOR.getParameterKeysUsedInPolicyBlock(policy);
    }

    /**
     * Retrieves the parameter keys used within the policy. This only works if the policies do use parameters.
     *
     * @param policy the policy for which to extract parameter keys
     * @return the ParameterReferences object describing all such parameters used in policies
     * @throws InvalidPolicyException if there is a problem with the policy
     */
    public static ParameterReferences getParameterReferencesUsedInPolicy(Policy policy) throws InvalidPolicyException {
        return POLICY_PARAMETER_INSPECTOR.getParameterKeysUsedInPolicyBlock(policy.getPolicyBlock());
    }

    /**
     * Returns whether the given {@link Balsa.PolicyBlock} contains parameters.
     *
     * @param policyBlock the policy block within which parameters may be present
     * @return whether there are parameters within the policy
     */
    public static boolean containsParameters(Balsa.PolicyBlock policyBlock) throws InvalidPolicyException {
        // Unlike the parameter lookup, this returns false for versions without variable support
        // rather than throwing.
        return POLICY_PARAMETER_DETECTOR.containsParameters(policyBlock);
    }

    /**
     * Returns whether the given {@link Policy} contains parameters.
     *
     * @param policy the policy within which parameters may be present
     * @return whether there are parameters within the policy
     */
    public static boolean containsParameters(Policy policy) throws InvalidPolicyException {
        return POLICY_PARAMETER_DETECTOR.containsParameters(policy.getPolicyBlock());
    }
}
