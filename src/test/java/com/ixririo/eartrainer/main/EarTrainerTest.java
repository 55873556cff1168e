/*
 * Drives the trainer screen under Robolectric. Each test clicks buttons, joins the sound thread
 * and advances the main looper by simulated time. It then reads back which raw resources the
 * SoundPool shadows played, and from those it recovers the pitches and the interval. Tests cover
 * play timing and direction, scoring on screen and in the database, interval selection, settings
 * picked up on resume, the loading overlay, highlights after recreation, and the md5 helper. Most
 * tests load all three instruments before the trainer opens, so no overlay blocks its buttons.
 */
package com.ixririo.eartrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.ListPreference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class EarTrainerTest {

    /**
     * Indexed by interval in semitones, from 0 for unison to 12 for the octave, so
     * INTERVAL_BUTTONS[7] is the button the test treats as the perfect fifth.
     */
    private static final int[] INTERVAL_BUTTONS = {R.id.btn_unison, R.id.btn_m2, R.id.btn_maj2,
            R.id.btn_m3, R.id.btn_maj3, R.id.btn_p4, R.id.btn_tritone, R.id.btn_p5, R.id.btn_m6,
            R.id.btn_maj6, R.id.btn_m7, R.id.btn_maj7, R.id.btn_octave};

    /**
     * Each instrument has its own SoundPool, and its shadow records every resource played on it.
     */
    private static ShadowSoundPool pool(int instrument) {
        return shadowOf(TestSupport.app().getInstrument(instrument).getSoundPool());
    }

    /** The pitches played on the instrument, lowest first. */
    private static List<Integer> pitches(int instrument) {
        // The list is built by pitch, adding one copy per playback of that pitch's resource. It is
        // therefore sorted low to high rather than in time order, and a pitch played twice appears
        // twice.
        List<Integer> pitches = new ArrayList<>();
        for (int pitch = 48; pitch <= 72; pitch++)
            pitches.addAll(Collections.nCopies(pool(instrument)
                    .getResourcePlaybacks(TestSupport.rawId(instrument, pitch)).size(), pitch));
        return pitches;
    }

    /** Clicks Play, Replay or Answer-as-Replay and returns the pitches played once the player ends. */
    private static List<Integer> play(EarTrainer trainer, int button, int instrument) throws Exception {
        // Clearing first makes the returned list hold only the notes of this click.
        pool(instrument).clearPlayed();
        TestSupport.click(trainer, button);
        // join waits until both notes have been played; the idle then runs the delayed main-looper
        // work that enables the buttons again.
        trainer.sound_thread.join();
        TestSupport.idle(1000);
        return pitches(instrument);
    }

    /**
     * Because pitches comes back sorted, the difference is the interval in semitones. For example,
     * 55 and 62 give 7. The size check fails unless exactly two notes played.
     */
    private static int interval(List<Integer> pitches) {
        assertEquals(2, pitches.size());
        return pitches.get(1) - pitches.get(0);
    }

    /**
     * The stored melodic piano row, the play type and instrument the trainer uses unless a test
     * changes the settings.
     */
    private static String row(int interval) {
        return TestSupport.row(interval, Constants.MELODIC, Constants.PIANO);
    }

    /**
     * Compares by the drawable resource the background was created from, not by the drawable
     * object.
     */
    private static int background(EarTrainer trainer, int interval) {
        return TestSupport.backgroundOf(trainer.findViewById(INTERVAL_BUTTONS[interval]));
    }

    private static int image(EarTrainer trainer, int id) {
        return TestSupport.drawableOf(((ImageView) trainer.findViewById(id)).getDrawable());
    }

    private static TextView text(EarTrainer trainer, int id) {
        return (TextView) trainer.findViewById(id);
    }

    @Test
    public void playPlaysTheSecondNoteASecondAfterTheFirstAndFreesTheButtonsAfterHalfTheNote()
            throws Exception {
        // With all three instruments loaded before launch, the trainer opens ready to play.
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        Button play = (Button) trainer.findViewById(R.id.btn_play);
        long start = System.nanoTime();
        play.performClick();
        assertEquals("Replay", play.getText().toString());
        assertFalse(play.isEnabled() || trainer.findViewById(R.id.btn_answer).isEnabled());
        // Polls real time until the first sample sounds and records its pitch before the second
        // arrives.
        TestSupport.waitUntil(() -> pitches(0).size() == 1);
        int first = pitches(0).get(0);
        trainer.sound_thread.join();
        // The second note comes a second after the first, so the thread cannot finish sooner.
        assertTrue(System.nanoTime() - start >= 1000000000L);
        // Ascending by default: the first note is the lower one.
        assertEquals(first, (int) pitches(0).get(0));
        interval(pitches(0));
        // The buttons come back through the main looper: at 999 ms of simulated time Play is still
        // off, and one more millisecond turns both Play and Answer on.
        TestSupport.idle(999);
        assertFalse(play.isEnabled());
        TestSupport.idle(1);
        assertTrue(play.isEnabled() && trainer.findViewById(R.id.btn_answer).isEnabled());
    }

    @Test
    public void replayAndAnswerReadingReplayPlayTheSameNotesAgain() throws Exception {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        // After the first click Play reads Replay, so the second click plays the same pair again.
        List<Integer> notes = play(trainer, R.id.btn_play, 0);
        assertEquals(notes, play(trainer, R.id.btn_play, 0));
        // Answer turns into a Replay button itself and then replays the same pair.
        TestSupport.click(trainer, R.id.btn_answer);
        assertEquals("Replay", text(trainer, R.id.btn_answer).getText().toString());
        assertEquals(notes, play(trainer, R.id.btn_answer, 0));
    }

    @Test
    public void aRightFirstGuessScoresOnceOnScreenAndInTheDatabase() throws Exception {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        int interval = interval(play(trainer, R.id.btn_play, 0));
        TestSupport.click(trainer, INTERVAL_BUTTONS[interval]);
        assertEquals(R.drawable.button_correct, background(trainer, interval));
        assertEquals(R.drawable.check100, image(trainer, R.id.img_right));
        TextView score = text(trainer, R.id.txt_performance);
        assertEquals("1/1", score.getText().toString());
        // A full score of 1/1 shows in green.
        assertEquals(Color.GREEN, score.getCurrentTextColor());
        assertEquals("1/1", row(interval));

        // A later click on another button changes neither the session score nor the stored row, so
        // only the first guess of a question counts. Adding 1 modulo 13 turns an octave (12) into
        // unison (0).
        TestSupport.click(trainer, INTERVAL_BUTTONS[(interval + 1) % 13]);
        assertEquals("1/1", score.getText().toString());
        assertEquals("1/1", row(interval));
    }

    @Test
    public void aWrongGuessMarksBothButtonsAndCountsAnAttempt() throws Exception {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        int interval = interval(play(trainer, R.id.btn_play, 0));
        // Any interval plus 1 modulo 13 is a different button, so this guess is always wrong.
        int wrong = (interval + 1) % 13;
        TestSupport.click(trainer, INTERVAL_BUTTONS[wrong]);
        assertEquals(R.drawable.button_incorrect, background(trainer, wrong));
        assertEquals(R.drawable.button_correct, background(trainer, interval));
        assertEquals(R.drawable.wrong100, image(trainer, R.id.img_wrong));
        // The check image is dimmed while the wrong image is shown.
        assertEquals(R.drawable.check100dim, image(trainer, R.id.img_right));
        TextView score = text(trainer, R.id.txt_performance);
        assertEquals("0/1", score.getText().toString());
        assertEquals(Color.RED, score.getCurrentTextColor());
        // The attempt is stored with no correct answer.
        assertEquals("0/1", row(interval));
    }

    @Test
    public void answerShowsTheRightIntervalAndScoresNothing() throws Exception {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        int interval = interval(play(trainer, R.id.btn_play, 0));
        // Answer highlights the right button. A click on that button afterwards adds nothing to
        // the screen score or to the row.
        TestSupport.click(trainer, R.id.btn_answer);
        assertEquals(R.drawable.button_correct, background(trainer, interval));
        TestSupport.click(trainer, INTERVAL_BUTTONS[interval]);
        assertEquals("0/0", text(trainer, R.id.txt_performance).getText().toString());
        assertEquals("0/0", row(interval));
    }

    @Test
    public void selectedIntervalsAreTheOnlyOnesLeftToPlayAndGuess() throws Exception {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        Button select = (Button) trainer.findViewById(R.id.btn_select_intervals);
        // In selection mode every interval starts as chosen and Play is disabled.
        select.performClick();
        assertEquals("Continue!", select.getText().toString());
        assertFalse(trainer.findViewById(R.id.btn_play).isEnabled());
        // Clicking every interval except 7 deselects twelve of them, leaving only the fifth
        // chosen.
        for (int i = 0; i < 13; i++) {
            assertEquals(R.drawable.button_correct, background(trainer, i));
            if (i != 7)
                TestSupport.click(trainer, INTERVAL_BUTTONS[i]);
        }
        // A deselected interval shows the incorrect background.
        assertEquals(R.drawable.button_incorrect, background(trainer, 0));
        // The last chosen interval stays; a left-out one comes back and goes again.
        TestSupport.click(trainer, INTERVAL_BUTTONS[7]);
        assertEquals(R.drawable.button_correct, background(trainer, 7));
        // Interval 3 toggles back to chosen on one click and out again on the next.
        TestSupport.click(trainer, INTERVAL_BUTTONS[3]);
        assertEquals(R.drawable.button_correct, background(trainer, 3));
        TestSupport.click(trainer, INTERVAL_BUTTONS[3]);
        assertEquals(R.drawable.button_incorrect, background(trainer, 3));

        // Leaving selection mode enables only the chosen buttons, here just interval 7.
        select.performClick();
        assertEquals("Select Intervals", select.getText().toString());
        for (int i = 0; i < 13; i++)
            assertEquals(i == 7, trainer.findViewById(INTERVAL_BUTTONS[i]).isEnabled());
        // With one interval left, every new question must play a gap of 7 semitones.
        for (int round = 0; round < 3; round++)
            assertEquals(7, interval(play(trainer, R.id.btn_play, 0)));
    }

    @Test
    public void resetBringsTheSessionScoreBackToZero() throws Exception {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        int interval = interval(play(trainer, R.id.btn_play, 0));
        TestSupport.click(trainer, INTERVAL_BUTTONS[interval]);
        // Reset clears the session score shown on screen.
        TestSupport.click(trainer, R.id.btn_reset);
        assertEquals("0/0", text(trainer, R.id.txt_performance).getText().toString());
    }

    @Test
    public void statsOptionsAndTheSettingsMenuOpenTheirScreens() {
        EarTrainer trainer = TestSupport.trainer(0, 1, 2).get();
        // follow checks that each click asked for the expected activity class and starts it.
        TestSupport.click(trainer, R.id.btn_stats);
        TestSupport.follow(trainer, StatisticsActivity.class);
        TestSupport.click(trainer, R.id.btn_options);
        TestSupport.follow(trainer, UserSettings.class);
        assertTrue(shadowOf(trainer).clickMenuItem(R.id.action_settings));
        TestSupport.follow(trainer, UserSettings.class);
    }

    @Test
    public void theTrainerFollowsPlayStyleAndDirectionFromTheSettings() throws Exception {
        ActivityController<EarTrainer> controller = TestSupport.trainer(0, 1, 2);
        EarTrainer trainer = controller.get();
        // The settings screen is reached through the trainer's Options button. Both lists start at
        // "0", the values the trainer uses for melodic and ascending.
        TestSupport.click(trainer, R.id.btn_options);
        UserSettings settings = TestSupport.follow(trainer, UserSettings.class);
        ListPreference style = (ListPreference) settings.findPreference("playStyle");
        ListPreference direction = (ListPreference) settings.findPreference("melDir");
        assertEquals("0", style.getValue());
        assertEquals("0", direction.getValue());

        // Harmonic: both notes at once, the buttons back after 500 ms.
        style.setValue("1");
        controller.pause().resume();
        long start = System.nanoTime();
        TestSupport.click(trainer, R.id.btn_play);
        trainer.sound_thread.join();
        // Harmonic play sounds both notes together, so the thread ends in under a second.
        assertTrue(System.nanoTime() - start < 1000000000L);
        interval(pitches(0));
        // In this mode 500 ms of simulated time is enough for Play to be enabled again.
        TestSupport.idle(500);
        assertTrue(trainer.findViewById(R.id.btn_play).isEnabled());

        // Melodic descending: the first note is the upper one.
        style.setValue("0");
        direction.setValue("1");
        controller.pause().resume();
        // The pool is cleared before Answer, so the notes read below come only from the clicks
        // that follow.
        pool(0).clearPlayed();
        TestSupport.click(trainer, R.id.btn_answer);
        TestSupport.idle(1000);
        TestSupport.click(trainer, R.id.btn_play);
        TestSupport.waitUntil(() -> pitches(0).size() == 1);
        int first = pitches(0).get(0);
        trainer.sound_thread.join();
        List<Integer> notes = pitches(0);
        // With the list sorted, the first played pitch at index 1 means it was the upper note.
        assertEquals(first, (int) notes.get(1));

        // A loaded instrument takes over the current interval at once.
        ListPreference instrument = (ListPreference) settings.findPreference("instrument");
        // Reading the pitches from the keyboard's pool and matching them to the earlier notes
        // shows the same interval carried over to the newly chosen instrument.
        assertEquals("0", instrument.getValue());
        instrument.setValue("1");
        controller.pause().resume();
        TestSupport.idle(1000);
        assertEquals(notes, play(trainer, R.id.btn_play, Constants.KEYBOARD));
    }

    @Test
    public void anInstrumentStillLoadingShowsTheOverlayAndTheIntervalMovesToIt() throws Exception {
        // No instrument is loaded, so the trainer opens with the progress overlay and the dim
        // layer visible.
        ActivityController<EarTrainer> controller = TestSupport.trainer();
        EarTrainer trainer = controller.get();
        View overlay = trainer.findViewById(R.id.progress_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, trainer.findViewById(R.id.bac_dim_layout).getVisibility());
        // The piano's samples are reported loaded, and the main looper is run until the overlay is
        // gone.
        TestSupport.load(Constants.PIANO);
        waitForOverlayToGo(overlay);
        assertEquals(View.GONE, trainer.findViewById(R.id.bac_dim_layout).getVisibility());
        List<Integer> notes = play(trainer, R.id.btn_play, Constants.PIANO);

        TestSupport.click(trainer, R.id.btn_options);
        UserSettings settings = TestSupport.follow(trainer, UserSettings.class);
        ((ListPreference) settings.findPreference("instrument")).setValue("2");
        controller.pause().resume();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestSupport.load(Constants.GUITAR);
        waitForOverlayToGo(overlay);
        // Once the guitar has loaded, it plays the same pitches the piano played.
        assertEquals(notes, play(trainer, R.id.btn_play, Constants.GUITAR));
    }

    /**
     * Each poll runs the pending main-looper work, which is where the overlay's visibility
     * changes. waitUntil on its own only sleeps.
     */
    private static void waitForOverlayToGo(View overlay) {
        TestSupport.waitUntil(() -> {
            TestSupport.idle(0);
            return overlay.getVisibility() == View.GONE;
        });
    }

    @Test
    public void highlightsComeBackAfterRotation() throws Exception {
        ActivityController<EarTrainer> controller = TestSupport.trainer(0, 1, 2);
        int interval = interval(play(controller.get(), R.id.btn_play, 0));
        // Adding 5 modulo 13 never lands on the same interval, so the guess is always wrong.
        int wrong = (interval + 5) % 13;
        TestSupport.click(controller.get(), INTERVAL_BUTTONS[wrong]);
        // The activity is recreated the way a rotation does, and both highlights must be restored
        // from its saved state.
        EarTrainer recreated = controller.recreate().get();
        assertEquals(R.drawable.button_correct, background(recreated, interval));
        assertEquals(R.drawable.button_incorrect, background(recreated, wrong));
    }

    @Test
    public void md5GivesThirtyTwoLowercaseHexDigits() {
        // The expected values are the standard MD5 digests of these inputs, written as lowercase
        // hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EarTrainer.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EarTrainer.md5(""));
    }
}
