/*
 * Turns any object into a JSON string with one Gson instance and rebuilds it from JSON as the
 * requested class.
 */
package com.obrivio.simplenosql;

import com.google.gson.Gson;

/**
 * The default serializer and deserializer: JSON through Gson.
 */
public class GsonSerialization implements DataSerializer, DataDeserializer {

    private Gson gson = new Gson();

    @Override
    public String serialize(Object data) {
        return gson.toJson(data);
    }

    @Override
    public <T> T deserialize(String data, Class<T> clazz) {
        return gson.fromJson(data, clazz);
    }
}
