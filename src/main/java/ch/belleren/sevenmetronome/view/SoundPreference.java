/*
 * A settings entry that shows a spinner of sound names in its widget area and stores the chosen
 * position as the sound pack id. Each time the row's view is built, the spinner is refilled from
 * the sound_names array and set to the saved id. Every selection writes the position through
 * SoundSettings and sends a local broadcast so listeners in the app can switch packs.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.model.App;
import ch.belleren.sevenmetronome.model.SoundSettings;

public class SoundPreference extends Preference implements AdapterView.OnItemSelectedListener  {

	public SoundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWidgetLayoutResource(R.layout.spinner_preference);
	}
	
	public SoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.spinner_preference);
	}
	
	public SoundPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.spinner_preference);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		
		// The spinner comes from the spinner_preference widget layout that each constructor sets.
		Spinner soundPackSpinner = (Spinner)view.findViewById(R.id.spinner_pref_id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.sound_names,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundPackSpinner.setAdapter(adapter);
        soundPackSpinner.setOnItemSelectedListener(this);
        // The saved id doubles as an index into sound_names, so it must stay within the array's
        // length. Setting the selection can itself trigger onItemSelected, which rewrites the same
        // value and broadcasts again.
        soundPackSpinner.setSelection(SoundSettings.getSoundPackId());
		
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored as is, so the order of sound_names determines which id each pack
		// gets.
		SoundSettings.putInt("SOUND_PACK_ID", position);
		// LocalBroadcastManager delivers this intent only to receivers inside this process.
		Intent intent = new Intent("ch.example.sevenmetronome.action.SOUND_PACK_CHANGED");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

}
