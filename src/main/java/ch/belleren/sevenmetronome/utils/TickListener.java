package ch.belleren.sevenmetronome.utils;

/**
 * Receives each MetronomeTimer tick with the bpm after that tick's step has been applied.
 */
public interface TickListener {

    /**
     * is to be called whenever a new tick event occurs
     * @param bpm : The current bpm
     */
    void onTick(int bpm);
}
