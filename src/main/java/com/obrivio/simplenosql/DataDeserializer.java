package com.obrivio.simplenosql;

/**
 * Turns a stored string back into an entity's data.
 */
public interface DataDeserializer {
    <T> T deserialize(String data, Class<T> clazz);
}
