/*
 * Shows the recent songs of one station, chosen by a station id in the arguments, as a
 * RecyclerView list. initFragment looks up the station and fetches a JSON object from its history
 * URL unless a non-empty list was saved. The "history" member's values become HistoryItem objects
 * in reverse of their JSON order, and a new adapter is built from them. The list is saved to the
 * state bundle and restored from it, so a restored fragment with saved items does not fetch again.
 * Tapping an item opens a menu to search the song on the web or on YouTube, or to copy it.
 */
package com.garrorel.pcradip.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.garrorel.base.ui.fragments.BaseFragment;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.adapters.HistoryRVAdapter;
import com.garrorel.pcradip.data.HistoryItem;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.utils.IntentUtils;
import com.garrorel.pcradip.utils.LogHelper;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.builder.RequestBuilder;

public class StationHistoryFragment extends BaseFragment {

    /**
     * initFragment reads this argument and requires it to be present.
     */
    public static final String STATION_ID = "outState:stationId";
    public static final String HISTORY_CACHE = "outState:historyCache";
    private static final String HISTORY_TAG = "history";

    RecyclerView rvHistory;
    View pbLoading;
    /**
     * Starts empty, so a state saved before the response arrives stores an empty list, which
     * initFragment treats as needing a new fetch.
     */
    ArrayList<HistoryItem> history = new ArrayList<>();

    RadioStation station;
    HistoryRVAdapter rvAdapter;

    @Override
    protected void restoreState(Bundle state) {
        // Builds the adapter at once from the saved list, without waiting for initFragment.
        history = state.getParcelableArrayList(HISTORY_CACHE);

        loadAdapter();
    }

    @Override
    protected void saveState(Bundle state) {
        state.putParcelableArrayList(HISTORY_CACHE, history);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_history_list;
    }

    @Override
    protected void releaseFragment() {

    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        station = RadioList.getInstance().getStation(getArguments().getInt(STATION_ID));
        setTitle(station.name);
        LogHelper.i(TAG, "Load history " + station.getHistoryUrl());
        rvHistory.setHasFixedSize(true);

        // RecyclerView layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvHistory.setLayoutManager(llm);


        // A fresh start loads from the network; a restored fragment has its list from restoreState,
        // unless it was saved empty, e.g. while the request was still in flight.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList(HISTORY_CACHE).isEmpty()) {
            // The Ion chain sets the URL, casts back to the request builder to set the user agent,
            // then parses the body as a JSON object.
            LoadBuilder<Builders.Any.B> loader = Ion.with(getContext());
            loader.load(station.getHistoryUrl());
            RequestBuilder request = (Builders.Any.B) loader;
            request.userAgent("''       ''");
            ((Builders.Any.B) request).asJsonObject().setCallback((e, result) -> {
                // The callback can arrive after the fragment has left the screen; isVisible skips
                // all UI work then, including the error toast.
                if (isVisible()) {
                    // A failed request or a reply without a "history" member shows a toast; an
                    // empty "history" object gives an empty list instead.
                    if (e != null || !result.has(HISTORY_TAG)) {
                        showError();
                    } else {
                        showHistory(result.get(HISTORY_TAG));
                    }
                }
            });
        }
    }

    /**
     * Makes a new adapter on every call rather than updating the old one, passing it the history
     * list and the station logo; the spinner then fades over 500 ms.
     */
    private void loadAdapter() {
        rvAdapter = new HistoryRVAdapter(history, RadioList.getInstance().getStationLogo(station),
                new HistoryRVAdapter.OnHistoryClickListener() {
                    @Override
                    public void onHistoryClicked(HistoryItem item) {
                        showSongMenu(item);
                    }

                    @Override
                    public void onHistoryLongClicked(HistoryItem item) {
                        //do nothing
                    }
                });
        rvHistory.setAdapter(rvAdapter);

        rvHistory.scheduleLayoutAnimation();
        pbLoading.animate().alpha(0f).setDuration(500);
    }

    private void showError() {
        Toast.makeText(getContext(), R.string.history_loading_error, Toast.LENGTH_SHORT).show();
        // The spinner also fades on error so it does not stay over an empty list.
        pbLoading.animate().alpha(0f).setDuration(500);
    }

    private void showHistory(JsonElement root) {
        // Each member value is one song and member names are ignored; members a, b, c read in that
        // order end up as [c, b, a] because each is inserted at index 0.
        Set<Map.Entry<String, JsonElement>> songs = root.getAsJsonObject().entrySet();
        history.clear();
        for (Map.Entry<String, JsonElement> entity : songs) {
            HistoryItem item = new com.google.gson.Gson().fromJson(entity.getValue(), HistoryItem.class);
            history.add(0, item);
        }
        loadAdapter();
    }

    protected void showSongMenu(HistoryItem item) {
        // The search text is artist, a space, then title.
        String q = item.artist + " " + item.title;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setTitle(R.string.what);
        builder.setItems(R.array.song_menu_history, (dialog, which) -> {
            // which is the position in R.array.song_menu_history, so that array's order must match
            // these cases; any other index does nothing.
            switch (which) {
                case 0:
                    IntentUtils.webSearchSong(getContext(), q);
                    break;
                case 1:
                    IntentUtils.youtubeSearch(getContext(), q);
                    break;
                case 2:
                    IntentUtils.copyToClipboard(getContext(), q);
                    break;
            }
        });
        builder.create().show();
    }

}
