package com.garrorel.pcradip.utils;

/**
 * Receives the phone call states that CallListener reports.
 */
public interface ICallStateListener {

    /** The phone is ringing. */
    void onCall();

    /** A call is dialing, active or on hold. */
    void onOffHook();

    /** No call any more. */
    void onIdle();
}
