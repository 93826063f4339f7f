package com.valranor.android.core.webservice.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NMIntegerDeserializer implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // Null, JSON null and unparsable text give 0. This includes 12.0, whose text "12.0" is not
        // an int; quoted "12" gives 12.
        if (json == null || json.isJsonNull()) return 0;
        try {
            return Integer.parseInt(json.getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

}
