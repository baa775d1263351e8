package com.amazon.wellness.playback.overlays.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.amazon.wellness.playback.overlays.data.OverlayDataRepository

/**
 * Factory for creating WorkoutOverlayViewModel instances, providing the data repository
 * required by the WorkoutOverlayViewModel constructor.
 */
class WorkoutOverlayViewModelFactory(
    val dataRepository: OverlayDataRepository
) : ViewModelProvider.Factory {

    /**
     * Creates a WorkoutOverlayViewModel instance with the injected data repository.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts requests for a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(WorkoutOverlayViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return WorkoutOverlayViewModel(dataRepository) as T
        }
        // Any other class is rejected, since this factory only knows how to build one view model.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
