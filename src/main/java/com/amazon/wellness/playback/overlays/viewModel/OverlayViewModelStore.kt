package com.amazon.wellness.playback.overlays.viewModel

import androidx.lifecycle.ViewModelStore

/**
 * The global view model store used by Overlays.
 */
internal object OverlayViewModelStore : ViewModelStore()
