/*
 * Top-level payload holding the genre, country and station lists, each filled from the JSON key of
 * the same name.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class JsonSchema {
    @JsonField
    List<GroupItem> genres;
    @JsonField
    List<CountryItem> countries;
    @JsonField
    List<RadioChannel> stations;
}
