/*
 * Converts a RadioChannel to and from a JSON object with Jackson's streaming parser and generator,
 * mapping JSON keys such as "uid", "descr" and "genres_ids" onto the channel's fields. parse walks
 * the object's keys, moves onto each value and hands it to parseField, which fills the matching
 * field and ignores unknown keys. serialize writes the same fields back under the same keys, so a
 * key renamed in one direction must be renamed in the other.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RadioChannel$$JsonObjectMapper extends JsonMapper<RadioChannel> {

  @Override
  public RadioChannel parse(JsonParser jsonParser) throws IOException {
    RadioChannel object = new RadioChannel();
    // When the parser has not been advanced yet, step onto the first token, so both a fresh parser
    // and one already positioned on the object work.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object yields null, and its nested content is skipped so the caller's
    // stream stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value before parseField reads it.
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Consumes any object or array that parseField left unread, such as the value of an unknown
      // key, so the next nextToken lands on the following key; for scalars, and for a fully read
      // genres_ids array, it does nothing.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(RadioChannel object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("country_id".equals(fieldName)) {
      // getValueAsInt gives 0 for a null or non-numeric value.
      object.countryId = jsonParser.getValueAsInt();
    } else if ("descr".equals(fieldName)) {
      object.desc = jsonParser.getValueAsString(null);
    } else if ("recomended".equals(fieldName)) {
      object.featured = jsonParser.getValueAsBoolean();
    } else if ("genres_ids".equals(fieldName)) {
      // Null elements are kept as null entries, so [3,null,7] becomes [3, null, 7]; any non-array
      // value, including JSON null, sets genres to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Integer> list = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer item = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt();
          list.add(item);
        }
        object.genres = list;
      } else {
        object.genres = null;
      }
    } else if ("uid".equals(fieldName)) {
      object.id = jsonParser.getValueAsInt();
    } else if ("logo".equals(fieldName)) {
      object.logo = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      object.name = jsonParser.getValueAsString(null);
    } else if ("stream".equals(fieldName)) {
      object.streamUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RadioChannel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are written, into an object the caller has
    // already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("country_id", object.countryId);
    // The int and boolean fields are always written, but null strings and a null list are left out
    // rather than written as JSON null.
    if (object.desc != null) {
      jsonGenerator.writeStringField("descr", object.desc);
    }
    jsonGenerator.writeBooleanField("recomended", object.featured);
    List<Integer> genres = object.genres;
    if (genres != null) {
      jsonGenerator.writeFieldName("genres_ids");
      jsonGenerator.writeStartArray();
      for (Integer genre : genres) {
        // Null entries are dropped on output, so the list [3, null, 7] is written as [3,7].
        if (genre != null) {
          jsonGenerator.writeNumber(genre.intValue());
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
