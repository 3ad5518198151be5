/*
 * Checks RadioList against the catalogue that setUp loads through Host.loadCatalogue before each
 * test: stations grouped into genres with Featured first, a station without genres left out, the
 * country and favourite filters, search and sort by name, next and previous wrapping inside a
 * genre, the fallback for unknown ids, and the items given to a media browser. Most tests change
 * the returned list through its setters and read the result back. One test instead resets Host,
 * parses its own JSON through DatabaseHelper and reads the RadioList singleton.
 */
package com.garrorel.pcradip.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaBrowserCompat;


import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioListTest {

    private RadioList list;

    @Before
    public void setUp() throws Exception {
        // Each test changes this list (favourites, filters, search), and setUp replaces it before
        // the next test.
        list = Host.loadCatalogue();
    }

    /**
     * Keeps the array order, so assertions on it also check the order of the stations.
     */
    private static int[] ids(RadioStation[] stations) {
        int[] ids = new int[stations.length];
        for (int i = 0; i < stations.length; i++) ids[i] = stations[i].id;
        return ids;
    }

    /** The order within a genre is the database's, unless sorted by name. */
    private static int[] sortedIds(RadioStation[] stations) {
        // ids builds a new array, so sorting it leaves the stations array as it was; this is used
        // where only membership matters.
        int[] ids = ids(stations);
        java.util.Arrays.sort(ids);
        return ids;
    }

    /**
     * Genre ids in the order getGenres returns them, so an assertion also checks that Featured
     * comes first.
     */
    private List<Integer> genreIds() {
        List<Integer> ids = new ArrayList<>();
        for (GroupItem g : list.getGenres()) ids.add(g.id);
        return ids;
    }

    @Test
    public void catalogueLoadsIntoGenresWithFeaturedFirstAndEmptyOnesDropped() {
        // The catalogue holds eight stations in all, and every genre list below is a part of them.
        assertEquals(8, list.getStationsCount());
        // Only Featured and genres 1 and 2 are listed; a genre with no station does not appear.
        assertEquals(List.of(RadioList.FEATURED_GROUP_ID, 1, 2), genreIds());
        assertEquals("Featured", list.getGenres().get(0).name);
        assertArrayEquals(new int[]{101, 104}, ids(list.getByGenre(RadioList.FEATURED_GROUP_ID)));
        // a station in two genres is listed under its first one
        assertArrayEquals(new int[]{101, 102, 103, 108}, ids(list.getByGenre(1)));
        assertArrayEquals(new int[]{104, 105, 106, 107}, ids(list.getByGenre(2)));
        // Two countries are loaded; country 2 is used by the filter test below.
        assertEquals(2, list.getCountries().size());
    }

    @Test
    public void aStationWithoutGenresIsLeftOutAndTheRestLoad() throws Exception {
        // The catalogue is written to a temporary file because parseJsonList takes a path.
        File json = File.createTempFile("catalogue", ".json");
        // Station A has an empty genres_ids, B has none at all and C has genre 1, so only C (uid
        // 3) should load.
        Files.writeString(json.toPath(), "{\"countries\": [], \"genres\": [{\"id\": 1, \"name\": \"Rock\"}], \"stations\": ["
                + "{\"uid\": 1, \"name\": \"A\", \"genres_ids\": []}, {\"uid\": 2, \"name\": \"B\"}, {\"uid\": 3, \"name\": \"C\", \"genres_ids\": [1]}]}");
        // The assertion below expects exactly station 3, so nothing left from setUp's catalogue
        // may remain.
        Host.reset();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).parseJsonList(json.getAbsolutePath());
        // Reads the singleton, not the list field, because parseJsonList filled the list that
        // getInstance returns.
        assertArrayEquals(new int[]{3}, ids(RadioList.getInstance().getStationsList()));
    }

    @Test
    public void countryFilterKeepsFavoritesAndFavoritesModeShowsOnlyThem() {
        list.setFavorite(101, true);
        list.setCurrentCountryId(2);
        assertEquals("Southland", list.getSelectedCountry());
        // Under country 2, genre 1 loses 102. Favourite 101 stays, as the test's name expects of
        // favourites.
        assertArrayEquals(new int[]{101, 103, 108}, sortedIds(list.getByGenre(1)));

        // All countries again, so that only favourite mode decides what is shown next.
        list.setCurrentCountryId(RadioList.ALL_COUNTRIES_ID);
        list.setFavorite(104, true);
        list.setFavoriteMode(true);
        // With both favourites in one group, Featured is the only genre, and the genre id passed
        // in does not limit it: genre 1 returns 104 from genre 2 as well.
        assertTrue(list.isFavInOneGroup());
        assertEquals(List.of(RadioList.FEATURED_GROUP_ID), genreIds());
        assertArrayEquals(new int[]{101, 104}, sortedIds(list.getByGenre(1)));

        // With groups in favourites, the favourites appear under their own genres 1 and 2, and
        // Featured is gone.
        list.setUseGroupsInFavs(true);
        assertEquals(List.of(1, 2), genreIds());

        // 101 was a favourite, so toggling it turns it off.
        list.toggleFavorite(101);
        assertFalse(list.isFavorite(101));
    }

    @Test
    public void searchAndSortByName() {
        list.setSearchText("o");
        // Four stations match "o"; sortedIds is used because the order here is the database's.
        assertArrayEquals(new int[]{101, 102, 104, 105}, sortedIds(list.getStationsList()));
        list.setSortAlphabet(true);
        // Sorted by name, the same four come in this order, so ids (unsorted) is compared.
        assertArrayEquals(new int[]{104, 105, 101, 102}, ids(list.getStationsList()));
        list.setSearchText("");
        // Empty search text removes the filter, and all eight stations come back.
        assertEquals(8, list.getStationsList().length);
    }

    @Test
    public void nextAndPreviousWrapWithinTheGenre() {
        // Genre 1 is 101, 102, 103, 108: after the last, 108, comes the first, 101; before 108
        // comes 103.
        assertEquals(101, list.getNextStation(list.getStation(108)).id);
        assertEquals(103, list.getPrevStation(list.getStation(108)).id);
        // featured stations move within the featured group
        assertEquals(104, list.getPrevStation(list.getStation(101)).id);
        // Featured is 101, 104, so next from 104 wraps to 101 and previous from 101 wraps to 104.
        assertEquals(101, list.getNextStation(list.getStation(104)).id);
    }

    @Test
    public void unknownIdFallsBackToTheFirstStation() {
        // An unknown id and EMPTY_STATION_ID both return the first station, 101, and not null.
        assertEquals(101, list.getStation(9999).id);
        assertEquals(101, list.getStation(RadioList.EMPTY_STATION_ID).id);
    }

    @Test
    public void mediaBrowserListsGroupsAndTheirStations() {
        List<MediaBrowserCompat.MediaItem> groups = list.getMediaGroups();
        // The first group is Featured, and the groups after it can be browsed.
        assertEquals("-9000", groups.get(0).getMediaId());
        assertTrue(groups.get(1).isBrowsable());
        // A parent's media id is the genre id as a string; genre 2's four stations come back as
        // playable items, with station ids as media ids and names as titles.
        List<MediaBrowserCompat.MediaItem> children = list.getMediaChildren("2", null);
        assertEquals("104", children.get(0).getMediaId());
        assertEquals("Blue Note Hour", children.get(0).getDescription().getTitle());
        assertTrue(children.get(0).isPlayable());
        assertEquals(4, children.size());
    }
}
