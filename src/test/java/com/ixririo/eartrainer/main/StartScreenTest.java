/*
 * Launches the activity that the manifest names as launcher and prints its view tree to standard
 * output. It then checks the ad view and that each of the four buttons asks for its own screen.
 * The help screen is the only one built, and its text is compared with the string resource.
 */
package com.ixririo.eartrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Also the start command of the README: it prints the launcher's screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Prints one line per view, indented two spaces per level of depth, with the id's entry name
     * and, for a text view, its text in quotes. The method recurses into every child of each view
     * group.
     */
    private static void show(View view, String indent) {
        // A view without an id gets no @ part, since getResourceEntryName needs a real resource
        // id.
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    @Test
    public void theLauncherShowsFourButtonsThatOpenTheirScreens() {
        StartScreen start = TestSupport.launch();
        System.out.println("Screen of " + start.getClass().getSimpleName() + ":");
        show(start.findViewById(android.R.id.content), "  ");
        assertTrue(start.findViewById(R.id.adView) instanceof AdView);

        // started only checks the class in each intent, without building those screens.
        TestSupport.click(start, R.id.btn_start);
        TestSupport.started(start, EarTrainer.class);
        TestSupport.click(start, R.id.btn_settings);
        TestSupport.started(start, UserSettings.class);
        TestSupport.click(start, R.id.btn_statistics);
        TestSupport.started(start, StatisticsActivity.class);
        TestSupport.click(start, R.id.btn_help);
        HelpScreen help = TestSupport.follow(start, HelpScreen.class);
        assertEquals(start.getString(R.string.help_text),
                ((TextView) help.findViewById(R.id.txt_help)).getText().toString());
    }
}
