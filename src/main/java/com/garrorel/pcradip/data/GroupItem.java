package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A genre: a JSON model and a row of the "groups" table; id is the primary key in both.
 */
@JsonObject
@DatabaseTable(tableName = "groups")
public class GroupItem {

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    @JsonField
    public int id;

    @DatabaseField
    @JsonField
    public String name;

    /**
     * No-argument constructor, used by the JSON mapper and ORMLite to create rows.
     */
    public GroupItem() {
    }

    public GroupItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Identity is the id alone, so a genre read again from the database is found in a cached list.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof GroupItem) && (((GroupItem) object).id == this.id);
    }

    @Override
    public int hashCode() {
        // Equal items have equal ids, so this stays consistent with equals.
        return id;
    }
}
