/*
 * Holds a key that may be scoped by a package name, together with its combined qualified form. The
 * public constructor builds that form through PathUtils, while parse goes the other way and splits
 * an existing qualified name.
 */
package com.amazon.identity.auth.device.utils;

import com.amazon.identity.auth.device.storage.PathUtils;

public final class PackageKey {
    private final String qualifiedName;
    private final String packageName;
    private final String mKey;

    public PackageKey(final String inPackageName, final String inKey) {
        this.qualifiedName = PathUtils.joinPathOrSelf(inPackageName, inKey);
        this.packageName = inPackageName;
        this.mKey = inKey;
    }

    private PackageKey(final String inQualifiedName, final String inPackageName, final String inKey) {
        this.qualifiedName = inQualifiedName;
        this.packageName = inPackageName;
        this.mKey = inKey;
    }

    /**
     * Splits at the first slash only, so "p/a/b" gives package "p" and key "a/b". A null argument
     * fails in indexOf with a NullPointerException.
     */
    public static PackageKey parse(final String qualifiedName) {
        final int firstCorrectIndexOfSlashIfRequired = qualifiedName.indexOf('/');

        // if this is not scoped
        if (firstCorrectIndexOfSlashIfRequired == -1) {
            // Unscoped names keep a null package and use the whole string as the key.
            return new PackageKey(qualifiedName, null, qualifiedName);
        }

        final String packageName = qualifiedName.substring(0, firstCorrectIndexOfSlashIfRequired);
        final String key = qualifiedName.substring(firstCorrectIndexOfSlashIfRequired + 1);
        return new PackageKey(qualifiedName, packageName, key);
    }

    public String getQualifiedName() {
        return this.qualifiedName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getKey() {
        return this.mKey;
    }

    public PackageKey withoutPackage() {
        return new PackageKey(null, getKey());
    }
}
