package com.ixririo.eartrainer.main;

import android.graphics.Color;

/**
 * Tally of correct answers out of attempts.
 */
public class Score {
    private int correct;
    private int attempted;

    public Score(int correct, int attempted) {
        this.correct = correct;
        this.attempted = attempted;
    }

    public Score() {
        this.correct = 0;
        this.attempted = 0;
    }

    public Score( Score copy ) {
        correct = copy.correct;
        attempted = copy.attempted;
    }

    public int getCorrect() {
        return correct;
    }

    public int getAttempted() {
        return attempted;
    }

    public void add( Score score ) {
        correct += score.correct;
        attempted += score.attempted;
    }

    // Adds the given amount to correct and counts one more attempt
    public void increment( int correct ) {
        // The argument is added to correct while attempted always grows by one, so 0 records a
        // miss and 1 a hit.
        this.correct += correct;
        attempted += 1;
    }

    // We also want a color to be used to show how close someone is to mastering it
    public int getColor() {
        int color;
        // With no attempts the colour is white, which also avoids dividing by zero.
        if (attempted == 0) {
            color = Color.WHITE;
        } else {
            // The colour runs from red through yellow to green, with the varying channel rounded
            // down to a step of 51. At 3/4, red is 127, which rounds to 102, giving (102, 255, 0).
            // At 1/4, green is 127, which rounds to 102, giving (255, 102, 0).
            int red = 0, green = 0;
            // Get our color
            double frac = (double) correct / (double) attempted;
            // correct
            if (frac == 1) {
                // Full green
                green = 255;
                red = 0;
            } else if (frac > 0.5) {
                // More correct than not
                green = 255;
                // Get our value of red
                red = (int) (255 * (1 - (frac - 0.5) / 0.5));
                // We want to round down to an increment of 51
                red = (red / 51) * 51;
            } else if (frac < 0.5) {
                // More incorrect than correct
                red = 255;
                // Get our value of green
                green = (int) (255 * (frac / 0.5));
                // We want to round down to an increment of 51
                green = (green / 51) * 51;
            } else {
                // Yellow (50% correct)
                green = 255;
                red = 255;
            }
            // Blue is always 0.
            color = Color.rgb(red, green, 0);
        }
        return color;
    }

    public String toString() {
        // Shown as correct/attempted, for example "3/4".
        return correct + "/" + attempted;
    }
}
