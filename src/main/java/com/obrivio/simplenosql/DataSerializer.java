package com.obrivio.simplenosql;

/**
 * Turns an entity's data into the string that is stored.
 */
public interface DataSerializer {
    String serialize(Object data);
}
