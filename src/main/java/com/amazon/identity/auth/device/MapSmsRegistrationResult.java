/*
 * Holds a registration outcome as a flag and an SMS string, built through the chained setters of
 * ResultBuilder. Two results are equal when both have the same flag and equal SMS text, and
 * hashCode agrees with that.
 */
package com.amazon.identity.auth.device;

public class MapSmsRegistrationResult {

    private boolean registered;
    private String sms;

    MapSmsRegistrationResult(boolean registered, String sms) {
        this.registered = registered;
        this.sms = sms;
    }

    /**
     * Equality holds only when each side's canEqual accepts the other, which keeps equals
     * symmetric if a subclass overrides this.
     */
    protected boolean canEqual(Object o) {
        return o instanceof MapSmsRegistrationResult;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MapSmsRegistrationResult)) {
            return false;
        }
        MapSmsRegistrationResult other = (MapSmsRegistrationResult) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (isRegistered() != other.isRegistered()) {
            return false;
        }
        String thisSms = getSms();
        String otherSms = other.getSms();
        // A null SMS equals only another null SMS.
        if (thisSms == null ? otherSms != null : !thisSms.equals(otherSms)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, registered with a null SMS gives 79 + 59 = 138, then 138 * 59 + 43 = 8185.
        int result;
        if (isRegistered()) {
            result = 79;
        } else {
            result = 97;
        }
        result += 59;
        String thisSms = getSms();
        return result * 59 + (thisSms == null ? 43 : thisSms.hashCode());
    }

    @Override
    public String toString() {
        return "RegisterMAPSmsReceiverResult(mIsRegistered=" + isRegistered() + ", mSms=" + getSms() + ")";
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public String getSms() {
        return this.sms;
    }

    /**
     * Fields start as false and null until set, and each setter returns this so calls can be
     * chained before build.
     */
    public static class ResultBuilder {

        private boolean registered;
        private String sms;

        ResultBuilder() {}

        public MapSmsRegistrationResult.ResultBuilder setSms(String sms) {
            this.sms = sms;
            return this;
        }

        public MapSmsRegistrationResult build() {
            return new MapSmsRegistrationResult(this.registered, this.sms);
        }

        public MapSmsRegistrationResult.ResultBuilder setRegistered(boolean registered) {
            this.registered = registered;
            return this;
        }

        @Override
        public String toString() {
            return "RegisterMAPSmsReceiverResult.RegisterMAPSmsReceiverResultBuilder(isRegistered=" + this.registered + ", sms=" + this.sms + ")";
        }
    }
}
