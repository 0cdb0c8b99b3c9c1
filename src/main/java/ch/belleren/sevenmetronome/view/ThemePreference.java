/*
 * A settings entry that shows the current theme's name, taken from the theme_names array, beside
 * its title. getView refreshes the name, count and index each time the row is built, and clicks go
 * to a ThemePreferenceClickListener that holds this preference.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.model.ThemeSettings;

public class ThemePreference extends Preference {
	
	TextView themeText;
	int themeCount;
	int themeIndex;
	String[] themeNames;

	/** Returns the index of the theme after the given one, wrapping around to the first. */
	static int nextThemeIndex(ThemePreference preference, int index) {
		int next = index + 1;
		return next >= preference.themeCount ? 0 : next;
	}

	public ThemePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPreference();
	}

	public ThemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPreference();
	}

	public ThemePreference(Context context) {
		super(context);
		initPreference();
	}

	private void initPreference() {
		themeCount = 0;
		setWidgetLayoutResource(R.layout.app_theme_preference);
		setOnPreferenceClickListener(new ThemePreferenceClickListener(this));
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		
		themeText = (TextView)view.findViewById(R.id.theme_pref_id);
		themeNames = getContext().getResources().getStringArray(R.array.theme_names);
		themeCount = themeNames.length;
		// Only two cases exist: the light style maps to index 0 and any other theme to 1, so
		// theme_names needs at least two entries.
		themeIndex = (ThemeSettings.getThemeResId() == R.style.AppThemeLight) ? 0 : 1;
		
		themeText.setText(themeNames[themeIndex]);
		
		return view;
	}

}
