// Stand-in for the weblab client's cache refresher: asked to refresh treatments that the policy finds stale.
package com.amazon.weblab.mobile.cache;

public interface ICacheRefresher {
    void refresh();
}
