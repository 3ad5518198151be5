/*
 * Receives hardware media-button broadcasts and turns key presses into playback commands. Most
 * commands go through AudioEffectsController; a dedicated play key instead starts RadioService
 * with its autostart action. Headset plug broadcasts are only logged. A media-button broadcast
 * that is ordered is consumed here, so receivers after this one never see it.
 */
package com.garrorel.pcradio.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import logging.AppLogger;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

  static String TAG = "MediaButtonIntentReceiver";
  static boolean debugEnabled = true;
  private static int counter = 0;

  /**
   * Writes to AppLogger only while debugEnabled is set, and silently drops a null message.
   */
  public static void log(String message) {
    if (debugEnabled && message != null) {
      AppLogger.log(TAG, message);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String intentAction = intent.getAction();

    if (intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
      KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

      log("Action ---->" + intentAction + "  KeyEvent----->" + event.toString());

      if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
        AudioEffectsController.pause(context);
      } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && event.getAction() == KeyEvent.ACTION_DOWN) {
        int keycode = event.getKeyCode();
        if (KeyEvent.KEYCODE_MEDIA_NEXT == keycode) {
          AudioEffectsController.nextStation(context);
        }
        // A dedicated play key only starts playback; it never stops a stream that is playing.
        if (KeyEvent.KEYCODE_MEDIA_PLAY == keycode) {
          context.startService(new Intent(context, RadioService.class).setAction(RadioService.ACTION_AUTOSTART));
        }
        if (KeyEvent.KEYCODE_MEDIA_PAUSE == keycode) {
          AudioEffectsController.pause(context);
        }

        if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keycode) {
          AudioEffectsController.playPause(context);
        }
        // A headset hook press toggles play and pause exactly like the combined play/pause key.
        if (KeyEvent.KEYCODE_HEADSETHOOK == keycode) {
          AudioEffectsController.playPause(context);
        }
        if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keycode) {
          AudioEffectsController.prevStation(context);
        }
        // Stop is mapped to pause, the same as the pause key.
        if (KeyEvent.KEYCODE_MEDIA_STOP == keycode) {
          AudioEffectsController.pause(context);
        }
      }
      // abortBroadcast is only valid for ordered broadcasts; it stops lower-priority receivers
      // from handling the same button press.
      if (isOrderedBroadcast()) abortBroadcast();
    } else if (intentAction.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
      log("ACTION_HEADSET_PLUG");
    }
  }

}
