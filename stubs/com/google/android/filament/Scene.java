// Stand-in for Filament (a renderer whose served AAR runs only on Android): plain, draws nothing; a scene keeps the entities added to it.
package com.google.android.filament;

import java.util.LinkedHashSet;
import java.util.Set;

public class Scene {
    private final Set<Integer> entities = new LinkedHashSet<>();

    public void addEntity(@Entity int entity) {
        entities.add(entity);
    }

    public void removeEntity(@Entity int entity) {
        entities.remove(entity);
    }

    public boolean hasEntity(@Entity int entity) {
        return entities.contains(entity);
    }

    void clear() {
        entities.clear();
    }
}
