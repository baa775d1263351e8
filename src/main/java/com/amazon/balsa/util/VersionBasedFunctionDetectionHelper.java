/*
 * Reports whether a policy block's version number reaches the minimum for a feature: 1 for
 * variables and 2 for selectors. A null block, or one with no version set, counts as unsupported.
 */
package com.amazon.balsa.util;

import com.amazon.balsa.proto.Balsa;

public class VersionBasedFunctionDetectionHelper {
	private VersionBasedFunctionDetectionHelper() {}
	
	public static boolean areVariablesSupported(Balsa.PolicyBlock pb) {
		return VersionBasedFunctionDetectionHelper.commonVersionCheck(pb, 1);
	}

	public static boolean areSelectorsSupported(Balsa.PolicyBlock pb) {
		return VersionBasedFunctionDetectionHelper.commonVersionCheck(pb, 2);
	}

	private static boolean commonVersionCheck(Balsa.PolicyBlock pb, int basisVersion) {
		if (pb == null || !pb.hasVersion()) {
			return false;
		}
		
		Balsa.Version v = pb.getVersion();
		return v.getNumber() >= basisVersion;
	}
}
