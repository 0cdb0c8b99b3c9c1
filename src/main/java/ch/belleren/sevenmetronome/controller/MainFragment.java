/*
 * Runs the metronome's main screen. On resume it adds the tempo, bottom-controls, middle-controls
 * and beat-drawing child fragments, and swaps between the middle controls and the beat drawing
 * depending on whether playback runs and visualisation is on. Local broadcasts drive it:
 * play-state and visualisation changes call showControls, bottom-sheet changes record the sheet
 * state used to anchor snackbars, and bar-edit broadcasts trigger a debounced check of whether the
 * save item should be enabled. That check compares the app's current bar with the stored bar
 * delivered by BarViewModel. Rename and save-as dialogs return their names through
 * onActivityResult under request codes 102 and 233. Receivers live from onResume to onPause, and
 * onPause also writes the current bar out.
 */
package ch.belleren.sevenmetronome.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.BarJsonParser;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.data.viewmodel.BarNameGeneratorViewModel;
import ch.belleren.sevenmetronome.data.viewmodel.BarViewModel;
import ch.belleren.sevenmetronome.draw.BeatDrawFragment;
import ch.belleren.sevenmetronome.utils.App;
import ch.belleren.sevenmetronome.utils.MenuIconTinter;
import ch.belleren.sevenmetronome.view.BarNameDialogFragment;
import ch.belleren.sevenmetronome.view.VolumeDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

public final class MainFragment extends TitledFragment {

