/*
 * Pairs a result type with optional customer information, and bases equality, hashing and the
 * string form on both fields. The nested builder collects the two values through chained calls and
 * build() passes them to the package-private constructor. Nothing here requires either field to be
 * set, so a built result can hold nulls.
 */
package com.amazon.identity.auth.device.framework.smartlock;

public class CustomerInformationResult {
    private CustomeInformationResultType mResultType;
    private CustomerInformation mInformation;

    CustomerInformationResult(CustomeInformationResultType mResultType, CustomerInformation mInformation) {
        this.mResultType = mResultType;
        this.mInformation = mInformation;
    }

    /**
     * equals calls this on the other object, letting a subclass that overrides it decline equality
     * with a plain instance.
     */
    protected boolean canEqual(Object o) {
        return o instanceof CustomerInformationResult;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CustomerInformationResult)) {
            return false;
        }
        CustomerInformationResult other = (CustomerInformationResult) o;
        if (!other.canEqual(this)) {
            return false;
        }
        CustomeInformationResultType resultType = getResultType();
        CustomeInformationResultType otherResultType = other.getResultType();
        // Null on both sides counts as equal, and null on one side makes the results unequal.
        if (resultType == null ? otherResultType != null : !resultType.equals(otherResultType)) {
            return false;
        }
        CustomerInformation information = getInformation();
        CustomerInformation otherInformation = other.getInformation();
        // Comparison goes through CustomerInformation.equals, so two results holding separate but
        // field-equal information objects are equal.
        if (information == null ? otherInformation != null : !information.equals(otherInformation)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is (1*59+43)*59+43 = 6061; each non-null field
        // contributes its own hashCode in place of 43.
        final int prime = 59;
        int result = 1;
        CustomeInformationResultType resultType = getResultType();
        result = result * prime + (resultType == null ? 43 : resultType.hashCode());
        CustomerInformation information = getInformation();
        result = result * prime + (information == null ? 43 : information.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The nested information is printed through its own toString, so its four fields appear
        // inside this string.
        return "CustomerInformationResult(mResultType=" + getResultType() + ", mInformation=" + getInformation() + ")";
    }

    public CustomeInformationResultType getResultType() {
        return mResultType;
    }

    public CustomerInformation getInformation() {
        return mInformation;
    }

    public static class CustomerInformationResultBuilder {
        private CustomeInformationResultType resultType;
        private CustomerInformation information;

        /**
         * Package-private, so builders can be started only from this package.
         */
        CustomerInformationResultBuilder() {}

        public CustomerInformationResultBuilder resultType(CustomeInformationResultType resultType) {
            this.resultType = resultType;
            return this;
        }

        public CustomerInformationResultBuilder information(CustomerInformation information) {
            this.information = information;
            return this;
        }

        /**
         * Each call builds a new result from the current values, and fields never set are passed
         * as null.
         */
        public CustomerInformationResult build() {
            return new CustomerInformationResult(resultType, information);
        }

        @Override
        public String toString() {
            return "CustomerInformationResult.CustomerInformationResultBuilder(resultType=" + resultType
                    + ", information=" + information + ")";
        }
    }
}
