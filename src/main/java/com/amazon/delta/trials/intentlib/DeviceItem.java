/*
 * Carries eight strings describing one device across process boundaries as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. TrialsIntent puts lists of these items into an
 * intent extra. The fields are set only by the two constructors.
 */
package com.amazon.delta.trials.intentlib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the information describing a single device.
 */
@SuppressWarnings({"checkstyle:missingjavadocmethod",
        "MissingJavadocMethod", "MissingJavadocType"})
public class DeviceItem implements Parcelable {
    private String deviceName;
    private String deviceSerialNumber;
    private String deviceType;
    private String encryptedDeviceType;
    private String feedbackForm;
    private String programName;
    private String logUploadTag;
    private String buildVersion;

    public DeviceItem(final String deviceName, final String deviceSerialNumber,
                      final String deviceType, final String encryptedDeviceType,
                      final String feedBackForm, final String program, final String logUploadTag,
                      final String build) {
        this.deviceName = deviceName;
        this.deviceSerialNumber = deviceSerialNumber;
        this.deviceType = deviceType;
        this.encryptedDeviceType = encryptedDeviceType;
        // The parameters feedBackForm, program and build map to the fields feedbackForm,
        // programName and buildVersion.
        this.feedbackForm = feedBackForm;
        this.programName = program;
        this.logUploadTag = logUploadTag;
        this.buildVersion = build;

    }

    // Reads must follow writeToParcel's order exactly. All fields are strings, so a swapped read
    // would shift values into the wrong fields without any error. Null strings round-trip as null.
    protected DeviceItem(Parcel in) {
        deviceName = in.readString();
        deviceSerialNumber = in.readString();
        deviceType = in.readString();
        encryptedDeviceType = in.readString();
        feedbackForm = in.readString();
        programName = in.readString();
        logUploadTag = in.readString();
        buildVersion = in.readString();
    }

    // Android rebuilds instances through this public static CREATOR field.
    public static final Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel in) {
            return new DeviceItem(in);
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceSerialNumber);
        dest.writeString(deviceType);
        dest.writeString(encryptedDeviceType);
        dest.writeString(feedbackForm);
        dest.writeString(programName);
        dest.writeString(logUploadTag);
        dest.writeString(buildVersion);
    }
}
