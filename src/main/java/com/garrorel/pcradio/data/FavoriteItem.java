/*
 * Records a favorite channel by storing its channel id as the primary key of the "favorites"
 * table, so a channel can be listed at most once.
 */
package com.garrorel.pcradio.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorites")
public class FavoriteItem {
    @DatabaseField(id = true)
    public int channelId;

    public FavoriteItem() {}

    public FavoriteItem(int channelId) {
        this.channelId = channelId;
    }
}
