package com.ixririo.eartrainer.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows correct/attempted totals per interval in one expandable group called "Interval". The
 * totals are summed over the play types and instruments ticked in the filter checkboxes.
 */
public class StatisticsActivity extends Activity {

	private StatisticsDataSource datasource;

	ExpandableListView stats_list_view;
	ExpandableStatisticsListAdapter stats_list_adapter;
	HashMap<String, List<IntervalEntry>> list_data_child;
	/**
	 * list_data_header always holds one header, and list_data_child maps that header to the summed
	 * entries.
	 */
	List<String> list_data_header;
	List<IntervalEntry> stats;
	CheckBox harmonic_checkbox, melodic_checkbox, piano_checkbox,
			keyboard_checkbox, guitar_checkbox;
	
	// Google analytics.
	Tracker tracker;

	// For the check buttons.
	private ViewGroup options_view;
	private boolean options_shown;
	private BroadcastReceiver message_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		Utilities.Log("Launching activity_statistics view");
		stats_list_view = findViewById(R.id.lvExp);

		Utilities.Log(stats_list_view.toString());

		// References to checkboxes.
		harmonic_checkbox = findViewById(R.id.stats_check_harmonic);
		melodic_checkbox = findViewById(R.id.stats_check_melodic);
		piano_checkbox = findViewById(R.id.stats_check_piano);
		keyboard_checkbox = findViewById(R.id.stats_check_keyboard);
		guitar_checkbox = findViewById(R.id.stats_check_guitar);

		// Setup the database.
		datasource = new StatisticsDataSource(this);

		list_data_header = new ArrayList<String>();
		list_data_child = new HashMap<String, List<IntervalEntry>>();
		list_data_header.add("Interval");
		
		// Google analytics.
		tracker = ((PerfectEatTrainerApp) getApplication())
		.getTracker(PerfectEatTrainerApp.TrackerName.APP_TRACKER);

		// Build the interval entries, load them into the ArrayList, and display
		// them in the activity_statistics list.
		updateStatistics(true);

		// Setup the slide down/up animation.
		options_view = findViewById(R.id.check_types);
		// The filter panel starts hidden.
		options_shown = false;

