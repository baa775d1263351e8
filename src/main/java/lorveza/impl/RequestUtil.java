/*
 * Reads fixed keys from an EvaluationRequest's action, resource and principal contexts. Values are
 * cast without checks, so a value of another type throws ClassCastException, and an absent key
 * gives null.
 */
package lorveza.impl;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.proto.Balsa;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class RequestUtil {
    static String action(EvaluationRequest request) {
        return (String) request.getActionContext().get("aws:Action");
    }

    static String resource(EvaluationRequest request) {
        return (String) request.getResourceContext().get("aws:ARN");
    }

    static Map<String, Object> legacyContext(EvaluationRequest request) {
        return request.getLegacyContext();
    }

    static String principalId(Map<String, Object> context) {
        return (String) context.get("aws:PrincipalId");
    }

    /**
     * Null both when the key is absent and when ProviderUtil does not know the name. The null
     * check keeps a null string out of ProviderUtil's switch.
     */
    static Balsa.Provider principalProvider(Map<String, Object> context) {
        String provider = (String) context.get("aws:PrincipalProvider");
        if (provider == null) {
            return null;
        }
        return ProviderUtil.fromString(provider);
    }

    static Set<String> principalGroups(Map<String, Object> context) {
        Object principalGroups = context.get("aws:PrincipalGroups");
        // A set is returned as is; any other iterable is copied into a set.
        if (principalGroups instanceof Set<?>) {
            return (Set<String>) principalGroups;
        } else if (principalGroups instanceof Iterable<?>) {
            Set<String> groups = new HashSet<>();
            for (Object group : (Iterable<?>) principalGroups) {
                // Each element is cast to String here, so a non-string element throws
                // ClassCastException.
                groups.add((String) group);
            }
            return groups;
        } else {
            // An absent or non-iterable value gives an empty set.
            return Collections.emptySet();
        }
    }
}
