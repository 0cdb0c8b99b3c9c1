/*
 * Stores a tempo as a beats-per-minute value measured against a reference note, and turns it into
 * a localized Italian tempo marking. getTempoMarking first rescales the bpm to the time
 * signature's base note and caches the result in mMainBeatsBpm, which getRealBpm then reads. Until
 * getTempoMarking has run for the current signature, getRealBpm therefore returns zero or a stale
 * value. Only the bpm and the reference note carry Gson annotations.
 */
package ch.belleren.sevenmetronome.model.tempo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.model.App;
import ch.belleren.sevenmetronome.model.TimeSignature;

public class Tempo {

	private static final String TAG = "Tempo";
		
	public static final int TEMPO_MIN = 20;
	public static final int TEMPO_MAX = 240;
	
	private static final int PRESTISSIMO_MIN = 200;
	private static final int PRESTO_MIN = 172;
	private static final int VIVACISSIMO_MIN = 155;
	private static final int VIVACE_MIN = 138;
	private static final int ALLEGRO_MIN = 108;
	private static final int MODERATO_MIN = 88;
	private static final int ANDANTE_MIN = 70;
	private static final int ADAGIO_MIN = 58;
	private static final int LARGO_MIN = 40;
	
	@Expose
	@SerializedName("reference_note")
	private float mReferenceNote;
	
	@Expose
	@SerializedName("bpm")
	private float mBpm;
	
	/**
	 * Bpm in units of the time signature's base note; only calcMainBeatsBpm sets it.
	 */
	private float mMainBeatsBpm;
	
	public Tempo(float beatsPerMinute, float referenceNote) {
		mBpm = beatsPerMinute;
		mReferenceNote = referenceNote;
	}

	/**
	 * Truncates toward zero, so 120.9 becomes 120.
	 */
	public int getBpm() {
		return (int) mBpm;
	}
	
	public void setBpm(float bpm) {
		mBpm = bpm;
	}

	/**
	 * Multiplies the cached main-beat rate by the subdivision; any value of 1 or less, including 0
	 * and negatives, leaves it unchanged. With 60 and subdivision 3 the result is 180.
	 */
	public float getRealBpm(int beatSubdivision) {
		return beatSubdivision > 1 ? mMainBeatsBpm * beatSubdivision : mMainBeatsBpm;
	}
	
	/**
	 * Rescales by reference note over base note: bpm 120, reference 4 and base note 8 give 120 *
	 * 0.5 = 60.
	 */
	private void calcMainBeatsBpm(TimeSignature timeSignature) {
		final float baseNote = timeSignature.getBaseNoteValue();
		mMainBeatsBpm = mBpm * (mReferenceNote / baseNote);
	}
	
	public CharSequence getTempoMarking(TimeSignature timeSignature) {
		calcMainBeatsBpm(timeSignature);
		return getTempoText((int)mMainBeatsBpm);
	}
	
	/**
	 * Clamps to TEMPO_MIN..TEMPO_MAX, then picks the band whose inclusive lower bound is the
	 * largest one not above the value. For example, 60 falls in 58..69 and reads as adagio, while
	 * 250 clamps to 240 and reads as prestissimo. Since the clamp floor is 20, any value under 40
	 * yields grave.
	 */
	private String getTempoText(int tempo) {
		tempo = tempo > TEMPO_MAX ? TEMPO_MAX : tempo;
		tempo = tempo < TEMPO_MIN ? TEMPO_MIN : tempo;
		
		if (tempo < LARGO_MIN)
			return App.getContext().getString(R.string.grave);
		else if (tempo >= LARGO_MIN && tempo < ADAGIO_MIN)
			return App.getContext().getString(R.string.largo);
		else if (tempo >= ADAGIO_MIN && tempo < ANDANTE_MIN)
			return App.getContext().getString(R.string.adagio);
		else if (tempo >= ANDANTE_MIN && tempo < MODERATO_MIN)
			return App.getContext().getString(R.string.andante);
		else if (tempo >= MODERATO_MIN && tempo < ALLEGRO_MIN)
			return App.getContext().getString(R.string.moderato);
		else if (tempo >= ALLEGRO_MIN && tempo < VIVACE_MIN)
			return App.getContext().getString(R.string.allegro);
		else if (tempo >= VIVACE_MIN && tempo < VIVACISSIMO_MIN)
			return App.getContext().getString(R.string.vivace);
		else if (tempo >= VIVACISSIMO_MIN && tempo < PRESTO_MIN)
			return App.getContext().getString(R.string.vivacissimo);
		else if (tempo >= PRESTO_MIN && tempo < PRESTISSIMO_MIN)
			return App.getContext().getString(R.string.presto);
		else
			return App.getContext().getString(R.string.prestissimo);
	}

	public String getBpmText() {
		return String.valueOf((int) mBpm);
	}

	public void setReferenceNote(float newReferenceNote) {
		mReferenceNote = newReferenceNote;
	}

	public float getReferenceNote() {
		return mReferenceNote;
	}

}
