/*
 * Keeps the radio station catalogue in an ORMLite database and serves filtered, cached views of it
 * through a single shared instance. New data arrives through downloadZip, which unpacks an archive
 * and passes its JSON to parseJsonList and loadToBase. load reads an older XML list only to carry
 * its favorites over by station title. Reads go through getList, getByGenre and getGenres: each
 * adds the shared filter state (search text, favorites-only flag, country) via buildWhere and
 * caches its result until invalidateCache runs. Changing a filter through its setter, or changing
 * the sort-by-name preference, drops those caches.
 */
package com.garrorel.pcradio.data;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import database.ChannelDatabaseHelper;
import database.FavoritesDatabaseHelper;

import utils.RequestStatus;
import utils.NetworkRequest;
import utils.SecureFileStorage;
import utils.ListUtils;
import utils.AppLogger;
import utils.RequestCallback;
import utils.CompletionListener;

import com.bluelinelabs.logansquare.LoganSquare;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.garrorel.pcradio.AppConfig;
import com.garrorel.pcradio.AppPreferences;
import com.garrorel.pcradio.MyApp;
import com.garrorel.pcradip.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class RadioList {

	private static final String TAG = "RadioList";
	/**
	 * Created on the first getInstance call; the constructor opens both databases and runs load.
	 */
	private static RadioList instance = null;

	/**
	 * Pseudo-genre id for featured stations. getByGenre filters on the featured column for it
	 * instead of on genreId, and parseJsonList stores a genre row with this id.
	 */
	public static final int FEATURED_GROUP_ID = -9000;
	/**
	 * Country value meaning no country filter; buildWhere adds no country condition while
	 * currentCountryId equals it.
	 */
	public static final int ALL_COUNTRIES_ID = -1;
	
	/**
	 * Result of getList under the current filters; null means the next getList call must query
	 * again.
	 */
	private List<RadioChannel> cachedStations = null;
	
	// кэшированные списки каналов
	private SparseArray<List<RadioChannel>> cachedStationsByGenre = new SparseArray<List<RadioChannel>>();
	/**
	 * Genres that have at least one station matching the current filter, or every genre row when
	 * no filter is active; filled by getGenres.
	 */
	private List<GroupItem> cachedGenres = null;
	/**
	 * Mirror of the channel ids in the favorites table, refilled by updateFavoritesCache;
	 * buildWhere passes this list to its IN clauses.
	 */
	private List<Integer> cachedFavoritesIds = new ArrayList<Integer>();
	
	// старый список для поиска избранного
	private List<String> oldFavoritesList = new ArrayList<String>();

	// выбранная страна, или -1 для всех каналов
	private int currentCountryId = ALL_COUNTRIES_ID;
	
	// режим избранного включен
	private boolean showOnlyFavorite = false;
	// текст поиска
	private String searchText = "";
	// переключение каналов внутри жанра или по общему списку
	private boolean groupMode;
	
	/**
	 * Drops every cached list when the sort preference changes, so the next query uses the new
	 * ORDER BY from buildOrder. It is kept in a field because SharedPreferences holds registered
	 * listeners only weakly.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if(key.equals("pref_sort_by_name")) {
				invalidateCache();
			}
		}
	};
	
	// id для каналов из предыдущей версии списка. Для совместимости.
	private int lastInternalId = 0;

	private ChannelDatabaseHelper databaseHelper;
	/**
	 * Favorites live in their own database, keyed by channel id, apart from the station tables
	 * that loadToBase writes.
	 */
	private FavoritesDatabaseHelper stableDatabaseHelper;
	
    private SharedPreferences prefs;
	public static final int QUALITY_LOW = 0, QUALITY_MED = 1, QUALITY_HI = 2;
	
	private RadioList() {
		databaseHelper = new ChannelDatabaseHelper(MyApp.getContext());
		stableDatabaseHelper = new FavoritesDatabaseHelper(MyApp.getContext());
		
		prefs  = AppPreferences.getPreferences(MyApp.getContext());
		prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
		
		load();
	}

    /**
     * Sorts by title ascending only when the preference is set; otherwise rows come back in the
     * database's own order, and that is the order getPrevChannel and getNextChannel step through.
     */
    private void buildOrder(QueryBuilder<RadioChannel, Integer> qb) {
        if(prefs.getBoolean("pref_sort_by_name", false)) {
            qb.orderBy("title", true);
        }
    }
	
	/**
	 * Adds at most one filter, in this priority: search text, then favorites only, then country.
	 * The return value tells callers whether to reset an empty Where or to chain their own
	 * condition with and(). The country branch also lets favorites through, so country 5 with
	 * favorites {12, 40} gives countryId = 5 OR id IN (12, 40).
	 */
	private boolean buildWhere(Where<RadioChannel, Integer> where) throws SQLException {
		if(!TextUtils.isEmpty(searchText)) {
			where.like("title", new SelectArg("%"+searchText+"%"));
			return true;
		} else if(showOnlyFavorite) {
			where.in("id", cachedFavoritesIds);
			return true;
		} else if(currentCountryId != ALL_COUNTRIES_ID) {
			where.eq("countryId", currentCountryId);
			where.or();
			where.in("id", cachedFavoritesIds);
			return true;					
		}
		
		return false;
	}
	
	/**
	 * The first call builds the instance, which does database and file work on the calling thread.
	 */
	public static RadioList getInstance() {
		if (instance == null) {
			instance = new RadioList();
		}
		return instance;
	}

	/** Кеш списка станций */
	public List<RadioChannel> getList() {
		if (cachedStations == null) {
            try {
                QueryBuilder<RadioChannel, Integer> qb = databaseHelper.getChannelDao().queryBuilder();
                Where<RadioChannel, Integer> where = qb.where();
                // When no filter applies, reset drops the empty Where and the query becomes a
                // plain select of every station.
                if (!buildWhere(where)) {
                    qb.reset();
                }
                buildOrder(qb);
                AppLogger.log(TAG, qb.prepare().getStatement());
                cachedStations = databaseHelper.getChannelDao().query(qb.prepare());
                AppLogger.log(TAG, "getList ", cachedStations.size());
            } catch (SQLException e) {
                e.printStackTrace();
                // The empty list is returned but not cached, so the next call retries the query.
                return new ArrayList<RadioChannel>();
            }
        }
		return cachedStations;
	}

	/**
	 * Results are cached per genre id, with the shared filter joined to the genre condition by
	 * and(). For example, search text "rock" with genre 3 gives title LIKE '%rock%' AND genreId =
	 * 3. FEATURED_GROUP_ID matches rows whose featured column is true instead. A failed query
	 * returns an empty list that is not cached.
	 */
	public List<RadioChannel> getByGenre(final int genreId) {
		List<RadioChannel> list = cachedStationsByGenre.get(genreId);
		if (list == null) {
			if(genreId != FEATURED_GROUP_ID) {
				try {
					QueryBuilder<RadioChannel, Integer> qb = databaseHelper.getChannelDao().queryBuilder();
					Where<RadioChannel, Integer> where = qb.where();
					if (buildWhere(where)) {
						where.and();
					}
					where.eq("genreId", genreId);		
					buildOrder(qb);
					AppLogger.log(TAG, qb.prepare().getStatement());
					list = databaseHelper.getChannelDao().query(qb.prepare());					
					cachedStationsByGenre.put(genreId, list);
				} catch (SQLException e) {
					e.printStackTrace();
					list = new ArrayList<RadioChannel>();
				}
			} else {
				try {
					QueryBuilder<RadioChannel, Integer> qb = databaseHelper.getChannelDao().queryBuilder();
					Where<RadioChannel, Integer> where = qb.where();
					if (buildWhere(where)) {
						where.and();
					}
					where.eq("featured", true);		
					buildOrder(qb);
					AppLogger.log(TAG, qb.prepare().getStatement());
					list = databaseHelper.getChannelDao().query(qb.prepare());
					cachedStationsByGenre.put(genreId, list);
				} catch (SQLException e) {
					e.printStackTrace();
					list = new ArrayList<RadioChannel>();
				}
			}
		}
		return list;
	}

	/**
	 * Each genre from getGenres becomes a browsable item whose media id is the genre id as text;
	 * getMediaChildren parses that id back.
	 */
	public List<MediaBrowserCompat.MediaItem> getMediaGroups() {
		List<MediaBrowserCompat.MediaItem> out = new ArrayList<MediaBrowserCompat.MediaItem>();
		List<GroupItem> list =  getGenres();
		for (int i = 0; i < list.size(); i++) {
			MediaDescriptionCompat desc = new  MediaDescriptionCompat.Builder()
					.setMediaId("" + list.get(i).id)
					.setTitle(list.get(i).name)
					.build();
			out.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
		}
		return out;
	}

	/**
	 * id must be a decimal integer such as those made by getMediaGroups; any other text makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public List<MediaBrowserCompat.MediaItem> getMediaChildren(final String id, Resources resources) {
		List<MediaBrowserCompat.MediaItem> out = new ArrayList<MediaBrowserCompat.MediaItem>();
		List<RadioChannel> stations =  getByGenre(Integer.valueOf(id));
		for (int i = 0; i < stations.size(); i++) {
			MediaDescriptionCompat desc = new  MediaDescriptionCompat.Builder()
					.setMediaId("" + stations.get(i).id)
					.setTitle(stations.get(i).name)
					.setSubtitle(stations.get(i).desc)
					.setMediaUri(Uri.parse(stations.get(i).streamUrl))
					.build();
			out.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
		}
		return out;
	}

	/**
	 * Fills countries, then genres, then stations. Each table is created first and then filled in
	 * one batch through callBatchTasks. Because createOrUpdate is used, loading the list again
	 * overwrites rows that have the same id instead of adding duplicates.
	 */
	private void loadToBase(final JsonSchema jsonSchema) throws SQLException {
			
		databaseHelper.createTable(CountryItem.class);
		databaseHelper.getCountryDao().callBatchTasks(new Callable<Void> () {
			@Override public Void call() throws Exception {
				AppLogger.log(TAG, "Added countries " + jsonSchema.countries.size());
				for(CountryItem item : jsonSchema.countries) {
					databaseHelper.getCountryDao().createOrUpdate(item);
				}
				return null;
			}
		});
		
		databaseHelper.createTable(GroupItem.class);
		databaseHelper.getGenreDao().callBatchTasks(new Callable<Void> () {
			@Override public Void call() throws Exception {
				AppLogger.log(TAG, "Added genres " + jsonSchema.genres.size());
				for(GroupItem item : jsonSchema.genres) {
					databaseHelper.getGenreDao().createOrUpdate(item);
				}
				return null;
			}
		});
		
		databaseHelper.createTable(RadioChannel.class);
		databaseHelper.getChannelDao().callBatchTasks(new Callable<Void> () {
			@Override public Void call() throws Exception {
				AppLogger.log(TAG, "Added stations " + jsonSchema.stations.size());
				for(RadioChannel item : jsonSchema.stations) {
					// A station's genreId, which getByGenre filters on, is the first entry of its
					// genres list; an empty genres list throws and ends the batch.
					item.genreId = item.genres.get(0);
					databaseHelper.getChannelDao().createOrUpdate(item);
					
					// Для каналов, ранее добавленных в избранное, переносим избранное
					if(oldFavoritesList.contains(item.name)) {
						// Matched by exact name only, so every new station that carries an old
						// favorite's title becomes a favorite.
						setFavorite(item.id, true);
					}
				}
				return null;
			}
		});					
	}
	
	/**
	 * Returns true only when the file parsed and all three tables were written; IO and SQL errors
	 * are logged and give false. Other runtime exceptions reach the caller, where the catch in
	 * downloadZip reports failure.
	 */
	private boolean parseJsonList(String filePath) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(filePath);
			JsonSchema jsonSchema;
			try {
				jsonSchema = LoganSquare.parse(fis, JsonSchema.class);
			} finally {
				// Closed in finally, so the stream is released even when parsing throws.
				fis.close();
			}
			
			// добавляем группу в избранное
			AppLogger.log(TAG, "Countries: ", jsonSchema.countries.size());
			AppLogger.log(TAG, "Genres: ", jsonSchema.genres.size());
			AppLogger.log(TAG, "Stations: ", jsonSchema.stations.size());
			// The featured pseudo-genre is added with a localized name so it is stored as an
			// ordinary genre row and listed by getGenres when no filter is active.
			jsonSchema.genres.add(0, new GroupItem(FEATURED_GROUP_ID, MyApp.getContext().getString(R.string.featured)));
			
			// переносим все в базу
			loadToBase(jsonSchema);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Чтение списка, со старым форматом
	private void parseOldList(final String xml) {
		AppLogger.log(TAG, "parseList");
		// Each channel start tag appends a RadioChannel with the next lastInternalId, and the
		// title and favorite handlers edit the last one. Within a channel, title must come before
		// favorite for the right name to be recorded. Only the favorite names are kept; curr is
		// discarded after parsing.
		final ArrayList<RadioChannel> curr = new ArrayList<RadioChannel>();

		RootElement root = new RootElement("pcradio");
		Element path = root.getChild("channels");
		path.getChild("channel").setStartElementListener(new StartElementListener() {
			@Override public void start(Attributes attributes) {
				curr.add(new RadioChannel(lastInternalId++));
			}
		});
		
		path.getChild("channel").getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				final RadioChannel station = ListUtils.getLast(curr);
				station.name = body.trim();
			}
		});

		path.getChild("channel").getChild("favorite").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				final RadioChannel station = ListUtils.getLast(curr);
				if(Boolean.valueOf(body.trim())) {
					oldFavoritesList.add(station.name);				
				}							
			}
		});
		
		try {
			// Parse errors are logged and ignored; favorites found before the error stay in
			// oldFavoritesList.
			Xml.parse(xml, root.getContentHandler());		
			AppLogger.log(TAG, "Found favorites ", oldFavoritesList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear, case-insensitive scan that returns the first match, or null when none matches.
	 */
	public synchronized RadioChannel  findByTitle(String title, ArrayList<RadioChannel> list) {
		Iterator<RadioChannel> iter = list.iterator();
		while (iter.hasNext()) {
			RadioChannel item = iter.next();
			if (item.name.equalsIgnoreCase(title)) {
				return item;
			}
		}
		return null;
	}

	public synchronized RadioChannel  getChannel(int id) {
		try {
			return databaseHelper.getChannelDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public RadioChannel  getRandomChannel() {
		try {
			QueryBuilder<RadioChannel, Integer> qb = databaseHelper.getChannelDao().queryBuilder();
			// The raw order clause carries its own LIMIT 1, so SQLite shuffles the whole table and
			// returns one row. No filter applies, and an empty table gives null.
			qb.orderByRaw("RANDOM() LIMIT 1;");
			AppLogger.log(TAG, qb.prepare().getStatement());
			return qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}	
	}

	public RadioChannel  getPrevChannel(int selectedId) {
		RadioChannel selected = getChannel(selectedId);
		RadioChannel selectPrev = null;
		
		List<RadioChannel> list = null;
		
		// Steps through the full filtered list when favorites-only is on, group mode is off or the
		// id is unknown. Otherwise it uses the featured list for a featured station, or else the
		// station's genre list.
		if(showOnlyFavorite || !groupMode || selected == null) {
			list = getList();
		} else {
			if(selected.featured) {
				list = getByGenre(FEATURED_GROUP_ID);
			} else {
				list = getByGenre(selected.genreId);
			}
		}
				
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == selectedId) {
				// Wraps around: with list [7, 9, 4] and selectedId 7, the previous channel is 4.
				// An id missing from the list gives null.
				if (i > 0) {
					selectPrev = list.get(i - 1);
				} else {
					selectPrev = list.get(list.size() - 1);
				}
				break;
			}
		}
		return selectPrev;		
	}
	
	/**
	 * Same wrap-around lookup over a list the caller supplies; an empty list or a missing id gives
	 * null.
	 */
	public RadioChannel  getPrevChannel(int selectedId, List<RadioChannel> list) {
		RadioChannel selectPrev = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == selectedId) {
				if (i > 0) {
					selectPrev = list.get(i - 1);
				} else {
					selectPrev = list.get(list.size() - 1);
				}
				break;
			}
		}
		return selectPrev;
	}
	
	public RadioChannel  getNextChannel(int selectedId) {
		RadioChannel selected = getChannel(selectedId);
		List<RadioChannel> list = null;
		// Chooses the list by the same rules as getPrevChannel.
		if(showOnlyFavorite || !groupMode || selected == null) {
			list = getList();
		} else {
			if(selected.featured) {
				list = getByGenre(FEATURED_GROUP_ID);
			} else {
				list = getByGenre(selected.genreId);
			}
		}
		return getNextStation(selectedId, list);
	}

	private RadioChannel getNextStation(int selectedId, List<RadioChannel> list) {
		RadioChannel selectNext = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == selectedId) {
				// Wraps from the end to the start: list [7, 9, 4] with selectedId 4 gives 7.
				if (i < (list.size() - 1)) {
					selectNext = list.get(i + 1);
				} else {
					selectNext = list.get(0);
				}
				break;
			}
		}
		return selectNext;
	}

	public RadioChannel getFirstChannel() {
		// First featured station under the current filters, or null when none match.
		List<RadioChannel> list = getByGenre(RadioList.FEATURED_GROUP_ID);
		return list.size() > 0 ? list.get(0) : null;
	}

    /**
     * The station list and genre list are emptied before being dropped, so a caller still holding
     * one of them sees it empty. Per-genre lists are only removed from the map, not emptied.
     */
    public void invalidateCache() {
    	cachedStationsByGenre.clear();
    	if (cachedStations != null) {
    		cachedStations.clear();
    		cachedStations = null;
    	}
    	
    	if (cachedGenres != null) {
    		cachedGenres.clear();
    		cachedGenres = null;
    	}
    }

    /**
     * Index in the last getList result, found with RadioChannel equality; a missing station (-1)
     * and an absent cache both give 0.
     */
    public int getPosition(RadioChannel selectedStation) {
		int pos = 0;
		if (cachedStations != null) {			
			pos = cachedStations.indexOf(selectedStation);
		}
		if (pos <= 0) {
			pos = 0;
		}
		return pos;
	}

    public boolean isEmpty() {
    	boolean isEmpty = true;
		try {
			AppLogger.log(TAG, "isEmpty " + databaseHelper.getChannelDao().countOf());
        	// A database error leaves the result as true (empty), which lets needLastTimeLoad go
        	// on to try the old list.
        	isEmpty = databaseHelper.getChannelDao().countOf() == 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isEmpty;
	}

    // нужно ли делать полную загрузку, если на диске есть старый список 
    private boolean needLastTimeLoad() {
		// Migration is needed only before a new list exists: the old file must be present and the
		// station table empty.
		return  SecureFileStorage.fileExists(AppConfig.OLD_LIST_PATH) && isEmpty();
	}

    /**
     * Called from the constructor. It refreshes cachedFavoritesIds first; when migration is due,
     * it fills oldFavoritesList, which loadToBase checks when the next downloaded list is stored.
     */
    public void load() {
    	
    	// загружаем избранное
    	updateFavoritesCache();
    	
		if (needLastTimeLoad()) {
			try {
				AppLogger.log(TAG, "Loading list");
				parseOldList(SecureFileStorage.readFile(AppConfig.OLD_LIST_PATH));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppLogger.log("list not found");
		}
	}

    public boolean downloadZip(String url, final CompletionListener listener ) {
    	// Sends the device language as lang=, for example lang=en. The return value comes from
    	// NetworkRequest.download, and the outcome reaches the listener once per callback: true
    	// only if the archive unpacked and parseJsonList succeeded, false for any other status or
    	// exception.
    	return NetworkRequest.download(url, "lang=" + Locale.getDefault().getLanguage().toLowerCase() , AppConfig.ZIP_PATH, new RequestCallback() {
			@Override
			public void onRequestComplete(String answer, RequestStatus status) {
				if(status == RequestStatus.OK) {
					try {
						// Order matters here. The archive is unpacked, then parsed into the
						// database, and only then are the caches dropped, so later reads requery
						// the new data. Any exception or failed load reports failure to the listener.
						SecureFileStorage.unzip(AppConfig.ZIP_PATH, AppConfig.UNPACK_DIR, "ZIP_PASSWORD_PLACEHOLDER");	    		
						boolean loaded = parseJsonList(AppConfig.JSON_LIST_PATH);
						invalidateCache();
						listener.onComplete(loaded);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
				listener.onComplete(false);		
			}
		});
    }
   
    /**
     * Only changes which list getPrevChannel and getNextChannel step through, so no cache is
     * dropped.
     */
    public void setGroupMode(boolean groupMode) {
		this.groupMode = groupMode;
	}
    
	public synchronized void showFavorite(boolean show) {
		AppLogger.log(TAG, "showFavorite ", show);
		// Caches are dropped only on a real change, so repeated calls with the same value keep
		// them.
		if(showOnlyFavorite != show) {
			showOnlyFavorite = show;
			invalidateCache();
    	}
	}
	
	public synchronized void setCurrentCountryId(int countryId) {
		AppLogger.log(TAG, "setCurrentCountryId ", countryId);		
		if(currentCountryId != countryId) {
	    	currentCountryId = countryId;
	    	// An id with no country row falls back to no filter, because getSelectedCountry looks
	    	// up the new id. For example, 999 with no country 999 leaves currentCountryId at
	    	// ALL_COUNTRIES_ID.
	    	if(currentCountryId != ALL_COUNTRIES_ID && getSelectedCountry() == null) {
    			currentCountryId = ALL_COUNTRIES_ID;
    		}
	    	invalidateCache();
    	}
	}

	public int getSelectedCountryId() {		
    	return currentCountryId;
	}
	
	/**
	 * Name of the current country, or null when no country row has that id or the lookup fails.
	 */
	public String getSelectedCountry() {		
		try {
			CountryItem country = databaseHelper.getCountryDao().queryForId(currentCountryId);
	    	return country != null ?  country.name : null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<CountryItem> getCountries() {	
		try {
			return databaseHelper.getCountryDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return new ArrayList<CountryItem>();
	}
	
	/**
	 * Writes key as an element with no namespace around the value; a null value becomes an empty
	 * element.
	 */
	private void writeTagValue(XmlSerializer serializer, String key, String value)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", key);
		serializer.text(value != null ? value : "");
		serializer.endTag("", key);
	}
	
    public synchronized void setSearchText(String searchText) {
    	AppLogger.log(TAG, "setSearchText ", searchText);
    	// Compared case-insensitively, so changing only letter case keeps the old text and the
    	// cached lists.
    	if(!this.searchText.equalsIgnoreCase(searchText)) {
    		this.searchText = searchText;
    		invalidateCache();
    	}
    }
    
    /**
     * Reads the favorites database directly instead of cachedFavoritesIds; a database error
     * reports false.
     */
    public boolean isFavorite(int id) {
    	try {  		
    		return stableDatabaseHelper.getFavoritesDao().idExists(id);
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    	return false;
	}
    
    /**
     * createOrUpdate makes marking a favorite twice harmless. Afterwards cachedFavoritesIds is
     * refreshed, while cached station lists pick up the change only after the next
     * invalidateCache.
     */
    public void setFavorite(int id, boolean favorite) {
    	try {	
    		if(favorite) {
    			AppLogger.log(TAG, "setFavorite ", id);
    			stableDatabaseHelper.getFavoritesDao().createOrUpdate(new FavoriteItem(id));
    		} else {
    			stableDatabaseHelper.getFavoritesDao().deleteById(id);    			
    		}    		
    		updateFavoritesCache();
		} catch (SQLException e) {
			e.printStackTrace();
		}   	
	}

	public void toggleFavorite(int id) {
		// Reads the current state and writes its opposite, so two calls bring it back to where it
		// started.
		setFavorite(id, !isFavorite(id));
	}

	/**
	 * When a filter applies, it takes the genreId of each matching station, grouped so each id
	 * appears once, then loads those genre rows with IN. For example, matches in genres 2, 2 and 5
	 * give IN (2, 5). With no filter, every genre row is returned.
	 */
	public List<GroupItem> getGenres() {
		if(cachedGenres == null) {
			try {
				// добавить в список жанров только нужные жанры
				QueryBuilder<RadioChannel, Integer> qb = databaseHelper.getChannelDao().queryBuilder();
				// Only genreId is selected, so the returned RadioChannel objects are filled only
				// in that column.
				qb.selectColumns("genreId");
				Where<RadioChannel, Integer> where = qb.where();
				if(!buildWhere(where)) {
					qb.reset();
					cachedGenres = databaseHelper.getGenreDao().queryForAll();
				} else {
					qb.groupBy("genreId");
					AppLogger.log(TAG, qb.prepare().getStatement());
					List<RadioChannel> list =  databaseHelper.getChannelDao().query(qb.prepare());

					List<Integer> filterList = new ArrayList<Integer>(list.size());
					for(RadioChannel item : list) {
						filterList.add(item.genreId);
					}
					QueryBuilder<GroupItem, Integer> qb2 = databaseHelper.getGenreDao().queryBuilder();
					qb2.where().in("id", filterList);
					AppLogger.log(TAG, qb2.prepare().getStatement());
					cachedGenres = databaseHelper.getGenreDao().query(qb2.prepare());
					
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return new ArrayList<GroupItem>();
			}
		}
		return cachedGenres;
	}
	
	public synchronized GroupItem getGenre(int id) {
		try {
			return databaseHelper.getGenreDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void updateFavoritesCache() {
		try {
			// The query runs before clear, so on an error the old ids stay. The same list object,
			// which buildWhere passes to IN, is refilled in place.
			List<FavoriteItem> favs = stableDatabaseHelper.getFavoritesDao().queryForAll();
			cachedFavoritesIds.clear();
			for(FavoriteItem item : favs) {
				cachedFavoritesIds.add(item.channelId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean haveFavs() {
		try {
			// Counts rows in the favorites database, whether or not those channels appear in the
			// current filtered list.
			return stableDatabaseHelper.getFavoritesDao().countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the first station whose title contains the text, ignoring all filters and the sort
	 * order; it returns null when nothing matches or on error. LIKE in SQLite ignores case for
	 * ASCII letters.
	 */
	public RadioChannel searchForChannel(String channelFilter) {
		try {
			AppLogger.logDebug(TAG, "SearchFor " + channelFilter );

			QueryBuilder<RadioChannel, Integer> qb = databaseHelper.getChannelDao().queryBuilder();
			Where<RadioChannel, Integer> where = qb.where();
			where.like("title", new SelectArg("%" + channelFilter + "%"));
			qb.limit(1L);
			AppLogger.log(TAG, qb.prepare().getStatement());
			List<RadioChannel> result = databaseHelper.getChannelDao().query(qb.prepare());
			if(result.size() > 0) {
				return result.get(0);
			}			
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
