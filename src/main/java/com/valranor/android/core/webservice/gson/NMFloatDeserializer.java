package com.valranor.android.core.webservice.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NMFloatDeserializer implements JsonDeserializer<Float> {

    @Override
    public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Null, JSON null and unparsable input all give 0. A quoted value like "1.5" is read as
        // its text, so it gives 1.5.
        if (json == null || json.isJsonNull()) return 0f;
        try {
            return Float.parseFloat(json.getAsString());
        } catch (RuntimeException e) {
            return 0f;
        }
    }
}
