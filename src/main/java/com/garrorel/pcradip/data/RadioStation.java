/*
 * A radio station as it is read from JSON and stored as a row of the ORMLite table "channels". id
 * is both the primary key and the JSON "uid". The helper methods build logo variants, a history
 * URL and quality-specific stream URLs from the stored strings.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@JsonObject
@DatabaseTable(tableName = "channels")
public class RadioStation {

    private static final String TAG = "RadioStation";

    @DatabaseField
    @JsonField(name = "descr")
    public String desc;

    @DatabaseField(id = true)
    @JsonField(name = "uid")
    public int id;

    @DatabaseField
    @JsonField(name = "recomended")
    public boolean featured = false;

    /**
     * Not read from JSON; DatabaseHelper sets it to the first entry of genres before storing.
     */
    @DatabaseField(index = true)
    public int genreId;

    @DatabaseField(columnName = "imageUrl")
    @JsonField(name = "logo")
    public String logo;

    @DatabaseField(columnName = "title")
    @JsonField(name = "name")
    public String name;

    @DatabaseField
    @JsonField(name = "stream")
    public String streamUrl;

    @DatabaseField(index = true)
    @JsonField(name = "country_id")
    public int countryId;

    /**
     * JSON only, with no database column, so a station read back from the table has genres null.
     */
    @JsonField(name = "genres_ids")
    public List<Integer> genres;


    public RadioStation() {
    }

    /**
     * The strings are set to "" so the URL helpers below can run on this instance without hitting
     * null.
     */
    public RadioStation(int id) {
        this.id = id;
        this.name = "";
        this.streamUrl = "";
        this.logo = "";
    }

    /**
     * Identity is the id alone; hashCode follows it to match.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof RadioStation) && (((RadioStation) object).id == this.id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Every occurrence of each pattern is replaced, e.g. "a/thumbnail90/x.jpeg" gives
     * "a/thumbnail200/x-200.jpeg".
     */
    String getHiResLogoUrl() {
        return logo.replace("thumbnail90", "thumbnail200").replace(".jpeg", "-200.jpeg");
    }

    public String getHistoryUrl() {
        // Takes the text after the last '/', e.g. ".../live/rock" gives "rock_history.json"; with
        // no slash, lastIndexOf gives -1, so the whole URL is used.
        final String fname = streamUrl.substring(streamUrl.lastIndexOf('/') + 1) + "_history.json";
        return "http://meta.streamhub.example/" + fname;
    }

    String getLargeLogoUrl() {
        return logo.replace("thumbnail90", "thumbnail350").replace(".jpeg", "-350.jpeg");
    }

    String getLogoUrl() {
        return logo;
    }

    public String getStreamUrl(int quality) {
        String url = streamUrl;
        // A quality other than the three listed returns the stored URL unchanged; QUALITY_MED
        // turns "…/rock" into "…/rock-med".
        switch (quality) {
            case RadioList.QUALITY_LOW:
                url = streamUrl + "-low";
                break;
            case RadioList.QUALITY_MED:
                url = streamUrl + "-med";
                break;
            case RadioList.QUALITY_HI:
                url = streamUrl + "-hi";
                break;
        }
        return url;
    }
}
