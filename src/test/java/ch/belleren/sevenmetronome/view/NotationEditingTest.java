/*
 * Builds notation rows the way the notation fragments do, a LinearLayout inside a
 * ScaleGestureHorizontalScrollView inside a DragLayer, and edits the current bar through them.
 * fill inflates one symbol per beat at a fixed 100 by 100 px size, so each child spans a known x
 * range and pinch and drag positions can be given as plain numbers. One listener, such as
 * BeatSyncListener or SubPatternChanger, receives both symbol changes and child additions or
 * removals and writes them back to the beat list. The tests then compare beat lengths, child
 * counts and symbol values after running the main looper.
 */
package ch.belleren.sevenmetronome.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.controller.BeatSyncListener;
import ch.belleren.sevenmetronome.controller.SubPatternChanger;
import ch.belleren.sevenmetronome.controller.detach.MainBeatDetachController;
import ch.belleren.sevenmetronome.controller.detach.MergeDetachController;
import ch.belleren.sevenmetronome.controller.drag.DragController;
import ch.belleren.sevenmetronome.controller.drag.DragLayer;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.utils.App;
import ch.belleren.sevenmetronome.utils.SharedLayoutTransition;

/** Notation rows as the notation fragments join them: symbol views, beat sync, drag and pinch. */
@RunWith(RobolectricTestRunner.class)
public class NotationEditingTest {

