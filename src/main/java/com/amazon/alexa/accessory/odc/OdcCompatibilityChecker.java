package com.amazon.alexa.accessory.odc;

import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.repositories.device.v2.Device;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Classes implementing this interface are capable of determining whether a given Accessory
 * supports connection via out of band connectivity.
 */

public interface OdcCompatibilityChecker {

    /**
     * Returns whether or not the given accessory is capable of being connected via out of band
     * connectivity.
     *
     * @param accessory The accessory to be interrogated.
     *
     * @return True if accessory can be connected via out of band connectivity, false otherwise
     */
    Boolean isDeviceOdcEnabled(DeviceGroup accessory);

    /**
     * Treats an accessory group as ODC capable when any device in it has a type listed in
     * supportedDeviceTypes.
     */
    class TypeBasedOdcCompatibilityChecker implements OdcCompatibilityChecker {
        private final Set<String> supportedDeviceTypes;

        /**
         * Creates an instance of TypeBasedOdcCompatibilityChecker
         *
         * @param supportedDeviceTypes A set of compatible device types that support ODC
         */
        public TypeBasedOdcCompatibilityChecker(Set<String> supportedDeviceTypes) {
            // The set is kept by reference, not copied, and is not checked for null.
            this.supportedDeviceTypes = supportedDeviceTypes;
        }

        /**
         * Returns based on mapping between odc supported device types and supportedDeviceTypes
         *
         * @param accessory The accessory to be interrogated.
         *
         * @return True if odc supported device type list is intersecting with supportedTypes,
         *          false otherwise
         */
        @Override
        public Boolean isDeviceOdcEnabled(DeviceGroup accessory) {
            Preconditions.notNull(accessory, "accessory");
            // Collects the distinct device types of the group; duplicates collapse.
            Set<String> typeSet = new HashSet<>();

            for (Device device : accessory) {
                typeSet.add(device.getType());
            }

            // An empty group, or an empty supported set, always yields false.
            return !Collections.disjoint(typeSet, supportedDeviceTypes);
        }
    }
}
