// Stand-in for the weblab client's cache policy factory: a treatment cached longer than the time to live, or never
// cached, asks the listener for a refresh.
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

public final class CachePolicyFactory {
    private CachePolicyFactory() {
    }

    public static ICachePolicy createCachePolicy(CachePolicyType type, final long ttl) {
        return new ICachePolicy() {
            private volatile ICacheRefresher listener;

            @Override
            public void setListener(ICacheRefresher listener) {
                this.listener = listener;
            }

            @Override
            public void applyPolicy(TreatmentAssignment assignment) {
                ICacheRefresher refresher = listener;
                if (refresher != null && System.currentTimeMillis() - assignment.getKeepInCacheDateInMillis() > ttl) {
                    refresher.refresh();
                }
            }
        };
    }
}
