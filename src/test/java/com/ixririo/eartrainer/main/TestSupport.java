package com.ixririo.eartrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts screens the way the app does and plays the device's part for the SoundPools. */
final class TestSupport {

    static PerfectEatTrainerApp app() {
        return (PerfectEatTrainerApp) RuntimeEnvironment.getApplication();
    }

    static int rawId(int instrument, int pitch) {
        return app().getResources().getIdentifier(Utilities.getInstrument(instrument) + "_" + pitch,
                "raw", app().getPackageName());
    }

    /** Waits for the loader thread to hand the 25 samples to the SoundPool, then reports them loaded. */
    static Instrument load(int id) {
        Instrument instrument = app().getInstrument(id);
        waitUntil(() -> instrument.getNotes().size() == 25
                && instrument.containsSoundID(instrument.getNotes().get(24).getId()));
        for (int pitch = 48; pitch <= 72; pitch++)
            shadowOf(instrument.getSoundPool()).notifyResourceLoaded(rawId(id, pitch), true);
        return instrument;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stored score of one statistics row, as correct/attempted. */
    static String row(int interval, int type, int instrument) {
        StatisticsDataSource datasource = new StatisticsDataSource(app());
        datasource.open();
        String score = datasource.getIntervalEntry(interval, type, instrument).getScore().toString();
        datasource.close();
        return score;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The MAIN/LAUNCHER activity resolved from the manifest, started and shown. */
    static StartScreen launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StartScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartScreen.class, intent).setup().get();
    }

    /** Starts the activity that the last click asked for, checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(from, expected).get();
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup();
    }

    /** The intent of the activity that the last click started, checked against the expected one. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The screen that a button of the launched StartScreen opens. */
    static <T extends Activity> ActivityController<T> fromStart(int button, Class<T> expected) {
        StartScreen start = launch();
        click(start, button);
        return open(start, expected);
    }

    /** The trainer opened from StartScreen's Start button once the given instruments are loaded. */
    static ActivityController<EarTrainer> trainer(int... loaded) {
        for (int id : loaded)
            load(id);
        return fromStart(R.id.btn_start, EarTrainer.class);
    }

    static int drawableOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int backgroundOf(View view) {
        return drawableOf(view.getBackground());
    }

    private TestSupport() {
    }
}
