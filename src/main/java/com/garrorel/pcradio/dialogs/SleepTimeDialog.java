/*
 * Lets the user pick a number of minutes on a circular slider and schedules a system alarm that
 * broadcasts an "off" message to the app's alarm receiver after that time, or cancels a pending
 * one. The slider's progress is the only store of the chosen minutes: the label, the scheduler and
 * the saved state all read it. The starting value comes from the saved instance state after
 * recreation, otherwise from the last timer the user set, with 10 as the default. Setting or
 * cancelling also records in the shared preferences whether a timer is active.
 */
package com.garrorel.pcradio.dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrorel.pcradio.AlarmReceiver;
import com.garrorel.pcradio.AppPreferences;
import com.garrorel.pcradip.R;
import com.triggertrap.seekarc.SeekArc;

import java.util.Calendar;

public class SleepTimeDialog extends DialogFragment implements SeekArc.OnSeekArcChangeListener {

    public static SleepTimeDialog newInstance() {
        SleepTimeDialog f = new SleepTimeDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @BindView(R.id.sbTime) SeekArc sbTime;
    @BindView(R.id.tvTimeValue) TextView tvTimeValue;

    /**
     * Counts from the current wall-clock time: with 25 minutes chosen at 22:00 the alarm is set
     * for 22:25, and RTC_WAKEUP lets it fire even while the device sleeps.
     */
    private void setTimer(int minutes) {
        Calendar alarmTime = Calendar.getInstance();

        alarmTime.add(Calendar.MINUTE, minutes);

        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("message", "off");
        // Request code 0 and the same receiver as in cancelTimer give an equivalent pending
        // intent, so both methods address one alarm; extras play no part in that match, and
        // FLAG_CANCEL_CURRENT replaces any existing one.
        PendingIntent pend = PendingIntent.getBroadcast(
                getActivity(),
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        // Cancelling first leaves a single sleep alarm pending, with the newest time.
        alarmManager.cancel(pend);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pend);

        AppPreferences.getPrefs(getActivity()).edit().putBoolean("timer", true).apply();

        Toast.makeText(getActivity(), getString(R.string.turn_off_after) + " " + selectedMinutes() + " " + getString(R.string.minutes), Toast.LENGTH_SHORT).show();
    }

    private void cancelTimer() {
        // Built exactly as in setTimer so the alarm manager finds and drops the alarm set there.
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("message", "off");
        PendingIntent pend = PendingIntent.getBroadcast(
                getActivity(),
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        alarmManager.cancel(pend);
        AppPreferences.getPrefs(getActivity()).edit().putBoolean("timer", false).apply();

        Toast.makeText(getActivity(), R.string.cancel_timer, Toast.LENGTH_SHORT).show();
    }

    private void updateTimeValue() {
        tvTimeValue.setText(selectedMinutes() + " " + getString(R.string.minutes));
    }

    private int selectedMinutes() {
        return sbTime.getProgress();
    }


    /**
     * All three slider callbacks only refresh the label; the alarm is touched only by the buttons.
     */
    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {
        updateTimeValue();
    }

    @Override
    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        updateTimeValue();
    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {
        updateTimeValue();
    }

    @OnClick(R.id.btnCancel)
    public void btnCancelClick() {
        cancelTimer();

        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.btnSet)
    public void btnSetClick() {

        // A selection of zero schedules nothing and leaves any earlier timer running, though the
        // dialog still closes.
        if (selectedMinutes() > 0) {
            setTimer(selectedMinutes());
            // Stored so the slider opens at this value the next time the dialog is created without
            // saved state.
            AppPreferences.getPrefs(getActivity()).edit().putInt("prefs_last_timer", selectedMinutes()).apply();
        }

        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_timer_dialog, container, false);

        ButterKnife.bind(this, view);

        sbTime.setOnSeekArcChangeListener(this);

        if (savedInstanceState != null) {
            sbTime.setProgress(savedInstanceState.getInt("outstate:time", 10));
        } else {
            sbTime.setProgress(AppPreferences.getPrefs(getActivity()).getInt("prefs_last_timer", 10));
        }

        // Fills the label once for the initial progress, before any user interaction.
        updateTimeValue();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("outstate:time", sbTime.getProgress());
    }
}