		// Message for when the statistics get reset.
		message_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra defaults to false, so a broadcast without it leaves the list as it is.
				boolean reset = intent.getBooleanExtra("reset stats", false);
				Utilities.Log("Got message to reset: " + reset);
				if (reset)
					updateStatistics(false);
			}
		};
		// A reset made from this screen's menu or from the settings screen reaches the list only
		// through this broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				message_receiver, new IntentFilter("reset-stats-event"));
	}

	/**
	 * Keeps at least one play type and at least one instrument ticked. If a click unticks the last
	 * box of a group, the other boxes of that group are ticked instead of the clicked one. For
	 * example, unticking guitar while piano and keyboard are off ticks piano and keyboard.
	 */
	public void onClickCheckType(View v) {
		
		// Track checkbox toggling.
		Utilities.trackEvent(tracker, "Statistics", "Filter",
				"Filtering on " + ((CheckBox) v).getText());

		if (!harmonic_checkbox.isChecked() && !melodic_checkbox.isChecked()) {
			if (v.getId() == harmonic_checkbox.getId()) {
				melodic_checkbox.setChecked(true);
			} else {
				harmonic_checkbox.setChecked(true);
			}
		}
		if (!piano_checkbox.isChecked() && !keyboard_checkbox.isChecked()
				&& !guitar_checkbox.isChecked()) {
			if (v.getId() == piano_checkbox.getId()) {
				keyboard_checkbox.setChecked(true);
				guitar_checkbox.setChecked(true);
			} else if (v.getId() == keyboard_checkbox.getId()) {
				piano_checkbox.setChecked(true);
				guitar_checkbox.setChecked(true);
			} else {
				piano_checkbox.setChecked(true);
				keyboard_checkbox.setChecked(true);
			}
		}
		Utilities.Log("Stats type toggled");
		updateStatistics(false);
	}

	public void slideUpDown(View view) {

		LinearLayout stats_layout = findViewById(R.id.list_statistics);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stats_layout
				.getLayoutParams();
		// An anchor of 0 removes the ABOVE rule, so only the anchor set below applies.
		params.addRule(RelativeLayout.ABOVE, 0);

		if (!options_shown) {
			// Show
			Animation bottomUp = AnimationUtils.loadAnimation(this,
					R.anim.slide_up);
			options_view.startAnimation(bottomUp);
			options_view.setVisibility(View.VISIBLE);
			options_shown = true;
			// While the panel is shown the list sits above it. Once the panel is hidden the list
			// is anchored above the filter button instead.
			params.addRule(RelativeLayout.ABOVE, R.id.check_types);
		} else {
			// Hide
			Animation bottomDown = AnimationUtils.loadAnimation(this,
					R.anim.slide_down);
			options_view.startAnimation(bottomDown);
			options_view.setVisibility(View.INVISIBLE);
			options_shown = false;
			params.addRule(RelativeLayout.ABOVE, R.id.btn_filters);
		}
		// The params are reapplied so the new anchor takes effect.
		stats_layout.setLayoutParams(params);
	}

	// Sums all the interval entries with the types and instruments specified
	// by the argument ArrayLists into stats.
	private void prepareStatistics(ArrayList<Integer> types,
			ArrayList<Integer> instruments) {

		// Holds one list per (type, instrument) pair, e.g. 2 types × 3 instruments = 6 lists.
		ArrayList<List<IntervalEntry>> stats_list = new ArrayList<List<IntervalEntry>>();

		// Open the data source.
		datasource.open();

		Utilities.Log("Getting all interval entries");
		for (int type : types)
			for (int instrument : instruments)
				stats_list.add(datasource.getAllIntervalEntries(type,
						instrument));

		// Needs at least one pair, which updateStatistics guarantees. Every list must hold all 13
		// intervals in interval order, because a missing row shortens a list and get(interval)
		// then fails. Scores are added into the entries of the first list, which are freshly read
		// on each call, so totals do not build up across calls.
		stats = stats_list.get(0);
		for (int i = 1; i < stats_list.size(); i++) {
			for (int interval = 0; interval <= Constants.OCTAVE; interval++) {
				IntervalEntry entry = stats.get(interval);
				IntervalEntry other = stats_list.get(i).get(interval);
				entry.addScore(other);
			}
		}
		// Close the data source.
		datasource.close();
	}

	/**
	 * Rebuilds the filter lists, sums the matching rows and replaces the adapter. first is true
	 * only from onCreate, before any adapter exists, so the expansion state is not read then.
	 */
	private void updateStatistics(boolean first) {
		// Get types of melodic/harmonic
		ArrayList<Integer> types = new ArrayList<Integer>();
		if (melodic_checkbox.isChecked())
			types.add(Constants.MELODIC);
		if (harmonic_checkbox.isChecked())
			types.add(Constants.HARMONIC);
		// If neither are checked, have the stats show both
		if (types.size() == 0) {
			types.add(Constants.MELODIC);
			types.add(Constants.HARMONIC);
		}

		// Get instruments.
		ArrayList<Integer> instruments = new ArrayList<Integer>();
		if (piano_checkbox.isChecked())
			instruments.add(Constants.PIANO);
		if (keyboard_checkbox.isChecked())
			instruments.add(Constants.KEYBOARD);
		if (guitar_checkbox.isChecked())
			instruments.add(Constants.GUITAR);
		// If no instruments are checked, have the stats show all instruments.
		if (instruments.size() == 0) {
			instruments.add(Constants.PIANO);
			instruments.add(Constants.KEYBOARD);
			instruments.add(Constants.GUITAR);
		}
		prepareStatistics(types, instruments);
		// This replaces the value under the single header, so the map never grows past one entry.
		list_data_child.put(list_data_header.get(0), stats); // Header, Child
																// data.

		boolean expanded = false;
		// A new adapter starts with the group collapsed, so the state is read before the swap and
		// restored after it.
		if (!first) {

			// Remember if the list was expanded.
			expanded = stats_list_view.isGroupExpanded(0);
		}

		// Change the stats list view.
		Utilities.Log("Converting interval entries into ArrayAdapter");
		stats_list_adapter = new ExpandableStatisticsListAdapter(this,
				list_data_header, list_data_child);
		
		// Setting list adapter.
		stats_list_view.setAdapter(stats_list_adapter);

		// Keep the list view expanded/unexpanded.
		if (expanded && !first)
			stats_list_view.expandGroup(0);

		// Notify the dataset changed.
		stats_list_adapter.notifyDataSetChanged();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_statistics, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean ret = false;
		// Reset goes through the confirmation dialog, and the list refreshes only when the reset
		// broadcast arrives.
		if (item.getItemId() == R.id.reset_stats) {
			DialogFragment reset_stats = new ResetStatsDialogFragment();
			reset_stats.show(getFragmentManager(), "reset_stats");
			ret = true;
		} else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@Override
	protected void onResume() {
		// prepareStatistics opens and closes the data source itself, so reads do not rely on it
		// being open here.
		datasource.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		datasource.close();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(message_receiver);
		super.onDestroy();
	}
}
