// Stand-in for the weblab client's service endpoints.
package com.amazon.weblab.mobile.settings;

public enum MobileWeblabServiceEndpoint {
    PROD
}
