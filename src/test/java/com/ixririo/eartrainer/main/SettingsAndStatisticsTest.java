/*
 * Tests the statistics and settings screens, each opened through a launcher button. Scores are
 * first written straight into the data source. The tests then read views built by the expandable
 * list's adapter to check sums over the ticked play types and instruments, the rule that each
 * group keeps at least one box ticked, and the sliding filter panel. They also check the reset
 * confirmation and its broadcast, and the market intent of the rate entry.
 */
package com.ixririo.eartrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndStatisticsTest {

    /**
     * Each call opens and closes its own data source, so the row is written before any screen is
     * built.
     */
    private static void record(int interval, int type, int instrument, int correct, int attempted) {
        StatisticsDataSource datasource = new StatisticsDataSource(TestSupport.app());
        datasource.open();
        datasource.updateIntervalEntry(interval, type, instrument, correct, attempted);
        datasource.close();
    }

    /**
     * Both screens are reached through StartScreen, so they are started with the intents the app
     * builds.
     */
    private static StatisticsActivity statistics() {
        return TestSupport.fromStart(R.id.btn_statistics, StatisticsActivity.class).get();
    }

    private static UserSettings settings() {
        return TestSupport.fromStart(R.id.btn_settings, UserSettings.class).get();
    }

    /** The text views of the group row (position -1) or of an interval's row, as the list binds them. */
    private static TextView[] shown(StatisticsActivity statistics, int interval) {
        // With a null convertView, the adapter builds a fresh row. The texts are therefore exactly
        // what it binds for the current filter, whatever is on screen.
        ExpandableListView list = (ExpandableListView) statistics.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        if (interval < 0) {
            View row = adapter.getGroupView(0, false, null, list);
            return new TextView[]{(TextView) row.findViewById(R.id.stats_list_header_name),
                    (TextView) row.findViewById(R.id.stats_list_header_score)};
        }
        // The single group holds one child per interval, 13 in all.
        assertEquals(13, adapter.getChildrenCount(0));
        View row = adapter.getChildView(0, interval, false, null, list);
        return new TextView[]{(TextView) row.findViewById(R.id.interval_name),
                (TextView) row.findViewById(R.id.interval_score)};
    }

    private static String score(StatisticsActivity statistics, int interval) {
        return shown(statistics, interval)[1].getText().toString();
    }

    private static boolean checked(StatisticsActivity statistics, int id) {
        return ((CheckBox) statistics.findViewById(id)).isChecked();
    }

    @Test
    public void theListSumsTheTickedPlayTypesAndInstruments() {
        // With every box ticked, the group row sums all three records: 3+1+1 of 4+2+1 gives 5/7,
        // and the fifth sums 3+1 of 4+2 to 4/6.
        record(7, Constants.MELODIC, Constants.PIANO, 3, 4);
        record(7, Constants.HARMONIC, Constants.KEYBOARD, 1, 2);
        record(0, Constants.MELODIC, Constants.GUITAR, 1, 1);
        StatisticsActivity statistics = statistics();
        TextView[] group = shown(statistics, -1);
        assertEquals("Interval", group[0].getText().toString());
        assertEquals("5/7", group[1].getText().toString());
        assertEquals(new Score(5, 7).getColor(), group[1].getCurrentTextColor());
        TextView[] fifth = shown(statistics, 7);
        assertEquals("Perfect 5th", fifth[0].getText().toString());
        assertEquals("4/6", fifth[1].getText().toString());
        assertEquals(new Score(4, 6).getColor(), fifth[1].getCurrentTextColor());
        assertEquals("0/0", score(statistics, 1));

        // Unticking harmonic drops the keyboard's 1/2, leaving 3/4 for the fifth. Unticking guitar
        // then removes the unison's 1/1, so the group total is also 3/4.
        TestSupport.click(statistics, R.id.stats_check_harmonic);
        assertEquals("3/4", score(statistics, 7));
        TestSupport.click(statistics, R.id.stats_check_guitar);
        assertEquals("0/0", score(statistics, 0));
        assertEquals("3/4", score(statistics, -1));
    }

    @Test
    public void unTickingTheLastBoxOfAGroupTicksTheOthersInstead() {
        StatisticsActivity statistics = statistics();
        // Unticking melodic after harmonic would leave no play type, so the screen ends with
        // harmonic ticked and melodic unticked.
        TestSupport.click(statistics, R.id.stats_check_harmonic);
        TestSupport.click(statistics, R.id.stats_check_melodic);
        assertTrue(checked(statistics, R.id.stats_check_harmonic));
        assertFalse(checked(statistics, R.id.stats_check_melodic));

        // Likewise, the third instrument's click ends with the other two ticked.
        TestSupport.click(statistics, R.id.stats_check_piano);
        TestSupport.click(statistics, R.id.stats_check_guitar);
        TestSupport.click(statistics, R.id.stats_check_keyboard);
        assertTrue(checked(statistics, R.id.stats_check_piano) && checked(statistics, R.id.stats_check_guitar));
        assertFalse(checked(statistics, R.id.stats_check_keyboard));
    }

    @Test
    public void theFiltersButtonSlidesThePanelUpAndDown() {
        StatisticsActivity statistics = statistics();
        View panel = statistics.findViewById(R.id.check_types);
        View list = statistics.findViewById(R.id.list_statistics);
        // The panel starts hidden. Opening it moves the list above the panel through the ABOVE
        // rule, and closing it puts the list back above the filters button.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        TestSupport.click(statistics, R.id.btn_filters);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.id.check_types,
                ((RelativeLayout.LayoutParams) list.getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
        TestSupport.click(statistics, R.id.btn_filters);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(R.id.btn_filters,
                ((RelativeLayout.LayoutParams) list.getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
    }

    private static AlertDialog confirmation(Activity activity) {
        // Running the looper lets the fragment transaction that shows the dialog finish before the
        // fragment is looked up by its tag.
        TestSupport.idle(0);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("reset_stats");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void clearingStatisticsAsksFirstAndOnYesRefreshesTheOpenList() {
        record(7, Constants.MELODIC, Constants.PIANO, 3, 4);
        StatisticsActivity statistics = statistics();
        UserSettings settings = settings();
        shadowOf(settings.getListView()).clickFirstItemContainingText("Clear statistics");
        // No leaves the stored row as it was.
        confirmation(settings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("3/4", TestSupport.row(7, Constants.MELODIC, Constants.PIANO));

        // Yes in the statistics screen's own menu dialog clears every row. After the looper runs,
        // the open list shows 0/0 for the fifth through the broadcast.
        assertTrue(shadowOf(statistics).clickMenuItem(R.id.reset_stats));
        confirmation(statistics).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        for (int type = 0; type < 2; type++)
            for (int instrument = 0; instrument < 3; instrument++)
                for (int interval = 0; interval <= 12; interval++)
                    assertEquals("0/0", TestSupport.row(interval, type, instrument));
        assertEquals("0/0", score(statistics, 7));
    }

    @Test
    public void aLeftStatisticsScreenNoLongerHearsTheReset() {
        ActivityController<StatisticsActivity> left =
                TestSupport.fromStart(R.id.btn_statistics, StatisticsActivity.class);
        ExpandableStatisticsListAdapter adapter = left.get().stats_list_adapter;
        // The screen is destroyed before the reset. The adapter object stays the same afterwards,
        // showing that no refresh reached the destroyed screen.
        left.pause().stop().destroy();
        UserSettings settings = settings();
        shadowOf(settings.getListView()).clickFirstItemContainingText("Clear statistics");
        confirmation(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertSame(adapter, left.get().stats_list_adapter);
    }

    @Test
    public void rateOpensTheMarketWhereAnAppHandlesItElseAToast() {
        UserSettings settings = settings();
        // With nothing resolving the market URI, a toast is shown and no activity is started.
        shadowOf(settings.getListView()).clickFirstItemContainingText("Rate the app");
        assertEquals("I'm not sure what app store you're using..", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.ixririo.eartrainer.main"));
        // Registering an activity for the exact market intent makes the next click start it with
        // the same URI.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        shadowOf(settings.getListView()).clickFirstItemContainingText("Rate the app");
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }
}
