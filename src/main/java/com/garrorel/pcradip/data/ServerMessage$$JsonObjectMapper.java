/*
 * Converts ServerMessage objects to and from JSON with the Jackson streaming parser and generator.
 * parse walks the fields of one object and passes each value to parseField, which fills the field
 * with the same name. serialize writes the fields back, always writing the int id and skipping
 * null strings.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class ServerMessage$$JsonObjectMapper extends JsonMapper<ServerMessage> {

  @Override
  public ServerMessage parse(JsonParser jsonParser) throws IOException {
    ServerMessage instance = new ServerMessage();
    // A fresh parser has no current token, so advance onto the first one before testing for
    // START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object is skipped whole and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after each field discards nested values parseField did not read, keeping the
    // loop on the next field name or END_OBJECT.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ServerMessage instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Each string field takes the value as text, with null as the fallback; unknown keys are
    // ignored.
    if ("date".equals(fieldName)) {
      instance.date = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // id takes the value as an int, so a missing or non-numeric value leaves 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("logo".equals(fieldName)) {
      instance.logo = jsonParser.getValueAsString(null);
    } else if ("txt".equals(fieldName)) {
      instance.txt = jsonParser.getValueAsString(null);
    } else if ("txt_ru".equals(fieldName)) {
      instance.txt_ru = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    } else if ("zag".equals(fieldName)) {
      instance.zag = jsonParser.getValueAsString(null);
    } else if ("zag_ru".equals(fieldName)) {
      instance.zag_ru = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ServerMessage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A string field that is null is left out rather than written as JSON null.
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
