// Stand-in for Filament (a renderer whose served AAR runs only on Android): plain, draws nothing; keeps a 4x4 transform per entity (identity until set).
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class TransformManager {
    private final Map<Integer, float[]> transforms = new HashMap<>();

    /** The instance of an entity is the entity itself; it gets an identity transform on first use. */
    public synchronized int getInstance(@Entity int entity) {
        if (!transforms.containsKey(entity)) {
            float[] identity = new float[16];
            identity[0] = identity[5] = identity[10] = identity[15] = 1f;
            transforms.put(entity, identity);
        }
        return entity;
    }

    public synchronized void setTransform(int instance, float[] localTransform) {
        transforms.put(instance, localTransform.clone());
    }

    public synchronized float[] getTransform(int instance, float[] outLocalTransform) {
        float[] transform = transforms.get(instance);
        float[] out = outLocalTransform == null ? new float[16] : outLocalTransform;
        System.arraycopy(transform, 0, out, 0, 16);
        return out;
    }

    synchronized void destroy(@Entity int entity) {
        transforms.remove(entity);
    }
}
