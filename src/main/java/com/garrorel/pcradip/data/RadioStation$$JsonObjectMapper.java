package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import p0.d_2;
import p0.g_2;
import p0.j_2;

/**
 * Reads and writes RadioStation using the JSON key names, not the field names.
 */
public final class RadioStation$$JsonObjectMapper extends JsonMapper<RadioStation> {

  @Override
  public RadioStation parse(g_2 jsonParser) throws IOException {
    RadioStation instance = new RadioStation();
    // When no token has been read yet, advance to the first one.
    if (jsonParser.d() == null) {
      jsonParser.z();
    }
    // Anything other than an object is skipped whole and gives null instead of a partly filled
    // station.
    if (jsonParser.d() != j_2.START_OBJECT) {
      jsonParser.A();
      return null;
    }
    while (jsonParser.z() != j_2.END_OBJECT) {
      String fieldName = jsonParser.c();
      // Moves from the field name to its value before dispatch.
      jsonParser.z();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of the current value so unknown keys, including nested ones, do not break
      // the loop.
      jsonParser.A();
    }
    return instance;
  }

  @Override
  public void parseField(RadioStation instance, String fieldName, g_2 jsonParser) throws IOException {
    if ("country_id".equals(fieldName)) {
      instance.countryId = jsonParser.x();
    } else if ("descr".equals(fieldName)) {
      instance.desc = jsonParser.c(null);
    } else if ("recomended".equals(fieldName)) {
      instance.featured = jsonParser.v();
    } else if ("genres_ids".equals(fieldName)) {
      // A non-array value, including JSON null, leaves genres null.
      if (jsonParser.d() == j_2.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.z() != j_2.END_ARRAY) {
          // Null elements are kept as null entries in the list.
          collection1.add(jsonParser.d() == j_2.VALUE_NULL ? null : Integer.valueOf(jsonParser.x()));
        }
        instance.genres = collection1;
      }
      else {
        instance.genres = null;
      }
    } else if ("uid".equals(fieldName)) {
      instance.id = jsonParser.x();
    } else if ("logo".equals(fieldName)) {
      instance.logo = jsonParser.c(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.c(null);
    } else if ("stream".equals(fieldName)) {
      instance.streamUrl = jsonParser.c(null);
    }
  }

  @Override
  public void serialize(RadioStation object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already written the enclosing object braces.
    if (writeStartAndEnd) {
      jsonGenerator.f();
    }
    jsonGenerator.a("country_id", object.countryId);
    if (object.desc != null) {
      jsonGenerator.a("descr", object.desc);
    }
    jsonGenerator.a("recomended", object.featured);
    List<Integer> lcollection1 = object.genres;
    if (lcollection1 != null) {
      jsonGenerator.c("genres_ids");
      jsonGenerator.e();
      for (Integer lcollection1Item : lcollection1) {
        // Null list entries are dropped, so a list round-trip can get shorter.
        if (lcollection1Item != null) {
          jsonGenerator.a(lcollection1Item.intValue());
        }
      }
      jsonGenerator.b();
    }
    jsonGenerator.a("uid", object.id);
    if (object.logo != null) {
      jsonGenerator.a("logo", object.logo);
    }
    if (object.name != null) {
      jsonGenerator.a("name", object.name);
    }
    if (object.streamUrl != null) {
      jsonGenerator.a("stream", object.streamUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
  }
}
