package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

import p0.d_2;
import p0.g_2;
import p0.j_2;

/**
 * Reads and writes ServerMessage with keys equal to the field names.
 */
public final class ServerMessage$$JsonObjectMapper extends JsonMapper<ServerMessage> {

  @Override
  public ServerMessage parse(g_2 jsonParser) throws IOException {
    ServerMessage instance = new ServerMessage();
    // Advance to the first token when parsing starts before any token has been read.
    if (jsonParser.d() == null) {
      jsonParser.z();
    }
    // Non-object input is skipped and gives null.
    if (jsonParser.d() != j_2.START_OBJECT) {
      jsonParser.A();
      return null;
    }
    while (jsonParser.z() != j_2.END_OBJECT) {
      String fieldName = jsonParser.c();
      jsonParser.z();
      parseField(instance, fieldName, jsonParser);
      // Skips the remainder of each value so unknown keys are tolerated.
      jsonParser.A();
    }
    return instance;
  }

  /**
   * Keys not listed here are ignored.
   */
  @Override
  public void parseField(ServerMessage instance, String fieldName, g_2 jsonParser) throws IOException {
    if ("date".equals(fieldName)) {
      instance.date = jsonParser.c(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.x();
    } else if ("logo".equals(fieldName)) {
      instance.logo = jsonParser.c(null);
    } else if ("txt".equals(fieldName)) {
      instance.txt = jsonParser.c(null);
    } else if ("txt_ru".equals(fieldName)) {
      instance.txt_ru = jsonParser.c(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.c(null);
    } else if ("zag".equals(fieldName)) {
      instance.zag = jsonParser.c(null);
    } else if ("zag_ru".equals(fieldName)) {
      instance.zag_ru = jsonParser.c(null);
    }
  }

  @Override
  public void serialize(ServerMessage object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Braces are written only when the caller asks for them.
    if (writeStartAndEnd) {
      jsonGenerator.f();
    }
    if (object.date != null) {
      jsonGenerator.a("date", object.date);
    }
    // id is a primitive and is always written; null strings are left out instead of written as
    // null.
    jsonGenerator.a("id", object.id);
    if (object.logo != null) {
      jsonGenerator.a("logo", object.logo);
    }
    if (object.txt != null) {
      jsonGenerator.a("txt", object.txt);
    }
    if (object.txt_ru != null) {
      jsonGenerator.a("txt_ru", object.txt_ru);
    }
    if (object.url != null) {
      jsonGenerator.a("url", object.url);
    }
    if (object.zag != null) {
      jsonGenerator.a("zag", object.zag);
    }
    if (object.zag_ru != null) {
      jsonGenerator.a("zag_ru", object.zag_ru);
    }
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
  }
}
