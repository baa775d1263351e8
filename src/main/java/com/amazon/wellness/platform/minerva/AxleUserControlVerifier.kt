package com.amazon.wellness.platform.minerva

import com.amazon.minerva.client.thirdparty.compliance.UserControlVerifier

/**
 * User control setting for Amazon Minerva; usage collection is always enabled.
 */
internal class AxleUserControlVerifier : UserControlVerifier {
    /**
     * @return If usage collection is enabled
     */
    override fun isUsageCollectionEnabled() = true
}
