// Stand-in for the weblab client's cache policies: a treatment is refreshed once its time to live is over.
package com.amazon.weblab.mobile.cache;

public enum CachePolicyType {
    TTL
}
