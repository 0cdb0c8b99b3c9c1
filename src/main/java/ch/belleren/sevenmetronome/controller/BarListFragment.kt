package ch.belleren.sevenmetronome.controller

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.BarJsonParser
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.data.viewmodel.BarListViewModel
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.view.BarNameDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

/**
 * Lists the stored bars and handles open, rename, duplicate and delete actions from the adapter,
 * plus creating a new bar from the floating button.
 */
class BarListFragment : TitledFragment(), BarListAdapter.BarActionListener, View.OnClickListener {

    private lateinit var mFloatingButton: FloatingActionButton

    private lateinit var viewModel: BarListViewModel
    private lateinit var mAdapter: BarListAdapter

    /**
     * Monitor the current [Bar]s and hand every update to the adapter.
     */
    private fun observeBars(data: LiveData<List<Bar>>) {
        // Null emissions are skipped, so the adapter keeps its last list.
        data.observe(viewLifecycleOwner, Observer { if (it != null) mAdapter.submitList(it) })
    }

    /**
     * Change the name of a bar.
     * Update the UI to reflect the new name.
     *
     * @param newName New name
     * @param oldName Old name (for feedback purposes)
     * @param barId Id of bar which should get the new name
     */
    private fun renameBar(newName: String, oldName: String, barId: Int) {

        // Find bar and change name
        val bar = viewModel.findBar(barId)?.apply {
            // The bar returned by findBar is renamed in place. An unknown id returns before
            // anything is stored, broadcast or shown.
            name = newName
        } ?: return

        // Store in database
        viewModel.updateBar(bar)

        // App.currentBar handling
        if (bar.id == App.currentBar?.id) App.currentBar?.name = newName

        // Update main view
        broadcastBarNameChanged()

        // Visual feedback
        showSnackbar(String.format(getString(R.string.bar_renamed_to), oldName, newName))
    }

    /**
     * Show bar
     *
     * @param bar [Bar] to render
     */
    private fun openBar(bar: Bar) {
        // Chose suitable bar for App.currentBar
        App.currentBar = BarJsonParser.INSTANCE.copyBar(bar)

        // Jump to main screen
        val mainFragment = MainFragment()
        // Replaces whatever is in main_container. The bar to show travels through App.currentBar,
        // not through fragment arguments, and the call throws if the fragment is detached.
        activity!!.supportFragmentManager.beginTransaction().also {
            it.replace(R.id.main_container, mainFragment, "MainFragment")
            it.commit()
        }
    }

