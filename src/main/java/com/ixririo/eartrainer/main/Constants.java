package com.ixririo.eartrainer.main;

/**
 *
 * {@Constants} class which holds all constant values that are used.
 *
 */

public final class Constants {

  /** Constants denoting the checks of settings */

  // Types of questions
  public static final int INTERVAL = 0;
  /**
   * Groups reuse the values 0 and 1, so a value only has meaning within its own group.
   */
  public static final int CHORD =  1;

  // Melodic vs harmonic
  public static final int MELODIC = 0;
  public static final int HARMONIC = 1;

  // Melody modes
  public static final int MELODIC_UP = 0;
  public static final int MELODIC_DOWN = 1;
  public static final int MELODIC_BOTH = 2;

  // Instrument types
  public static final int PIANO = 0;
  public static final int KEYBOARD = 1;
  public static final int GUITAR = 2;
  /**
   * Must equal the number of instrument constants above, which run from 0 to NUM_INSTRUMENTS - 1;
   * raise it when adding an instrument.
   */
  public static final int NUM_INSTRUMENTS = 3;

  /** Numerical constants */
  public static final int UNISON = 0;
  /**
   * Equals the last index of INTERVAL_STRINGS, so any interval of 0 to OCTAVE semitones indexes
   * its name directly, e.g. 7 gives "Perfect 5th".
   */
  public static final int OCTAVE = 12;
  public static final int C3 = 48;
  public static final int LOWEST_NOTE = 0;
  public static final int HIGHEST_NOTE = 25;  // Two octaves up + 1 note
  public static final int NUM_NOTES = 25;

  // 13 choices: from unison to one octave up
  public static final String[] INTERVAL_STRINGS = new String[]{"Unison", "Minor 2nd", "Major 2nd",
          "Minor 3rd", "Major 3rd", "Perfect 4th", "Tritone", "Perfect 5th",
          "Minor 6th", "Major 6th", "Minor 7th", "Major 7th", "Octave"};

  /** Additional constants */
  public static final String TAG = "Ear Trainer";
  public static final boolean LOGGING = false;
  public static final int RESULT_SETTINGS = 1;
  public static final String TEST_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

  public static final int NOTE_OFFSET = 1;

  // Question states
  public enum State
  {
    SELECT_INTERVALS, WRONG_ANSWER, RIGHT_ANSWER, SHOW_ANSWER, PLAY, PLAY_REPLAY, PLAY_FINISHED, START, ANSWER;
  }
}
