// Stand-in for the accessory SDK's CallInfo: a phone call as the app tells a device about it.
package com.amazon.alexa.accessory.repositories.nonhfpcalling;

import java.util.UUID;

public final class CallInfo {
    public enum CallDirection {
        INCOMING,
        OUTGOING
    }

    public enum CallState {
        IDLE,
        RINGING,
        ACTIVE
    }

    private final UUID uuid;
    private final String phoneNumber;
    private final String displayName;
    private final CallDirection callDirection;
    private final CallState callState;
    private final long lastUpdateTimestampInMs;
    private final long connectionTimestampInMs;

    private CallInfo(Builder builder) {
        this.uuid = builder.uuid;
        this.phoneNumber = builder.phoneNumber;
        this.displayName = builder.displayName;
        this.callDirection = builder.callDirection;
        this.callState = builder.callState;
        this.lastUpdateTimestampInMs = builder.lastUpdateTimestampInMs;
        this.connectionTimestampInMs = builder.connectionTimestampInMs;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CallDirection getCallDirection() {
        return callDirection;
    }

    public CallState getCallState() {
        return callState;
    }

    public long getLastUpdateTimestampInMs() {
        return lastUpdateTimestampInMs;
    }

    public long getConnectionTimestampInMs() {
        return connectionTimestampInMs;
    }

    @Override
    public String toString() {
        return "CallInfo{uuid=" + uuid + ", direction=" + callDirection + ", state=" + callState + "}";
    }

    public static final class Builder {
        private UUID uuid;
        private String phoneNumber;
        private String displayName;
        private CallDirection callDirection;
        private CallState callState;
        private long lastUpdateTimestampInMs;
        private long connectionTimestampInMs;

        public Builder setUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setCallDirection(CallDirection callDirection) {
            this.callDirection = callDirection;
            return this;
        }

        public Builder setCallState(CallState callState) {
            this.callState = callState;
            return this;
        }

        public Builder setLastUpdateTimeStampInMs(long lastUpdateTimestampInMs) {
            this.lastUpdateTimestampInMs = lastUpdateTimestampInMs;
            return this;
        }

        public Builder setConnectionTimestampInMs(long connectionTimestampInMs) {
            this.connectionTimestampInMs = connectionTimestampInMs;
            return this;
        }

        public CallInfo build() {
            return new CallInfo(this);
        }
    }
}
