package ch.belleren.sevenmetronome.controller;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.belleren.sevenmetronome.utils.App;

/**
 * Base class for fragments managing the title in the app bar.
 */
public abstract class TitledFragment extends Fragment {

    /**
     * Forward a new title to the hosting activity for display.
     * @param title The new title.
     */
    public final void updateTitle(String title) {
        if (listener != null) {
            listener.onTitleChanged(title);
            // The broadcast is sent only while a listener is attached. Before onAttach or after onDetach
            // the update is dropped.
            broadcastBarNameChanged();
        }
    }

    /**
     * Send an update of the current index.
     * @param index Current index.
     */
    public final void notifyIndex(int index) {
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

    /*
     * Get a reference to the activity and confirm it's a listener.
     */
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        try {
            listener = (TitleListener) context;
        } catch (ClassCastException e) {
            // Fails at attach time, so a host that does not implement TitleListener is caught
            // before any title update.
            throw new ClassCastException(context + " must implement OnFragmentTitleChangeListener");
        }
    }

    /**
     * Hook for subclasses, invoked from {@link #onResume()}.
     */
    public void onFragmentResumed() {
    }

    /*
     * Release the listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // After this, updateTitle and notifyIndex do nothing until the next attach.
        listener = null;
    }

    /*
     * Internal listener.
     */
    private TitleListener listener;

    /**
     * Broadcast the title update for other components on the screen.
     */
    public final void broadcastBarNameChanged() {
        // This action must match the filter MetronomeService uses for barNameReceiver, which
        // redraws its notification.
        Intent intent = new Intent("ch.belleren.sevenmetronome.action.CURRENT_BAR_NAME_CHANGED");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.Companion.getAppContext());
        lbm.sendBroadcast(intent);
    }

    /**
     * Forward the lifecycle callback to the subclass.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The subclass hook runs only after super.onResume() has finished.
        onFragmentResumed();
    }

    /**
     * The listener interface.
     */
    public interface TitleListener {
        /**
         * To be implemented for reacting to a title change.
         * @param title The new title.
         */
        void onTitleChanged(String title);

        /**
         * To be implemented for reacting to an index change.
         * @param index The current index.
         */
        void onIndexChanged(int index);
    }
}
