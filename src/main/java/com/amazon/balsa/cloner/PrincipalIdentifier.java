/*
 * Value object that identifies a principal or a group by id and provider. Instances are made only
 * through newInstance, and no setters exist. equals and hashCode both cover all three fields, so
 * the type can serve as a hash key.
 */
package com.amazon.balsa.cloner;

import com.amazon.balsa.proto.Balsa;

public class PrincipalIdentifier {

    private String principalId;
    private Balsa.Provider provider;
    private Type type;

    /**
     * Private so that newInstance is the only way to create an instance.
     */
    private PrincipalIdentifier(String principalId, Balsa.Provider provider, Type type) {
        this.principalId = principalId;
        this.provider = provider;
        this.type = type;
    }

    public static PrincipalIdentifier newInstance(String principalId, Balsa.Provider provider, Type type) {
        return new PrincipalIdentifier(principalId, provider, type);
    }

    public String getPrincipalId() {
        return this.principalId;
    }

    public Balsa.Provider getProvider() {
        return this.provider;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PrincipalIdentifier that = (PrincipalIdentifier) o;

        // equals and hashCode dereference principalId, provider and type directly, so all three
        // must be non-null.
        if (!principalId.equals(that.principalId)) {
            return false;
        }
        // Identity comparison suffices because provider and type are enum constants.
        if (provider != that.provider) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = principalId.hashCode();
        // Standard 31-multiplier combination over the same three fields that equals compares,
        // which keeps hashCode consistent with equals.
        result = result * 31 + provider.hashCode();
        result = result * 31 + type.hashCode();
        return result;
    }

    public enum Type {
        PRINCIPAL,
        GROUP
    }

}
