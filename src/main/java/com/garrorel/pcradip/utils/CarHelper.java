package com.garrorel.pcradip.utils;

import android.os.Bundle;

/**
 * Media session extras for car UIs.
 */
public class CarHelper {

    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV =
            "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String CAR_SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String CAR_SLOT_RESERVATION_SKIP_TO_PREV =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String CAR_SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";

    /**
     * Asks car UIs to keep the queue, skip-to-next and skip-to-previous buttons in place even when
     * the playback state does not offer those actions at the moment.
     */
    public static void setSlotReservationFlags(Bundle extras, boolean reserveQueueSlot,
                                               boolean reserveSkipToNextSlot, boolean reserveSkipToPrevSlot) {
        // The queue slot has only the car-specific key.
        extras.putBoolean(CAR_SLOT_RESERVATION_QUEUE, reserveQueueSlot);
        // Each skip flag is written under both the platform key and the car-specific key, so a UI
        // that reads either one sees the same value.
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
        extras.putBoolean(CAR_SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_PREV, reserveSkipToPrevSlot);
        extras.putBoolean(CAR_SLOT_RESERVATION_SKIP_TO_PREV, reserveSkipToPrevSlot);
    }
}
