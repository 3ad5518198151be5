package com.garrorel.pcradip.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrorel.pcradip.R;

/**
 * Says that the premium version is needed for what was asked (low or high quality, the premium
 * button).
 */
public class ActivationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built in onCreateDialog, so the DialogFragment rebuilds it after rotation. A null
        // listener means OK only dismisses.
        return new AlertDialog.Builder(requireContext(), R.style.AppDialogTheme)
                .setTitle(R.string.premium_title)
                .setMessage(R.string.premium_needed)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
