package com.fenberen.piggiebank.manager;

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

    /**
     * parse json to obj from response body
     */
    public static <K> K parseJson(Response response, Class<K> clazz) {
        return parseJson(response, (Type) clazz );
    }

    /**
     * Returns null when the response has no body or the JSON is malformed. The NM deserializers
     * are registered for the boxed Double, Integer and Float types only, so Gson does not use them
     * for primitive fields.
     */
    public static <K> K parseJson(Response response, Type type) {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // charStream consumes the body, so a response can be parsed only once.
                Reader reader = body.charStream();
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Double.class, new NMDoubleDeserializer());
                builder.registerTypeAdapter(Integer.class, new NMIntegerDeserializer());
                builder.registerTypeAdapter(Float.class, new NMFloatDeserializer());
                Gson gson = builder.create();
                return gson.fromJson(reader, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * @brief Get the mime type of a file
     */
    public static String getMimeType(File file) {
        // getExtension keeps the dot, so it is stripped before lookup: "photo.PNG" gives ".PNG",
        // then "png". Extensions MimeTypeMap does not know fall back to octet-stream.
        String extension = getExtension(file.getName());
        String mimeType = extension.length() > 0
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase()) : null;
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * @brief Get the extension of a file name, like ".png" or ".jpg".
     *
     * @param fileName full file name
     * @return  extension, like ".png" or ".jpg".
     */
    public static String getExtension(String fileName) {
        if (fileName == null)
            return null;

        // The last dot wins, so "a.tar.gz" gives ".gz". ".env" returns the whole name.
        int point = fileName.lastIndexOf(".");
        if (point >= 0) {
            return fileName.substring(point);
        }
        return "";
    }

}
