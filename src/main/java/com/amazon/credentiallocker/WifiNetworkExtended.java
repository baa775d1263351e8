/*
 * Extends WifiNetwork with frequency, priority and a last-connected time in milliseconds. All
 * three take part in equals and hashCode after the parent's own comparison and hash.
 */
package com.amazon.credentiallocker;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class WifiNetworkExtended extends WifiNetwork {

    private final static int classNameHashCode = Helper.hash("com.amazon.credentiallocker.WifiNetworkExtended");

    private int frequency;
    /**
     * Included in both equals and hashCode, so two objects that differ only in this timestamp are
     * unequal.
     */
    private long lastConnectedDateUtcMillis;
    private int priority;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(final int frequency) {
        this.frequency = frequency;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    @Override
    public int hashCode() {
        // The parent hash, this class's name hash and each field go into one Helper.hash call, so
        // a change to any of them changes the inputs.
        return Helper.hash(super.hashCode(), classNameHashCode, frequency, lastConnectedDateUtcMillis, priority);
    }

    @Override
    public boolean equals(final Object that) {
        if(!(that instanceof WifiNetworkExtended)) {
            return false;
        }

        final WifiNetworkExtended wne = (WifiNetworkExtended)that;

        // super.equals runs first, so a mismatch in any WifiNetwork field returns false before
        // these primitive fields are compared.
        return super.equals(that) &&
               Helper.equals(this.frequency, wne.frequency) &&
               Helper.equals(this.lastConnectedDateUtcMillis, wne.lastConnectedDateUtcMillis) &&
               Helper.equals(this.priority, wne.priority);
    }
}
