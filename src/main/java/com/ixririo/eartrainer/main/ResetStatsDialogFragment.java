/*
 * Shows a yes/no dialog about clearing the statistics, and does nothing more when No is tapped. On
 * Yes it opens a StatisticsDataSource, calls resetStatistics, closes the data source, and only
 * then sends the local broadcast. Because of that order, any screen that reloads on the broadcast
 * reads the reset rows.
 */
package com.ixririo.eartrainer.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Asks to confirm before every statistic is set back to 0/0. After a reset an open
 * StatisticsActivity refreshes through the local "reset-stats-event" broadcast.
 */
public class ResetStatsDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The context is read here, while the fragment is still attached, because the click
		// listener runs later. The application context does not hold on to the activity.
		final Context context = getActivity().getApplicationContext();
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.reset_stats_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utilities.Log("Resetting statistics");
						// The data source has to be opened before the reset and is closed right
						// after it. The broadcast is sent only after the data source is closed.
						StatisticsDataSource datasource = new StatisticsDataSource(context);
						datasource.open();
						datasource.resetStatistics();
						datasource.close();
						// LocalBroadcastManager delivers by action, so receivers must register for
						// exactly this string; the boolean extra marks the intent as a reset.
						Intent intent = new Intent("reset-stats-event");
						intent.putExtra("reset stats", true);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				})
				.setNegativeButton(R.string.no, null)
				.create();
	}
}
