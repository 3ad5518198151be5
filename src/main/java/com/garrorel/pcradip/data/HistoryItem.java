package com.garrorel.pcradip.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song from a station's play history, read by Gson from the history JSON. Parcelable so the
 * loaded list survives in the fragment's saved state. cover is null when the entry has no image.
 */
public class HistoryItem implements Parcelable {

    public String title;
    public String artist;
    public String date;
    public String time;
    public String cover;

    /**
     * Used by Gson when reading the history JSON.
     */
    public HistoryItem() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: title, artist, date, time, cover.
     */
    protected HistoryItem(Parcel in) {
        title = in.readString();
        artist = in.readString();
        date = in.readString();
        time = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
