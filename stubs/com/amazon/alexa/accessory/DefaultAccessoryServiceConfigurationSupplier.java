// Stand-in for the accessory SDK's DefaultAccessoryServiceConfigurationSupplier: the look of the notifications that
// the SDK's service shows (icons, colours, texts and channels), as the app builds it; nothing shows them here.
package com.amazon.alexa.accessory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultAccessoryServiceConfigurationSupplier implements AccessoryServiceConfigurationSupplier {
    private final Map<String, Object> settings;

    private DefaultAccessoryServiceConfigurationSupplier(Map<String, Object> settings) {
        this.settings = Collections.unmodifiableMap(new LinkedHashMap<>(settings));
    }

    /** The value set for the setting of that name, or null. */
    public Object get(String name) {
        return settings.get(name);
    }

    public static final class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();

        public Builder context(android.content.Context value) {
            settings.put("context", value);
            return this;
        }

        public Builder notificationSmallIconRes(int value) {
            settings.put("notificationSmallIconRes", value);
            return this;
        }

        public Builder notificationLargeIconRes(int value) {
            settings.put("notificationLargeIconRes", value);
            return this;
        }

        public Builder notificationColorRes(int value) {
            settings.put("notificationColorRes", value);
            return this;
        }

        public Builder notificationContentTitleRes(int value) {
            settings.put("notificationContentTitleRes", value);
            return this;
        }

        public Builder notificationContentTextRes(int value) {
            settings.put("notificationContentTextRes", value);
            return this;
        }

        public Builder companionDeviceNotificationTitleTextRes(int value) {
            settings.put("companionDeviceNotificationTitleTextRes", value);
            return this;
        }

        public Builder companionDeviceNotificationBodyTextRes(int value) {
            settings.put("companionDeviceNotificationBodyTextRes", value);
            return this;
        }

        public Builder showCompanionDeviceNotification(boolean value) {
            settings.put("showCompanionDeviceNotification", value);
            return this;
        }

        public Builder showCompanionDeviceNotificationBeforeSetupComplete(boolean value) {
            settings.put("showCompanionDeviceNotificationBeforeSetupComplete", value);
            return this;
        }

        public Builder companionDeviceNotificationSmallIconRes(int value) {
            settings.put("companionDeviceNotificationSmallIconRes", value);
            return this;
        }

        public Builder companionDeviceNotificationLargeIconRes(int value) {
            settings.put("companionDeviceNotificationLargeIconRes", value);
            return this;
        }

        public Builder companionDeviceNotificationColorRes(int value) {
            settings.put("companionDeviceNotificationColorRes", value);
            return this;
        }

        public Builder showCompanionDeviceNotificationForApiLevelAndAbove(int value) {
            settings.put("showCompanionDeviceNotificationForApiLevelAndAbove", value);
            return this;
        }

        public Builder lowPriorityChannelId(String value) {
            settings.put("lowPriorityChannelId", value);
            return this;
        }

        public Builder lowPriorityChannelNameRes(int value) {
            settings.put("lowPriorityChannelNameRes", value);
            return this;
        }

        public Builder lowPriorityChannelDescriptionRes(int value) {
            settings.put("lowPriorityChannelDescriptionRes", value);
            return this;
        }

        public Builder shouldShowLowPriorityChannelBadge(boolean value) {
            settings.put("shouldShowLowPriorityChannelBadge", value);
            return this;
        }

        public Builder highPriorityChannelId(String value) {
            settings.put("highPriorityChannelId", value);
            return this;
        }

        public Builder highPriorityChannelNameRes(int value) {
            settings.put("highPriorityChannelNameRes", value);
            return this;
        }

        public Builder highPriorityChannelDescriptionRes(int value) {
            settings.put("highPriorityChannelDescriptionRes", value);
            return this;
        }

        public Builder shouldShowHighPriorityChannelBadge(boolean value) {
            settings.put("shouldShowHighPriorityChannelBadge", value);
            return this;
        }

        public Builder shouldExcludeInquirySession(boolean value) {
            settings.put("shouldExcludeInquirySession", value);
            return this;
        }

        public DefaultAccessoryServiceConfigurationSupplier build() {
            return new DefaultAccessoryServiceConfigurationSupplier(settings);
        }
    }
}
