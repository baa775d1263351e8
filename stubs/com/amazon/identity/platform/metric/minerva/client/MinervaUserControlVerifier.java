// Stand-in for the sign-in library's usage collection check: the stand-in sign-in has no setting that turns it off.
package com.amazon.identity.platform.metric.minerva.client;

import com.amazon.minerva.client.thirdparty.compliance.UserControlVerifier;

public class MinervaUserControlVerifier implements UserControlVerifier {
    @Override
    public boolean isUsageCollectionEnabled() {
        return true;
    }
}
