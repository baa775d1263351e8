// Stand-in for the device setup service client's configuration: which stage of the service the
// setup flow talks to, and whether debugging is on.
package com.amazon.whisperjoin.devicesetupserviceandroidclient.internal.retrofit;

public final class DSSServiceConfiguration {

    public enum DSSStage {
        GAMMA,
        PROD
    }

    private final DSSStage stage;
    private final boolean debugEnabled;

    private DSSServiceConfiguration(DSSStage stage, boolean debugEnabled) {
        this.stage = stage;
        this.debugEnabled = debugEnabled;
    }

    public static DSSServiceConfiguration prod(boolean debugEnabled) {
        return new DSSServiceConfiguration(DSSStage.PROD, debugEnabled);
    }

    public static DSSServiceConfiguration gamma(boolean debugEnabled) {
        return new DSSServiceConfiguration(DSSStage.GAMMA, debugEnabled);
    }

    @Override
    public String toString() {
        return "DSSServiceConfiguration [stage=" + stage + ", debugEnabled=" + debugEnabled + ']';
    }
}
