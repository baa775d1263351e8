package com.amazon.balsa.engine;

import balsa.internal.codehaus.jackson.map.ObjectMapper;

import com.amazon.balsa.json.JSONSerializationHelper;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.proto.ProtoSerializer;
import com.amazon.balsa.util.EnumToStringConversionHelper;
import com.amazon.balsa.util.VersionBasedFunctionDetectionHelper;

import java.io.IOException;
import java.io.Serializable;

/**
 * Wraps a policy block together with its issuer, path, owner account and the deprecated type tags.
 */
public class Policy implements Serializable {

    /**
     * @deprecated identifies the type of policy to be used for evaluation.
     */
    @Deprecated
    public enum Type {
        /**
         * A service control policy.
         */
        ServiceControlPolicy {
            @Override
            public String toString() {
                return "a service control policy";
            }
        },
        /**
         * A resource control policy.
         */
        ResourceControlPolicy {
            @Override
            public String toString() {
                return "a resource control policy";
            }
        },
        /**
         * A VPC endpoint control policy.
         */
        VpcEndpointControlPolicy {
            @Override
            public String toString() {
                return "a VPC endpoint control policy";
            }
        },
        /**
         * A policy attached to VPC endpoint.
         */
        VpcEndpointPolicy {
            @Override
            public String toString() {
                return "a VPC endpoint policy";
            }
        },
        /**
         * A boundary policy.
         */
        BoundaryPolicy {
            @Override
            public String toString() {
                return "a boundary policy";
            }
        },
        /**
         * A session policy.
         */
        SessionPolicy {
            @Override
            public String toString() {
                return "a session policy";
            }
        },
        /**
         * A resource-based policy.
         */
        ResourceBasedPolicy {
            @Override
            public String toString() {
                return "a resource-based policy";
            }
        },
        /**
         * An assume-role policy.
         */
        AssumedRolePolicy {
            @Override
            public String toString() {
                return "an assume-role policy";
            }
        },
        /**
         * An identity-based policy.
         */
        IdentityBasedPolicy {
            @Override
            public String toString() {
                return "an identity-based policy";
            }
        },
        /**
         * A policy of unknown type
         */
        UnknownPolicy {
            @Override
            public String toString() {
                return "a policy of unknown type";
            }
        };
    }


    private static final long serialVersionUID = -2446341966293560594L;
    /**
     * Shared by every instance; it writes both the policy block and, in toString, the whole
     * Policy.
     */
    private static ObjectMapper SERIALIZER = JSONSerializationHelper.getMapperForSerialization();
    private Balsa.PolicyBlock policyBlock_;
    private Principal issuer_;
    private String path_;
    private String ownerAccount_;
    private Type toEvalAs_;
    private Type storedAs_;

    /**
     * Instantiate a new Policy object for compilation.
     * @param policyBlock_ the policy object containing the compilation input
     */
    public Policy(final Balsa.PolicyBlock policyBlock_){
        this.policyBlock_ = policyBlock_;
        this.issuer_ = null;
        this.path_ = null;
        this.ownerAccount_ = null;
        // Both type tags start as UnknownPolicy until set.
        this.storedAs_ = this.toEvalAs_ = Type.UnknownPolicy;
    }

    /**
     * Instantiate a new Policy object for compilation.
     * @param policyBlock_ the policy object containing the compilation input
     * @param issuer_ Issuer of the policy
     * @deprecated use {@link Policy#Policy(Balsa.PolicyBlock, Policy)} for instantiating with a
     *             policy instead.
     */
    @Deprecated
    public Policy(final Balsa.PolicyBlock policyBlock_, final Principal issuer_){
        this.policyBlock_ = policyBlock_;
        this.issuer_ = issuer_;
        this.path_ = null;
        this.ownerAccount_ = null;
        this.storedAs_ = this.toEvalAs_ = Type.UnknownPolicy;
    }

    /**
     * Instantiate a new Policy object for compilation, copies policy fields from the policy
     * provided.
     * @param policyBlock_ the policy object containing the compilation input
     * @param copyPolicy the policy to copy metadata from
     */
    public Policy(Balsa.PolicyBlock policyBlock_, Policy copyPolicy) {
        // Issuer, path and owner account are read through getters, but the type tags are read from
        // the fields directly; a null copyPolicy throws.
        this.policyBlock_ = policyBlock_;
        this.issuer_ = copyPolicy.getIssuer();
        this.path_ = copyPolicy.getPath();
        this.ownerAccount_ = copyPolicy.getOwnerAccount();
        this.toEvalAs_ = copyPolicy.toEvalAs_;
        this.storedAs_ = copyPolicy.storedAs_;
    }

    /**
     * Depends only on the policy block, so it is unaffected by issuer or path.
     */
    public boolean areVariablesSupported() {
        return VersionBasedFunctionDetectionHelper.areVariablesSupported(policyBlock_);
    }

