/*
 * Holds the pinch-gesture threshold, read once from dimension resources through App.appContext.
 */
package ch.belleren.sevenmetronome.controller

import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.utils.App

/**
 * Limits of the pinch gesture on the notation rows.
 */
class ScaleConfig {
    companion object {
        /**
         * Horizontal distance between the fingers, in px, below which a pinch is cancelled.
         */
        val minScaleSpan: Float by lazy {
            // Resolved on first access, so App.appContext must be set by then. getDimension scales
            // the value to the screen density.
            App.appContext.resources.getDimension(R.dimen.min_scale_span)
        }
    }
}
