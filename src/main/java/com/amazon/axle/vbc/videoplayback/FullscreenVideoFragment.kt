/*
 * Plays, in a full-screen dialog, the video whose Uri is stored under "VIDEO_URI" in the
 * fragment's arguments. Playback starts as soon as the video is prepared, and the dialog closes
 * when playback completes. Playback controls are placed inside the layout's
 * mediaControllerContainer through AnchoredMediaController.
 */
package com.amazon.axle.vbc.videoplayback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import android.app.DialogFragment
import android.net.Uri
import com.amazon.axle.vbc.R

/**
 * A [DialogFragment] with a [VideoView] which displays the video specified
 * in the Fragment's arguments.
 */
class FullscreenVideoFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL,
            R.style.FullscreenVideo
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fullscreen_video, container, false)
        val videoView = view.findViewById<VideoView>(R.id.videoViewRelative)

        // The arguments must hold a "VIDEO_URI" Uri, as newFullscreenVideoFragment sets them.
        videoView.setVideoURI(arguments.getParcelable<Uri>("VIDEO_URI"))

        val context = activity
        val mediaControllerContainer = view.findViewById<ViewGroup>(R.id.mediaControllerContainer)
        videoView.setMediaController(AnchoredMediaController(context,
            mediaControllerContainer))

        // Starting here rather than right away waits until the video is ready to play.
        videoView.setOnPreparedListener { videoView.start() }

        videoView.setOnCompletionListener { dismiss() }

        return view
    }
}
