package com.amazon.soter.device.sdk;

public final class R {
    private R() {}
}
