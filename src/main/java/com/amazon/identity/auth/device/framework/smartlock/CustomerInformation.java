/*
 * Holds a customer's name, name pronunciation, email and phone number, with equality, hashing and
 * string form all based on those four fields. Instances come from the nested builder, which
 * gathers values through chained calls and passes them to the package-private constructor in
 * build(). No setters exist, so a built instance's fields change only through code inside this
 * class.
 */
package com.amazon.identity.auth.device.framework.smartlock;

public class CustomerInformation {
    private String mName;
    private String mNamePron;
    private String mEmail;
    private String mPhoneNumber;

    CustomerInformation(String mName, String mNamePron, String mEmail, String mPhoneNumber) {
        this.mName = mName;
        this.mNamePron = mNamePron;
        this.mEmail = mEmail;
        this.mPhoneNumber = mPhoneNumber;
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse to be
     * equal to a plain instance and keep equals symmetric.
     */
    protected boolean canEqual(Object o) {
        return o instanceof CustomerInformation;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CustomerInformation)) {
            return false;
        }
        CustomerInformation other = (CustomerInformation) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String name = getName();
        String otherName = other.getName();
        // Two null fields count as equal, while a null on only one side makes the objects unequal;
        // the later field checks follow the same rule.
        if (name == null ? otherName != null : !name.equals(otherName)) {
            return false;
        }
        String namePron = getNamePron();
        String otherNamePron = other.getNamePron();
        if (namePron == null ? otherNamePron != null : !namePron.equals(otherNamePron)) {
            return false;
        }
        String email = getEmail();
        String otherEmail = other.getEmail();
        if (email == null ? otherEmail != null : !email.equals(otherEmail)) {
            return false;
        }
        String phoneNumber = getPhoneNumber();
        String otherPhoneNumber = other.getPhoneNumber();
        if (phoneNumber == null ? otherPhoneNumber != null : !phoneNumber.equals(otherPhoneNumber)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 and, for each field in order, multiplies by 59 and adds the field's
        // hash or 43 for null, so objects equal under equals hash alike. With all four fields
        // null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642, 357642*59+43=21100921.
        final int prime = 59;
        int result = 1;
        String name = getName();
        result = result * prime + (name == null ? 43 : name.hashCode());
        String namePron = getNamePron();
        result = result * prime + (namePron == null ? 43 : namePron.hashCode());
        String email = getEmail();
        result = result * prime + (email == null ? 43 : email.hashCode());
        String phoneNumber = getPhoneNumber();
        result = result * prime + (phoneNumber == null ? 43 : phoneNumber.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null, because string concatenation turns a null
        // reference into that text.
        return "CustomerInformation(mName=" + getName() + ", mNamePron=" + getNamePron() + ", mEmail=" + getEmail()
                + ", mPhoneNumber=" + getPhoneNumber() + ")";
    }

    public String getName() {
        return mName;
    }

    public String getNamePron() {
        return mNamePron;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * The package-private constructor means only code in this package can start a builder, and
     * each setter returns the same builder for chaining.
     */
    public static class CustomerInformationBuilder {
        // No setter exists for this field, so built instances always carry a null pronunciation.
        private String namePron;
        private String email;
        private String phoneNumber;
        private String name;

        CustomerInformationBuilder() {}

        public CustomerInformationBuilder name(String name) {
            this.name = name;
            return this;
        }

        public CustomerInformationBuilder email(String email) {
            this.email = email;
            return this;
        }

        public CustomerInformationBuilder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects; fields never set stay null.
         */
        public CustomerInformation build() {
            return new CustomerInformation(name, namePron, email, phoneNumber);
        }

        @Override
        public String toString() {
            return "CustomerInformation.CustomerInformationBuilder(name=" + name + ", namePron=" + namePron
                    + ", email=" + email + ", phoneNumber=" + phoneNumber + ")";
        }
    }
}
