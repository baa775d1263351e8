package com.amazon.alexa.accessory.utils.feature;

/**
 * Feature list
 *
 *
 */
public enum AccessoryFeature {

    /** Multi Source support */
    ACCESSORY_MULTI_SOURCE_SUPPORT("ALEXA_ACCESSORY_ANDROID_MULTI_SOURCE"),
    /** Expect speech support */
    ALEXA_ACCESSORY_ANDROID_EXPECT_SPEECH("ALEXA_ACCESSORY_ANDROID_EXPECT_SPEECH"),

    /** FollowMe Feature */
    ALEXA_ACCESSORY_ANDROID_FOLLOWME("ALEXA_ACCESSORY_ANDROID_FOLLOWME"),

    /** Locale Setting */
    ALEXA_VOX_ANDROID_LOCALE_SETTING("ALEXA_VOX_ANDROID_LOCALE_SETTING"),
    /**
     * Sign in to your Alexa account from the Auto app.
     */
    AUTOMOTIVE_LOGIN("ALEXA_AUTO_ANDROID_AUTOMOTIVE_LOGIN_ENABLED"),
    /** Non-clustered Find My */
    FIND_MY_NON_CLUSTERED("ALEXA_ACCESSORY_ANDROID_FINDMYX_NON_CLUSTERED"),
    /** Voice inversion of control on mobile */
    INVERSION_OF_CONTROL("ALEXA_ACCESSORY_ANDROID_VOICE_IOC_MOBILE"),

    /** Version notification response */
    VERSION_NOTIFICATION_RESPONSE("ALEXA_ACCESSORIES_ANDROID_VERSION_NOTIFICATION_RESPONSE"),

    /** DAVS support */
    ALEXA_ACCESSORY_DAVS_ANDROID("ALEXA_ACCESSORY_DAVS_ANDROID"),

    /** Session retry support */
    ALEXA_ACCESSORY_ANDROID_SESSION_RETRY("ALEXA_ACCESSORY_ANDROID_SESSION_RETRY"),

    /** Audio Tuning support */
    ALEXA_ACCESSORY_ANDROID_AUDIO_TUNING("ALEXA_ACCESSORY_ANDROID_AUDIO_TUNING"),
    /** Support for accessory state report event */
    ALEXA_ACCESSORY_ANDROID_ACCESSORY_STATE_REPORT("ALEXA_ACCESSORY_ANDROID_ACCESSORY_STATE_REPORT"),
    /** Accessory Service Deprecation */
    ACCESSORY_SERVICE_DEPRECATION("ALEXA_ACCESSORY_SERVICE_ANDROID_DEPRECATION"),

    /** Audio focus **/
    ALEXA_ACCESSORY_ANDROID_AUDIO_FOCUS("ALEXA_ACCESSORY_ANDROID_AUDIO_FOCUS"),
    /** Support for the cloud pairing **/
    ALEXA_ACCESSORY_CLOUD_PAIRING("ALEXA_ACCESSORY_CLOUD_PAIRING"),
    /** Phone moments support **/
    ALEXA_ACCESSORIES_ANDROID_PHONE_MOMENTS("ALEXA_ACCESSORIES_ANDROID_PHONE_MOMENTS"),
    /**
     * Each constant carries its own feature-flag string, so the enum name and the flag name may
     * differ, as with ACCESSORY_MULTI_SOURCE_SUPPORT. Renaming a constant leaves the flag
     * untouched, but editing a string changes which flag is declared.
     */
    ;


    /** The name of the feature in the library. */
    private final String featureName;

    AccessoryFeature(String featureName) {
        this.featureName = featureName;
    }

    /**
     * @return the name to use in feature declaration
     */
    public String getName() {
        // Returns the string given to the constructor, not name(), so callers see the flag key,
        // e.g. "ALEXA_ACCESSORY_ANDROID_VOICE_IOC_MOBILE" for INVERSION_OF_CONTROL.
        return featureName;
    }
}
