/*
 * A LoganSquare mapper for a top-level JSON object holding countries, genres and stations arrays.
 * parse walks the outer object and hands each field to parseField. For the three known keys,
 * parseField builds a list by calling the matching element mapper once per array entry, and it
 * ignores all other keys. The element mappers are looked up once into static fields and reused.
 * serialize writes each non-null list as an array, drops null elements and leaves out null lists,
 * so a null list and a missing key produce the same output.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class JsonSchema$$JsonObjectMapper extends JsonMapper<JsonSchema> {
  /**
   * These mappers are resolved once, when the class is initialized, rather than on every parse.
   */
  private static final JsonMapper<CountryItem> COUNTRY_ITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(CountryItem.class);
  private static final JsonMapper<RadioStation> RADIO_STATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(RadioStation.class);
  private static final JsonMapper<GroupItem> GROUP_ITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(GroupItem.class);

  @Override
  public JsonSchema parse(JsonParser jsonParser) throws IOException {
    JsonSchema instance = new JsonSchema();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For a known array, parseField has already moved to END_ARRAY, so this call has nothing to
      // skip. For an unknown key holding an object or array, it moves past the whole value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonSchema instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("countries".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CountryItem> collection1 = new ArrayList<CountryItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An entry that is not an object, such as null, parses to null and is still added. For
          // example, [{...}, null] gives a list of two, which serialize writes back as one
          // element.
          CountryItem mapped1 = COUNTRY_ITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mapped1);
        }
        instance.countries = collection1;
      } else {
        // A non-array value, such as null, sets the list to null. If a key appears twice, the
        // later value replaces the earlier list.
        instance.countries = null;
      }
    } else if ("genres".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GroupItem> collection2 = new ArrayList<GroupItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          GroupItem mapped2 = GROUP_ITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection2.add(mapped2);
        }
        instance.genres = collection2;
      } else {
        instance.genres = null;
      }
    } else if ("stations".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RadioStation> collection3 = new ArrayList<RadioStation>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RadioStation mapped3 = RADIO_STATION__JSONOBJECTMAPPER.parse(jsonParser);
          collection3.add(mapped3);
        }
        instance.stations = collection3;
      } else {
        instance.stations = null;
      }
    }
  }

  @Override
  public void serialize(JsonSchema object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<CountryItem> lslocalcountries = object.countries;
    if (lslocalcountries != null) {
      jsonGenerator.writeFieldName("countries");
      jsonGenerator.writeStartArray();
      for (CountryItem lslocalCountriesElement : lslocalcountries) {
        // Null entries, which parse can produce, are skipped so the array holds only objects.
        if (lslocalCountriesElement != null) {
          COUNTRY_ITEM__JSONOBJECTMAPPER.serialize(lslocalCountriesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<GroupItem> lslocalgenres = object.genres;
    if (lslocalgenres != null) {
      jsonGenerator.writeFieldName("genres");
      jsonGenerator.writeStartArray();
      for (GroupItem lslocalGenresElement : lslocalgenres) {
        if (lslocalGenresElement != null) {
          GROUP_ITEM__JSONOBJECTMAPPER.serialize(lslocalGenresElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<RadioStation> lslocalstations = object.stations;
    if (lslocalstations != null) {
      jsonGenerator.writeFieldName("stations");
      jsonGenerator.writeStartArray();
      for (RadioStation lslocalStationsElement : lslocalstations) {
        if (lslocalStationsElement != null) {
          RADIO_STATION__JSONOBJECTMAPPER.serialize(lslocalStationsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
