// Stand-in for the setup SDK's locale information: the locales a device can be set up in.
package com.amazon.whisperjoin.common.sharedtypes.provisioning.data.locale;

public final class LocaleInfo {

    public enum Locale {
        US(new LocaleConfiguration("en", "US"));

        private final LocaleConfiguration localeConfiguration;

        Locale(LocaleConfiguration localeConfiguration) {
            this.localeConfiguration = localeConfiguration;
        }

        public LocaleConfiguration getLocaleConfiguration() {
            return localeConfiguration;
        }
    }

    /** The language and country that a device is set up with. */
    public static final class LocaleConfiguration {
        private final String language;
        private final String country;

        LocaleConfiguration(String language, String country) {
            this.language = language;
            this.country = country;
        }

        @Override
        public String toString() {
            return language + "-" + country;
        }
    }

    private LocaleInfo() {
    }
}
