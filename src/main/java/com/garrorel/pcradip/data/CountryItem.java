/*
 * A country record shared by the JSON mappers and the ORMLite "countries" table. id is the primary
 * key, so two items with the same id refer to one row. Both libraries create instances through the
 * no-argument constructor.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonObject
@DatabaseTable(tableName = "countries")
public class CountryItem {

    @DatabaseField(id = true)
    @JsonField
    public int id;

    @DatabaseField
    @JsonField
    public String name;

    public CountryItem() {
    }

    public CountryItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
