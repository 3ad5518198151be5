/*
 * A LoganSquare mapper that converts between JSON objects and CountryItem. parse walks one object
 * token by token and passes each field to parseField, which fills id and name and ignores any
 * other key. serialize always writes id but writes name only when it is non-null. writeStartAndEnd
 * lets a caller embed the fields in an object it has already opened.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class CountryItem$$JsonObjectMapper extends JsonMapper<CountryItem> {
  @Override
  public CountryItem parse(JsonParser jsonParser) throws IOException {
    CountryItem instance = new CountryItem();
    // A new parser has no current token yet, so it is moved to the first one. Any value that is
    // not an object, such as a JSON null, is skipped and yields null.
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
      // After parseField, this steps over a nested object or array held by an unknown key, so the
      // loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CountryItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // A numeric string such as "7" is converted, and a value that cannot be converted gives 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(CountryItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
