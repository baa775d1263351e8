// Stand-in for the accessory SDK's User: the signed-in account that devices are registered to.
package com.amazon.alexa.accessory;

public final class User {
    private final String userId;

    public User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
