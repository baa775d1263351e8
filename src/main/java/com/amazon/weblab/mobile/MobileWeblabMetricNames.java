package com.amazon.weblab.mobile;

/**
 * Houses helper methods for metric names that require variables.
 */
public final class MobileWeblabMetricNames
{

    /**
     * Method returns is the name of the metric to report when a policy is applied on an endpoint.
     *
     * @param apiName the endpoint name the policy is added to
     * @return the metric name
     */
    public static String policyApplied(final String apiName)
    {
        // apiName is inserted unchanged, so "Update" gives "ClientSideUpdatePolicyApplied", and a
        // null apiName gives "ClientSidenullPolicyApplied".
        return "ClientSide" + apiName + "PolicyApplied";
    }

    /**
     * Method returns is the name of the metric to report when the policy denies a request on an endpoint.
     *
     * @param apiName the endpoint name the policy is added to
     * @return the metric name
     */
    public static String policyDeniedRequest(final String apiName)
    {
        // Same scheme with a different suffix: "Update" gives "ClientSideUpdateDeniedRequest".
        return "ClientSide" + apiName + "DeniedRequest";
    }

    /**
     * Method returns is the name of the metric to report when the policy allows a request on an endpoint.
     *
     * @param apiName the endpoint name the policy is added to
     * @return the metric name
     */
    public static String policyAllowRequest(final String apiName)
    {
        return "ClientSide" + apiName + "AllowedRequest";
    }

    // Private constructor to prevent instantiation.
    private MobileWeblabMetricNames()
    {
    }
}
