/*
 * Converts RadioStation objects to and from JSON with the Jackson streaming parser and generator,
 * mapping the JSON keys country_id, descr, recomended, genres_ids, uid, logo, name and stream onto
 * fields. parse walks the fields of one object and hands each value to parseField. serialize
 * writes the same keys back, leaving out null strings and a null genre list.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class RadioStation$$JsonObjectMapper extends JsonMapper<RadioStation> {

  @Override
  public RadioStation parse(JsonParser jsonParser) throws IOException {
    RadioStation instance = new RadioStation();
    // A fresh parser has no current token yet, so step onto the first one before checking for the
    // object start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as an array or null, is skipped as a whole and gives
    // null rather than a partly filled instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name and moves onto its value; skipChildren afterwards discards a
    // nested value that parseField left unread, such as an object under an unknown key, so the
    // next token is a field name or END_OBJECT.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RadioStation instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys not matched below fall through with no effect.
    if ("country_id".equals(fieldName)) {
      instance.countryId = jsonParser.getValueAsInt();
    } else if ("descr".equals(fieldName)) {
      instance.desc = jsonParser.getValueAsString(null);
    } else if ("recomended".equals(fieldName)) {
      instance.featured = jsonParser.getValueAsBoolean();
    } else if ("genres_ids".equals(fieldName)) {
      // A non-array value, JSON null included, sets genres to null; null elements inside the array
      // are kept as null entries, so [3, null, 7] becomes [3, null, 7].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Integer.valueOf(jsonParser.getValueAsInt()));
        }
        instance.genres = collection1;
      }
      else {
        instance.genres = null;
      }
    } else if ("uid".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("logo".equals(fieldName)) {
      instance.logo = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("stream".equals(fieldName)) {
      instance.streamUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RadioStation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The int and boolean fields are always written; strings appear only when non-null.
    jsonGenerator.writeNumberField("country_id", object.countryId);
    if (object.desc != null) {
      jsonGenerator.writeStringField("descr", object.desc);
    }
    jsonGenerator.writeBooleanField("recomended", object.featured);
    List<Integer> lcollection1 = object.genres;
    if (lcollection1 != null) {
      jsonGenerator.writeFieldName("genres_ids");
      jsonGenerator.writeStartArray();
      for (Integer lcollection1Item : lcollection1) {
        // Null entries are dropped, so [3, null, 7] is written back as [3,7].
        if (lcollection1Item != null) {
          jsonGenerator.writeNumber(lcollection1Item.intValue());
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("uid", object.id);
    if (object.logo != null) {
      jsonGenerator.writeStringField("logo", object.logo);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.streamUrl != null) {
      jsonGenerator.writeStringField("stream", object.streamUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
