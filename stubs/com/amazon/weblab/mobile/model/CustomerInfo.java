// Stand-in for the weblab client's customer: a directed id, null for a customer not signed in.
package com.amazon.weblab.mobile.model;

import java.util.Objects;

public class CustomerInfo {
    private volatile String directedId;

    public CustomerInfo(String directedId) {
        this.directedId = directedId;
    }

    public String getDirectedId() {
        return directedId;
    }

    public void setDirectedId(String directedId) {
        this.directedId = directedId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomerInfo && Objects.equals(directedId, ((CustomerInfo) o).directedId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(directedId);
    }
}
