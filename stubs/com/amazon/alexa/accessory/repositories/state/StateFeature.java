// Stand-in for the accessory SDK's StateFeature: the number of one state of a device.
package com.amazon.alexa.accessory.repositories.state;

public final class StateFeature {
    private final int id;

    private StateFeature(int id) {
        this.id = id;
    }

    public static StateFeature from(int id) {
        return new StateFeature(id);
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StateFeature && ((StateFeature) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "StateFeature{" + id + "}";
    }
}
