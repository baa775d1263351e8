/*
 * Declares what a SQLite schema supplies: creation of a database, upgrade between two version
 * numbers, and its version number.
 */
package com.amazon.alexa.accessory.persistence;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

public interface DatabaseScheme {

    void onCreate(@NonNull SQLiteDatabase database);

    void onUpgrade(
        @NonNull SQLiteDatabase database,
        int fromVersion,
        int toVersion);

    int getVersion();
}
