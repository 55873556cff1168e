package com.ixririo.eartrainer.main;

import android.media.SoundPool;

/**
 * One sampled pitch in its instrument's SoundPool.
 */
public class Note {

    private int pitch;
    private int id;
    private int stream_id;
    private boolean loaded;

    private int instrument;
    private SoundPool sp;

    public Note(int note_num, Instrument instrument) {
        // Pitch is the index plus 48, and the raw resource name is the instrument string, an
        // underscore, then the pitch.
        pitch = note_num + Constants.C3;
        this.instrument = instrument.getInstrumentId();
        sp = instrument.getSoundPool();

        // Find the instrument's corresponding string
        String instr_string = Utilities.getInstrument(this.instrument);

        // we want to load the pitch (which accounts for the offset)
        this.id = sp.load(PerfectEatTrainerApp.getContext(),
                PerfectEatTrainerApp.getAppResources().getIdentifier(instr_string +
                "_" + getPitch(), "raw", PerfectEatTrainerApp.getAppPackageName()), 1);
    }

    // We expect the SoundPool has already been loaded
    public int play() {
        // Play note with volume
        stream_id = sp.play(this.id, 1, 1, 1, 0, 1);
        // The stream id is kept so stop() can end this play. A later play overwrites it.
        return stream_id;
    }

    public void stop() {
        // Stops only the most recently started stream of this note.
        sp.stop(stream_id);
    }

    public int getPitch() {
        return pitch;
    }

    public int getStreamId(){
        return stream_id;
    }

    public int getId() {
        return id;
    }

    public void setLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
