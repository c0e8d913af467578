package com.obrivio.simplenosql;

import android.content.Context;
import android.os.AsyncTask;

import com.obrivio.simplenosql.db.NoSQLDeleteTask;
import com.obrivio.simplenosql.db.NoSQLRetrieveTask;
import com.obrivio.simplenosql.db.NoSQLSaveTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A configurable accessor for a bucket can be used to retrieve or find a list of entities in a
 * bucket, save entities or delete entities in a bucket.
 *
 * A basic retrieval looks something like this: retrieve MyObject myobj = new
 * QueryBuilder<MyObject>(context, MyObject.class) .entityId("myId") .bucketId("myBucket")
 * .retrieve(new RetrievalCallback<MyObject>() {
 *
 *
 * @Override public void retrieved(List<NoSQLEntity<MyObject>> entityList) { MyObject myobj =
 * entityList.get(0).getData(); } });
 *
 *
 * A basic deletion looks something like this: delete new
 * QueryBuilder<MyObject>(context, MyObject.class) .entityId("myId") .bucketId("myBucket") .delete();
 *
 */
public class QueryBuilder<T> {

    private List<OperationObserver> observers;
    private Context context;
    private DataDeserializer deserializer;
    private DataSerializer serializer;
    private Class<T> clazz;
    private String entityId;
    private String bucketId;
    private DataFilter<T> filter;
    private DataComparator<T> comparator;

    /**
     * Creates a builder that uses NoSQL
     *
     * @param context Execution context
     * @param c       Class type to use
     */
    public QueryBuilder(Context context, Class<T> c) {
        // The application context is kept instead of the caller's, so tasks that outlive the
        // screen do not hold onto it. The context passed in must not be null.
        this.context = context.getApplicationContext();
        this.clazz = c;
        // This one list instance is passed to every task that this builder starts.
        observers = new ArrayList<OperationObserver>();
    }

    /**
     * Set the entityId for the query. When an entityId is set, it will be used for the retrieve
     * and delete operations. EX: The delete method will target a single entity instead of the
     * whole bucket
     *
     * @param entityId Id for the entity
     * @return This builder
     */
    public QueryBuilder<T> entityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    /**
     * Set the bucketId for the query. This is used by the retrieve and delete operations.
     *
     * @param bucketId Id for the bucket
     * @return This builder
     */
    public QueryBuilder<T> bucketId(String bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    /**
     * Filters the retrieval to only return entities matching criteria set by
     * {@link DataFilter#isAllowed(com.obrivio.simplenosql.NoSQLEntity)}. Note
     * that the filter will not change the results for a {@link #delete()}.
     *
     * @param filter Filter to use
     * @return This builder
     */
    public QueryBuilder<T> filter(DataFilter<T> filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Orders the retrieval by the comparator set by
     * {@link com.obrivio.simplenosql.DataComparator#compare(com.obrivio.simplenosql.NoSQLEntity, com.obrivio.simplenosql.NoSQLEntity)}.
     * Note
     * that the comparator will not change the results for a {@link #delete()}.
     *
     * @param comparator Comparator used for ordering the retrieved entities
     * @return This builder
     */
    public QueryBuilder<T> orderBy(DataComparator<T> comparator) {
        this.comparator = comparator;
        return this;
    }

    /**
     * Sets the DataDeserializer for use in the next operation
     *
     * @param deserializer The deserializer
     * @return This query builder
     */
    public QueryBuilder<T> deserializer(DataDeserializer deserializer) {
        this.deserializer = deserializer;
        return this;
    }

    /**
     * Sets the DataSerializer for use in the next operation
     *
     * @param serializer The serializer
     * @return This builder
     */
    public QueryBuilder<T> serializer(DataSerializer serializer) {
        this.serializer = serializer;
        return this;
    }

    /**
     * Adds an observer that is handed to every operation started by this builder.
     *
     * @param observer Observer for the operations
     * @return This builder
     */
    public QueryBuilder<T> addObserver(OperationObserver observer) {
        observers.add(observer);
        return this;
    }


    /**
     * Executes the retrieve operation on a background thread
     *
     * @param callback Callback for when the operation has completed
     */
    public CancellableOperation retrieve(RetrievalCallback<T> callback) {
        NoSQLRetrieveTask<T> task = new NoSQLRetrieveTask<T>(context, callback, observers,
                getDeserializer(), clazz, filter, comparator);
        // The argument count picks the target. Two arguments (bucketId, entityId) mean one entity,
        // and one argument means the whole bucket. bucketId is passed as it stands, even if it was
        // never set.
        if (entityId != null) {
            task.execute(bucketId, entityId);
        } else {
            task.execute(bucketId);
        }

        // The handle wraps this task only. Cancelling it has no effect on other operations started
        // by the same builder.
        return getCanceler(task);
    }

    /**
     * Executes the delete procedure in a background thread. If no entityId is set, only the
     * bucketId is passed to the task, so the whole bucket is targeted.
     */
    public CancellableOperation delete() {
        NoSQLDeleteTask task = new NoSQLDeleteTask(context, observers);
        if (entityId != null) {
            task.execute(bucketId, entityId);
        } else {
            task.execute(bucketId);
        }

        return getCanceler(task);
    }


    /**
     * Executes a save procedure on the entity in a background thread
     *
     * @param entity Entity to be saved
     */
    public CancellableOperation save(NoSQLEntity<T> entity) {
        // A single entity goes into a one-element list, so both save paths use the same task.
        List<NoSQLEntity<T>> list = new ArrayList<NoSQLEntity<T>>(1);
        list.add(entity);
        return save(list);
    }

    /**
     * Executes the save procedure on a List of entities in a background thread.
     *
     * @param entities List of entities to be saved
     */
    public CancellableOperation save(List<NoSQLEntity<T>> entities) {
        NoSQLSaveTask<T> task = new NoSQLSaveTask<T>(context, entities, getSerializer(), observers);
        // The entities, serializer and observers go in through the constructor, so execute takes
        // no arguments.
        task.execute();
        return getCanceler(task);
    }

    /**
     * Get a canceler for cancelling a potentially running operation
     *
     * @param task The running async task
     * @return A cancellable operation that can be used to cancel the task
     */
    private CancellableOperation getCanceler(final AsyncTask task) {
        return new CancellableOperation() {
            @Override
            public void cancel() {
                // Passing true lets AsyncTask interrupt the worker thread if it is already
                // running. Calling this on a finished task changes nothing.
                task.cancel(true);
            }
        };
    }

    /**
     * If no serializer is set, return a default one
     *
     * @return A DataSerializer
     */
    private DataSerializer getSerializer() {
        // When no serializer is set, each call creates a new GsonSerialization. Any serializer set
        // later is used by later operations.
        return serializer == null ? new GsonSerialization() : serializer;
    }

    /**
     * If no deserializer is set, return a default one
     *
     * @return A DataDeserializer for the object
     */
    private DataDeserializer getDeserializer() {
        return deserializer == null ? new GsonSerialization() : deserializer;
    }




}
