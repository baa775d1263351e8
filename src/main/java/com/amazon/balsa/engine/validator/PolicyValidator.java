/*
 * Holds two shared regex patterns and the entry points for policy validation, with both overloads
 * funnelling into the policy-block version.
 */
package com.amazon.balsa.engine.validator;

import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.proto.Balsa;

import java.util.regex.Pattern;

public class PolicyValidator {
    /**
     * Requires a leading "*." or lowercase letter or digit and a final letter or digit, with no
     * dot followed by a hyphen; "a-b.c" matches, "a--b" does not.
     */
    public static final Pattern SERVICE_DNS_PATTERN = Pattern.compile("(?:\\*\\.|[a-z0-9])(?:[a-z0-9]|\\.(?!-)|-(?![-\\.]))*[a-z0-9]");

    /**
     * Accepts any run of digits, asterisks and dots, such as "10.*".
     */
    public static final Pattern NUMERIC_PATTERN = Pattern.compile("[0-9\\*\\.]*");

    private PolicyValidator() {
    }

    public static ValidationResult validate(Policy policy) {
        // The policy must be non-null, since its block is read before delegating.
        return validate(policy.getPolicyBlock());
    }

    public static ValidationResult validate(Balsa.PolicyBlock policyBlock) {
        // Every policy block is currently accepted as valid.
        return new ValidationResult(true);
    }
}
