// Stand-in for the accessory SDK's DeviceFeatures: the features, with their sub-features, that a device says it has.
package com.amazon.alexa.accessory.repositories.device;

import java.util.Collections;
import java.util.List;

public final class DeviceFeatures {
    public static final class SubFeature {
        private final int id;

        public SubFeature(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static final class Feature {
        private final int id;
        private final List<SubFeature> subFeatures;

        public Feature(int id, List<SubFeature> subFeatures) {
            this.id = id;
            this.subFeatures = Collections.unmodifiableList(subFeatures);
        }

        public int getId() {
            return id;
        }

        public List<SubFeature> getSubFeatures() {
            return subFeatures;
        }
    }

    private final List<Feature> features;

    public DeviceFeatures(List<Feature> features) {
        this.features = Collections.unmodifiableList(features);
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
