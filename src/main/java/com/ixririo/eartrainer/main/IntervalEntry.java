/*
 * Holds one statistics row (id, interval name, play type, instrument name) with a mutable Score of
 * correct and attempted counts. The addScore overloads fold more results into that score.
 * getTotalStatistics sums a list of entries into a fresh Score for group totals.
 */
package com.ixririo.eartrainer.main;

import java.util.List;

public class IntervalEntry {

    private long id;
    private String interval;
    private String type;
    private String instrument;
    private Score score;

    public IntervalEntry(long id, String interval, String type, String instrument,
                         int correct, int attempted) {
        this.id = id;
        this.interval = interval;
        this.type = type;
        this.instrument = instrument;
        // The counts are wrapped in a Score, so text formatting and color come from Score.
        score = new Score(correct, attempted);
    }

    public IntervalEntry(IntervalEntry copy) {
        this.id = copy.id;
        this.interval = copy.interval;
        this.type = copy.type;
        this.instrument = copy.instrument;
        // A fresh Score, so adding to the copy leaves the original's counts unchanged.
        this.score = new Score(copy.getScore());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInterval() { return interval; }

    public String getType() { return type; }

    public int getCorrect() {
        return score.getCorrect();
    }

    public int getAttempted() {
        return score.getAttempted();
    }

    public Score getScore() { return score; }

    public void addScore( Score score ) {
        // Adding 1/2 to 3/4 gives 4/6.
        this.score.add( score );
    }

    public void addScore( IntervalEntry entry ) { score.add( entry.getScore() ); }


    public void setInterval( String interval ){
        this.interval = interval;
    }

    public static Score getTotalStatistics( List<IntervalEntry> entries ) {
        // Starts at 0/0, so an empty list yields 0/0, which Score colors white.
        Score total_score = new Score();

        for( IntervalEntry entry : entries )
            total_score.add( entry.getScore() );

        return total_score;
    }

    @Override
    public String toString() {
        // For example, "type instrument interval - 4/6 correct".
        return type + " " + instrument + " " + interval + " - " + score.toString() + " correct";
    }
}
