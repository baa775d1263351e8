/*
 * Maps the three exact, case-sensitive provider names to Balsa.Provider values; any other string
 * gives null.
 */
package lorveza.impl;

import com.amazon.balsa.proto.Balsa;

final class ProviderUtil {
    static Balsa.Provider fromString(String s) {
        switch (s) {
            case "AWS":
                return Balsa.Provider.AWS;
            case "CanonicalUser":
                return Balsa.Provider.CANONICAL_USER;
            case "Federated":
                return Balsa.Provider.FEDERATED;
            default:
                return null;
        }
    }
}