    public boolean areSelectorsSupported() {
        return VersionBasedFunctionDetectionHelper.areSelectorsSupported(policyBlock_);
    }

    /**
     * Return the id of the new Policy object for compilation.
     * @return policy id
     */
    public String getId(){
        // Throws if the block is null, which the constructors allow.
        return this.policyBlock_.getId();
    }

    public Principal getIssuer() {
        return issuer_;
    }

    public String getPath() {
        return path_;
    }

    public void setPath(String path) {
        this.path_ = path;
    }

    /**
     * A path set to null counts as absent.
     */
    public boolean hasPath() {
        return path_ != null;
    }

    /**
     * Type to evaluate request against.
     *
     * @return the type to evaluate as
     */
    @Deprecated
    public final Type getTypeToEvalAs() {
        return this.toEvalAs_;
    }

    /**
     * Set type to evaluate a policy as.
     *
     * @see getTypeToEvalAs for details.
     *
     * @param typeToEvalAs typeToEvalAs
     */
    @Deprecated
    public final void setTypeToEvalAs(Type typeToEvalAs) {
        // Kept separate from the stored type, so a policy can be evaluated as a type other than
        // the one it is stored as.
        this.toEvalAs_ = typeToEvalAs;
    }

    /**
     * Actual type of policy.
     *
     * @return the type the policy is stored as
     */
    @Deprecated
    public final Type getTypeStoredAs() {
        return this.storedAs_;
    }

    /**
     * Set type stored as.
     *
     * @see getTypeStoredAs for details.
     *
     * @param typeStoredAs typeStoredAs
     */
    @Deprecated
    public final void setTypeStoredAs(Type typeStoredAs) {
        this.storedAs_ = typeStoredAs;
    }

    /**
	 * @return the policy block
	 */
	public Balsa.PolicyBlock getPolicyBlock() {
		return policyBlock_;
	}

	public String getOwnerAccount() {
        return ownerAccount_;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount_ = ownerAccount;
    }

    public String getVersion() {
        return EnumToStringConversionHelper.getPrintableVersionString(policyBlock_.getVersion());
    }

    public void setIssuer(Principal issuer) {
        this.issuer_ = issuer;
    }

    public boolean hasIssuer() {
        return issuer_ != null;
    }
    /**
     * Convert this policy to protocol buffer format.
     *
     * @return String serialized representation of the policy
     */
    public String toProtobuf(){
        // Serializes the whole Policy, not just the block as the JSON methods do.
        return ProtoSerializer.serialize(this);
    }

    /**
     * Convert this policy block to JSON format.
     *
     * @return The JSON String representation of the policy
     * @throws IOException error occurred
     */
    public String toJsonString() throws IOException {
        // Writes only the policy block; issuer, path and owner account are left out.
        return SERIALIZER.writeValueAsString(policyBlock_);
    }

    /**
     * Convert this policy block to JSON format.
     *
     * @return The prettified JSON String representation of the policy
     * @throws IOException error occurred
     */
    public String toPrettyJsonString() throws IOException {
         return SERIALIZER.writerWithDefaultPrettyPrinter().writeValueAsString(policyBlock_);
    }

    /**
     * Attempt to convert the object to JSON string.
     *
     * @return String for the object in JSON
     * @throws RuntimeException if the conversion fails
     */
    @Override
    public String toString(){
        try {
            return SERIALIZER.writeValueAsString(this);
        } catch (IOException e) {
            // Wrapped because toString cannot declare IOException.
            throw new RuntimeException("tostring conversion failed!", e);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The type tags are excluded here and in equals, so policies that differ only in type are
        // equal.
        result = prime * result + ((issuer_ == null) ? 0 : issuer_.hashCode());
        result = prime * result + ((ownerAccount_ == null) ? 0 : ownerAccount_.hashCode());
        result = prime * result + ((path_ == null) ? 0 : path_.hashCode());
        result = prime * result + ((policyBlock_ == null) ? 0 : policyBlock_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof, so subclasses never compare equal.
        if (Policy.class != obj.getClass()) {
            return false;
        }
        Policy other = (Policy) obj;
        if (issuer_ == null) {
            if (other.issuer_ != null) {
                return false;
            }
        } else if (!issuer_.equals(other.issuer_)) {
            return false;
        }
        if (ownerAccount_ == null) {
            if (other.ownerAccount_ != null) {
                return false;
            }
        } else if (!ownerAccount_.equals(other.ownerAccount_)) {
            return false;
        }
        if (path_ == null) {
            if (other.path_ != null) {
                return false;
            }
        } else if (!path_.equals(other.path_)) {
            return false;
        }
        if (policyBlock_ == null) {
            if (other.policyBlock_ != null) {
                return false;
            }
        } else if (!policyBlock_.equals(other.policyBlock_)) {
            return false;
        }
        return true;
    }
}
