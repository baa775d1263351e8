/*
 * Holds string constants for context attribute keys, grouped as provider keys, resource and action
 * keys, legacy keys kept for backward compatibility, and a few default values. It has no behavior
 * of its own.
 */
package com.amazon.balsa;

/**
 * Contains all default constants for policy context attribute names.
 */
public class ContextConstants {
    // provider context keys
    public static final String AWS_PRINCIPAL_ID_CTX_KEY = "aws:PrincipalId";
    /**
     * AWS_PRINCIPAL_TYPE_CTX_KEY, AWS_TYPE_CTX_KEY and AWS_RESOURCE_TYPE all equal "aws:Type".
     * Likewise the ARN, Service, ID, Name and Account constants share values, so a map keyed only
     * by these strings cannot tell them apart.
     */
    public static final String AWS_PRINCIPAL_TYPE_CTX_KEY = "aws:Type";
    public static final String AWS_PRINCIPAL_GROUPS_CTX_KEY = "aws:PrincipalGroups";
    public static final String AWS_PRINCIPAL_ARN_CTX_KEY = "aws:ARN";
    public static final String AWS_ROLE_SESSION_NAME_CTX_KEY = "aws:RoleSessionName";
    public static final String AWS_ROLE_NAME_CTX_KEY = "aws:RoleName";
    public static final String AWS_ID_CTX_KEY = "aws:ID";
    public static final String AWS_NAMESPACE_CTX_KEY = "aws:Namespace";
    public static final String AWS_NAME_CTX_KEY = "aws:Name";
    public static final String AWS_TYPE_CTX_KEY = "aws:Type";
    public static final String AWS_SERVICE_CTX_KEY = "aws:Service";
    public static final String AWS_USER_ID_CTX_KEY = "aws:UserId";
    public static final String AWS_PRINCIPAL_PROVIDER = "aws:PrincipalProvider";
    public static final String AWS_ARN_CTX_KEY = "aws:ARN";
    public static final String AWS_ACCOUNT_CTX_KEY = "aws:Account";
    public static final String AWS_USER_NAME_CTX_KEY = "aws:UserName";
    public static final String AWS_ACTION = "aws:Action";
    public static final String AWS_RESOURCE = "aws:Resource";

    // Default constants
    public static final String AWS_DEFAULT_RESOURCE_ACCOUNT = "NoAccountExists";
    public static final String AWS_DEFAULT_RESOURCE_SERVICE = "";
    public static final String AWS_DEFAULT_TYPE = "NoTypeExists";
    public static final String AWS_GLOBAL_REGION = "global";
    
    /**
     * These resource and action keys reuse the provider key strings rather than adding new ones.
     */
    public static final String AWS_RESOURCE_ACCOUNT = "aws:Account";
    public static final String AWS_RESOURCE_REGION = "aws:Region";
    public static final String AWS_RESOURCE_SERVICE = "aws:Service";
    public static final String AWS_RESOURCE_TYPE = "aws:Type";
    public static final String AWS_RESOURCE_ID = "aws:ID";
    public static final String AWS_RESOURCE_ARN = "aws:ARN";
    public static final String AWS_ACTION_NAME = "aws:Name";
    public static final String AWS_ACTION_SERVICE = "aws:Service";
    
    // Keys for backward compatibility
    public static final String AWS_LEGACY_RESOURCE_ACCOUNT = "aws:ResourceAccount";
    public static final String AWS_LEGACY_RESOURCE_REGION = "aws:ResourceRegion";
    public static final String AWS_LEGACY_RESOURCE_ARN = "aws:ResourceArn";
    public static final String AWS_LEGACY_PRINCIPAL_ACCOUNT_CTX_KEY = "aws:PrincipalAccount";
    public static final String AWS_LEGACY_PRINCIPAL_TYPE_CTX_KEY = "aws:PrincipalType";
}
