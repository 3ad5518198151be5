/*
 * Converts a CountryItem to and from a JSON object using a streaming Jackson parser and generator.
 * parse walks the object's fields and hands each one to parseField, which fills id and name and
 * ignores any other key. serialize always writes id, and writes name only when it is set.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.JsonMapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CountryItem$$JsonObjectMapper extends JsonMapper<CountryItem> {

  @Override
  public CountryItem parse(JsonParser jp) throws IOException {
    CountryItem object = new CountryItem();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    // Each loop turn reads a field name, moves to its value, lets parseField read it, and then
    // calls skipChildren to step past any nested object or array the handler did not consume, so
    // unknown keys cost nothing.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      jp.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(CountryItem object, String fieldName, JsonParser jp) throws IOException {
    if ("id".equals(fieldName)) {
      object.id = jp.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      object.name = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(CountryItem object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    jgen.writeNumberField("id", object.id);
    if (object.name != null) {
      jgen.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
