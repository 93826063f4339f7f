package com.valranor.android.core.webservice.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NMDoubleDeserializer implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Null, JSON null and unparsable input all give 0.0. A quoted value like "1.5" is read as
        // its text, so it gives 1.5.
        if (json == null || json.isJsonNull()) return 0.0;
        try {
            return Double.parseDouble(json.getAsString());
        } catch (RuntimeException e) {
            return 0.0;
        }
    }
}
