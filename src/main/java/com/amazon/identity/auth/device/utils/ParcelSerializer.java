/*
 * Converts collections of string maps and Bundles to Base64 text and back, and reads Serializable
 * values from such text. Each value is written into a pooled Parcel and its marshalled bytes are
 * Base64-encoded. Decoding reverses this through decodeParcel, and the caller recycles the Parcel
 * in a finally block. A null input gives null in every public method.
 */
package com.amazon.identity.auth.device.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class responsible for serialization/deserialization of Parcel objects.
 */
@Deprecated
public final class ParcelSerializer {

    private static final String TAG =
            "com.amazon.identity.auth.device.utils.ae";

    public static String serializeMaps(
            final Collection<Map<String, String>> items) {
        if (items == null) {
            return null;
        }

        final Parcel parcel = Parcel.obtain();
        try {
            final ArrayList<HashMap<String, String>> itemsInArrayList =
                    new ArrayList<HashMap<String, String>>();
            for (Map<String, String> item : items) {
                // Copying into HashMaps held in an ArrayList, both Serializable, lets
                // writeSerializable accept the data whatever map or collection types the caller
                // passed.
                itemsInArrayList.add(new HashMap<String, String>(item));
            }

            parcel.writeSerializable(itemsInArrayList);
            return encodeParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static Collection<Map<String, String>> deserializeMaps(
            final String serialized) {
        if (serialized == null) {
            return null;
        }

        // Unlike deserializeBundle, exceptions from Base64 decoding or reading are not caught
        // here, so they reach the caller.
        final Parcel parcel = decodeParcel(serialized);
        if (parcel == null) {
            return null;
        }

        try {
            final Object obj = parcel.readSerializable();

            // Unchecked cast: the actual types are whatever was serialized, an ArrayList of
            // HashMaps when written by serializeMaps.
            return (Collection<Map<String, String>>) obj;
        } finally {
            parcel.recycle();
        }
    }

    public static String serializeBundle(final Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return encodeParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static Bundle deserializeBundle(final String serialized) {
        if (serialized == null) {
            return null;
        }

        try {
            final Parcel parcel = decodeParcel(serialized);
            if (parcel != null) {
                try {
                    return parcel.readBundle();
                } finally {
                    parcel.recycle();
                }
            }
        } catch (final Exception ex) {
            // Any failure in decoding or reading is logged and becomes a null result, the same as
            // a null input.
            AppUtils.w(TAG, "Failed to deserialize parcel", ex);
        }

        return null;
    }

    private static String encodeParcel(final Parcel parcel) {
        return Base64.encodeToString(parcel.marshall(), 0);
    }

    private static Parcel decodeParcel(final String serialized) {
        final byte[] parcelAsBytes = Base64.decode(serialized, 0);
        if (parcelAsBytes == null) {
            return null;
        }

        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(parcelAsBytes, 0, parcelAsBytes.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 for
        // reads to start from the first byte.
        parcel.setDataPosition(0);

        return parcel;
    }

    public static Serializable deserializeSerializable(
            final String serialized) {
        if (serialized == null) {
            return null;
        }

        final Parcel parcel = decodeParcel(serialized);
        try {
            return parcel.readSerializable();
        } finally {
            parcel.recycle();
        }
    }
}
