package com.obrivio.simplenosql;

/**
 * One stored object, identified by its bucket and its id within the bucket.
 */
public class NoSQLEntity<T> {

    private String bucket;
    private String id;
    private T data;

    public NoSQLEntity(String bucketId, String entityId) {
        this.bucket = bucketId;
        this.id = entityId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getId() {
        return id;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
