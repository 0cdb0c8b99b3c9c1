/*
 * Keeps a list of rhythm beats in step with the notation symbol children of a view group. Adding a
 * TextView child inserts a plain beat at that child's position, and removing one deletes the beat
 * at the index the symbol reports. A notation change updates the matching beat's rest or beat
 * flag. Structural changes broadcast a subdivision update under the tempo-changed action, while
 * flag changes broadcast a request to check whether the bar could be saved.
 */
package ch.belleren.sevenmetronome.controller;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.utils.App;
import ch.belleren.sevenmetronome.view.NotationSymbolView;

import java.util.ArrayList;

public final class SubPatternChanger implements NotationSymbolView.OnNotationChangeListener, ViewGroup.OnHierarchyChangeListener {

    /**
     * The caller's list itself, not a copy, so every edit here is visible to whoever passed it in.
     */
    private final ArrayList<Beat> beats;

    private void notifySubdivisionUpdated() {
        Intent intent = new Intent();
        intent.setAction("ch.belleren.sevenmetronome.action.TEMPO_CHANGED");
        intent.putExtra("subdivision update", true);
        LocalBroadcastManager.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
    }

    private void removeBeat(int index) {
        // On an empty list nothing is removed, but the subdivision update is still broadcast.
        if (!this.beats.isEmpty()) {
            this.beats.remove(index);
        }

        this.notifySubdivisionUpdated();
    }

    private void insertBeat(int index, NotationSymbolView symbolView) {
        // New beats always have length 1 and no accent; only the rest or beat flag comes from the
        // symbol.
        Beat b = new Beat();
        b.setLength(1);
        b.setAccent(false);
        b.setFlag(symbolView.isRestValue() ? Beat.BeatFlag.Rest : Beat.BeatFlag.Beat);
        this.beats.add(index, b);
        this.notifySubdivisionUpdated();
    }

    /**
     * Finds the child's position by identity comparison. If the child is not found, the result is
     * 0, so beat 0 is edited instead.
     */
    private int indexOfChild(ViewGroup parent, View child) {
        int childCount = parent.getChildCount();
        int index = 0;

        for(int i = 0; i < childCount; ++i) {
            if (parent.getChildAt(i) == child) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void requestBarSaveCheck() {
        Intent intent = new Intent();
        intent.setAction("ch.belleren.sevenmetronome.action.CHECK_IF_BAR_COULD_BE_SAVED");
        LocalBroadcastManager.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
    }

    private void updateBeatFlag(int index, NotationSymbolView symbolView) {
        beats.get(index).setFlag(symbolView.isRestValue() ? Beat.BeatFlag.Rest : Beat.BeatFlag.Beat);
        requestBarSaveCheck();
    }

    @Override
    public void onNotationChanged(ViewGroup parent, View child) {
        this.updateBeatFlag(this.indexOfChild(parent, child), (NotationSymbolView) child);
    }

    /**
     * Appends without broadcasting, unlike the insertions triggered by view changes.
     */
    public final void addBeat(Beat beat) {
        this.beats.add(beat);
    }

    public SubPatternChanger(ArrayList<Beat> mSubdivision) {
        this.beats = mSubdivision;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof TextView) {
            this.insertBeat(this.indexOfChild((ViewGroup)parent, child), (NotationSymbolView) child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child instanceof TextView) {
            // Uses the index the symbol reports for itself rather than scanning the parent; -1
            // means there is none, so the list is left unchanged and only a warning is logged.
            int childIndex = ((NotationSymbolView)child).getIndexInParent();
            if (childIndex != -1) {
                this.removeBeat(childIndex);
            } else {
                Log.w("SubPatternChanger", "invalid index");
            }
        }

    }
}
