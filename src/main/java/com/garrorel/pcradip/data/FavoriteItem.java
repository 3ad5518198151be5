/*
 * Describes a row of the ORMLite "favorites" table that holds only a channel id. That id is the
 * primary key, so there is one row per channel.
 */
package com.garrorel.pcradip.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorites")
public class FavoriteItem {

    @DatabaseField(id = true)
    public int channelId;

    public FavoriteItem() {
    }

    public FavoriteItem(int id) {
        this.channelId = id;
    }

}
