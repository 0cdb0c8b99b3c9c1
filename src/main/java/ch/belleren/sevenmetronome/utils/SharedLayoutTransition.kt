package ch.belleren.sevenmetronome.utils

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import ch.belleren.sevenmetronome.view.NotationDragView

class SharedLayoutTransition private constructor(): LayoutTransition() {
    companion object {
        private var instance: SharedLayoutTransition? = null

        fun setupAnimations(vGroup: ViewGroup) {
            // One instance is shared by every ViewGroup passed in, so its durations and APPEARING
            // delay apply to all of them.
            // The listener comes with the one instance, so it is added once.
            if (instance == null)
                instance = SharedLayoutTransition().apply { addTransitionListener(VisibilityTransitionListener()) }
            val tr = instance!!
            // Removed views vanish at once, added views appear over 75 ms, and neighbours shift
            // over 110 ms.
            tr.setDuration(LayoutTransition.DISAPPEARING, 0)
            tr.setDuration(LayoutTransition.APPEARING, 75)
            tr.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 110)
            tr.setDuration(LayoutTransition.CHANGE_APPEARING, 110)
            tr.setStartDelay(LayoutTransition.APPEARING, 0)
            vGroup.layoutTransition = tr
        }

        private class VisibilityTransitionListener : LayoutTransition.TransitionListener {
            private var needsRelayout = false

            override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {

                // The 400 ms APPEARING delay set below lasts for one appearance only and is reset
                // to zero here.
                if (transitionType == LayoutTransition.APPEARING) {
                    // When appearing ends, return to zero delay
                    transition.setStartDelay(LayoutTransition.APPEARING, 0)
                    view.requestLayout()
                }

                // needsRelayout blocks this pass until startTransition clears the flag, so hidden
                // views are revealed once per round.
                if (transitionType == LayoutTransition.DISAPPEARING
                    && !needsRelayout && view is NotationDragView
                    ) {
                    // Make hidden children visible again after a short delay
                    for (i in 0 until container.childCount) {
                        // Every child is cast, so the container must hold only NotationDragView
                        // children or this throws ClassCastException.
                        val nd = container.getChildAt(i) as NotationDragView
                        if (nd.visibility != View.VISIBLE) {
                            // A hidden view is shown only when isDragging() returns true.
                            if (nd.isDragging()) {
                                transition.setStartDelay(LayoutTransition.APPEARING, 400)
                                nd.visibility = View.VISIBLE
                                nd.setTransitionShouldSetVisible(false)
                                needsRelayout = true
                            }
                        }
                    }
                }
            }

            override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                container.requestLayout()

                // The view gets one extra layout request, and the flag is cleared so that a later
                // disappearance can reveal hidden views again.
                if (needsRelayout) {
                    view.requestLayout()
                    needsRelayout = false
                }
            }
        }
    }
}
