/*
 * Checks what a fresh app start provides. The statistics table must hold one 0/0 row for every
 * interval, play type and instrument. Each of the three instruments must load 25 notes with
 * pitches 48 to 72, and each note must play its own raw resource through the instrument's
 * SoundPool.
 */
package com.ixririo.eartrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startFillsTheStatsAndLoadsEveryInstrument() {
        StatisticsDataSource datasource = new StatisticsDataSource(TestSupport.app());
        datasource.open();
        int rows = 0;
        // Two play types times three instruments times 13 intervals gives the 78 rows counted
        // below.
        for (int type = 0; type < 2; type++) {
            for (int instrument = 0; instrument < 3; instrument++) {
                List<IntervalEntry> entries = datasource.getAllIntervalEntries(type, instrument);
                assertEquals(13, entries.size());
                for (IntervalEntry entry : entries) {
                    assertEquals("0/0", entry.getScore().toString());
                    rows++;
                }
            }
        }
        datasource.close();
        assertEquals(78, rows);

        for (int id = 0; id < 3; id++) {
            // TestSupport.load waits for the loader thread to hand over all 25 samples, then
            // reports each one loaded on the SoundPool shadow.
            Instrument instrument = TestSupport.load(id);
            assertTrue(instrument.isLoaded());
            assertEquals(25, instrument.getNotes().size());
            // Notes are expected in pitch order, so pitch 48 is index 0 and pitch 72 is index 24.
            for (int pitch = 48; pitch <= 72; pitch++) {
                Note note = instrument.getNotes().get(pitch - 48);
                assertEquals(pitch, note.getPitch());
                // A zero id means no raw resource is named after this instrument and pitch, and
                // the playback check below could not be told apart from nothing.
                assertTrue(TestSupport.rawId(id, pitch) != 0);
                note.play();
                assertTrue(shadowOf(instrument.getSoundPool())
                        .wasResourcePlayed(TestSupport.rawId(id, pitch)));
            }
        }
    }
}
