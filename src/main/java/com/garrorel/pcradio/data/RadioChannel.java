/*
 * Describes one station both as a "channels" table row keyed by id and as a JSON object whose keys
 * differ from the field names. genres is filled only from JSON and has no column, while genreId is
 * a column that no JSON key fills. Equality and hashing rest on id alone, so copies with different
 * details count as the same channel in sets and maps.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "channels")
@JsonObject
public class RadioChannel {
    private static final String TAG = "RadioChannel";

    @JsonField(name = "uid")
    @DatabaseField(id = true)
    public int id;
    @JsonField(name = "name")
    @DatabaseField(columnName = "title")
    public String name;
    @JsonField(name = "descr")
    @DatabaseField
    public String desc;
    @JsonField(name = "country_id")
    @DatabaseField(index = true)
    public int countryId;
    /**
     * Has no DatabaseField, so the genre list is not persisted with the row.
     */
    @JsonField(name = "genres_ids")
    List<Integer> genres;
    @DatabaseField(index = true)
    public int genreId;
    @JsonField(name = "logo")
    @DatabaseField(columnName = "imageUrl")
    public String logo;
    @JsonField(name = "stream")
    @DatabaseField
    public String streamUrl;
    @JsonField(name = "recomended")
    @DatabaseField
    public boolean featured = false;

    public RadioChannel() {}

    public RadioChannel(int id) {
        this.id = id;
    }

    /**
     * Two channels are equal when their ids match and they are of exactly the same class; hashCode
     * follows the id to match.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && id == ((RadioChannel)o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Appends a quality suffix to streamUrl: 0 gives "-low", 1 gives "-med" and 2 gives "-hi",
     * while any other value returns streamUrl unchanged. For example, quality 1 on a URL ending
     * "/jazz" yields "/jazz-med".
     */
    public String getStream(int quality) {
        String url = streamUrl;

        switch (quality) {
            case 0: url = url + "-low";
                break;
            case 1: url = url + "-med";
                break;
            case 2: url = url + "-hi";
                break;
        }

        return url;
    }

}
