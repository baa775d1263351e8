// Stand-in for Filament (a renderer whose served AAR runs only on Android): plain, draws nothing; hands out entity ids and keeps which are alive.
package com.google.android.filament;

import java.util.HashSet;
import java.util.Set;

public class EntityManager {
    private static final EntityManager INSTANCE = new EntityManager();

    private int nextEntity = 1;
    private final Set<Integer> alive = new HashSet<>();

    public static EntityManager get() {
        return INSTANCE;
    }

    @Entity
    public synchronized int create() {
        int entity = nextEntity++;
        alive.add(entity);
        return entity;
    }

    public synchronized void destroy(@Entity int entity) {
        alive.remove(entity);
    }

    public synchronized boolean isAlive(@Entity int entity) {
        return alive.contains(entity);
    }
}
