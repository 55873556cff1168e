package com.ixririo.eartrainer.main;

import java.util.ArrayList;
import java.util.Random;

/**
 * One question: a random interval in semitones between two notes of an instrument, with a play
 * type and a direction.
 */
public class Interval {
    private int interval;
    private int type;
    private int direction;
    private Note first_note;
    private Note second_note;

    double start_time;
    int streamID1;
    int streamID2;

    static final Random random_picker = new Random();

    public Interval(ArrayList<Integer> available_intervals, int type, int direction, Instrument instrument) {
        // Generate a random interval, type, and direction
        interval = (available_intervals.get(random_picker.nextInt(available_intervals.size())));

        // Direction 2 means either direction, so pick one at random
        this.direction = (direction == Constants.MELODIC_BOTH) ? random_picker.nextInt(2) : direction;
        this.type = type;

        ArrayList<Note> notes = instrument.getNotes();

        // For direction 0 the first note is in the lower part and the second note is (interval) above.
        // For direction 1 the first note is (interval) higher and the second note is (interval) below.
        switch( this.direction ) {
            // The bound notes.size() - interval must be positive, so every available interval must
            // be smaller than the note count. The notes must already be filled by initNotes.
            case Constants.MELODIC_UP:
                // Leaves room above for the interval. With 25 notes and interval 7, the first
                // index is 0..17 and the second is first + 7, at most 24. Pitch minus 48 maps back
                // to a list index.
                first_note = notes.get(random_picker.nextInt(notes.size() - interval));
                second_note = notes.get(first_note.getPitch() + interval - Constants.C3);
                break;
            case Constants.MELODIC_DOWN:
                // The start index is interval..24, so stepping down stays at index 0 or higher.
                // With interval 7, first is 7..24 and second is 0..17.
                first_note = notes.get(random_picker.nextInt(notes.size() - interval) + interval);
                second_note = notes.get(first_note.getPitch() - interval - Constants.C3);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the same notes on another instrument by pitch, so that instrument's notes must
     * already be filled.
     */
    public Interval( Interval old_interval, Instrument instrument ) {
        type = old_interval.type;
        direction = old_interval.direction;
        interval = old_interval.interval;

        // Grab the notes from the current instrument to reference to in the interval
        ArrayList<Note> notes = instrument.getNotes();
        // subtract 48 to get the actual index in notes
        first_note = notes.get(old_interval.first_note.getPitch() - Constants.C3);
        second_note = notes.get(old_interval.second_note.getPitch() - Constants.C3);
    }

    public void setType( int type ) { this.type = type; }

    public void setDirection(int direction) {
        // If we're swapping directions, change the notes
        if (this.direction != direction && direction != Constants.MELODIC_BOTH) {
            Note temp_note = first_note;
            first_note = second_note;
            second_note = temp_note;

            // Update which direction it's in
            this.direction = direction;
        }
    }

    public int getInterval() {
        return interval;
    }

    public Note getFirstNote() { return first_note; }

    public Note getSecondNote() { return second_note; }

    public boolean play() {
        // Returns true when only the first note started. The caller then starts the second one
        // through updatePlayStatus.
        boolean first_only = true;
        // Seconds from an arbitrary origin, used only for the elapsed-time check.
        start_time = System.nanoTime() / 1000000000.0;
        streamID1 = first_note.play();
        // Type 1 plays both notes at once
        if (type == Constants.HARMONIC) {
            streamID2 = second_note.play();
            first_only = false;
        }
        return first_only;
    }

    public boolean stop() {
        first_note.stop();
        second_note.stop();
        return true;
    }

    public boolean updatePlayStatus() {
        double current_time = System.nanoTime() / 1000000000.0;
        boolean still_waiting = true;
        // The second note starts once more than one second has passed since play(). Returns false
        // from then on.
        if( current_time > start_time + 1.0 ) {
            streamID2 = second_note.play();
            still_waiting = false;
        }

        return still_waiting;
    }

    @Override
    public boolean equals(Object o) {
        if( this == o ) return true;
        if( o == null || o.getClass() != getClass() ) return false;

        Interval interval_to_test = (Interval) o;

        // Equality compares only the interval size, not the notes, type or direction.
        return( this.interval == interval_to_test.interval );
    }
}
