/*
 * Carries a supported flag and an app hash string, built through the nested builder because the
 * constructor is package-private. The builder's setters can be called in any order before build().
 * Lombok derives equals and hashCode from both fields.
 */
package com.amazon.identity.auth.device;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class SmsRetrieverSupportInfo {
    private boolean isSupported;
    private String appHash;

    /**
     * Package-private, so code outside this package must go through the builder.
     */
    SmsRetrieverSupportInfo(final boolean isSupported, final String appHash) {
        this.isSupported = isSupported;
        this.appHash = appHash;
    }

    @Override
    public String toString() {
        return "SmsRetrieverSupportInfo(mIsSupported=" + isSupported() + ", mAppHash=" + getAppHash() + ")";
    }

    public boolean isSupported() {
        return isSupported;
    }

    public String getAppHash() {
        return appHash;
    }

    /**
     * Unset fields keep their defaults, so build() with no setter calls gives an unsupported info
     * with a null hash.
     */
    public static class SmsRetrieverSupportInfoBuilder {
        private boolean isSupported;
        private String appHash;

        SmsRetrieverSupportInfoBuilder() {

        }

        public SmsRetrieverSupportInfoBuilder setAppHash(String appHash) {
            this.appHash = appHash;
            return this;
        }

        public SmsRetrieverSupportInfo build() {
            return new SmsRetrieverSupportInfo(isSupported, appHash);
        }

        public SmsRetrieverSupportInfoBuilder setSupported(boolean supported) {
            isSupported = supported;
            return this;
        }

        @Override
        public String toString() {
            return "SmsRetrieverSupportInfo.SmsRetrieverSupportInfoBuilder(isSupported=" + this.isSupported + ", appHash=" + this.appHash + ")";
        }
    }
}
