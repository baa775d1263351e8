/*
 * Exposes the library's MAPInformationProvider under this app's package; @Keep preserves it during
 * shrinking.
 */
package com.amazon.wellness

import androidx.annotation.Keep
import com.amazon.identity.auth.device.api.MAPInformationProvider

@Keep
class MAPInfoProvider : MAPInformationProvider()
