/*
 * Handles a choice in a site list dialog. Item 0 opens the configured site address and item 1
 * opens a fixed address, both in the fragment's activity; any other index does nothing.
 */
package com.garrorel.pcradio.fragments;

import android.content.DialogInterface;

import aq.UrlLauncher;

import com.garrorel.pcradio.AppConfig;

class SiteChooserListener implements DialogInterface.OnClickListener {

    PhonePlayerFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                UrlLauncher.openUrl(fragment.getActivity(), AppConfig.SITE_URL);
                break;
            case 1:
                UrlLauncher.openUrl(fragment.getActivity(), "http://site-one.example/");
                break;
        }
    }

}
