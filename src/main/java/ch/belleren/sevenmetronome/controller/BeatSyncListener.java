/*
 * Keeps a shared list of beats in step with the notation views of a group. When a child view is
 * added, removed or changed, the beat at the same position is inserted, removed or rewritten from
 * the view's rest flag, accent and note or rest value. The list is the one passed to the
 * constructor, assigned as is, so callers see each change. Only a notation change also sends a
 * local broadcast asking whether the bar can be saved.
 */
package ch.belleren.sevenmetronome.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;
import ch.belleren.sevenmetronome.utils.App;
import ch.belleren.sevenmetronome.view.NotationSymbolView;

import java.util.ArrayList;

/**
 * Listens to changes (remove/add/update) of the notation views in a group and syncs them in the list
 * of beats.
 * Also sends a broadcast to check if the bar can be saved.
 */
public final class BeatSyncListener implements NotationSymbolView.OnNotationChangeListener, ViewGroup.OnHierarchyChangeListener {

    private final ArrayList<Beat> beats;
    private final TimeSignature timeSignature;


    public BeatSyncListener(final ArrayList<Beat> mBeats, TimeSignature mTimeSig) {
        beats = mBeats;
        timeSignature = mTimeSig;
    }


    @Override
    public void onChildViewAdded(final View parent, final View child) {
        final ViewGroup parentView = (ViewGroup) parent;
        final NotationSymbolView childView = (NotationSymbolView) child;

        // The new beat goes in at the child's position among its siblings, so list order follows
        // view order. A child that is not found lands at index 0.
        insertBeat(indexOfChild(parentView, childView), childView);

    }

    @Override
    public void onChildViewRemoved(final View parent, final View child) {
        final NotationSymbolView childView = (NotationSymbolView) child;
        // The position is the one the child reports, not a search of the parent.
        final int index = childView.getIndexInParent();

        removeBeat(index);
    }

    @Override
    public void onNotationChanged(final ViewGroup parent, final View child) {
        final int index = indexOfChild(parent, child);
        final NotationSymbolView symbolView = (NotationSymbolView) child;

        updateBeat(index, symbolView);


    }

    private void removeBeat(final int index){
        // An empty list is left as it is. Otherwise an index outside the list throws
        // IndexOutOfBoundsException.
        if (!beats.isEmpty()) {
            beats.remove(index);
        }
    }


    private void insertBeat(final int index, final NotationSymbolView symbolView){
        final Beat beat = new Beat();

        final float baseNoteValue = timeSignature.getBaseNoteValue();
        final float noteOrRestValue = symbolView.getNoteOrRestValue();

        beat.setFlag(symbolView.isRestValue() ? Beat.BeatFlag.Rest : Beat.BeatFlag.Beat);
        // Length counts base note units and is truncated. A value of 0.5 over a base of 0.25 gives
        // 2, while 0.125 over 0.25 gives 0.5, stored as 0.
        beat.setLength((int) (noteOrRestValue / baseNoteValue));
        // A rest is never accented, whatever the view's accent state.
        beat.setAccent(!symbolView.isRestValue() && symbolView.isAccent());

        beats.add(index, beat);
    }


    private void updateBeat(final int index, final NotationSymbolView symbolView){
        final float baseNoteValue = timeSignature.getBaseNoteValue();
        final float noteOrRestValue = symbolView.getNoteOrRestValue();

        // The existing beat is changed in place, so anything holding it sees the new values.
        final Beat beat = beats.get(index);

        beat.setFlag(symbolView.isRestValue() ? Beat.BeatFlag.Rest : Beat.BeatFlag.Beat);
        beat.setAccent(!symbolView.isRestValue() && symbolView.isAccent());
        beat.setLength((int) (noteOrRestValue / baseNoteValue));

        sendBarCheckBroadcast();
    }


    private void sendBarCheckBroadcast() {
        final Intent intent = new Intent("ch.belleren.sevenmetronome.action.CHECK_IF_BAR_COULD_BE_SAVED");
        LocalBroadcastManager.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
    }

    // Returns the position of the first matching child, or 0 if it is not found
    private int indexOfChild(final ViewGroup parent, final View childToFind) {
        int x = 0;
        final int children = parent.getChildCount();

        for (int i = 0; i < children; i++) {
            final View child = parent.getChildAt(i);

            if (child == childToFind) {
                x = i;
                break;
            }
        }

        return x;
    }

    /**
     * Appends at the end of the shared list without any child view being involved.
     */
    public void addBeat(final Beat beat) {
        beats.add(beat);
    }

}