    /**
     * Read from Preferences in the constructor and refreshed by visualisationReceiver;
     * showControls only switches to the beat drawing while this is true.
     */
    private boolean visualisationOn;
    /**
     * Found by tag or newly created in onResume, so it stays null until the first resume.
     */
    private BeatDrawFragment beatDrawFragment;
    private Handler hideHandler;
    /**
     * Created once and reused, so that removeCallbacks in showControls can cancel a pending hide
     * queued by an earlier call.
     */
    private Runnable slideDownRunnable;
    private View overlayView;
    /**
     * Null until onAttach; showControls unboxes it, so it must not run before the fragment is
     * attached.
     */
    private Integer overlayColor;
    private View middleContainer;
    private PanelAnimator slideAnimator;
    /**
     * Kept across view recreation, so onCreateView inflates the layout only once and later returns
     * the same view.
     */
    private View rootView;
    /**
     * The save state the menu should show; onCreateOptionsMenu applies it when the menu is next
     * built.
     */
    private boolean saveEnabled;
    private boolean saveItemEnabled;
    /**
     * Latest value from BarViewModel; null means the current bar has no saved version yet.
     */
    private Bar storedBar;
    private Runnable updateRunnable;
    private BarViewModel barViewModel;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted runnables run on that thread.
     */
    private Handler updateHandler = new Handler();
    /**
     * Starts collapsed, the same state the receiver falls back to when the extra is missing.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * Example: broadcasts at 0, 200 and 400 ms leave only the last post alive, so updateSaveMenu
     * runs once, at about 900 ms.
     */
    private final BroadcastReceiver barChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (updateRunnable == null) {
                updateRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        updateSaveMenu();
                    }
                };
            }
            // Debounce: only the last change within 500 ms refreshes the menu
            updateHandler.removeCallbacks(updateRunnable);
            updateHandler.postDelayed(updateRunnable, 500);
        }
    };

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Play-state changes are ignored while visualisation is off, because the middle
            // controls then stay visible anyway.
            if (visualisationOn) {
                MainFragment.this.showControls(MetronomeService.companion.isPlaying(), false);
            }
        }
    };

    private final BroadcastReceiver visualisationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the preference rather than reading the intent, then resyncs the panels only
            // while playing.
            visualisationOn = Preferences.INSTANCE.isVisualisationOn();
            if (MetronomeService.companion.isPlaying()) {
                MainFragment.this.showControls(MetronomeService.companion.isPlaying(), false);
            }
        }
    };

    private final BroadcastReceiver bottomSheetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bottomSheetState = intent.getIntExtra("BottomControlsFragment NEW_STATE", BottomSheetBehavior.STATE_COLLAPSED);
        }
    };

    // The current bar counts as changed unless it matches the stored version
    private final boolean isBarChanged() {
        if (storedBar != null) {
            if (storedBar.isSameAs(App.Companion.getCurrentBar())) {
                return false;
            }
        }

        return true;
    }

    /**
     * saveItemEnabled records whether the last built menu had save enabled. The menu is invalidated
     * only when the wanted state differs from what is shown, so repeated bar broadcasts do not
     * rebuild it. With no activity, saveEnabled is still updated and takes effect at the next menu
     * creation.
     */
    private final void updateSaveMenu() {
        // Example: the bar is edited while the menu shows save disabled, so save gets enabled. The
        // bar is reverted to match the stored one while save shows enabled, so save gets disabled.
        // The other two combinations leave the menu as it is.
        if (isBarChanged() && !saveItemEnabled) {
            saveEnabled = true;
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.invalidateOptionsMenu();
        } else {
            if (!isBarChanged() && saveItemEnabled) {
                saveEnabled = false;
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.invalidateOptionsMenu();
            }

        }
    }

    private final void registerReceivers() {
        // LocalBroadcastManager delivers only within this process, so the senders must use the
        // same manager.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        manager.registerReceiver(playStateReceiver, new IntentFilter("ch.belleren.sevenmetronome.action.GLOBAL_PLAY_STATE_CHANGED"));
        manager.registerReceiver(visualisationReceiver, new IntentFilter("ch.belleren.sevenmetronome.action.VISUALISATION_CHANGE"));
        manager.registerReceiver(bottomSheetReceiver, new IntentFilter("BottomControlsFragment BottomSheetStateChanged"));
        // All five actions feed the one debounced receiver, since each of them may change whether
        // the bar differs from its stored version.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.belleren.sevenmetronome.action.TEMPO_CHANGED");
        filter.addAction("ch.exampledev.sevenmetronome.action.TIME_SIGNATURE_CHANGED");
        filter.addAction("com.example.sevenmetronome.action.MAIN_BEATS_CHANGED");
        filter.addAction("ch.belleren.sevenmetronome.action.CHECK_IF_BAR_COULD_BE_SAVED");
        filter.addAction("com.example.sevenmetronome.action.CURRENT_BAR_CHANGED");
        manager.registerReceiver(barChangedReceiver, filter);
    }

    private final void unregisterReceivers() {
        // Must unregister the same four receivers that registerReceivers adds; the two methods are
        // paired in onPause and onResume.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        manager.unregisterReceiver(playStateReceiver);
        manager.unregisterReceiver(visualisationReceiver);
        manager.unregisterReceiver(barChangedReceiver);
        manager.unregisterReceiver(bottomSheetReceiver);
    }

    private final void addFragment(int placeHolder, Fragment fragment, String tag) {
        // commit schedules the transaction rather than running it at once, so the child is found
        // by its tag only after the manager has executed it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(placeHolder, fragment, tag);
        transaction.commit();
    }

    private final void observeBarName(BarNameGeneratorViewModel viewModel) {
        // Called on every resume: the observer of an earlier resume goes first.
        viewModel.getName().removeObservers(getViewLifecycleOwner());
        viewModel.getName().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String name) {
                // The generated name is applied only while the bar still has none, so a name set
                // meanwhile by rename or by a stored bar is never overwritten.
                if (name != null) {
                    Bar bar = App.Companion.getCurrentBar();
                    if (bar.getName() == null) {
                        bar.setName(name);
                        updateTitle(name);
                    }
                }

            }
        });
    }

    /**
     * A null bar still clears storedBar and refreshes the save menu. When the stored bar's id
     * differs from the current bar's, the current bar adopts the stored id and name, and the title
     * follows.
     */
    private final void observeBar(BarViewModel viewModel) {
        viewModel.getBarLiveData().removeObservers(getViewLifecycleOwner());
        viewModel.getBarLiveData().observe(getViewLifecycleOwner(), new Observer<Bar>() {
            @Override
            public final void onChanged(Bar bar) {
                // storedBar is assigned before updateSaveMenu, so the comparison uses the newly
                // delivered bar.
                storedBar = bar;
                updateSaveMenu();
                if (bar != null) {
                    int barId = bar.getId();
                    Bar appBar = App.Companion.getCurrentBar();
                    // When the ids already match, the current bar keeps its own name, so unsaved
                    // edits to it survive.
                    if (barId != appBar.getId()) {
                        appBar.setId(bar.getId());
                        appBar.setName(bar.getName());
                        updateTitle(bar.getName());
                    }
                }

            }
        });
    }

    /**
     * hide and show keep the fragment attached and only toggle its visibility, so its state
     * survives the switch.
     */
    private final void hideBeatDrawFragment(BeatDrawFragment beatDraw) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(beatDraw);
        transaction.commit();
    }

    private final void showBeatDrawFragment(BeatDrawFragment beatDraw) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(beatDraw);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name;
        // The codes match the setTargetFragment calls in onOptionsItemSelected: 102 for rename,
        // 233 for save-as. A missing intent or extra yields a null name, and then nothing happens.
        switch (requestCode) {
            case 102:
                if (data != null) {
                    name = data.getStringExtra("DialogNewBarName NEW_BAR_NAME");
                } else {
                    name = null;
                }

                if (name != null) {
                    renameBar(name);
                }
                break;
            case 233:
                if (data != null) {
                    name = data.getStringExtra("DialogNewBarName NEW_BAR_NAME");
                } else {
                    name = null;
                }

                if (name != null) {
                    saveBarAs(name);
                }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both slideAnimator and overlayColor are needed by showControls, so they are set here,
        // before any resume or broadcast can call it.
        slideAnimator = new PanelAnimator(context);
        setHasOptionsMenu(true);
        overlayColor = Integer.valueOf(ContextCompat.getColor(context, R.color.overlayColor));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        // saveItemEnabled ends up true only when save is enabled; updateSaveMenu compares against this
        // flag.
        saveItemEnabled = false;
        MenuIconTinter.instance.tintMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_save);
        // Only an enabled item sets saveItemEnabled. A disabled item is tinted separately so that
        // it looks inactive.
        if (saveEnabled) {
            menuItem.setEnabled(true);
            saveItemEnabled = true;
        } else {
            menuItem.setEnabled(false);
            MenuIconTinter.instance.tintItem(menuItem);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_individual_volumes:
                (new VolumeDialogFragment()).show(getChildFragmentManager(), "DialogVolume");
                break;
            case R.id.action_new_bar:
                // The stored last-bar state is cleared first, so loadLastBar reads from the
                // cleared state. The fragment is then replaced by a fresh instance, which rebuilds
                // its child fragments and observers for the new bar.
                Preferences.INSTANCE.clearLastBarState();
                App.Companion.setCurrentBar(BarJsonParser.INSTANCE.loadLastBar());
                MainFragment newFragment = new MainFragment();
                FragmentActivity activity = this.getActivity();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, newFragment, "MainFragment");
                transaction.commit();
                break;
            case R.id.action_rename:
                Bundle renameArgs = new Bundle();
                // The rename dialog gets the current name as the old name; its result comes back
                // through onActivityResult under code 102.
                renameArgs.putInt("purpose", 1);
                renameArgs.putString("DialogNewBarName OLD_NAME", App.Companion.getCurrentBar().getName());
                renameArgs.putInt("DialogNewBarName BAR_ID", -1);
                BarNameDialogFragment renameDialog = new BarNameDialogFragment();
                renameDialog.setArguments(renameArgs);
                renameDialog.setTargetFragment(this, 102);
                // The dialog is shown on this fragment's own manager, not the child manager,
                // alongside setTargetFragment; a null manager fails here with a
                // NullPointerException.
                FragmentManager renameManager = this.getFragmentManager();
                if (renameManager == null) {
                    throw new NullPointerException();
                }

                renameDialog.show(renameManager, "DialogNewBarName");
                break;
            case R.id.action_save:
                // A copy is saved, not the live current bar. A null storedBar picks the "saved"
                // message, otherwise the "updated" one, both formatted with the copy's name.
                Bar barCopy = BarJsonParser.INSTANCE.copyBar(App.Companion.getCurrentBar());
                barViewModel.saveBarAndReloadAsCurrent(barCopy);
                int resId;
                if (storedBar == null) {
                    resId = R.string.bar_saved;
                } else {
                    resId = R.string.bar_updated;
                }

                String format = this.getString(resId);
                String message = String.format(format, barCopy.getName());
                showSnackbar(message);
                break;
            case R.id.action_save_as:
                Bundle saveAsArgs = new Bundle();
                // Save-as asks only for a name; saveBarAs then builds the copy once the dialog
                // answers under code 233.
                saveAsArgs.putInt("purpose", 0);
                BarNameDialogFragment saveAsDialog = new BarNameDialogFragment();
                saveAsDialog.setArguments(saveAsArgs);
                saveAsDialog.setTargetFragment(this, 233);
                FragmentManager saveAsManager = this.getFragmentManager();
                if (saveAsManager == null) {
                    throw new NullPointerException();
                }

                saveAsDialog.show(saveAsManager, "DialogNewBarName");
                break;
            default:
                handled = false;
        }

        return handled;
    }

    public final void showControls(boolean running, boolean force) {
        // The first branch shows the middle controls whenever playback is stopped, visualisation
        // is off, or the middle container is not visible. Only when all three fail (running,
        // visualisation on, controls visible) does the second branch show the beat drawing.
        if (!running || !visualisationOn || middleContainer.getVisibility() != View.VISIBLE) {
            middleContainer.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setBackgroundColor(overlayColor.intValue());
            // force skips the slide animation; onResume uses it to set the final state at once.
            if (!force) {
                slideAnimator.switchPanels(middleContainer, overlayView, false);
                if (slideDownRunnable == null) {
                    slideDownRunnable = new Runnable() {
                        @Override
                        public final void run() {
                            if (beatDrawFragment != null) {
                                hideBeatDrawFragment(beatDrawFragment);
                            }
                        }
                    };
                }

                // Hide the beat drawing once the slide-down animation has finished
                hideHandler.postDelayed(slideDownRunnable, getResources().getInteger(R.integer.slide_down) + 100);
            } else {
                overlayView.setVisibility(View.GONE);
                if (beatDrawFragment != null) {
                    this.hideBeatDrawFragment(beatDrawFragment);
                }
            }
        } else {
            // Cancels a hide still queued from an earlier slide-down, which would otherwise hide
            // the drawing just shown.
            if (slideDownRunnable != null) {
                hideHandler.removeCallbacks(slideDownRunnable);
            }

            overlayView.setVisibility(View.VISIBLE);
            overlayView.setBackgroundColor(overlayColor.intValue());
            // Relies on onResume having set beatDrawFragment; a call before the first resume would
            // pass null.
            showBeatDrawFragment(beatDrawFragment);
            if (!force) {
                slideAnimator.switchPanels(middleContainer, overlayView, true);
            } else {
                // Without animation, both the controls and the overlay disappear at once, leaving
                // only the beat drawing.
                middleContainer.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPause() {
        // Unregistering first stops bar broadcasts from posting menu updates during the save
        // below.
        this.unregisterReceivers();
        // The current bar is written on every pause, so the latest edits outlast this fragment.
        BarJsonParser.INSTANCE.saveBar(App.Companion.getCurrentBar());
        super.onPause();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onResume() {
        super.onResume();
        // Each lookup by tag keeps a child that the child manager restored from being added a
        // second time.
        TempoFragment tempoFragment = (TempoFragment) this.getChildFragmentManager().findFragmentByTag("tempoFragment");
        if (tempoFragment == null) {
            this.addFragment(R.id.tempo_container, new TempoFragment(), "tempoFragment");
        }

        BottomControlsFragment bottomFragment = (BottomControlsFragment) this.getChildFragmentManager().findFragmentByTag("bottomControlsFragment");
        if (bottomFragment == null) {
            this.addFragment(R.id.bottom_sheet, new BottomControlsFragment(), "bottomControlsFragment");
        }

        MiddleControlsFragment midFragment = (MiddleControlsFragment) this.getChildFragmentManager().findFragmentByTag("middleFragment");
        if (midFragment == null) {
            this.addFragment(R.id.middle_container, new MiddleControlsFragment(), "middleFragment");
        }

        this.beatDrawFragment = (BeatDrawFragment) this.getChildFragmentManager().findFragmentByTag("beatDrawFragment");
        if (this.beatDrawFragment == null) {
            this.beatDrawFragment = new BeatDrawFragment();
            this.addFragment(R.id.beat_draw_container, this.beatDrawFragment, "beatDrawFragment");
            // A newly added beat drawing starts hidden; showControls reveals it later.
            this.hideBeatDrawFragment(this.beatDrawFragment);
        }

        // Both views are looked up once from the cached rootView and then reused by showControls.
        if (overlayView == null) {
            overlayView = rootView.findViewById(R.id.beatdraw_panel_overlay);
        }

        if (middleContainer == null) {
            middleContainer = rootView.findViewById(R.id.middle_container);
        }

        // These two checks resync the panels at resume time without animation: playing with
        // visualisation on forces the drawing, and stopped playback forces the controls.
        if (visualisationOn && MetronomeService.companion.isPlaying()) {
            if (!beatDrawFragment.isAdded()) {
                this.showControls(true, true);
            }
        }

        if (!MetronomeService.companion.isPlaying()) {
            if (beatDrawFragment.isAdded()) {
                this.showControls(false, true);
            }
        }

        String barName = App.Companion.getCurrentBar().getName();
        if (barName != null) {
            this.updateTitle(barName);
        }

        this.notifyIndex(R.id.nav_metronome);
        // Receivers are registered only after the views above are set, because the play-state and
        // visualisation receivers call showControls.
        this.registerReceivers();
        Activity activity = getActivity();
        Application application = activity.getApplication();
        int barId = App.Companion.getCurrentBar().getId();
        BarViewModel.BarViewModelFactory factory = new BarViewModel.BarViewModelFactory(application, barId);
        // ViewModelProvider returns the existing BarViewModel for this fragment when one exists,
        // so the factory and its bar id only take effect when the first one is created.
        barViewModel = new ViewModelProvider(this, factory).get(BarViewModel.class);
        this.observeBar(barViewModel);
        // The name generator is observed only for an unnamed bar; once a name is set, later
        // resumes skip it.
        if (App.Companion.getCurrentBar().getName() == null) {
            this.observeBarName(new ViewModelProvider(this).get(BarNameGeneratorViewModel.class));
        }
    }

    /**
     * oldName may be null for an unnamed bar and then appears as null in the message. The stored
     * copy is renamed and persisted only when one exists; otherwise only the current bar changes.
     */
    private final void renameBar(String newName) {
        String oldName = App.Companion.getCurrentBar().getName();
        App.Companion.getCurrentBar().setName(newName);
        if (storedBar != null) {
            storedBar.setName(newName);
            barViewModel.updateBarAndReloadAsCurrent(storedBar);
        }

        updateTitle(newName);
        String format = this.getString(R.string.bar_renamed_to);
        String message = String.format(format, oldName, newName);
        showSnackbar(message);
    }

    /**
     * The copy gets the new name and id 0, while the current bar itself stays unchanged until the
     * view model reloads it as current.
     */
    private final void saveBarAs(String newName) {
        Bar barCopy = BarJsonParser.INSTANCE.copyBar(App.Companion.getCurrentBar());
        barCopy.setName(newName);
        barCopy.setId(0);
        barViewModel.saveBarAndReloadAsCurrent(barCopy);
        String format = this.getString(R.string.bar_saved_to_bars);
        String message = String.format(format, newName);
        showSnackbar(message);
    }

    /**
     * A null activity throws here, so this must only run while the fragment is attached.
     */
    private final void showSnackbar(String text) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        // Anchor above the bottom sheet while it is collapsed
        if (bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
            snackbar.setAnchorView(R.id.bottom_sheet);
        }

        snackbar.show();
    }

    public MainFragment() {
        // The preference is read once at construction; afterwards only visualisationReceiver
        // refreshes it.
        visualisationOn = Preferences.INSTANCE.isVisualisationOn();
        hideHandler = new Handler();
    }
}
