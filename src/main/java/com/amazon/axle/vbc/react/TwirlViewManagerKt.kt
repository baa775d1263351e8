/*
 * Holds the event names TwirlView emits, and the JvmName keeps the Java class name fixed.
 */
@file:JvmName("TwirlViewManagerKt")

package com.amazon.axle.vbc.react

val TWIRL_ON_CAMERA_STARTED = "onCameraStarted"
val TWIRL_ON_POSE_FEEDBACK = "onPoseFeedback"
val TWIRL_ON_FRAME_EXTRACTED = "onFrameExtracted"
val TWIRL_ON_VIDEO_RECORDED = "onVideoRecorded"
