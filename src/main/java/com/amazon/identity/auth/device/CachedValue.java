/*
 * Immutable pair of a string value and a flag marking it persistent.
 */
package com.amazon.identity.auth.device;

public class CachedValue {
    public final boolean isPersistent;
    public final String value;

    public CachedValue(String value, boolean isPersistent) {
        this.value = value;
        this.isPersistent = isPersistent;
    }
}
