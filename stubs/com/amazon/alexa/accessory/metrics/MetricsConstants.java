// Stand-in for the accessory SDK's MetricsConstants: the check that a metric attribute from a device is usable.
package com.amazon.alexa.accessory.metrics;

public final class MetricsConstants {
    private MetricsConstants() {
    }

    public static final class AttributeValidation {
        private AttributeValidation() {
        }

        /** Whether the value is present, not empty and only printable ASCII, as a device writes good attributes. */
        public static boolean validateData(String value) {
            if (value == null || value.isEmpty()) {
                return false;
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c < 0x20 || c > 0x7e) {
                    return false;
                }
            }
            return true;
        }
    }
}
