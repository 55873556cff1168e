/*
 * Plain holder for one statistics row: its id, the linked interval id, the play type, and the
 * correct and attempted counts, all set in the constructor.
 */
package com.ixririo.eartrainer.main;

public class Statistic {

    private long id;
    private long interval_id;
    private String play_type;
    private int correct;
    private int attempted;

    // constructor
    public Statistic(long id, long interval_id, String play_type, int correct, int attempted) {
        this.id = id;
        this.interval_id = interval_id;
        this.play_type = play_type;
        this.correct = correct;
        this.attempted = attempted;
    }
}
