/*
 * Holds one country both as a row of the "countries" table keyed by id and as a JSON object with
 * id and name keys.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "countries")
@JsonObject
public class CountryItem {
    @JsonField
    @DatabaseField(id = true)
    public int id;
    @JsonField
    @DatabaseField
    public String name;

    public CountryItem() {}

    /**
     * The title argument is stored in name.
     */
    public CountryItem(int id, String title) {
        this.id = id;
        this.name = title;
    }
}
