/*
 * Tells the Minerva client builder that the profile is never a child profile.
 */
package com.amazon.wellness.platform.minerva

import com.amazon.minerva.client.thirdparty.compliance.ChildProfileVerifier

/**
 * @exclude
 */
internal class AxleChildProfileVerifier : ChildProfileVerifier {
    override fun isChildProfile() = false
}
