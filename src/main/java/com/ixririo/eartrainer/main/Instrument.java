/*
 * Owns one instrument's SoundPool and Note objects, and tracks which audio samples have finished
 * loading. The constructor builds the pool and routes its load-complete callback to setNoteLoaded.
 * initNotes then creates Constants.NUM_NOTES notes, each of which loads its sample into the pool,
 * and it records every returned sample id as not yet loaded. isLoaded becomes true once the map
 * holds NUM_NOTES entries, all marked true. close releases the pool, and getSoundPool returns null
 * afterwards.
 */
package com.ixririo.eartrainer.main;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Instrument {

    /**
     * Passed to Utilities.getInstrument to get the instrument's name for logs and resource lookup.
     */
    private int instrument;
    private ArrayList <Note> notes;
    private SoundPool sound_pool;

    /**
     * Keys are sample ids returned by SoundPool.load; a value flips to true when the load-complete
     * callback fires for that id.
     */
    private HashMap<Integer, Boolean> load_map;
    /**
     * Stops initNotes from adding a second set of notes while a load is in progress; it is cleared
     * by isLoaded once everything is loaded, or by close.
     */
    private boolean loading;

    public Instrument(int instrument_id) {
        instrument = instrument_id;
        notes = new ArrayList<>();
        loading = false;
        load_map = new HashMap<>();
        // The pool has to exist before initNotes runs, because each Note constructor loads its
        // sample into it.
        initSoundPool();
        // Notes will be initialized when asked.
    }

    protected void initSoundPool() {
        // SoundPool.Builder exists only from Lollipop on, so older devices use the deprecated
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolWithBuilder();
        } else {
            createSoundPoolWithConstructor();
        }

        // The callback receives the sample id and marks it loaded whatever the status value is.
        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Utilities.Log("Setting " + sampleId + " as loaded");
                setNoteLoaded(sampleId);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPoolWithBuilder() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // At most 6 streams play at once; a harmonic interval uses two.
        sound_pool = new SoundPool.Builder()
                .setAudioAttributes( attributes )
                .setMaxStreams( 6 )
                .build();
    }

    @SuppressWarnings("deprecation")
    protected void createSoundPoolWithConstructor() {
        // Arguments are max streams, the music stream type, and a sample-rate quality of 0.
        sound_pool = new SoundPool( 6, AudioManager.STREAM_MUSIC, 0 );
    }

    public SoundPool getSoundPool() { return sound_pool; }

    public ArrayList<Note> getNotes() { return notes; }

    public int getInstrumentId() { return instrument; }

    /* This function will populate the notes object from raw resources
    */
    public void initNotes() {
        // Skips the work if loading is already underway or every note has loaded, so repeated
        // calls from the app's loader threads add nothing.
        if(!loading && !isLoaded() ) {
            loading = true;
            // Load our notes into our notes object. Each note's pitch is its position in
            // notes object + 48. So index 0 in notes would be note 48
            for (int i = 0; i < Constants.NUM_NOTES; i++) {
                notes.add(new Note(i, this));
                Utilities.Log("Putting " + notes.get(i).getId() + " into load map for " +
                        Utilities.getInstrument(instrument));
                load_map.put(notes.get(i).getId(), false);
            }
        }
    }

    public boolean isLoaded() {
        // Fewer entries than NUM_NOTES means initNotes has not finished adding ids, so the
        // instrument is not ready yet.
        if( load_map.size() == Constants.NUM_NOTES ) {
            for (Map.Entry<Integer, Boolean> pair : load_map.entrySet()) {
                if( pair.getValue() == false ) {
                    return false;
                }
            }
            Utilities.Log(Utilities.getInstrument(instrument) + " loaded");
            loading = false;
            return true;
        } else {
            return false;
        }
    }

    public boolean containsSoundID( int val ) {
        return load_map.containsKey( val );
    }

    /**
     * Called from the pool's callback with the sample id that Note received from load().
     */
    public void setNoteLoaded( int val ) {
        load_map.put( val, true );
        Utilities.Log("Note with " + val + " loaded for " + Utilities.getInstrument(instrument));
    }

    public void close() {
        loading = false;
        // Releasing the pool frees its samples; after this the notes cannot play.
        sound_pool.release();
        sound_pool = null;
    }
}
