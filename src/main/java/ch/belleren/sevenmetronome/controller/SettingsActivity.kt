/*
 * Shows the app's settings fragment under a toolbar with an up arrow and is built on
 * OrientationLockActivity. onCreate sets the layout, volume stream and toolbar, and adds the
 * fragment only on first creation. The up arrow returns to the parent activity.
 */
package ch.belleren.sevenmetronome.controller

import android.media.AudioManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import ch.belleren.sevenmetronome.R

class SettingsActivity : OrientationLockActivity() {

    /**
     * setSupportActionBar must run first, since supportActionBar is read with !! right after it;
     * the two flags together show the up arrow.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Hardware volume keys adjust the music stream, not the ringer, while this screen is in
        // front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)

        // A recreated activity gets its settings fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.settings_content, SettingsFragment())
                commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returns to the parent activity declared for this activity when the toolbar's up
                // arrow is pressed.
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
