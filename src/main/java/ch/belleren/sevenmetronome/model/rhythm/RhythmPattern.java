/*
 * Holds a rhythm pattern's id, repeat count and list of bars, with Gson annotations mapping the
 * fields to the JSON keys id, repeat and pattern.
 */
package ch.belleren.sevenmetronome.model.rhythm;

import ch.belleren.sevenmetronome.data.bar.Bar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RhythmPattern {

	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("repeat")
	private int repeat;

	@Expose
	@SerializedName("pattern")
	private ArrayList<Bar> pattern;

	public RhythmPattern() {
		pattern = new ArrayList<Bar>();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the live list, so callers that add or remove bars change this pattern directly.
	 */
	public ArrayList<Bar> getBars() {
		return pattern;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

}