    private AppCompatActivity activity;
    private Bar bar;
    private DragLayer layer;
    private ScaleGestureHorizontalScrollView scroll;
    private LinearLayout row;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        bar = App.Companion.getCurrentBar(); // 4/4: four quarter beats, two subdivisions or none
        layer = new DragLayer(activity);
        scroll = new ScaleGestureHorizontalScrollView(activity);
        row = new LinearLayout(activity);
        scroll.addView(row);
        layer.addView(scroll);
        activity.setContentView(layer);
    }

    /** Fills the row with one symbol per beat, as NotationFragment.buildNotes(false) does. */
    private NotationDragView[] fill(List<Beat> beats, float base, Object listener) {
        NotationDragView[] views = new NotationDragView[beats.size()];
        for (int i = 0; i < views.length; i++) {
            views[i] = (NotationDragView) activity.getLayoutInflater().inflate(R.layout.view_notes, null);
            views[i].setIsRest(beats.get(i).isRest());
            views[i].setNotation(beats.get(i).getLength() * base);
            views[i].setOnNotationChangeListener((NotationSymbolView.OnNotationChangeListener) listener);
            // Child i spans x from 100 i to 100 i + 100, which the coordinates in the tests rely
            // on.
            row.addView(views[i], new LinearLayout.LayoutParams(100, 100));
        }
        row.setOnHierarchyChangeListener((ViewGroup.OnHierarchyChangeListener) listener);
        // Transitions are set up as in the app, so additions and removals in the row go through
        // the same animations.
        SharedLayoutTransition.Companion.setupAnimations(row);
        layout();
        return views;
    }

    private void layout() {
        // Runs pending posts first, then measures and lays out by hand at 1000 by 500 so views
        // have positions for hit tests and window locations.
        shadowOf(Looper.getMainLooper()).idle();
        layer.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 1000, 500);
    }

    private static int[] lengths(List<Beat> beats) {
        // Rests are negated so one array shows both length and kind: a quarter rest becomes -1.
        return beats.stream().mapToInt(b -> b.isRest() ? -b.getLength() : b.getLength()).toArray();
    }

    private BeatSyncListener mainBeatsRow() {
        return new BeatSyncListener(bar.getMainBeats(), bar.getTimeSignature());
    }

    @Test
    public void tapCyclesNoteAccentRestAndUpdatesTheBeats() {
        NotationDragView note = fill(bar.getMainBeats(), 0.25f, mainBeatsRow())[1];
        Beat beat = bar.getMainBeats().get(1);
        note.makeAccent();
        assertEquals(true, beat.hasAccent());
        // Making a rest also drops the accent set just before.
        note.makeRest();
        assertEquals(true, beat.isRest() && !beat.hasAccent());
        // Reverting gives a plain length-1 beat again, shown as a quarter.
        note.revertToNote();
        assertEquals(true, beat.isBeat() && !beat.hasAccent() && beat.getLength() == 1);
        assertEquals(0.25f, note.getNoteOrRestValue(), 0f);
    }

    @Test
    public void draggingANoteOntoItsNeighbourMergesTheirLengths() {
        NotationDragView[] notes = fill(bar.getMainBeats(), 0.25f, mainBeatsRow());
        DragController controller = new DragController(activity);
        layer.setDragController(controller);
        layer.setView(scroll);
        controller.setDragLayer(layer);
        // The drag starts on the first note; the move and up go to the centre of the second, 50 px
        // into its 100 px box.
        controller.beginDrag(notes[0], notes[0], DragController.defaultDragFlags());
        int[] at = new int[2];
        notes[1].getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 50, at[1] + 50, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The dragged quarter joins its neighbour: four quarters become a half followed by two
        // quarters.
        assertArrayEquals(new int[] {2, 1, 1}, lengths(bar.getMainBeats()));
        assertEquals(3, row.getChildCount());
        assertEquals(1, layer.getChildCount()); // the floating copy is gone
        // The surviving view is the neighbour, now showing a half note.
        assertEquals(0.5f, notes[1].getNoteOrRestValue(), 0f);
    }

    @Test
    public void pinchMergesAndSplitsMainBeats() {
        fill(bar.getMainBeats(), 0.25f, mainBeatsRow());
        MainBeatDetachController pinch = new MainBeatDetachController(row);
        // x 50 and 150 are the centres of the first two 100 px boxes.
        pinch.onScale(50, 150, 1f); // fingers on the first two notes
        pinch.onScale(80, 120, 0.5f); // squeezed
        pinch.onScaleEnded();
        layout();
        assertArrayEquals(new int[] {2, 1, 1}, lengths(bar.getMainBeats()));

        // After the merge the half note fills 0 to 100, so 40 and 60 both land on it.
        pinch.onScale(40, 60, 1f); // both fingers on the half note
        pinch.onScale(10, 90, 1.5f); // spread in the middle
        pinch.onScaleEnded();
        // Spreading splits the half back into two quarters.
        assertArrayEquals(new int[] {1, 1, 1, 1}, lengths(bar.getMainBeats()));
    }

    @Test
    public void pinchAddsAndRemovesSubdivisions() {
        ArrayList<Beat> subdivisions = new ArrayList<>();
        subdivisions.add(new Beat());
        // A single subdivision of length 1 over base 0.25 starts as a quarter.
        subdivisions.get(0).setLength(1);
        bar.setSubdivisions(subdivisions);
        fill(subdivisions, 0.25f, new SubPatternChanger(subdivisions));
        List<Integer> sizes = new ArrayList<>();
        // Each change in subdivision count is broadcast locally; the receiver records the new size
        // so the order of changes can be checked.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sizes.add(intent.getIntExtra("com.example.sevenmetronome.SUBDIVISION_SIZE_EXTRA_INT", 0));
            }
        }, new IntentFilter("com.example.sevenmetronome.action.SUBDIVISION_NUMBER_CHANGED"));

        MergeDetachController pinch = new MergeDetachController(row);
        // Both fingers start on the only symbol, which spans 0 to 100.
        pinch.onScale(40, 60, 1f);
        pinch.onScale(40, 90, 1.5f); // right finger moves out
        pinch.onScaleEnded();
        layout();
        assertEquals(2, subdivisions.size());
        // Two subdivisions now share the beat, so the new one shows an eighth, 0.125.
        assertEquals(0.125f, ((NotationSymbolView) row.getChildAt(1)).getNoteOrRestValue(), 0f);

        // Fingers on both symbols, at the centres of their boxes.
        pinch.onScale(50, 150, 1f);
        pinch.onScale(50, 120, 0.5f); // right finger moves in
        pinch.onScaleEnded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, subdivisions.size());
        // One broadcast per change: 2 after the split, then 1 after the merge.
        assertEquals(List.of(2, 1), sizes);
    }
}
