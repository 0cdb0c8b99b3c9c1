/*
 * A dialog click listener that ignores every click, used for cancel buttons.
 */
package ch.belleren.sevenmetronome.view

import android.content.DialogInterface

/**
 * Singleton which does nothing.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
