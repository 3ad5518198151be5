/*
 * Converts a RadioChannel to and from JSON, following the same field loop as the other mappers.
 * parseField maps JSON keys onto differently named fields and builds the genre id list, while
 * serialize writes the same keys back.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.JsonMapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RadioChannel$$JsonObjectMapper extends JsonMapper<RadioChannel> {

  @Override
  public RadioChannel parse(JsonParser jp) throws IOException {
    RadioChannel object = new RadioChannel();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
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
  public void parseField(RadioChannel object, String fieldName, JsonParser jp) throws IOException {
    // Keys differ from field names: "uid" fills id, "descr" fills desc, "recomended" fills
    // featured, "stream" fills streamUrl, and "genres_ids" fills genres.
    if ("country_id".equals(fieldName)) {
      object.countryId = jp.getValueAsInt();
    } else if ("descr".equals(fieldName)) {
      object.desc = jp.getValueAsString(null);
    } else if ("recomended".equals(fieldName)) {
      object.featured = jp.getValueAsBoolean();
    } else if ("genres_ids".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Integer> collection1 = new ArrayList<Integer>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          // JSON null elements stay as null entries; other values are read through getValueAsInt.
          Integer simpleType1 = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt();
          collection1.add(simpleType1);
        }
        object.genres = collection1;
      } else {
        object.genres = null;
      }
    } else if ("uid".equals(fieldName)) {
      object.id = jp.getValueAsInt();
    } else if ("logo".equals(fieldName)) {
      object.logo = jp.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      object.name = jp.getValueAsString(null);
    } else if ("stream".equals(fieldName)) {
      object.streamUrl = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RadioChannel object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // country_id, recomended and uid are always written, even as zero or false. The string fields
    // and the genre list are left out when they are null.
    jgen.writeNumberField("country_id", object.countryId);
    if (object.desc != null) {
      jgen.writeStringField("descr", object.desc);
    }
    jgen.writeBooleanField("recomended", object.featured);
    java.util.List<Integer> ggenres = object.genres;
    if (ggenres != null) {
      jgen.writeFieldName("genres_ids");
      jgen.writeStartArray();
      for (Integer genresItem : ggenres) {
        // Null genre ids are skipped, so the written array can be shorter than the list.
        if (genresItem != null) {
          jgen.writeNumber(genresItem);
        }
      }
      jgen.writeEndArray();
    }
    jgen.writeNumberField("uid", object.id);
    if (object.logo != null) {
      jgen.writeStringField("logo", object.logo);
    }
    if (object.name != null) {
      jgen.writeStringField("name", object.name);
    }
    if (object.streamUrl != null) {
      jgen.writeStringField("stream", object.streamUrl);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
