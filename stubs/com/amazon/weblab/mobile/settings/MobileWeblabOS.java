// Stand-in for the weblab client's operating systems.
package com.amazon.weblab.mobile.settings;

public enum MobileWeblabOS {
    ANDROID
}
