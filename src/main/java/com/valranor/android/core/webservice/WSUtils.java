/*
 * Parses an OkHttp response body into a requested type with Gson, and picks an upload MIME type
 * from a file's extension.
 */
package com.valranor.android.core.webservice;

import android.webkit.MimeTypeMap;

import com.valranor.android.core.webservice.gson.NMDoubleDeserializer;
import com.valranor.android.core.webservice.gson.NMFloatDeserializer;
import com.valranor.android.core.webservice.gson.NMIntegerDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class WSUtils {

    public static <K> K parseJson(Response response, Class<K> kClass) {
        return parseJson(response, (Type) kClass);
    }

    public static <K> K parseJson(Response response, Type type) {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                Reader reader = body.charStream();
                // A new Gson is built on each call, with deserializers that turn null or
                // unparsable Double, Integer and Float values into zero instead of failing.
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Double.class, new NMDoubleDeserializer());
                builder.registerTypeAdapter(Integer.class, new NMIntegerDeserializer());
                builder.registerTypeAdapter(Float.class, new NMFloatDeserializer());
                Gson gson = builder.create();
                return gson.fromJson(reader, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static String getMimeType(File file) {
        String extension = getExtension(file.getName());
        // "a.png" gives ".png", then "png" is looked up, giving image/png; "README" gives "",
        // skips the lookup and ends as application/octet-stream.
        String mimeType = extension.length() > 0
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1)) : null;
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }

        // The last dot wins, so "a.tar.gz" gives ".gz", and the dot is kept in the result.
        int dot = uri.lastIndexOf(".");
        if (dot >= 0) {
            return uri.substring(dot);
        } else {
            // No extension.
            return "";
        }
    }

}
