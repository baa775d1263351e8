package com.amazon.soter.types.value;

/**
 * Used in dataTable to group and categorize data of an attribute key.
 */
public enum KeyCategory {
    // Principal keys represent object's properties that should be compared with current user's attributes.
    // Normally these are user identities, like User Id, Family ID, directed ID.
    // Call-site is expected to pass current user's attributes to authorizeRequest() API, so that those can be used
    // in authorization logic.
    Principal,
    // Resource keys represent object's attributes that belong e.g. to record, document, chat message - depending on what
    // resource we are protecting. Those keys are normally provided into AuthorizeRequest by call-site from
    // data source (e.g. from application database with domain objects). There is a special case of Disclosure
    // properties of resource; those are used to represent policy constants, e.g. max relative age, requires consent.
    Resource,

    // Environment key represent the contextual properties or entitlements that do not necessarily belong to the current
    // user - like time of day, physical location, network - and even roles.
    // Call-site is expected to provide all environment data in attributes collection to authorizeRequest() API
    Environment,
    /**
     * PIP is the only category here without a description. ReferenceValues can name any category
     * as the place where a referenced key lives. Jackson reads these by name, so renaming a
     * constant breaks previously serialized data.
     */
    PIP
}
