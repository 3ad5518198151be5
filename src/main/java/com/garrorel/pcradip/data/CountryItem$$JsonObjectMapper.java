package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

import p0.d_2;
import p0.g_2;
import p0.j_2;

public final class CountryItem$$JsonObjectMapper extends JsonMapper<CountryItem> {
  @Override
  public CountryItem parse(g_2 jsonParser) throws IOException {
    CountryItem instance = new CountryItem();
    // Advances onto the first token when the parser has not been started yet.
    if (jsonParser.d() == null) {
      jsonParser.z();
    }
    if (jsonParser.d() != j_2.START_OBJECT) {
      jsonParser.A();
      return null;
    }
    // Each pass reads a field name, moves to its value, parses it, then skips any nested content
    // left over.
    while (jsonParser.z() != j_2.END_OBJECT) {
      String fieldName = jsonParser.c();
      jsonParser.z();
      parseField(instance, fieldName, jsonParser);
      jsonParser.A();
    }
    return instance;
  }

  @Override
  public void parseField(CountryItem instance, String fieldName, g_2 jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.x();
    } else if ("name".equals(fieldName)) {
      // A JSON null name leaves the field null.
      instance.name = jsonParser.c(null);
    }
  }

  @Override
  public void serialize(CountryItem object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.f();
    }
    jsonGenerator.a("id", object.id);
    // A null name is left out of the output rather than written as null.
    if (object.name != null) {
      jsonGenerator.a("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
  }
}
