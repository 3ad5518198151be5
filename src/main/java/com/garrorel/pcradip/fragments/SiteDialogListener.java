/*
 * Dialog click listener that opens one of two web pages, depending on the chosen row.
 */
package com.garrorel.pcradip.fragments;

import android.content.DialogInterface;

import utils.Links;

import com.garrorel.pcradip.AppConfig;

class SiteDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Must be set before a click, since its activity is used to open the page.
	 */
	PhonePlayerFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			Links.openUrl(fragment.getActivity(), AppConfig.appPageUrl);
			break;
		case 1:
			Links.openUrl(fragment.getActivity(), "http://station.example/");
			break;
		}
	}
}
