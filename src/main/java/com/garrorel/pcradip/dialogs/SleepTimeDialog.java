/*
 * Lets the user pick a sleep timer in whole minutes on a seek bar, where progress p stands for p +
 * 1 minutes, and then start or cancel it. onCreateView takes the starting value from saved state,
 * from a timer still running according to the stored turnoff_time, or from the last chosen
 * duration. The preset buttons and the bar both refresh the label through onProgressChanged. Set
 * schedules the alarm through AlarmReceiver, records the off time and the duration in preferences,
 * and dismisses, while Cancel clears the alarm and resets turnoff_time to 0.
 */
package com.garrorel.pcradip.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.alarm.AlarmReceiver;

public class SleepTimeDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

	public static final String TAG = "SleepTimeDialog";

	private static final String STATE_TIME = "outstate:time";

	@BindView(R.id.sbTime)
	SeekBar sbTime;

	@BindView(R.id.tvTimeValue)
	TextView tvTimeValue;

	public static SleepTimeDialog newInstance() {
		SleepTimeDialog fragment = new SleepTimeDialog();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sleep_timer_dialog, container, false);
		ButterKnife.bind(this, rootView);

		sbTime.setOnSeekBarChangeListener(this);

		if (savedInstanceState != null) {
			// Saved state holds minutes, so 1 is subtracted to get progress, and the default of 10
			// gives progress 9.
			sbTime.setProgress(savedInstanceState.getInt(STATE_TIME, 10) - 1);
		} else {
			long off_time = Prefs.getPrefs(getContext()).getLong("turnoff_time", 0);
			// turnoff_time is compared with elapsedRealtime, and the 0 that cancelTimer stores
			// never passes this test. Remaining milliseconds are cut to whole minutes and used as
			// progress, so 870000 ms (14.5 minutes) left gives progress 14, which is shown as 15
			// minutes.
			if (off_time > SystemClock.elapsedRealtime()) {
				// a timer is running: show the remaining minutes
				sbTime.setProgress((int) ((off_time - SystemClock.elapsedRealtime()) / 60 / 1000));
			} else {
				sbTime.setProgress(Prefs.getPrefs(getContext()).getInt("prefs_last_timer", 10) - 1);
			}
		}

		// Needed because the listener fires only when setProgress changes the value, so at
		// progress 0 the label would otherwise stay unset.
		updateTimeValue();
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TIME, getTime());
	}

	
	private void updateTimeValue() {
		tvTimeValue.setText((sbTime.getProgress() + 1) + " " + getString(R.string.minutes));
	}

	
	private int getTime() {
		return sbTime.getProgress() + 1;
	}

	private void setupOffAlarm(int millis) {
		AlarmReceiver.setSleepTimer(getContext(), millis);
		Prefs.getPrefs(getContext()).edit().putLong("turnoff_time", AlarmReceiver.getAlarmTime(millis)).apply();
		Toast.makeText(getContext(), getString(R.string.turn_off_after) + " " + getTime() + " " + getString(R.string.minutes), Toast.LENGTH_SHORT).show();
	}

	private void cancelTimer() {
		AlarmReceiver.cancelSleepTimer(getContext());
		Prefs.getPrefs(getContext()).edit().putLong("turnoff_time", 0).apply();
		Toast.makeText(getContext(), R.string.cancel_timer, Toast.LENGTH_SHORT).show();
	}

	@OnClick(R.id.btnSet)
	public void btnSetClick() {
		if (getTime() > 0) {
			// Minutes become milliseconds here, so 15 turns into 15 * 60 * 1000 = 900000.
			setupOffAlarm(getTime() * 60 * 1000);
			// Remembered so the next opening starts at this duration when no timer is running.
			Prefs.getPrefs(getContext()).edit().putInt("prefs_last_timer", getTime()).apply();
		}
		
		try {
			dismiss();
		} catch (Exception ex) {
			
		}
	}

	@OnClick(R.id.btnCancel)
	public void btnCancelClick() {
		cancelTimer();

		try {
			dismiss();
		} catch (Exception ex) {

		}
	}

	@OnClick({
			R.id.btnTime10,
			R.id.btnTime15,
			R.id.btnTime20,
			R.id.btnTime30,
			R.id.btnTime45,
			R.id.btnTime60
	})
	public void btnTimeClick(Button view) {
		// Each preset button carries its minute count as a string tag, so tag "30" sets progress
		// 29, and setProgress then triggers onProgressChanged to refresh the label.
		int value = Integer.valueOf((String) view.getTag());
		sbTime.setProgress(value - 1);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateTimeValue();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
