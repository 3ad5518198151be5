/*
 * Reads and writes ServerMessage as JSON for LoganSquare. parse expects the parser to be at or
 * just before a START_OBJECT; any other token is skipped and gives null. For each key it moves to
 * the value, lets parseField set the matching field, then skips any nested object or array so the
 * loop stays at the top level. serialize writes the string fields only when they are non-null, and
 * it writes id every time.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.JsonMapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ServerMessage$$JsonObjectMapper extends JsonMapper<ServerMessage> {
  @Override
  public ServerMessage parse(JsonParser jsonParser) throws IOException {
    ServerMessage object = new ServerMessage();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Reads pairs until the closing brace; after nextToken the current name is still the key, and
    // the following nextToken moves to its value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ServerMessage object, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys with no matching branch are ignored, and their values are skipped by the caller's
    // skipChildren.
    if ("date".equals(fieldName)) {
      object.date = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // A missing id leaves the default 0, and a value that cannot be read as a number also gives
      // 0.
      object.id = jsonParser.getValueAsInt();
    } else if ("logo".equals(fieldName)) {
      object.logo = jsonParser.getValueAsString(null);
    } else if ("txt".equals(fieldName)) {
      object.txt = jsonParser.getValueAsString(null);
    } else if ("txt_ru".equals(fieldName)) {
      object.txt_ru = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      object.url = jsonParser.getValueAsString(null);
    } else if ("zag".equals(fieldName)) {
      object.zag = jsonParser.getValueAsString(null);
    } else if ("zag_ru".equals(fieldName)) {
      object.zag_ru = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ServerMessage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are written, into an object the caller has
    // already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.date != null) {
      jsonGenerator.writeStringField("date", object.date);
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (object.logo != null) {
      jsonGenerator.writeStringField("logo", object.logo);
    }
    if (object.txt != null) {
      jsonGenerator.writeStringField("txt", object.txt);
    }
    if (object.txt_ru != null) {
      jsonGenerator.writeStringField("txt_ru", object.txt_ru);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (object.zag != null) {
      jsonGenerator.writeStringField("zag", object.zag);
    }
    if (object.zag_ru != null) {
      jsonGenerator.writeStringField("zag_ru", object.zag_ru);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
