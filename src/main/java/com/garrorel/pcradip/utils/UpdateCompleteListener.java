/*
 * Callback reporting whether an update finished, with succeeded telling success from failure.
 */
package com.garrorel.pcradip.utils;

public interface UpdateCompleteListener {
    void onUpdateComplete(boolean succeeded);
}
