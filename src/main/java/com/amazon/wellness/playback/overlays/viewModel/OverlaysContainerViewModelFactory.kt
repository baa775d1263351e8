/*
 * Lets a ViewModelProvider create an OverlaysContainerViewModel with the metrics and data
 * repository given to this factory.
 */
package com.amazon.wellness.playback.overlays.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.playback.overlays.data.OverlayDataRepository

/**
 * Factory used to provide parameters to the Overlays Container View Model.
 */
internal class OverlaysContainerViewModelFactory(
    private val metrics: ServiceMetrics,
    val dataRepository: OverlayDataRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts only classes that OverlaysContainerViewModel can be assigned to, such as the
        // view model itself or ViewModel, and throws for any other class.
        if (!modelClass.isAssignableFrom(OverlaysContainerViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return OverlaysContainerViewModel(metrics, dataRepository) as T
    }
}
