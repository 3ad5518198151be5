/*
 * Shows the settings screen from a preference XML resource, kept in the "PCRadio" shared
 * preferences file, and reacts to changes while the fragment is started. A change listener is
 * registered in onStart and removed in onStop, so changes made while the screen is stopped are not
 * handled here. Sort and favourites-grouping changes go straight into the RadioList singleton, and
 * grouping also posts an event so station lists redraw. A language change asks the user to confirm
 * and then restarts the activity. Arguments can open the language or player dialog as soon as the
 * screen is built.
 */
package com.garrorel.pcradip.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.events.EventInvalidateListAdapters;
import com.garrorel.pcradip.service.ListUpdateService;

import org.greenrobot.eventbus.EventBus;

public class PrefsFragment extends androidx.preference.PreferenceFragmentCompat {

    /**
     * Argument keys whose presence alone is checked in onCreatePreferences; their values are never
     * read.
     */
    public static final String SHOW_LANG_DIALOG = "showLangDialog";
    public static final String SHOW_PLAYER_DIALOG = "showPlayerDialog";

    private SharedPreferences prefs;
    /**
     * Each branch re-reads the value from the prefs field, not from the callback's preferences
     * parameter, so it depends on onStart having set prefs before registering this listener.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener =
            (preferences, key) -> {
                if (key.equals("pref_sort_by_name")) {
                    RadioList.getInstance().setSortAlphabet(prefs.getBoolean("pref_sort_by_name", false));
                }
                if (key.equals("pref_groups_in_favs")) {
                    RadioList.getInstance().setUseGroupsInFavs(prefs.getBoolean("pref_groups_in_favs", false));
                    // Grouping changes how favourites are laid out, so open list adapters are told
                    // to rebuild; the sort branch posts nothing.
                    EventBus.getDefault().post(new EventInvalidateListAdapters());
                }
                if (key.equals("pref_language")) {
                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.AppDialogTheme);
                    builder.setTitle(R.string.lang_change_title);
                    builder.setMessage(R.string.lang_change_text);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> reloadApp());
                    // Cancel only closes the dialog; the new language value is already saved.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                }
            };

    public static Fragment getInstance() {
        return new PrefsFragment();
    }

    /**
     * Starts a station-list update, then finishes the activity and restarts it with the intent it
     * was launched with, which is read before finish() is called.
     */
    private void reloadApp() {
        //updateList on language change
        ListUpdateService.ListUpdaterServiceHelper.updateList(getContext());
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Set before the XML is inflated so every preference reads and writes the named file
        // rather than the default one.
        getPreferenceManager().setSharedPreferencesName("PCRadio");
        addPreferencesFromResource(R.xml.preferences);

        // Both keys can be present, and then both dialogs are requested in this order.
        if (getArguments() != null && getArguments().containsKey(SHOW_LANG_DIALOG)) {
            onDisplayPreferenceDialog(findPreference("pref_language"));
        }
        if (getArguments() != null && getArguments().containsKey(SHOW_PLAYER_DIALOG)) {
            onDisplayPreferenceDialog(findPreference("pref_radio_player"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The field is assigned here, before registration, because the listener reads it.
        prefs = Prefs.getPrefs(getContext());
        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
    }

}
