/*
 * Holds the three top-level lists read from JSON; each list stays null when its key is missing or
 * its value is not an array.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class JsonSchema {

    @JsonField public List<CountryItem> countries;
    @JsonField public List<GroupItem> genres;
    @JsonField public List<RadioStation> stations;
}
