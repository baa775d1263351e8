/*
 * Checks that the context maps of an evaluation request contain required keys, throwing
 * MissingRequiredContextKeysException otherwise. Principal, action and resource contexts must be
 * non-null, non-empty and hold their required key sets. The request context only needs to be
 * non-null, and parent principal contexts are checked against the principal key set without the
 * emptiness guard. validateContexts runs the checks in a fixed order and stops at the first
 * failure. Each public validator returns the map it received, so it can be used inline.
 */
package com.amazon.balsa.engine.validator;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.error.MissingRequiredContextKeysException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContextValidator {

    public static final String LEGACY_PRINCIPAL = "aws:PrincipalId";

    public static final String LEGACY_ACTION = "aws:Action";

    public static final String LEGACY_RESOURCE = "aws:ARN";

    public static final String LEGACY_PRINCIPAL_GROUPS = "aws:PrincipalGroups";

    public static final String LEGACY_PRINCIPAL_PROVIDER = "aws:PrincipalProvider";

    /**
     * Its keys double as the required resource key set; its values are not applied anywhere in
     * this file, and the read-only wrapper makes any put throw UnsupportedOperationException.
     */
    public static final Map<String, String> REQUIRED_CONTEXT_KEY_DEFAULT_VALUE_MAP;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put("aws:ARN", "*");
        temp.put("aws:Region", "global");
        temp.put("aws:Type", "NoTypeExists");
        temp.put("aws:Account", "NoAccountExists");
        temp.put("aws:Service", "");
        REQUIRED_CONTEXT_KEY_DEFAULT_VALUE_MAP = Collections.unmodifiableMap(temp);
    }

    /**
     * A principal context needs its id, provider, groups and aws:Type.
     */
    public static final Set<String> REQUIRED_PRINCIPAL_CONTEXT_FIELDS = new HashSet<>(Arrays.asList(LEGACY_PRINCIPAL,
            LEGACY_PRINCIPAL_PROVIDER, LEGACY_PRINCIPAL_GROUPS, "aws:Type"));

    public static final Set<String> REQUIRED_ACTION_CONTEXT_FIELDS = new HashSet<>(Arrays.asList(LEGACY_ACTION,
            "aws:Service", "aws:Name"));

    /**
     * This is the key set of the unmodifiable map, so it is read-only as well.
     */
    public static final Set<String> REQUIRED_RESOURCE_CONTEXT_FIELDS = REQUIRED_CONTEXT_KEY_DEFAULT_VALUE_MAP.keySet();

    private ContextValidator() {
    }

    public static Map<String, Object> validatePrincipalContext(Map<String, Object> principalContext)
            throws MissingRequiredContextKeysException {
        return validateContext(ensureNotNullOrEmpty(principalContext), REQUIRED_PRINCIPAL_CONTEXT_FIELDS);
    }

    public static Map<String, Object> validateActionContext(Map<String, Object> actionContext)
            throws MissingRequiredContextKeysException {
        return validateContext(ensureNotNullOrEmpty(actionContext), REQUIRED_ACTION_CONTEXT_FIELDS);
    }

    public static Map<String, Object> validateResourceContext(Map<String, Object> resourceContext)
            throws MissingRequiredContextKeysException {
        // aws:Type is not a required field when aws:ARN is set to '*' or is blank
        if (resourceContext != null && resourceContext.containsKey("aws:ARN")) {
            String resourceArn = (String) resourceContext.get("aws:ARN");
            // Example: an ARN of "*" or "   " relaxes the required keys to aws:ARN, aws:Region,
            // aws:Account and aws:Service.
            if ("*".equals(resourceArn) || "".equals(resourceArn.trim())) {
                // A copy is needed because the shared key set cannot be modified.
                Set<String> requiredFields = new HashSet<>(REQUIRED_RESOURCE_CONTEXT_FIELDS);
                requiredFields.remove("aws:Type");
                return validateContext(ensureNotNullOrEmpty(resourceContext), requiredFields);
            }
        }
        return validateContext(ensureNotNullOrEmpty(resourceContext), REQUIRED_RESOURCE_CONTEXT_FIELDS);
    }

    public static Map<String, Object> validateRequestContext(Map<String, Object> requestContext)
            throws MissingRequiredContextKeysException {
        // An empty request context passes; only null is rejected.
        return ensureNotNull(requestContext);
    }

    public static void validateContexts(EvaluationRequest evaluationRequest)
            throws MissingRequiredContextKeysException {
        validatePrincipalContext(evaluationRequest.getPrincipalContext());
        validateActionContext(evaluationRequest.getActionContext());
        validateResourceContext(evaluationRequest.getResourceContext());
        validateRequestContext(evaluationRequest.getRequestContext());
        for (Map<String, Object> parentContext : evaluationRequest.getParentPrincipalContexts()) {
            // Parent contexts skip ensureNotNullOrEmpty, so an empty parent map fails here with
            // all four principal keys listed as missing.
            validateContext(parentContext, REQUIRED_PRINCIPAL_CONTEXT_FIELDS);
        }
    }

    private static Map<String, Object> validateContext(Map<String, Object> context, Set<String> requiredFields)
            throws MissingRequiredContextKeysException {
        // Example: a principal context lacking only aws:Type throws with message "Missing the
        // following required context keys: [aws:Type]"; with several keys missing, their listed
        // order follows HashSet iteration.
        if (!context.keySet().containsAll(requiredFields)) {
            Set<String> missingFields = new HashSet<>();
            missingFields.addAll(requiredFields);
            missingFields.removeAll(context.keySet());

            throw new MissingRequiredContextKeysException(
                    "Missing the following required context keys: " + missingFields.toString());
        }
        return context;
    }

    private static Map<String, Object> ensureNotNull(Map<String, Object> context)
            throws MissingRequiredContextKeysException {
        if (context == null) {
            // Thrown without a message, unlike the missing-keys case.
            throw new MissingRequiredContextKeysException();
        }
        return context;
    }

    private static Map<String, Object> ensureNotNullOrEmpty(Map<String, Object> context)
            throws MissingRequiredContextKeysException {
        if (context == null || context.isEmpty()) {
            throw new MissingRequiredContextKeysException();
        }
        return context;
    }
}
