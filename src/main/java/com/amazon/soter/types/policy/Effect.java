package com.amazon.soter.types.policy;

/**
 * Whether a matching statement grants or refuses the request.
 */
public enum Effect
{
    /**
     * The statement will allow the requester to do some action on resource based upon the conditions
     */
    Allow,

    /**
     * The statement will deny the requester to do some action on a resource based upon the conditions.
     */
    Deny
}
