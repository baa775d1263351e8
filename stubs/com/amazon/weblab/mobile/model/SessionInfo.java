// Stand-in for the weblab client's session: a session id in a marketplace.
package com.amazon.weblab.mobile.model;

import java.util.Objects;

public class SessionInfo {
    private final String sessionId;
    private final String marketplaceId;

    public SessionInfo(String sessionId, String marketplaceId) {
        if (sessionId == null || sessionId.trim().isEmpty()) {
            throw new IllegalArgumentException("sessionId can't be null nor empty");
        }
        this.sessionId = sessionId;
        this.marketplaceId = marketplaceId;
    }

    public SessionInfo(SessionInfo other) {
        this(other.sessionId, other.marketplaceId);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMarketplaceId() {
        return marketplaceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionInfo)) {
            return false;
        }
        SessionInfo other = (SessionInfo) o;
        return sessionId.equals(other.sessionId) && Objects.equals(marketplaceId, other.marketplaceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, marketplaceId);
    }
}
