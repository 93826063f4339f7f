/*
 * Converts between JSON and Java objects with Gson. The TypeToken, JSONObject and JsonObject
 * overloads all funnel into fromJson(String, Type), and each call makes a new Gson.
 */
package com.valranor.android.core.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class NMJsonHelper {
  private static final String TAG = "NMJsonHelper";

  public static <T> T fromJson(String json, Type type) throws JsonSyntaxException{
    T obj = null;
    Gson gson = new Gson();
    try {
    obj = gson.fromJson(json, type);
    } catch (JsonSyntaxException e) {
      // Malformed JSON is printed and null is returned rather than thrown, so callers must handle
      // null.
      System.out.print(e.toString());
    }
    return obj;
  }

  public static <T> T fromJson(String json, TypeToken<T> type) {
    return fromJson(json, type.getType());
  }

  public static <T> T fromJson(JSONObject json, Type type) {
    if (null == json) {
      return null;
    }
    return fromJson(json
            .toString(), type);
  }

  public static <T> T fromJson(JsonObject json, Type type) {
    if (null == json) {
      return null;
    }
    return fromJson(json
            .toString(), type);
  }

  /**
   * Unlike the string path, a parse error here propagates; a null reader yields null.
   */
  public static <T> T fromJson(Reader read, Type type) {
    if (null != read) {
      Gson gson = new Gson();
      return gson.fromJson(read, type);
    }
    return null;
  }

  public static String toJson(Object object) {
    Gson gson = new Gson();
    return gson.toJson(object);
  }
}
