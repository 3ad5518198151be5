/*
 * Loads radio stations, genres and countries from one ORMLite database and favorites from a second
 * one, then keeps filtered, sorted copies in memory for the UI and for MediaBrowser clients. One
 * instance, created on first getInstance, holds all filter state: search text, favorites-only mode
 * and selected country. Each setter that changes a filter or the sort order calls invalidateCache,
 * which rebuilds the station list, id index and genre list at once; per-genre arrays are then
 * filled on demand by getByGenre. Favorite mode, country and the last played station are saved in
 * shared preferences and restored by load in the constructor.
 */
package com.garrorel.pcradip.data;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garrorel.pcradip.MyApp;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.db.DatabaseHelper;
import com.garrorel.pcradip.db.DatabaseHelperStable;
import com.garrorel.pcradip.utils.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RadioList {

    private static final String TAG = "RadioList";
	/**
	 * Set on the first getInstance call without any locking.
	 */
	private static RadioList instance;
	private SharedPreferences prefs;
	/**
	 * Sentinel country id that makes buildWhere add no country condition.
	 */
	public static final int ALL_COUNTRIES_ID = -1;

	/**
	 * Sentinel id: getStation resolves it to the first station, or to a placeholder station when
	 * the list is empty.
	 */
	public static final int EMPTY_STATION_ID = -1;

	/**
	 * Id of the pseudo group that holds featured stations, and of the single favorites group when
	 * favorites are not split by genre.
	 */
	public static final int FEATURED_GROUP_ID = -9000;
	
	/**
	 * stations list, cached from database
	 */
	private RadioStation[] cachedStations;
	/**
	 * Per-genre station arrays filled lazily by getByGenre from cachedStations and cleared by
	 * invalidateCache.
	 */
	private SparseArray<RadioStation[]> cachedStationsByGenre = new SparseArray<>();
	private List<GroupItem> cachedGenres;
	/**
	 * Favorite station ids read from the stable database, used in the IN clauses of buildWhere and
	 * by isFavorite.
	 */
	private List<Integer> cachedFavoritesIds = new ArrayList<>();
	/**
	 * Id index over cachedStations, filled by loadToCache so getStation can avoid a database
	 * query.
	 */
	private SparseArray<RadioStation> cachedStationsById = new SparseArray<>();
	/**
	 * if true, show only favorites,
	 * show all otherwize
	 */
	private boolean showOnlyFavorite;

	private RadioStation currentStation;

	private int currentCountryId = ALL_COUNTRIES_ID;

	private DatabaseHelper databaseHelper;
    private DatabaseHelperStable stableDatabaseHelper;

    /**
     * A non-empty value takes precedence over the favorites and country filters in buildWhere.
     */
    private String searchText = "";

    private boolean useHiResImages;
    private boolean useGroupsInFavs;
    private boolean sortAlphabet;

	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_MED = 1;
	public static final int QUALITY_HI = 2;

    /**
     * Kept in a field so the listener stays strongly referenced, because SharedPreferences holds
     * listeners only weakly; it tracks only the hi-res image setting.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = (sharedPreferences, key) -> {
        if (key.equals("pref_hires_images")) {
            useHiResImages = sharedPreferences.getBoolean("pref_hires_images", false);
        }
    };

	/**
	 * Helpers and prefs must exist before load, since load reads prefs and queries both databases.
	 */
	private RadioList() {
	    databaseHelper = new DatabaseHelper(MyApp.getContext());
        stableDatabaseHelper = new DatabaseHelperStable(MyApp.getContext());
		prefs = Prefs.getPrefs(MyApp.getContext());
		prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
		load();
	}

	/**
	 * Builds the query from the active filter and sort order, runs it once and reuses the array
	 * until invalidateCache sets it to null; a SQLException yields an empty array.
	 */
	public RadioStation[] getStationsList(){
		if (cachedStations == null){
			try {
				QueryBuilder<RadioStation, Integer> queryBuilder = databaseHelper.getStationsDao().queryBuilder();
				boolean builded = buildWhere(queryBuilder.where());
				// When buildWhere added no condition, reset drops the empty where so the query
				// selects every station.
				if (!builded){
					queryBuilder.reset();
				}
				buildOrder(queryBuilder);

				LogHelper.d(TAG, queryBuilder.prepare().getStatement());
				cachedStations = databaseHelper.getStationsDao().query(queryBuilder.prepare()).toArray(new RadioStation[]{});
				LogHelper.d(TAG, "getList from DB total ", cachedStations.length);
			} catch (SQLException e) {
				e.printStackTrace();
				cachedStations = new RadioStation[0];
			}
		}
		return cachedStations;
	}

	public void setUseGroupsInFavs(boolean useGroupsInFavs) {
		this.useGroupsInFavs = useGroupsInFavs;
		invalidateCache();
	}
	
	public boolean isFavInOneGroup(){
		return showOnlyFavorite && !useGroupsInFavs;
	}

    /**
     * Three cases: one synthetic favorites group in one-group mode, every group when no filter is
     * active, otherwise only the groups that appear in the filtered station rows.
     */
    public List<GroupItem> getGenres(){
	    if (cachedGenres == null) {
            if (isFavInOneGroup()){
                cachedGenres = new ArrayList<>();
                cachedGenres.add(new GroupItem(FEATURED_GROUP_ID, MyApp.getContext().getString(R.string.favorites)));
                return cachedGenres;
            }

            try {
                QueryBuilder<RadioStation, Integer> queryBuilderStations = databaseHelper.getStationsDao().queryBuilder();
                // Selecting only genreId and grouping by it yields one row per distinct genre
                // among the matching stations.
                queryBuilderStations.selectColumns("genreId");
                boolean builded = buildWhere(queryBuilderStations.where());
                if (!builded){
                    queryBuilderStations.reset();
                    // Groups with no station under the current filter are pruned afterwards in
                    // loadToCache.
                    cachedGenres = databaseHelper.getGroupsDao().queryForAll();
                }else {
                    queryBuilderStations.groupBy("genreId");
                    LogHelper.d(TAG, queryBuilderStations.prepare().getStatement());
                    List<RadioStation> stations = databaseHelper.getStationsDao().query(queryBuilderStations.prepare());
                    List<Integer> ids = new ArrayList<>(stations.size());
                    for (RadioStation station :
                            stations) {
                        ids.add(station.genreId);
                    }

                    QueryBuilder<GroupItem, Integer> queryBuilderGroups = databaseHelper.getGroupsDao().queryBuilder();
                    queryBuilderGroups.where().in("id", ids);
                    LogHelper.d(TAG, queryBuilderGroups.prepare().getStatement());
                    cachedGenres = databaseHelper.getGroupsDao().query(queryBuilderGroups.prepare());
                }
            } catch (SQLException e) {
                e.printStackTrace();
                cachedGenres = new ArrayList<>();
            }
        }
		return cachedGenres;
	}

	/**
	 * Favorite ids are loaded first because invalidateCache runs buildWhere, which reads them;
	 * favorites mode is turned off and saved when the favorites table is empty.
	 */
	private void load() {
	    updateFavoritesCache();
		currentCountryId = prefs.getInt("currentCountryId", ALL_COUNTRIES_ID);
        showOnlyFavorite = prefs.getBoolean("favoriteMode", false);
		if (showOnlyFavorite && !haveFavorites()){
			showOnlyFavorite=false;
			prefs.edit().putBoolean("favoriteMode", showOnlyFavorite).apply();
		}
        useHiResImages = prefs.getBoolean("pref_hires_images", false);
        useGroupsInFavs = prefs.getBoolean("pref_groups_in_favs", false);
        sortAlphabet = prefs.getBoolean("pref_sort_by_name", false);
        invalidateCache();
        loadLastStation();
    }

	public boolean isEmpty(){
        return getStationsList().length == 0;
    }

	/**
	 * Prefers the first featured station; in favorites one-group mode getByGenre returns the whole
	 * list, so that list's first entry is used.
	 */
	public RadioStation getFirstStation(){
		RadioStation[] fav = getByGenre(FEATURED_GROUP_ID);
		if (fav.length > 0) return fav[0]; else return getStationsList()[0];
	}


	private RadioStation getEmptyStation() {
		return new RadioStation(EMPTY_STATION_ID);
	}

	/**
	 * A missing preference gives EMPTY_STATION_ID, so getStation falls back to the first station
	 * or the placeholder.
	 */
	private void loadLastStation(){
        setCurrentStation(getStation(prefs.getInt("lastChannelId", EMPTY_STATION_ID)));
	}

	/**
	 * Clear stations cache, reload its from database
	 */
	public void invalidateCache(){
	    synchronized (this) {
            long rt = System.nanoTime();
            cachedStationsByGenre.clear();
            cachedStationsById.clear();
            if (cachedStations != null) {
                cachedStations = null;
            }
            if (cachedGenres != null) {
                cachedGenres.clear();
                cachedGenres = null;
            }
            loadToCache();
            // Elapsed nanoseconds are converted to milliseconds for the log, e.g. 2,500,000 ns
            // gives 2.5.
            rt = System.nanoTime() - rt;

            // During the first load currentStation is still null, so this is skipped; later, a
            // placeholder current station is replaced once real stations may exist.
            if (currentStation != null && currentStation.id == EMPTY_STATION_ID) {
                loadLastStation();
            }
            LogHelper.d(TAG, "invalidateCache in " + ((double) rt / 1000 / 1000));
        }
    }

    /**
     * Adds at most one filter and returns whether it added any. In country mode the condition is
     * countryId = X OR id IN favorites, so a favorite from another country still appears in the
     * list.
     */
    private boolean buildWhere(Where<RadioStation, Integer> where) throws SQLException {
        if (!TextUtils.isEmpty(searchText)){
            where.like("title", "%"+searchText+"%");
            return true;
        } else if (showOnlyFavorite){
            where.in("id", cachedFavoritesIds);
            return true;
		} else {
			if (currentCountryId != ALL_COUNTRIES_ID) {
                where.eq("countryId", currentCountryId);
                where.or().in("id", cachedFavoritesIds);
                return true;
            }
		}
		return false;
	}

	private void buildOrder(QueryBuilder<RadioStation, Integer> queryBuilder) {
        if (sortAlphabet){
            queryBuilder.orderBy("title", true);
        } else {
            queryBuilder.orderBy("genreId", true);
        }
	}

	/**
	 * Fills the station list and id index, then the genre list, and removes genres with no station
	 * under the current filter. Removal is collected first because removing during the foreach
	 * would throw ConcurrentModificationException.
	 */
	private void loadToCache() {
		getStationsList();
		for (int i=0; i < cachedStations.length; i++){
			cachedStationsById.put(cachedStations[i].id, cachedStations[i]);
		}
		getGenres();
		if (!isFavInOneGroup()){
            ArrayList<GroupItem> toDelete = new ArrayList<>();
            for (GroupItem genre : cachedGenres){
                if (getByGenre(genre.id).length == 0){
                    toDelete.add(genre);
                }
            }
            for (GroupItem del : toDelete){
                cachedGenres.remove(del);
            }
        }
	}

	/**
	 * Needs cachedStations to be loaded, which loadToCache ensures after every invalidation. In
	 * favorites one-group mode every group id maps to the whole list.
	 */
	public RadioStation[] getByGenre(int gid){
		if (isFavInOneGroup()){ //show all fav in one group
            return getStationsList();
        }
		RadioStation[] stations = cachedStationsByGenre.get(gid);
		if (stations == null){
			List<RadioStation> gStations = new ArrayList<>();
			// The featured pseudo group selects on the featured flag rather than on genreId.
			if (gid == FEATURED_GROUP_ID){
                for (int i=0; i < cachedStations.length; i++){
					if (cachedStations[i].featured) gStations.add(cachedStations[i]);
				}
				cachedStationsByGenre.put(gid, gStations.toArray(new RadioStation[]{}));
			} else {
				for (int i=0; i < cachedStations.length; i++){
					if (cachedStations[i].genreId == gid) gStations.add(cachedStations[i]);
				}
				cachedStationsByGenre.put(gid, gStations.toArray(new RadioStation[]{}));
			}
			return cachedStationsByGenre.get(gid);
		}
 		return stations;
	}

	public void setSortAlphabet(boolean sortAlphabet) {
		this.sortAlphabet = sortAlphabet;
		invalidateCache();
	}

	/**
	 * Looks up the id index first, then the database, which can return a station outside the
	 * current filter. An unknown id recurses once with EMPTY_STATION_ID, whose branch does not
	 * recurse again.
	 */
	public synchronized RadioStation getStation(int id){
        if (id == EMPTY_STATION_ID){
            return isEmpty() ? getEmptyStation() : getFirstStation();
        }
		RadioStation res = cachedStationsById.get(id);
		if (res != null) return res;

		try {
			LogHelper.d(TAG, "getStation from DB " + id);
			res = databaseHelper.getStationsDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res != null ? res : getStation(EMPTY_STATION_ID);
	}

	/**
	 * Returns the hi-res logo when that setting is on, otherwise the normal logo.
	 */
	public String getStationLogo(RadioStation station){
        if (useHiResImages) return station.getHiResLogoUrl();
        return station.getLogoUrl();
    }

    /**
     * Checks the image loader's memory cache, then decodes the disk-cached file; returns null when
     * neither holds the logo and never downloads.
     */
    public Bitmap getLogoFromCache(RadioStation station){
        List<Bitmap> list = MemoryCacheUtils.findCachedBitmapsForImageUri(getStationLogo(station), ImageLoader.getInstance().getMemoryCache());
        if (list.size() > 0) return list.get(0);
        File file = DiskCacheUtils.findInCache(getStationLogo(station), ImageLoader.getInstance().getDiskCache());
        if (file != null){
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Each setting picks one size larger than getStationLogo: large instead of hi-res, hi-res
     * instead of normal.
     */
    public String getStationBigLogo(RadioStation station){
        if (useHiResImages) return station.getLargeLogoUrl();
        return station.getHiResLogoUrl();
    }


    /**
     * createOrUpdate means adding an existing favorite leaves one row. Only the favorite ids are
     * refreshed here; station lists keep their contents until the next invalidateCache.
     */
    public void setFavorite(int id, boolean add){
		try {
			if (add) {
                LogHelper.d(TAG, "setFavorite DB ", id);
                stableDatabaseHelper.getFavoritesDao().createOrUpdate(new FavoriteItem (id));
            } else {
				stableDatabaseHelper.getFavoritesDao().deleteById(id);
			}
            updateFavoritesCache();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ids are cleared only after the query succeeds, so on a SQLException the previous ids
	 * remain.
	 */
	private void updateFavoritesCache(){
        try {
            LogHelper.d(TAG, "updateFavoritesCache DB");
            List<FavoriteItem> fav = stableDatabaseHelper.getFavoritesDao().queryForAll();
            cachedFavoritesIds.clear();
            for (FavoriteItem item: fav){
                cachedFavoritesIds.add(item.channelId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Answers from the cached ids, which updateFavoritesCache keeps in step with setFavorite.
	 */
	public boolean isFavorite(int id){
        if (cachedFavoritesIds != null) {
            return cachedFavoritesIds.contains(id);
        }
		try {
			LogHelper.d(TAG, "isFavorite from DB " + id);
			return stableDatabaseHelper.getFavoritesDao().idExists(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Counts rows in the favorites table directly rather than using cachedFavoritesIds.
	 */
	public boolean haveFavorites(){
		try {
			LogHelper.d(TAG, "haveFavorites from DB");
			long count = stableDatabaseHelper.getFavoritesDao().countOf();
			return count > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static RadioList getInstance() {
		if (instance == null) instance = new RadioList();
		return instance;
	}

	public void toggleFavorite(int id) {
		setFavorite(id, !isFavorite(id)) ;
	}

	public boolean inFavMode() {
		return showOnlyFavorite;
	}

	/**
	 * Only a real change is saved and triggers a rebuild.
	 */
	public synchronized void setFavoriteMode(boolean favoriteMode) {
        LogHelper.d(TAG, "showFavorite ", favoriteMode);
		if (showOnlyFavorite != favoriteMode){
			prefs.edit().putBoolean("favoriteMode", favoriteMode).apply();
			showOnlyFavorite = favoriteMode;
			invalidateCache();
		}
	}

	/**
	 * The comparison ignores case, so changing only the letter case neither stores the new text
	 * nor rebuilds.
	 */
	public synchronized void setSearchText(String newText) {
		LogHelper.d(TAG, "setSearchText ", newText);
		if (!searchText.equalsIgnoreCase(newText)){
			searchText = newText;
			invalidateCache();
		}
	}

	/**
	 * The id is assigned before validation because getSelectedCountry looks up currentCountryId;
	 * an id with no country row falls back to all countries before being saved.
	 */
	public synchronized void setCurrentCountryId(int id) {
		LogHelper.d(TAG, "setCurrentCountryId ", id);
		if (currentCountryId != id){
			currentCountryId = id;

			if (id != ALL_COUNTRIES_ID && getSelectedCountry() == null){
				currentCountryId = ALL_COUNTRIES_ID;
			}
			prefs.edit().putInt("currentCountryId", currentCountryId).apply();

			invalidateCache();
        }
    }

    public int getSelectedCountryId() {
        return currentCountryId;
    }

    /**
     * Returns the name of the selected country, or null when no country row has that id, including
     * ALL_COUNTRIES_ID when it matches no row.
     */
    public String getSelectedCountry() {
		try {
			LogHelper.d(TAG, "getSelectedCountry from DB ");
			CountryItem country = databaseHelper.getCountriesDao().queryForId(currentCountryId);
			if (country != null) return country.name; else return null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
    }

    /**
     * Always reads from the database, not from cachedGenres.
     */
    public synchronized GroupItem getGenre(int groupId) {
        try {
            LogHelper.d(TAG, "getGenre from DB " + groupId);
            return databaseHelper.getGroupsDao().queryForId(groupId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

	public List<CountryItem> getCountries() {
		try {
			LogHelper.d(TAG, "getCountries from DB");
			return databaseHelper.getCountriesDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Counts every station in the table, ignoring the active filters.
	 */
	public int getStationsCount(){
		try {
			LogHelper.d(TAG, "getStationsCount from DB");
			return (int) databaseHelper.getStationsDao().countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

    /**
     * Each group becomes a browsable item whose media id is the group id as text, which
     * getMediaChildren parses back.
     */
    public List<MediaBrowserCompat.MediaItem> getMediaGroups() {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        List<GroupItem> groupItems = getGenres();
        for (int i=0; i < groupItems.size(); i++){
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            builder.setMediaId(String.valueOf(groupItems.get(i).id));
            builder.setTitle(groupItems.get(i).name);
            MediaDescriptionCompat description = builder.build();
            mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaItems;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric id; each station becomes a
     * playable item carrying its stream URL.
     */
    public List<MediaBrowserCompat.MediaItem> getMediaChildren(String id, Resources resources) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        RadioStation[] channelItems = getByGenre(Integer.valueOf(id));

        for (int i=0; i < channelItems.length; i++){
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            builder.setMediaId(String.valueOf(channelItems[i].id));
            builder.setTitle(channelItems[i].name);
            builder.setSubtitle(channelItems[i].desc);
            builder.setMediaUri(Uri.parse(channelItems[i].streamUrl));
            MediaDescriptionCompat description = builder.build();
            mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return mediaItems;
    }

    /**
     * The id is saved even for the placeholder, which makes the next load fall back to the first
     * station.
     */
    public void setCurrentStation(RadioStation currentStation) {
        this.currentStation = currentStation;
        prefs.edit().putInt("lastChannelId", currentStation.id).apply();
    }

    public RadioStation getCurrentStation() {
        return currentStation;
    }

    public RadioStation getPrevStation(){
        return getPrevStation(getCurrentStation());
    }

    /**
     * A featured station outside favorites mode moves through the featured group; otherwise it
     * moves through its own genre.
     */
    public RadioStation getPrevStation(RadioStation curStation) {
        RadioStation[] stations = getByGenre(curStation.featured && !showOnlyFavorite ? FEATURED_GROUP_ID : curStation.genreId);
        return getPrevStation(curStation, stations);
    }

    public RadioStation getNextStation(){
        return getNextStation(getCurrentStation());
    }

    public RadioStation getNextStation(RadioStation curStation) {
		RadioStation[] stations = getByGenre(curStation.featured && !showOnlyFavorite ? FEATURED_GROUP_ID : curStation.genreId);
		return getNextStation(curStation, stations);
    }

    /**
     * The raw text appends LIMIT 1, so one random station is picked from the whole table, ignoring
     * filters; returns null on error.
     */
    public RadioStation getRandomStation() {
        try {
            QueryBuilder<RadioStation, Integer> builder = databaseHelper.getStationsDao().queryBuilder();
            builder.orderByRaw("RANDOM() LIMIT 1;");
            LogHelper.d(TAG, builder.prepare().getStatement());
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first title match across all stations, ignoring the current filters, or null
     * when none matches.
     */
    public RadioStation searchForStation(String text){
        try {
            LogHelper.i(TAG, "SearchFor " + text);
            QueryBuilder builder = databaseHelper.getStationsDao().queryBuilder();
            builder.where().like("title", "%"+text+"%");
            builder.limit(1l);
            LogHelper.d(TAG, builder.prepare().getStatement());
            List<RadioStation> items = databaseHelper.getStationsDao().query(builder.prepare());
            if (items.size() > 0) return items.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for a station that is not in the list, the same value as for the first entry.
     */
    public int getPositionInList(RadioStation station) {
        RadioStation[] stations = getStationsList();
        for (int i=0; i < stations.length; i++){
            if (stations[i].id == station.id) return i;
        }
        return 0;
    }

    /**
     * In favorites mode the position is taken in the whole filtered list rather than in the group.
     */
    public int getPositionInGroup(RadioStation station, int groupId) {
        if (inFavMode()) return getPositionInList(station);

        RadioStation[] stations = getByGenre(groupId);
        for (int i=0; i < stations.length; i++){
            if (stations[i].id == station.id) return i;
        }
        return 0;
    }

    /**
     * Wraps around: in a list [A, B, C] the station before A is C. In favorites mode it moves
     * instead to the last station of the previous genre. A station that is not in the array is
     * returned unchanged.
     */
    public RadioStation getPrevStation(RadioStation curStation, RadioStation stations[]){
        for (int i=0; i < stations.length; i++){
            if (stations[i].id == curStation.id){
                if (i >= 1) return stations[i-1];
                else
                if (showOnlyFavorite) {
                    RadioStation[] prevGroup = getByGenre(getPrevGroup(curStation.genreId));
                    return prevGroup[prevGroup.length-1];
                }
                else return stations[stations.length-1];
            }
        }
        return curStation;
    }

    /**
     * Mirrors getPrevStation: after C in [A, B, C] comes A, or in favorites mode the first station
     * of the next genre.
     */
    public RadioStation getNextStation(RadioStation curStation, RadioStation stations[]){
        for (int i=0; i < stations.length; i++){
            if (stations[i].id == curStation.id){
                if (i < stations.length-1) return stations[i+1];
                else
					if (showOnlyFavorite) return getByGenre(getNextGroup(curStation.genreId))[0];
					else return stations[0];
            }
        }
        return curStation;
    }

    /**
     * indexOf compares the group read from the database with the cached entries using equals. With
     * 3 genres and pos 2, count 3 is not greater than 3, so it wraps to index 0; pos -1 also gives
     * index 0.
     */
    private int getNextGroup(int curGroupId) {
        int pos = getGenres().indexOf(getGenre(curGroupId));
        int count = getGenres().size();
        if (count > pos+1){
            return getGenres().get(pos+1).id;
        } else {
            return getGenres().get(0).id;
        }
    }

    /**
     * With pos 0 the subtraction gives -1 and wraps to the last genre; a group that is not found
     * (indexOf -1) gives -2 and also wraps to the last genre.
     */
    private int getPrevGroup(int curGroupId) {
		int pos = getGenres().indexOf(getGenre(curGroupId))-1;
		if (pos >= 0){
            return getGenres().get(pos).id;
        } else {
			return getGenres().get(getGenres().size()-1).id;
        }
    }
}