    /**
     * Show snackbar for bar deletion to allow undo
     *
     * @param bar Bar which has been deleted
     */
    private fun showDeletedSnackbar(bar: Bar) {
        // Show snackbar (after the deletion, so a potential undo will come in before)
        val barName = context!!.getString(R.string.bar_deleted).format(bar.name)
        // Snackbar not able to manipulate toolbar, so use Android's root view
        val rootView = activity!!.findViewById<View>(android.R.id.content)!!
        Snackbar.make(rootView, barName, Snackbar.LENGTH_LONG).apply {
            // Anchoring to the floating button places the snackbar above it, so the button stays
            // visible and tappable.
            anchorView = mFloatingButton
            addCallback( object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    // Runs for every dismissal except a tap on undo, so the reset below happens
                    // only once the deletion is final.
                    if (event != DISMISS_EVENT_ACTION) {
                        // currentBar deleted, stop playback and store new currentBar
                        if (bar.id == App.currentBar?.id) {
                            // Stop playback if it was "our" bar
                            if (MetronomeService.companion.isPlaying()) {
                                // The service is stopped only when the deleted bar is the one
                                // loaded as current; deleting any other bar leaves playback alone.
                                // The list may be gone by now, so the app's context stops it.
                                val intent = Intent(App.appContext, MetronomeService::class.java)
                                App.appContext.stopService(intent)
                            }
                            Preferences.clearLastBarState()
                            // Clearing the stored state before loading gives the same fresh bar
                            // that onClick opens as a new one, so the current bar never points at
                            // a deleted entry.
                            App.currentBar = BarJsonParser.INSTANCE.loadLastBar()
                        }
                    }
                }
            })
            // Undo hands the same Bar object back to the view model, which restores the entry that
            // deleteBar removed.
            setAction(R.string.undo) {
                viewModel.undoBarDelete(bar)
            }
            setActionTextColor(ContextCompat.getColor(this@BarListFragment.context!!, R.color.redLight))
            show()
        }
    }

    /**
     * Show a snackbar with specified message
     *
     * @param message Message to show
     */
    private fun showSnackbar(message: String) {
        // Snackbar not able to manipulate toolbar, so use Android's root view
        val rootView = activity!!.findViewById<View>(android.R.id.content)!!
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).apply {
            anchorView = mFloatingButton
            show()
        }
    }

    /*
     * ===========================================================================================
     *
     * Fragment Lifecycle
     *
     * ===========================================================================================
     *
     * The fragment's instance state is represented by a series of six states; created, viewCreated,
     * started, resumed, paused, and destroyed. The following is a list of the lifecycle callbacks
     * in order of execution with a simple description of what they do.
     *
     * onCreate : Called during the creation of a view to initialize components like ViewModels,
     *            ArrayAdapters, etc.
     * onCreateView : Called to return a view to be displayed as the fragment's UI.
     * onViewCreated : Called once the view has been created to make any alterations to its
     *                 hierarchy.
     * onStart : Called to prepare the UI for display.
     * onResume : Called to view to indicate that it is 'active'.
     */


    /**
     * Create the view of `BarListFragment`.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bar_list, container, false)
    }

    /**
     * Customize the view after it has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mFloatingButton = view.findViewById<View>(R.id.floating_action_button) as FloatingActionButton
        mFloatingButton.setOnClickListener(this)

        (view.findViewById<View>(R.id.recycler_view) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@BarListFragment.context, LinearLayoutManager.VERTICAL, false)
            // The adapter is also kept in mAdapter because observeBars submits every list update
            // to it.
            adapter = BarListAdapter(this@BarListFragment).also {
                this@BarListFragment.mAdapter = it
            }
        }
        // Observed with the view's lifecycle, which exists only from here on.
        observeBars(viewModel.getBars())
    }


    /*
     * ===========================================================================================
     *
     * Lifecycle methods
     *
     * ===========================================================================================
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model and its bars LiveData survive configuration
        // changes.
        viewModel = ViewModelProvider(this)[BarListViewModel::class.java]

    }

    /**
     * Called when fragment gets visible.
     */
    override fun onResume() {
        super.onResume()
        // Update title and nav bar
        updateTitle(getString(R.string.bar_list_fragment_title))
        notifyIndex(R.id.nav_bars)
    }


    /*
     * ===========================================================================================
     *
     * Implementation of interface `BarListAdapter.BarActionListener`
     *
     * ===========================================================================================
     */

    override fun onDelete(bar: Bar) {
        // Delete first and then show the snackbar, so any undo always follows the deletion it
        // reverses.
        viewModel.deleteBar(bar)
        showDeletedSnackbar(bar)
    }

    override fun onLoad(bar: Bar) = this.openBar(bar)

    override fun onDuplicate(bar: Bar) = viewModel.duplicate(bar)

    override fun onRename(barName: String, barId: Int) {

        val dialog = BarNameDialogFragment().also {
            // The old name and id go out with the dialog and come back in its result, so renameBar
            // still knows which bar to change.
            it.arguments = bundleOf(
                    "purpose" to 1,
                    "DialogNewBarName OLD_NAME" to barName,
                    "DialogNewBarName BAR_ID" to barId
            )
            // 102: request code of the rename dialog
            it.setTargetFragment(this, 102)
        } // dialog

        // Throws if the fragment is not attached to a fragment manager.
        dialog.show(fragmentManager ?: throw NullPointerException(), "DialogNewBarName" )
    }

    // ========================
    // Result from Rename Dialog
    //=========================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // 102 must match the request code passed to setTargetFragment in onRename, and the
            // extra keys must match the ones the dialog writes.
            102 -> {
                val newName = data?.getStringExtra("DialogNewBarName NEW_BAR_NAME")
                val oldName = data?.getStringExtra("DialogNewBarName OLD_NAME")
                val barId = data?.getIntExtra("DialogNewBarName BAR_ID", -1)
                // Throws if the dialog returns no Intent or leaves out either name. A missing id
                // reads as -1, and renameBar then returns at findBar without changes.
                this.renameBar(newName!!, oldName!!, barId!!)
            }
        }
    }



    /*
     * ===========================================================================================
     *
     * Implementation of interface `View.OnClickListener`
     *
     * ===========================================================================================
     */

    /**
     * Create a new bar.
     */
    override fun onClick(v: View) {
        // Only the floating button is registered with this listener.
        if (v == this.mFloatingButton) {
            // Create new [Bar] and open it
            Preferences.clearLastBarState()
            openBar(BarJsonParser.INSTANCE.loadLastBar())
        }
    }

}
