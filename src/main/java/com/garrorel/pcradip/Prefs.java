/*
 * Holds the name of the app's single private SharedPreferences file and the key strings used
 * inside it, and opens that file through getPrefs. Callers pair getPrefs with one of these key
 * constants. Changing a key's string value leaves any value already saved under the old string
 * unread. Changing PREFS_NAME leaves the whole stored file unread.
 */
package com.garrorel.pcradip;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs
{
	/**
	 * File name passed to getSharedPreferences; all keys below live in this one file.
	 */
	public static final String PREFS_NAME = "PCRadio";

	public static final String PREFS_COUNTRY_ID = "currentCountryId";
	public static final String PREFS_FAV_MODE = "favoriteMode";
	public static final String PREFS_STREAM_QUALITY = "Quality";
	public static final String PREFS_LAST_STATION = "lastChannelId";
	public static final String PREFS_LAST_REMAIND_TIME = "lastRemind";
	public static final String PREFS_BATTERY_WARNING_IGNORED = "prefs_battery_warning_ignored";
	public static final String PREFS_LANG_CHANGE_INFO_SHOWED = "prefs_lang_change_info_showed";
	public static final String PREFS_LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String PREF_INSTALL_TIME = "firstUpdateTime";
	public static final String PREFS_LAST_TIMER = "prefs_last_timer";
	public static final String PREFS_LAUNCH_COUNTER = "prefs_launch_counter";
	public static final String PREFS_TURNOFF_TIME = "turnoff_time";
	public static final String PREFS_LAST_MESSAGE_ID = "last_message_id";

	public static final String PREF_STOP_WHEN_UNPLUGGED = "pref_pause_on_unplug";
	public static final String PREF_LANGUAGE = "pref_language";
	public static final String PREF_RADIO_PLAYER = "pref_radio_player";
	public static final String PREF_RESUME_ON_START = "pref_resume_on_start";
	public static final String PREF_LOAD_IMAGES = "pref_load_images";
	public static final String PREF_HIRES_IMAGES = "pref_hires_images";
	public static final String PREF_GROUPS_IN_FAVS = "pref_groups_in_favs";
	public static final String PREF_PROXY_SERVER = "proxy_server";
	public static final String PREF_USE_PROXY = "use_proxy";
	public static final String PREF_SORT_BY_NAME = "pref_sort_by_name";
	public static final String PREF_AUTOMATIC_LIST_UPDATE = "pref_list_update";
	public static final String PREF_PAUSE_ON_LOST_AUDIO_FOCUS = "pref_pause_on_lost_audio_focus";
	public static final String PREF_ENABLE_LOCKSCREEN_CONTROLS = "pref_enable_lockscreen_controls";
	public static final String PREF_SHOW_BUFFER_BAR = "pref_show_buffer_bar";
	public static final String PREF_LOCKSCREEN_IMAGE = "pref_lockscreen_image";
	public static final String PREF_STUCK_BUFFER_TIMEOUT = "pref_stuck_buffer_timeout";
	public static final String PREF_KEEP_TRYING_RECONNECT = "pref_keep_try_reconnect";

	public static final String PREF_EQ_ENABLED = "pref_eq_enabled";
	public static final String PREF_SELECTED_EQ = "pref_selected_eq";
	public static final String PREF_EQ_PREAMP = "pref_eq_preamp";
	public static final String PREF_EQ_BANDWIDTH = "pref_eq_bandwidth";
	/**
	 * Unlike the other keys, this value ends in an underscore.
	 */
	public static final String PREF_EQ_PARAM = "pref_eq_param_";
	public static final String PREF_COMPRESSOR_ENABLED = "pref_compressor_enabled";

	public static final String PREF_USE_FLOAT_POINT_AUDIO = "pref_use_float_point_audio";
	public static final String PREF_EQ_VOLUME = "pref_eq_volume";
	public static final String PREF_NET_BUFFER = "pref_net_buffer_size";
	public static final String PREF_DEV_BUFFER = "pref_audio_dev_buffer_size";

	/**
	 * Needs a non-null Context; any Context of the app reaches the same file, because the file
	 * belongs to the app rather than to one screen.
	 */
	public static SharedPreferences getPrefs(Context context)
	{
		// MODE_PRIVATE limits the file to this app, and Android hands back the same
		// SharedPreferences object for the same name within a process, so every caller shares
		// cached values and change listeners.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
