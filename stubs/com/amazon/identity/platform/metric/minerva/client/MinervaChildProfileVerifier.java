// Stand-in for the sign-in library's child profile check: the stand-in sign-in knows no child profiles.
package com.amazon.identity.platform.metric.minerva.client;

import com.amazon.minerva.client.thirdparty.compliance.ChildProfileVerifier;

public class MinervaChildProfileVerifier implements ChildProfileVerifier {
    @Override
    public boolean isChildProfile() {
        return false;
    }
}
