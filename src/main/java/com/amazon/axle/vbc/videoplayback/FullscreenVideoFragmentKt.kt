@file:JvmName("FullscreenVideoFragmentKt")

package com.amazon.axle.vbc.videoplayback

import android.net.Uri
import android.os.Bundle

/**
 * Constructs a [FullscreenVideoFragment] with the provided [videoUri] as an argument.
 */
fun newFullscreenVideoFragment(videoUri: Uri): FullscreenVideoFragment {
    return FullscreenVideoFragment().apply {
        val bundle = Bundle()
        // The key must match what FullscreenVideoFragment reads, and arguments survive fragment
        // recreation.
        bundle.putParcelable("VIDEO_URI", videoUri)
        arguments = bundle
    }
}
