/*
 * Turns media-button key presses and the audio-becoming-noisy broadcast into RadioServiceHelper
 * playback commands, and logs headset plug events. Noisy audio, pause and stop all stop playback.
 * Play, play/pause and the headset hook all start the stream. Next and previous switch stations.
 */
package com.garrorel.pcradip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.garrorel.pcradip.utils.LogHelper;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	static String TAG = MediaButtonIntentReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		String intentAction = intent.getAction();
		if (intentAction != null) {
			if (intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON) || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
				// The event is read before branching; the noisy broadcast does not use it.
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
					// Losing the audio output stops playback with the same arguments as the pause
					// and stop keys.
					RadioServiceHelper.stopPlayback(context, true);
				} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
					if (event != null) {
						// React only when the button is pressed down
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							// The key codes are distinct, so at most one check below fires per
							// press; play/pause and the headset hook start the stream rather than
							// toggling it.
							int KeyCode = event.getKeyCode();

							if (KeyEvent.KEYCODE_MEDIA_NEXT == KeyCode) {
								RadioServiceHelper.playNextStation(context);
							}

							if (KeyEvent.KEYCODE_MEDIA_PLAY == KeyCode) {
								RadioServiceHelper.playStream(context);
							}

							if (KeyEvent.KEYCODE_MEDIA_PAUSE == KeyCode) {
								RadioServiceHelper.stopPlayback(context, true);
							}

							if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == KeyCode) {
								RadioServiceHelper.playStream(context);
							}

							if (KeyEvent.KEYCODE_HEADSETHOOK == KeyCode) {
								RadioServiceHelper.playStream(context);
							}

							if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == KeyCode) {
								RadioServiceHelper.playPrevStation(context);
							}

							if (KeyEvent.KEYCODE_MEDIA_STOP == KeyCode) {
								RadioServiceHelper.stopPlayback(context, true);
							}
						}
					}
				}

				// Prevent other apps from receiving the media button
				if (isOrderedBroadcast())
					abortBroadcast();
			} else if (intentAction.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
				LogHelper.d(TAG, "ACTION_HEADSET_PLUG");

			}
		}
	}
}
