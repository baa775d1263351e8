// Stand-in for Filament (a renderer whose served AAR runs only on Android): plain, draws nothing; an axis-aligned box.
package com.google.android.filament;

public class Box {
    private final float[] center;
    private final float[] halfExtent;

    public Box(float[] center, float[] halfExtent) {
        this.center = center.clone();
        this.halfExtent = halfExtent.clone();
    }

    public float[] getCenter() {
        return center.clone();
    }

    public float[] getHalfExtent() {
        return halfExtent.clone();
    }
}
