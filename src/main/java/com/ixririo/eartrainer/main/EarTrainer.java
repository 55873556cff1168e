/*
 * An Android activity for interval ear training: it plays a random interval, drawn from the
 * intervals the user has enabled, on the instrument chosen in settings, and it scores the user's
 * guesses. onCreate fills the enabled set with every semitone count up to the octave and wires the
 * views, and each onResume reloads preferences and opens a statistics store. onClickPlay stops and
 * joins any previous IntervalPlayer thread, builds a new Interval when the button reads "Play",
 * then starts a fresh thread, while a delayed Handler re-enables the buttons. Only the first
 * answer after each Play is scored, updating both the per-interval database row and the on-screen
 * Score. The volatile flags play, stop and loaded are shared between the UI thread, the sound
 * thread and the LoaderHandler background task.
 */
package com.ixririo.eartrainer.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixririo.eartrainer.main.Constants.State;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

public class EarTrainer extends Activity
{
	boolean interval_selected = false;
	/**
	 * Set by updateInstrument or LoaderHandler once the instrument's sounds are ready;
	 * IntervalPlayer quits at once while it is false and only honours stop requests while it is
	 * true.
	 */
	volatile boolean loaded;
	private Button btn_play;
	private Button btn_answer;
	private Button btn_select_intervals;
	private Button btn_options;
	/**
	 * Semitone counts that Play may choose from; each value is also the index of its button in
	 * int_buttons, and interval selection never lets it become empty.
	 */
	private ArrayList<Integer> available_intervals;
	/**
	 * Buttons in semitone order, unison at index 0 through octave at index OCTAVE, so a button's
	 * position is its interval number.
	 */
	private ArrayList<Button> int_buttons;
	public SoundPool sp;
	private static final String DEBUG_TAG = "debug";
	private Instrument instrument;
	private int note_duration;
	private Score local_score;
	private Interval correct_interval;
	private ImageView correct_image;
	private ImageView incorrect_image;
	private int playback_mode = 0;
	private int mel_direction = 0;
	/**
	 * Written by the sound thread from Interval.play and updatePlayStatus, and set back to true by
	 * the PLAY_REPLAY state and by a stop.
	 */
	private volatile boolean play = false;
	boolean running;
	SharedPreferences sharedPrefs;
	private Button last_guessed;
	private int testMode = 0;
	Random rand;
	private Button last_correct;
	private StatisticsDataSource datasource;
	/**
	 * True only between Play and the first answer, so later clicks in the same round are not
	 * scored.
	 */
	private boolean first_guess;
	private static boolean currently_running;
	/**
	 * True while the interval buttons toggle the enabled set instead of acting as guesses.
	 */
	private boolean selecting_intervals;
	/**
	 * Instrument id last fetched from the app; a difference from instrument_id triggers an
	 * analytics event and a new fetch.
	 */
	private int old_instrument_id;
	private int instrument_id;
	/**
	 * Most recent IntervalPlayer thread, kept so the next Play or Replay can stop and join it
	 * first.
	 */
	Thread sound_thread;
	/**
	 * Set by the UI thread to ask the sound thread to stop the current sound; the sound thread
	 * clears it once it has stopped.
	 */
	volatile boolean stop = false;
	boolean piano_loaded = false;
	boolean keyboard_loaded = false;
	boolean guitar_loaded = false;
	/**
	 * Last state passed to updateState, read when saving instance state.
	 */
	private State current_state;
	AdView adView;
	AlphaAnimation inAnimation;
	AlphaAnimation outAnimation;
	FrameLayout progressBarHolder;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	Tracker tracker;
	PerfectEatTrainerApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ear_trainer);

		app = (PerfectEatTrainerApp) getApplication();

		progressBarHolder = findViewById(R.id.progress_overlay);

		tracker = app.getTracker(PerfectEatTrainerApp.TrackerName.APP_TRACKER);

		//Initialize available intervals (unison to octave)
		running = true;
		// Starts with every interval from unison through octave enabled.
		available_intervals = new ArrayList<>();
		for(int i=0; i<=Constants.OCTAVE; i++)
		{
			available_intervals.add(i);
		}
		// available_intervals must be filled before initButtons, whose START state enables buttons
		// from it, and setPreferences must run before the two update calls that read sharedPrefs.
		initAudio();
		initImages();
		initButtons();
		setPreferences();
		updatePlaybackMode();
		// initAudio fetched an instrument using the field's default id; this replaces it if the
		// saved preference names a different one.
		updateInstrument();
		// Creates local_score, which answers later increment.
		resetProgressText();
		Utilities.Log("Setting volumet control");
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/** 
	 * Start sharedprefs and register a listener to automatically
	 * refresh preferences in the settings screen.
	 */
	private void setPreferences()
	{
		/*
		Set any first time default from xml
		*/

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// setDefaultValues with false writes XML defaults only for keys that have never been set,
		// so the parseInt calls below find numeric strings.
		Utilities.Log("Initializing preference listener");
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any preference change re-reads playback mode and instrument, whichever key changed.
		SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				updatePlaybackMode();
				updateInstrument();
			}
		};
		sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		currently_running = true;
		
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// adView is created here and destroyed in onDestroy.
		adView = Utilities.setAds(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reading preferences here picks up changes made on the settings screen opened by
		// onClickOptions.
		setPreferences();
		updatePlaybackMode();
		updateInstrument();
		// Opens a new statistics store on each resume; onPause closes it.
		initStats();
	}
	@Override
	protected void onPause()
	{
		// updateStats reopens the store if an answer arrives while it is closed.
		datasource.close();
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		currently_running = false;
		//When recreating activity, close interval selection form
		if(selecting_intervals)
		{
			// Leaving select mode on stop restores normal buttons with the edited interval set,
			// and the flag is toggled back to false.
			updateState(State.START);
			selecting_intervals = !selecting_intervals;
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	protected void onDestroy()
	{
		running = false;
		piano_loaded = false;
		keyboard_loaded = false;
		guitar_loaded = false;
		super.onDestroy();
		adView.destroy();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	
		super.onSaveInstanceState(savedInstanceState);
		Utilities.Log("Saving instance state");
		saveButtonAnswers(savedInstanceState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		int correct_btn;
		int incorrect_btn;
		Utilities.Log("Restoring instance state");
		// Keys come from saveButtonAnswers; the stored values are semitone counts, which double as
		// button indices, e.g. 4 restores the highlight on btn_maj3.
		if(savedInstanceState.getBoolean("Correct") == true)
		{
			correct_btn = savedInstanceState.getInt("CorrectButton");
			int_buttons.get(correct_btn).setBackgroundDrawable(getResources().getDrawable(R.drawable.button_correct));
			Utilities.Log("Loading correct interval: " + correct_btn);
		}
		if(savedInstanceState.getBoolean("Incorrect") == true)
		{
			incorrect_btn = savedInstanceState.getInt("IncorrectButton");
			int_buttons.get(incorrect_btn).setBackgroundDrawable(getResources().getDrawable(R.drawable.button_incorrect));
			Utilities.Log("Loading incorrect interval: " + incorrect_btn);
		}
	}
	private void saveButtonAnswers(Bundle savedInstanceState)
	{
		/*
		 * Saves which interval buttons were marked after an answer so the
		 * correct and incorrect highlights can be restored.
		 * "Correct"/"Incorrect" tell whether a button was marked,
		 * "CorrectButton"/"IncorrectButton" hold the button indices.
		 */
		Utilities.Log("Current state: " + current_state);
		if(current_state == State.RIGHT_ANSWER)
		{
			Utilities.Log("Saving correct button");
			savedInstanceState.putBoolean("Correct", true);
			savedInstanceState.putBoolean("Incorrect", false);
			savedInstanceState.putInt("CorrectButton", correct_interval.getInterval());
		}
		else if(current_state == State.WRONG_ANSWER)
		{
			Utilities.Log("Saving correct button");
			Utilities.Log("Saving incorrect button");
			// "Correct" is also true for a wrong answer, because the ANSWER state highlights the
			// right button in both cases.
			savedInstanceState.putBoolean("Correct", true);
			savedInstanceState.putBoolean("Incorrect", true);
			savedInstanceState.putInt("CorrectButton", correct_interval.getInterval());
			// The guessed button's position in int_buttons, which is also its interval number.
			savedInstanceState.putInt("IncorrectButton", int_buttons.indexOf(last_guessed));
		}
		else
		{
			savedInstanceState.putBoolean("Correct", false);
			savedInstanceState.putBoolean("Incorrect", false);
		}
	}
	
	private void initButtons()
	{
		Utilities.Log("Initializing buttons");
		Utilities.Log("Initializing interval buttons");
		// The add order must match semitone order, because positions in this list are used as
		// interval numbers everywhere else.
		int_buttons = new ArrayList<>();
		int_buttons.add(findViewById(R.id.btn_unison));
		int_buttons.add(findViewById(R.id.btn_m2));
		int_buttons.add(findViewById(R.id.btn_maj2));
		int_buttons.add(findViewById(R.id.btn_m3));
		int_buttons.add(findViewById(R.id.btn_maj3));
		int_buttons.add(findViewById(R.id.btn_p4));
		int_buttons.add(findViewById(R.id.btn_tritone));
		int_buttons.add(findViewById(R.id.btn_p5));
		int_buttons.add(findViewById(R.id.btn_m6));
		int_buttons.add(findViewById(R.id.btn_maj6));
		int_buttons.add(findViewById(R.id.btn_m7));
		int_buttons.add(findViewById(R.id.btn_maj7));
		int_buttons.add(findViewById(R.id.btn_octave));

		Utilities.Log("Initializing buttons");
		btn_play = findViewById(R.id.btn_play);
		btn_answer = findViewById(R.id.btn_answer);
		btn_select_intervals = findViewById(R.id.btn_select_intervals);
		btn_options = findViewById(R.id.btn_options);
		// The four control buttons must be assigned before this call, because the START state sets
		// their text and enabled flags.
		updateState(State.START);
	}
	private void initAudio()
	{
		Utilities.Log("Initializing audio");
		Utilities.Log("Initializing sound pool");
		running = true;
		rand = new Random();
		// instrument_id still holds its field default here, since preferences have not been read
		// yet.
		instrument = app.getInstrument(instrument_id);
	}
	private void initImages()
	{
		Utilities.Log("Initializing right and wrong images");
		correct_image = findViewById(R.id.img_right);
		incorrect_image = findViewById(R.id.img_wrong);
	}
	private void initStats()
	{
		Utilities.Log("Initializing stats database");
		datasource = new StatisticsDataSource(this);
		datasource.open();
		datasource.initIntervals();
	}
	private void resetFeedback()
	{
		correct_image.setImageResource(R.drawable.check100dim);
		incorrect_image.setImageResource(R.drawable.wrongdim100);
	}
	private void updateIntervalButtons()
	{
		for(int i=0; i<=Constants.OCTAVE; i++)
		{
			// Clears any answer highlight, then enables only the intervals in the enabled set.
			int_buttons.get(i).setBackgroundResource(R.drawable.button);
			if(available_intervals.contains(i))
			{
				int_buttons.get(i).setEnabled(true);
			}
			else
			{
				int_buttons.get(i).setEnabled(false);
			}
		}
	}

	/** 
	 * Update playback mode and melodic direction preferences.
	 * Playback mode 0 uses a note duration of 2 seconds, other modes 1 second.
	 */
	private void updatePlaybackMode()
	{
		Utilities.Log("Updating playback mode and melodic direction");
		int old_playback_mode = playback_mode;
		int old_mel_direction = mel_direction;
		// The preference is stored as a string; a non-numeric value would make parseInt throw
		// NumberFormatException.
		playback_mode = Integer.parseInt(sharedPrefs.getString("playStyle", "0"));
		// Analytics are sent only on a real change; the first call compares against the field
		// default of 0.
		if(old_playback_mode != playback_mode)
		{
			Utilities.trackEvent(tracker, "Options", "Play Mode",  Utilities.getPlayType(old_playback_mode) + " switched to " + Utilities.getPlayType(playback_mode));
		}
		Utilities.Log("Setting interval type to " + Utilities.getPlayType(playback_mode));

		/*
		Melodic direction setting to ascending or desceding
		*/

		mel_direction = Integer.parseInt(sharedPrefs.getString("melDir", "0"));
		if(old_mel_direction != mel_direction)
		{
			Utilities.trackEvent(tracker, "Options", "Play Mode",  Utilities.getMelDir(old_mel_direction) + " switched to " + Utilities.getMelDir(mel_direction));
		}
		Utilities.Log("Setting melodic direction to " + mel_direction);
		// note_duration only sets the button re-enable delay in onClickPlay: MELODIC gives 2000
		// ms, so the buttons return after 1000 ms, while other modes give 500 ms.
		if(playback_mode == Constants.MELODIC)
		{
			Utilities.Log("Setting note duration to 2 seconds");
			note_duration = 2000;
		}
		else
		{
			note_duration = 1000;
		}
		
		// Updates the current interval in place, so a Replay uses the new mode and direction.
		if(correct_interval != null)
		{
			correct_interval.setType(playback_mode);
			correct_interval.setDirection(mel_direction);
		}
	}

	/** 
	*	Update instrument_id preferences and load the selected instrument.
	*/

	private void updateInstrument()
	{
		// Unknown values fall through to the default case and select the piano.
		int instr = Integer.parseInt(sharedPrefs.getString("instrument", "0"));
		switch(instr)
		{
		/*
		Checking for instrument selection
		*/

		case	Constants.PIANO:
			instrument_id = Constants.PIANO;
			break;
		case	Constants.KEYBOARD:
			instrument_id = Constants.KEYBOARD;
			break;
		case	Constants.GUITAR:
			instrument_id = Constants.GUITAR;
			break;
		default:
			instrument_id = Constants.PIANO;
			break;
		}
		if(old_instrument_id != instrument_id)
		{
			Utilities.trackEvent(tracker, "Options", "Instrument",  Utilities.getInstrument(old_instrument_id) + " switched to " + Utilities.getInstrument(instrument_id));
			old_instrument_id = instrument_id;
			instrument = app.getInstrument(instrument_id);
		}
		// With no instrument yet, the app is asked to create one and loaded is not set; if one
		// exists but is still loading, LoaderHandler waits for it behind an overlay; if it is
		// ready, the current interval is rebuilt so a Replay uses the new sound.
		if(instrument == null)
		{
			instrument = app.initInstrument(instrument_id);
		}
		else if(instrument.isLoaded() == false)
		{
			LoaderHandler loader = new LoaderHandler();
			loader.execute();
		}
		else
		{
			loaded = true;
			if(correct_interval != null)
			{
				correct_interval = new Interval(correct_interval, instrument);
			}
		}
		Utilities.Log("Updating instrument_id to " + Utilities.getInstrument(instrument_id));
	}
	private void updateState(State state)
	{
		Utilities.Log("Updatating State: " + state.toString());

		// Each state changes only the controls it names; the others keep whatever the previous
		// state left.
		switch(state)
		{
		case START:
			btn_answer.setEnabled(true);
			btn_options.setEnabled(true);
			btn_play.setEnabled(true);
			btn_select_intervals.setEnabled(true);
			btn_select_intervals.setText("Select Intervals");
			btn_play.setText("Play");
			btn_answer.setText("Answer");
			for(Button b : int_buttons)
			{
				b.setBackgroundResource(R.drawable.button);
			}
			// Runs after the loop so buttons outside the enabled set end up disabled.
			updateIntervalButtons();
			break;
		case SELECT_INTERVALS:
			// In select mode every interval button is clickable; green marks an enabled interval
			// and red an excluded one.
			for(int i=0; i<=Constants.OCTAVE; i++)
			{
				int_buttons.get(i).setEnabled(true);
				if(available_intervals.contains(i))
				{
					int_buttons.get(i).setBackgroundResource(R.drawable.button_correct);
				}
				else
				{
					int_buttons.get(i).setBackgroundResource(R.drawable.button_incorrect);
				}
			}
			btn_answer.setEnabled(false);
			btn_options.setEnabled(false);
			btn_play.setEnabled(false);
			btn_select_intervals.setText("Continue!");
			break;
		case PLAY_FINISHED:
			btn_play.setEnabled(true);
			btn_answer.setEnabled(true);
			break;
		case PLAY:
			// Interval selection stays locked during a round until an answer is shown.
			btn_select_intervals.setEnabled(false);
			for(int i : available_intervals)
			{
				int_buttons.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			}
			Utilities.Log("Changing Play button to Replay");
			btn_play.setText("Replay");
			btn_answer.setText("Answer");
			break;
		case PLAY_REPLAY:
			// Dims both feedback images and sets the flags the new sound thread starts with; play
			// and answer stay disabled until the handler posts PLAY_FINISHED.
			resetFeedback();
			play = true;
			stop = false;
			btn_play.setEnabled(false);
			btn_answer.setEnabled(false);
			break;
		case WRONG_ANSWER:
			// The shared ANSWER step runs first and highlights the correct button; the wrong guess
			// is then marked red.
			updateState(State.ANSWER);
			last_guessed.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_incorrect));
			incorrect_image.setImageResource(R.drawable.wrong100);
			break;
		case RIGHT_ANSWER:
			updateState(State.ANSWER);
			correct_image.setImageResource(R.drawable.check100);
			break;
		case ANSWER:
			// Relabelling to "Replay" makes the next Answer click replay the sound, and "Play" on
			// the play button makes its next click start a new interval.
			btn_answer.setText("Replay");
			showCorrect();
			btn_play.setText("Play");
			btn_select_intervals.setEnabled(true);
			break;
		default:
			break;
		}
		// Set last, so a nested ANSWER update doesn't replace RIGHT_ANSWER or WRONG_ANSWER.
		current_state = state;
	}

	private void showCorrect()
	{
		if(correct_interval != null)
		{
			// Looks up the button at the correct interval's semitone index, e.g. 7 gives btn_p5.
			last_correct = findViewById(int_buttons.get(correct_interval.getInterval()).getId());
			last_correct.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_correct));
		}
	}

	public void onClickSelectIntervals(View v)
	{
		// Leaving select mode through START applies the edited set to the enabled and disabled
		// buttons.
		selecting_intervals = !selecting_intervals;
		if(!selecting_intervals)
		{
			updateState(State.START);
		}
		else
		{
			updateState(State.SELECT_INTERVALS);
		}
	}

	private void updateProgressText()
	{
		Utilities.Log("Updating progress text to " + local_score.toString());
		TextView progress = findViewById(R.id.txt_performance);
		// Text colour comes from the Score as well as the text.
		progress.setTextColor(local_score.getColor());
		progress.setText(local_score.toString());
	}
	private void resetProgressText()
	{
		Utilities.Log("Resetting performance stats");
		local_score = new Score();
		updateProgressText();
	}

	/** 
	 * Generates a new interval and plays it out.
	 * Sets a callback after finishing so player button
	 * can be re-enabled.
	 */

	public void onClickPlay(View v)
	{
		// v is either the play button or the answer button forwarded by onClickAnswer; only the
		// label "Play" builds a new interval, and any other label replays the current one.
		Button button = (Button) v;
		Utilities.Log("Play/Replay Button Clicked");
		try
		{
			//If we were already playing, stop the track and wait for the thread to end
			if(sound_thread != null)
			{
				// The sound thread honours stop only while loaded is true; otherwise it ends by
				// itself, so this join blocks the UI thread only until that thread exits.
				stop = true;
				Utilities.Log("Joining sound_thread");
				sound_thread.join();
				Utilities.Log("sound_thread joined");
				stop = false;
			}
		}
		catch(InterruptedException e)
		{}
		// The flags must be set before the thread is created; the thread starts only at the end,
		// after correct_interval has been replaced, so it plays the new interval.
		updateState(State.PLAY_REPLAY);
		sound_thread = new Thread(new IntervalPlayer());
		Utilities.Log("Creating new IntervalPlayer runnable thread");
		//If we clicked play our new interval gets generated
		if(button.getText().equals("Play"))
		{
			updateState(State.PLAY);
			Utilities.Log("Play requested");
			interval_selected = false;
			// Built from the enabled set and the current mode, direction and instrument.
			correct_interval = new Interval(available_intervals, playback_mode, mel_direction, instrument);
			Utilities.Log("Correct interval: " + correct_interval.getInterval());
			first_guess = true;
			Utilities.trackEvent(tracker, "Clicks", "Play Button", "Play Button Clicked");
		}
		else
		{
			Utilities.Log("Replay requested");
			Utilities.trackEvent(tracker, "Clicks", "Replay Button", "Replay Button Clicked");
		}
		Utilities.Log("Creating play button visibility handler");
		// Created on the UI thread, so the delayed Runnable runs there and can touch views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			/** 
			 * Make the play button clickable again after half the note duration.
			 * Prevents concurrency problems with multiple clicks in short amounts
			 * of time.
			 */

			@Override
			public void run()
			{
				Utilities.Log("Reenabling play/replay button");
				updateState(State.PLAY_FINISHED);
			}
		}, note_duration/2);
		Utilities.Log("Starting sound_thread");
		sound_thread.start();
	}
	/** 
	 * While selecting intervals, toggles the clicked interval on or off.
	 * An interval can only be removed if more than one remains.
	 * Otherwise the click is treated as a guess.
	 */

	public void onClickInterval(View v)
	{
		if(selecting_intervals)
		{
			Button button = (Button) v;
			// The button's position in the list is its semitone count.
			int interval = int_buttons.indexOf(button);
			int size = available_intervals.size();
			//Only allow an interval to be removed if more than 1 is left
			if((size > 1) && (available_intervals.contains(interval)))
			{
				button.setBackgroundResource(R.drawable.button_incorrect);
				// Removed by position: on an ArrayList of Integer, remove(int) takes an index, so
				// the value is first turned into its index.
				available_intervals.remove(available_intervals.indexOf(interval));
				size = available_intervals.size();
				String sel_ints = "";
				for(int i=0; i<size; i++)
				{
					sel_ints = sel_ints + String.valueOf(available_intervals.get(i)) + " ";
				}
				Utilities.trackEvent(tracker, "Clicks", "Intervals", "Interval " + interval + " disabled");
				Utilities.Log("after size: " + size + "intervals: " + sel_ints);
			}
			else if (!available_intervals.contains(interval))
			{
				button.setBackgroundResource(R.drawable.button_correct);
				available_intervals.add(interval);
				Utilities.trackEvent(tracker, "Clicks", "Intervals", "Interval " + interval + " enabled");

			}
		}
		else
		{
			// Outside select mode, an interval click counts as a guess.
			answer(true, v);
		}
	}

	public void onClickAnswer(View v)
	{
		Button btnAnswer = (Button) v;
		// The label is "Answer" before the answer is revealed and "Replay" after it, and the label
		// decides whether this reveals or replays.
		if(btnAnswer.getText().equals("Answer"))
		{
			Utilities.trackEvent(tracker, "Clicks", "Answer Button", "Answer Button Clicked");
			answer(false, v);
		}
		else
		{
			onClickPlay(v);
		}
	}
	private void answer(boolean guessed, View v)
	{
		// Any answer stops the sound that is still playing.
		stop = true;
		last_guessed = (Button) v;
		// Revealing with the Answer button also uses up the first guess, so that round cannot be
		// scored afterwards.
		if(first_guess == true)
		{
			if(guessed == true)
			{
				interval_selected = true;
				// The guess is compared by view id with the button at the correct interval's
				// index.
				if(last_guessed.getId() == int_buttons.get(correct_interval.getInterval()).getId())
				{
					updateState(State.RIGHT_ANSWER);
					updateStats(correct_interval, 1);
				}
				else
				{
					updateState(State.WRONG_ANSWER);
					updateStats(correct_interval, 0);
				}
			}
			else
			{
				updateState(State.ANSWER);
			}
			updateProgressText();
		}

		first_guess = false;
	}
	private void updateStats(Interval interval, int correct)
	{
		if(datasource.isOpen() == false)
		{
			datasource.open();
		}
		// Rows are keyed by interval, playback mode and instrument, so each combination keeps its
		// own counts.
		IntervalEntry currEntry = datasource.getIntervalEntry(interval.getInterval(), playback_mode, instrument_id);
		Utilities.Log("Updating " + interval.toString() + " stats: +" + correct);
		// A missing row starts at correct 0 or 1 and one attempt; otherwise both counts are added
		// to, e.g. 3 of 5 plus a right answer becomes 4 of 6.
		if(currEntry == null)
		{
			datasource.updateIntervalEntry(interval.getInterval(), playback_mode, instrument_id, correct, 1);
		}
		else
		{
			datasource.updateIntervalEntry(interval.getInterval(), playback_mode, instrument_id, currEntry.getCorrect() + correct, currEntry.getAttempted() + 1);
		}
		local_score.increment(correct);
	}
	public void onClickReset(View v)
	{
		Utilities.trackEvent(tracker, "Clicks", "Reset Button", "Reset Button Clicked");
		// Starts a fresh session Score; the database counts are left unchanged.
		resetProgressText();
	}
	public void onClickStats(View v)
	{
		Utilities.trackEvent(tracker, "Clicks", "Stats Button", "Stats Button Clicked");
		startActivity(new Intent(this, StatisticsActivity.class));
	}
	public void onClickOptions(View v)
	{
		Intent i = new Intent(this, UserSettings.class);
		// Settings changes take effect through the preference listener and through onResume.
		startActivityForResult(i, Constants.RESULT_SETTINGS);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_ear_trainer, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.action_settings:
				Intent i = new Intent(this, UserSettings.class);
				startActivityForResult(i, Constants.RESULT_SETTINGS);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	/**
	 * Runs on sound_thread, polling the shared flags in a loop until the sound ends, a stop is
	 * requested or the notes are missing.
	 */
	private class IntervalPlayer implements Runnable
	{
		/**
		 * Local loop flag, separate from the activity's running field.
		 */
		boolean running = false;
		@Override
		public void run()
		{
			Utilities.Log("Running interval player");
			running = true;
			// Its result tells the loop whether the sound is still going.
			play = correct_interval.play();
			Utilities.Log("play returned " + play);
			while(running)
			{
				//If user clicked stop in the middle of playing, reset stop to false and play to
				//true;
				if((stop == true) && (loaded == true))
				{
					Utilities.Log("Stop requested");
					correct_interval.stop();
					// Clears the request so the next thread is not stopped at once, and leaves
					// play true for the next round.
					stop = false;
					play = true;
					running = false;
				}
				else
				{
					/*
					While playing, keep checking whether the sound is finished
					*/
					if((play == true) && (loaded == true))
					{
						// Keeps polling until the interval reports that it has finished.
						play = correct_interval.updatePlayStatus();
					}
					//Notes are not loaded yet, so nothing can be played
					else if(loaded == false)
					{
						Utilities.Log("Notes aren't loaded. Terminating sound_thread");
						running = false;
					}
					//Playback finished
					else
					{
						running = false;
					}
				}
			}
			Utilities.Log("sound thread terminating");
		}
	}
	/**
	 * Waits off the UI thread for the instrument to finish loading; AsyncTask runs onPreExecute
	 * and onPostExecute on the UI thread and doInBackground on a worker thread.
	 */
	private class LoaderHandler extends AsyncTask<Void, Void, Void>
	{
		Dialog	overlay_dialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			inAnimation = new AlphaAnimation(0f, 1f);
			inAnimation.setDuration(200);
			progressBarHolder.setAnimation(inAnimation);
			progressBarHolder.setVisibility(FrameLayout.VISIBLE);
			// A non-cancelable panel dialog stops touches from reaching the screen while sounds
			// load.
			overlay_dialog = new Dialog(EarTrainer.this, android.R.style.Theme_Panel);
			overlay_dialog.setCancelable(false);
			overlay_dialog.show();
			findViewById(R.id.bac_dim_layout).setVisibility(FrameLayout.VISIBLE);
		}
		@Override
		protected void onPostExecute(Void paramVoid)
		{
			super.onPostExecute(paramVoid);
			outAnimation = new AlphaAnimation(1f, 0f);
			outAnimation.setDuration(200);
			progressBarHolder.setAnimation(outAnimation);
			progressBarHolder.setVisibility(FrameLayout.GONE);
			// Removes the overlay and dialog shown in onPreExecute.
			overlay_dialog.cancel();
			findViewById(R.id.bac_dim_layout).setVisibility(FrameLayout.GONE);
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			Utilities.Log("Waiting for instrument_id to load");
			// Spins until the activity's instrument field refers to a loaded instrument.
			while((instrument == null) || (instrument.isLoaded() == false)) {}
			if(correct_interval != null)
			{
				// Rebuilds the pending interval on the loaded instrument so Replay can play it.
				correct_interval = new Interval(correct_interval, instrument);
			}
			// Set last, so the sound thread sees loaded only once the interval is ready.
			loaded = true;
			return null;
		}
	}
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, two
	 * digits per byte, so 32 characters for the 16-byte digest.
	 */
	public static final String md5(final String s)
	{
		String hash = "";
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masking with 0xFF turns the signed byte into 0 to 255, e.g. -1 becomes 255 and
				// gives "ff"; the loop below pads single digits, so 0x0A becomes "0a".
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				while(hex.length() < 2)
				{
					hex = "0" + hex;
				}
				hexString.append(hex);
			}
			hash = hexString.toString();

		}
		catch (NoSuchAlgorithmException e) {}
			return hash;
	}
}
