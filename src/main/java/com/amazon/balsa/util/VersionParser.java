/*
 * Turns printable version strings back into Balsa.Version values. The static block fills the
 * lookup table once from every enum constant.
 */
package com.amazon.balsa.util;

import com.amazon.balsa.error.VersionParseException;
import com.amazon.balsa.proto.Balsa;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class VersionParser {
    private static final Map<String, Balsa.Version> versionMap_ = new HashMap<>();
    static {
    	EnumSet<Balsa.Version> versions = EnumSet.allOf(Balsa.Version.class);
    	for (Balsa.Version version : versions) {
    		versionMap_.put(EnumToStringConversionHelper.getPrintableVersionString(version), version);
    	}
    }

    private VersionParser() {}

    public static Balsa.Version parse(String versionStr) throws VersionParseException {
    	if (versionStr == null || versionStr.isEmpty()) {
    		throw new VersionParseException("Null or empty version is invalid.");
    	}

        // The lookup is an exact, case-sensitive key match; any string not in the table raises
        // VersionParseException.
        if (!versionMap_.containsKey(versionStr)) {
            throw new VersionParseException("Invalid version: " + versionStr);
        }

        return versionMap_.get(versionStr);
    }
}
