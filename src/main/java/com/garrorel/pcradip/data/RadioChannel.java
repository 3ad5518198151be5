/*
 * Holds one radio channel that is read from JSON and stored as a row of the "channels" table, with
 * annotations mapping each field to its database column and its JSON key.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "channels")
@JsonObject
public class RadioChannel {
	private static final String TAG = "RadioChannel";

	/**
	 * The id is the table's primary key and also drives equals and hashCode.
	 */
	@DatabaseField(id = true)
	@JsonField(name = "uid")
	public int id;

	@DatabaseField(columnName = "title")
	@JsonField(name = "name")
	public String name;

	@DatabaseField(columnName = "imageUrl")
	@JsonField(name = "logo")
	public String logo;
	
	@DatabaseField
	@JsonField(name = "stream")
	public String streamUrl;
	
	@DatabaseField
	@JsonField(name = "descr")
	public String desc;

	@DatabaseField(index = true)
	@JsonField(name = "country_id")
	public int countryId;

	/**
	 * genreId has no JSON key, so parsing never sets it.
	 */
	@DatabaseField(index = true)
	public int genreId;

	/**
	 * genres has no database column, so it is lost when a channel is stored and read back.
	 */
	@JsonField(name = "genres_ids")
	List<Integer> genres;

	/**
	 * This stays false when the JSON has no "recomended" key.
	 */
	@DatabaseField
	@JsonField(name = "recomended")
	public boolean featured = false;


	public RadioChannel(){}

	public RadioChannel(int id) {
		this.id = id;
	}

	/**
	 * Appends a suffix chosen by the quality constant, so QUALITY_MED on "x" gives "x-med"; any
	 * other value returns streamUrl unchanged.
	 */
	public String getStream(int quality) {
		String url = streamUrl;
		switch (quality) {
			case RadioList.QUALITY_LOW:
				url += "-low";
				break;
			case RadioList.QUALITY_MED:
				url += "-med";
				break;
			case RadioList.QUALITY_HI:
				url += "-hi";
				break;
		}
		return url;
	}

	/**
	 * Equality uses only id and the exact class; hashCode follows it, so hash-based collections
	 * treat equal channels as the same.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && id == ((RadioChannel) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
