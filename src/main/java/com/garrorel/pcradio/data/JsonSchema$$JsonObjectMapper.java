/*
 * Reads and writes the top-level JSON payload of countries, genres and stations lists. parse walks
 * the outer object and sends each key to parseField, which delegates each array element to the
 * element type's own mapper. serialize mirrors this, writing each non-null list as an array of
 * element objects.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonSchema$$JsonObjectMapper extends JsonMapper<JsonSchema> {

  /**
   * The element mappers are looked up through LoganSquare once, when the class loads, and reused
   * for every element.
   */
  private static final JsonMapper<CountryItem> COM_GARROREL_PCRADIO_DATA_COUNTRYITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(CountryItem.class);

  private static final JsonMapper<RadioChannel> COM_GARROREL_PCRADIO_DATA_RADIOCHANNEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(RadioChannel.class);

  private static final JsonMapper<GroupItem> COM_GARROREL_PCRADIO_DATA_GROUPITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(GroupItem.class);

  @Override
  public JsonSchema parse(JsonParser jp) throws IOException {
    JsonSchema object = new JsonSchema();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // A top-level value that is not an object, such as an array, yields null rather than an empty
    // schema.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      jp.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(JsonSchema object, String fieldName, JsonParser jp) throws IOException {
    // A list key accepts only an array; any other value, including JSON null, sets that list to
    // null, and unknown keys change nothing.
    if ("countries".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        List<CountryItem> collection1 = new ArrayList<CountryItem>();
        // Each nextToken lands on an element, and the element mapper consumes an object through
        // its END_OBJECT. A non-object element, such as a bare number, is skipped and added as
        // null, so lists may contain nulls.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          CountryItem simpleType1 = COM_GARROREL_PCRADIO_DATA_COUNTRYITEM__JSONOBJECTMAPPER.parse(jp);
          collection1.add(simpleType1);
        }
        object.countries = collection1;
      } else {
        object.countries = null;
      }
    } else if ("genres".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        List<GroupItem> collection1 = new ArrayList<GroupItem>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          GroupItem simpleType1 = COM_GARROREL_PCRADIO_DATA_GROUPITEM__JSONOBJECTMAPPER.parse(jp);
          collection1.add(simpleType1);
        }
        object.genres = collection1;
      } else {
        object.genres = null;
      }
    } else if ("stations".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        List<RadioChannel> collection1 = new ArrayList<RadioChannel>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          RadioChannel simpleType1 = COM_GARROREL_PCRADIO_DATA_RADIOCHANNEL__JSONOBJECTMAPPER.parse(jp);
          collection1.add(simpleType1);
        }
        object.stations = collection1;
      } else {
        object.stations = null;
      }
    }
  }

  @Override
  public void serialize(JsonSchema object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // A null list writes no key at all, and null elements are dropped, so a parsed list like [a,
    // null, b] is written back as two objects.
    java.util.List<CountryItem> lcountries = object.countries;
    if (lcountries != null) {
      jgen.writeFieldName("countries");
      jgen.writeStartArray();
      for (CountryItem countriesItem : lcountries) {
        if (countriesItem != null) {
          // Passing true makes each element write its own braces.
          COM_GARROREL_PCRADIO_DATA_COUNTRYITEM__JSONOBJECTMAPPER.serialize(countriesItem, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    java.util.List<GroupItem> lgenres = object.genres;
    if (lgenres != null) {
      jgen.writeFieldName("genres");
      jgen.writeStartArray();
      for (GroupItem genresItem : lgenres) {
        if (genresItem != null) {
          COM_GARROREL_PCRADIO_DATA_GROUPITEM__JSONOBJECTMAPPER.serialize(genresItem, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    java.util.List<RadioChannel> lstations = object.stations;
    if (lstations != null) {
      jgen.writeFieldName("stations");
      jgen.writeStartArray();
      for (RadioChannel stationsItem : lstations) {
        if (stationsItem != null) {
          COM_GARROREL_PCRADIO_DATA_RADIOCHANNEL__JSONOBJECTMAPPER.serialize(stationsItem, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
