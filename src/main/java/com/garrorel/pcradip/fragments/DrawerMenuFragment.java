/*
 * Drives the navigation drawer. It shows a group list, a country button, quality radio buttons, a
 * premium button and a favorites button, reading and writing the shared `RadioList` singleton and
 * the "Quality" preference. User actions change that shared state and then post EventBus events,
 * and the `@Subscribe` handlers call `updateDrawerUI` to redraw from the same state. The view
 * fields are filled by `DrawerMenuFragment_ViewBinding` before `initFragment` runs. Clicks on
 * groups leave through `selectGroup` as an `EventSelectGroup`.
 */
package com.garrorel.pcradip.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorel.base.ui.fragments.BaseFragment;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.adapters.GroupsRVAdapter;
import com.garrorel.pcradip.data.CountryItem;
import com.garrorel.pcradip.data.GroupItem;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.events.EventInvalidateDrawerMenu;
import com.garrorel.pcradip.events.EventInvalidateListAdapters;
import com.garrorel.pcradip.events.EventInvalidatePagerAdapter;
import com.garrorel.pcradip.events.EventSelectGroup;
import com.garrorel.pcradip.events.EventSelectStation;
import com.garrorel.pcradip.events.EventShowHelp;
import com.garrorel.pcradip.events.EventToggleFavorites;
import com.garrorel.pcradip.utils.LogHelper;
import com.garrorel.pcradip.utils.TooltipUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DrawerMenuFragment extends BaseFragment {

    /**
     * These fields stay null until the view binding has run and are nulled again by its `unbind`.
     */
    RecyclerView rvGroups;
    Button btnCountries;
    RadioGroup rgQuality;
    Button btnPremium;
    FloatingActionButton fabFavorites;
    /**
     * The shared singleton instance; country selection and favorites mode are read from and
     * written to it.
     */
    RadioList radioList = RadioList.getInstance();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_drawer_menu;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        rvGroups.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvGroups.setLayoutManager(llm);

        // The adapter reports taps through this callback, which turns them into `EventSelectGroup`
        // posts.
        GroupsRVAdapter adapter = new GroupsRVAdapter(this::selectGroup);
        rvGroups.setAdapter(adapter);

        // Fills the country text, quality radio, premium visibility and favorites icon from
        // current state before the user sees the drawer.
        updateDrawerUI();

        // Called with `false` on start; the help event calls the same method with `true`.
        showToolTips(false);
    }

    @Override
    protected void restoreState(Bundle state) {
    }

    @Override
    protected void saveState(Bundle state) {
    }

    @Override
    protected void releaseFragment() {
    }

    protected void showCountryChooser() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.AppDialogTheme);
        builder.setTitle(R.string.country_chooser);

        // Index 0 is the "all countries" entry, so a country at list index i shows at dialog
        // position i + 1. For example, a selected country at index 2 preselects position 3. If no
        // country matches, position 0 stays checked.
        int selItem = 0;
        List<String> countriesList = new ArrayList<>();
        List<CountryItem> countries = radioList.getCountries();
        countriesList.add(getString(R.string.all_countries));
        for (int i = 0; i < countries.size(); i++) {
            countriesList.add(countries.get(i).name);
            if (countries.get(i).id == radioList.getSelectedCountryId())
                selItem = i + 1;
        }

        // `toArray` returns a new, larger array when the one passed in is too small, so all
        // entries, including the leading "all countries" item, reach the dialog.
        builder.setSingleChoiceItems(countriesList.toArray(new CharSequence[countries.size()]), selItem, (dialog, which) -> {
            // Position 0 maps to `ALL_COUNTRIES_ID`; any other position p maps back to
            // `countries.get(p - 1)`, undoing the +1 shift above.
            if (which == 0)
                radioList.setCurrentCountryId(RadioList.ALL_COUNTRIES_ID);
            else
                radioList.setCurrentCountryId(countries.get(which - 1).id);
            // The pager is told to rebuild before the drawer (text and genre counts) is refreshed,
            // so both show the new country.
            EventBus.getDefault().post(new EventInvalidatePagerAdapter());
            EventBus.getDefault().post(new EventInvalidateListAdapters());
            dialog.dismiss();
        });
        // Cancel only closes the dialog, leaving the selected country unchanged.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    public void btnCountriesClick() {
        showCountryChooser();
    }

    private void selectGroup(GroupItem group) {
        EventBus.getDefault().post(new EventSelectGroup(group));
    }

    public void btnLowClick() {
        changeQuality(RadioList.QUALITY_LOW);
    }

    public void btnMedClick() {
        changeQuality(RadioList.QUALITY_MED);
    }

    public void btnHiClick() {
        changeQuality(RadioList.QUALITY_HI);
    }

    public void btnPremium() {
        navigate(R.id.action_global_activationDialog);
    }

    public void fabFavoritesClick() {
        EventBus.getDefault().post(new EventToggleFavorites());
    }

    // Quality: 0 = low, 1 = medium (free), 2 = high
    private void changeQuality(int quality) {
        LogHelper.e(TAG, "changeQuality " + quality);
        // A non-activated user may only pick 1. Any other choice opens the activation dialog and
        // re-checks the medium button, and returning early leaves the stored preference unchanged.
        if (!isActivated() && quality != 1) {
            navigate(R.id.action_global_activationDialog);
            // `RadioGroup.check` does not raise the buttons' click listeners, so this does not
            // re-enter `changeQuality`.
            rgQuality.check(R.id.rgBtnQualityMed);
            return;
        }

        // With `SharedPreferences`, `apply` updates the in-memory values at once, so
        // `updateDrawerUI` on the next line already reads the new quality.
        Prefs.getPrefs(getContext()).edit().putInt("Quality", quality).apply();
        updateDrawerUI();
        EventBus.getDefault().post(new EventSelectStation(null));
    }

    @Subscribe
    public void onEvent(EventInvalidateDrawerMenu event) {
        updateDrawerUI();
    }

    @Subscribe
    public void onEvent(EventInvalidateListAdapters event) {
        // Relies on the adapter set in `initFragment`; the list rebuilds before the drawer text is
        // refreshed.
        rvGroups.getAdapter().notifyDataSetChanged();
        updateDrawerUI();
    }

    @Subscribe
    public void onEvent(EventShowHelp event) {
        showToolTips(true);
    }

    public void updateDrawerUI() {
        btnCountries.setText(radioList.getSelectedCountryId() != RadioList.ALL_COUNTRIES_ID ? radioList.getSelectedCountry() : getString(R.string.all_countries));

        // An unset preference reads as medium. A stored value outside the three cases matches no
        // branch and leaves the radio group as it was.
        int quality = Prefs.getPrefs(getContext()).getInt("Quality", RadioList.QUALITY_MED);
        switch (quality) {
            case RadioList.QUALITY_LOW:
                rgQuality.check(R.id.rgBtnQualityLow);
                break;
            case RadioList.QUALITY_MED:
                rgQuality.check(R.id.rgBtnQualityMed);
                break;
            case RadioList.QUALITY_HI:
                rgQuality.check(R.id.rgBtnQualityHi);
                break;
        }

        // Activation hides the premium button entirely; otherwise it is shown on every refresh.
        if (isActivated()) {
            btnPremium.setVisibility(View.GONE);
        } else {
            btnPremium.setVisibility(View.VISIBLE);
        }

        // The star icon reflects `radioList.inFavMode()`, so a favorites toggle shows after the
        // next refresh event.
        if (radioList.inFavMode()) {
            fabFavorites.setImageResource(R.drawable.ic_star_selected);
        } else {
            fabFavorites.setImageResource(R.drawable.ic_star);
        }
    }

    private void showToolTips(boolean demo) {
        TooltipUtils.showTooltip(getContext(), 301, fabFavorites, getString(R.string.tooltip_favorites), Tooltip.Gravity.RIGHT, demo);
        // This tooltip is anchored to the fragment's root view rather than to a single control.
        TooltipUtils.showTooltip(getContext(), 302, getView(), getString(R.string.tooltip_drawer_menu), Tooltip.Gravity.RIGHT, demo);
    }

}
