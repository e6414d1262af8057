package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * An indexed accessor over a RecordStore for save data records.
 *
 * <p>A RecordIndex wraps a single J2ME RecordStore and maintains an in-memory
 * index of record IDs sorted by the {@link Node} key each record exposes.
 * Record ID 1 is reserved as a header record and is not indexed.
 *
 * <p>Each bucket is a {@link Vector} of {@link PathKey} entries kept sorted
 * by their {@link Node} keys compared via {@link Node#isLessThan},
 * {@link Node#isGreaterThan}, and {@link Node#isEqualTo}.
 *
 * <p>Records are read and written using the {@link RecordCodec} abstract class.
 *
 * <p>All methods are {@code synchronized} to provide thread safety.
 *
 * @see RecordCodec
 * @see Node
 * @see PathKey
 */
public final class RecordIndex {
    /**
     * The index buckets. The first bucket is the primary index. Each
     * {@link PathKey} stores the record ID and a Node encoding the sort key.
     */
    private Vector[] indexBuckets = null;

    /** The RMS record store name backing this index. */
    private String storeName = null;

    /** The codec used to deserialize records. */
    private RecordCodec serializer = null;

    /**
     * The underlying J2ME RecordStore, opened lazily.
     * {@code null} when the store is closed.
     */
    private RecordStore recordStore = null;

    /**
     * If {@code true} the store remains open between method calls. If
     * {@code false} the store is closed after each operation.
     */
    private boolean keepOpen = false;

    /** Registry of open RecordStore objects, keyed by store name. */
    private static Hashtable openStores = new Hashtable();

    /**
     * Opens (or creates) an indexed record store for the given name and codec.
     *
     * @param storeName   the RMS record store name
     * @param serializer  the codec used to deserialize records
     * @return a new {@code RecordIndex} instance
     */
    public static RecordIndex open(String storeName, RecordCodec serializer) throws RecordStoreException {
        // The constructor opens the store and builds the index, so the returned instance is ready
        // for get and add.
        return new RecordIndex(storeName, serializer);
    }

    /**
     * Makes sure the header record exists and releases the store.
     */
    private synchronized void syncIndex() throws RecordStoreException {
        // While keepOpen is true, releaseStore does nothing and the store stays open until close.
        ensureHeaderRecord();
        releaseStore();
    }

    /**
     * Constructs an indexed record store with the given name and codec, then
     * opens or creates the backing RMS record store and builds the in-memory
     * index.
     *
     * @param storeName the RMS record store name
     * @param serializer the codec used to deserialize records
     */
    private RecordIndex(String storeName, RecordCodec serializer) throws RecordStoreException {
        this.storeName = storeName;
        this.serializer = serializer;
        // This must be set before initialize runs, because the release steps there check it and
        // would otherwise close the store straight after opening it.
        this.keepOpen = true;
        this.initialize();
    }

    /**
     * Rebuilds the entire in-memory index from the records currently in the
     * backing RMS record store, skipping the header record.
     */
    private synchronized void rebuildIndex() throws RecordStoreException {
        if (this.recordStore == null) {
            return;
        }

        // No filter and no comparator are given, so records come back in unspecified order;
        // sorting comes only from the binary insertion below.
        RecordEnumeration enumeration = this.recordStore.enumerateRecords(null, null, false);
        // Only one bucket exists, so the primary bucket is the whole index and addToAllBuckets
        // does one insert per record.
        this.indexBuckets = new Vector[1];

        for (int bucket = 0; bucket < this.indexBuckets.length; ++bucket) {
            this.indexBuckets[bucket] = new Vector();
        }

        while (enumeration.hasNextElement()) {
            int id;
            // Record 1 is the header written into an empty store (a new RMS store hands out ID 1
            // first), so it is never decoded as data.
            if ((id = enumeration.nextRecordId()) != 1) {
                this.addToAllBuckets(id, this.serializer.fromBytes(this.recordStore.getRecord(id)));
            }
        }

        // For a brand-new store this is the step that writes the header, after the enumeration has
        // found nothing to index.
        this.syncIndex();
    }

    /**
     * Creates a new header record (a one-byte zero-filled array) for the store.
     *
     * @return the header record bytes
     */
    private synchronized byte[] newHeaderRecord() throws RecordStoreException {
        // Opening here guarantees recordStore is non-null for the getNumRecords call in
        // ensureHeaderRecord.
        ensureOpen();
        return new byte[1];
    }

    /**
     * Ensures a header record exists in the store.
     *
     * <p>If the store is empty, a fresh header record is added, which
     * becomes record ID 1 and is excluded from the index.
     */
    private synchronized void ensureHeaderRecord() throws RecordStoreException {
        byte[] header = this.newHeaderRecord();
        // The header is only added when the store holds no records at all, so it only gets ID 1 in
        // a fresh store.
        if (this.recordStore.getNumRecords() == 0) {
            this.recordStore.addRecord(header, 0, header.length);
        }
    }

    /**
     * Opens the backing record store (creating it if necessary) and builds
     * the index from the existing records. Releases the store if
     * {@code keepOpen} is false.
     */
    private synchronized void initialize() throws RecordStoreException {
        boolean built = false;
        try {
            this.ensureOpen();
            this.rebuildIndex();
            built = true;
        } finally {
            // Runs even when decoding a record throws. A failed build hands back no index that
            // could close the store later, so then the store is closed whatever keepOpen says.
            if (!built) {
                this.keepOpen = false;
            }
            this.releaseStore();
        }

    }

    /**
     * Adds a new record to the store and indexes it.
     *
     * @param codec the codec whose {@link RecordCodec#toBytes()} data is stored
     */
    public final synchronized void add(RecordCodec codec) throws RecordStoreException {
        try {
            this.ensureOpen();
            byte[] data = codec.toBytes();
            // The index is updated only after addRecord returns an ID, so a failed write leaves
            // the index unchanged.
            int id = this.recordStore.addRecord(data, 0, data.length);
            this.addToAllBuckets(id, codec);
        } finally {
            this.releaseStore();
        }

    }

    /**
     * Reads the record at the given index position from the primary index
     * bucket.
     *
     * @param index the zero-based position in the primary index
     * @return the deserialized record
     * @throws InvalidRecordIDException if the index is out of bounds
     */
    private synchronized RecordCodec readRecord(int index) throws RecordStoreException {
        try {
            this.ensureOpen();
            // With an empty index, size minus one is -1, so every position fails this check,
            // including 0.
            if (index < 0 || index > this.indexBuckets[0].size() - 1) {
                throw new InvalidRecordIDException();
            }

            // The position maps to a record ID through the PathKey, so positions follow key order,
            // not record ID order.
            byte[] data = this.recordStore.getRecord(((PathKey) this.indexBuckets[0].elementAt(index)).id);
            return this.serializer.fromBytes(data);
        } finally {
            this.releaseStore();
        }
    }

    /**
     * Returns the record at the given index position.
     *
     * @param index the zero-based position in the primary index
     * @return the deserialized record
     */
    public final synchronized RecordCodec get(int index) throws RecordStoreException {
        return this.readRecord(index);
    }

    /**
     * Opens the backing record store if it is not already open.
     */
    private synchronized void ensureOpen() throws RecordStoreException {
        if (this.recordStore == null) {
            // The second argument creates the store if it does not exist yet.
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            // The registry entry is removed again by closeStore under the same name.
            openStores.put(this.storeName, this.recordStore);
        }

    }

    /**
     * Releases the store if {@code keepOpen} is false.
     */
    private synchronized void releaseStore() {
        if (!this.keepOpen) {
            closeStore(this.recordStore);
            this.recordStore = null;
        }

    }

    /**
     * Makes sure the header record exists, then closes the store and clears
     * the reference.
     */
    public final synchronized void close() {
        try {
            // Any failure writing the header is swallowed so that the store below is still closed.
            this.syncIndex();
        } catch (Exception ignored) {
            ;
        }

        closeStore(this.recordStore);
        this.recordStore = null;
    }

    /**
     * Closes the given record store until it reports that it is no longer
     * open, then removes it from the registry.
     *
     * @param store the record store to close
     */
    private static synchronized void closeStore(RecordStore store) {
        if (store == null) {
            return;
        }

        String name = null;

        try {
            // A store that is already closed throws here; name then stays null and the close loop
            // is skipped.
            name = store.getName();
        } catch (RecordStoreNotOpenException ignored) {
            ;
        }

        if (name != null) {
            boolean closed = false;

            // RMS counts nested opens and only really closes after a matching number of closes, so
            // this loop closes until closeRecordStore throws.
            while (!closed) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    closed = true;
                }
            }
        }

        if (openStores != null && name != null) {
            openStores.remove(name);
        }

    }

    /**
     * Returns the number of entries in the primary index bucket.
     *
     * @return the number of indexed records
     */
    public final synchronized int size() {
        return this.indexBuckets[0].size();
    }

    /**
     * Binary-searches the given bucket and inserts the record's path entry at
     * the insertion position.
     *
     * @param bucketIndex the bucket to insert into
     * @param recordId    the record ID to index
     * @param codec       the record whose key will be used for sorting
     */
    private synchronized void insertRecord(byte bucketIndex, int recordId, RecordCodec codec) {
        Node key = codec.getKeyComparator();
        // The search runs over the whole bucket with requireExact false, so it always yields an
        // insertion position rather than -1.
        int insertAt =
                binarySearch(this.indexBuckets[bucketIndex], 0, this.indexBuckets[bucketIndex].size(), key, false, (byte) 0);
        this.indexBuckets[bucketIndex].insertElementAt(new PathKey(recordId, key), insertAt);
    }

    /**
     * Binary searches the range {@code [start, end)} of a sorted index bucket.
     *
     * <p>When {@code requireExact} is {@code true}, -1 is returned if no
     * matching entry is found; otherwise the insertion position is returned.
     *
     * @param indexBucket  the sorted bucket to search
     * @param start        the inclusive start of the search range
     * @param end          the exclusive end of the search range
     * @param keyObject    the target key as a Node
     * @param requireExact if true, return -1 when there is no match
     * @param nodeLevel    the index into each entry's nodes to compare
     * @return the position found, or -1
     */
    private static synchronized int binarySearch(
            Vector indexBucket, int start, int end, Node keyObject, boolean requireExact, byte nodeLevel) {
        int mid;
        ArrayIndexOutOfBoundsException error;

        // The sum is shifted, not start alone, because + binds tighter than >>; for start 0 and
        // end 5, mid is 2. mid equals start only when the range holds at most one element.
        if ((mid = start + end >> 1) == start) {
            // The range has narrowed to at most one element.
            if (end == 0) {
                // Empty range at the front.
                if (requireExact) {
                    return -1;
                }

                try {
                    return indexBucket.size();
                } catch (ArrayIndexOutOfBoundsException outOfBounds) {
                    error = outOfBounds;
                }
            } else {
                try {
                    // Look at the element just before the end of the range.
                    PathKey lastMatch = (PathKey) indexBucket.elementAt(end - 1);

                    if (requireExact && !lastMatch.nodes[nodeLevel].isEqualTo(keyObject)) {
                        return -1;
                    } else if (lastMatch.nodes[nodeLevel].isGreaterThan(keyObject)) {
                        // Checks run in this order: the exact-match test, then isGreaterThan (insert
                        // before the last element), then isEqualTo (insert after it).
                        return start;
                    } else if (!lastMatch.nodes[nodeLevel].isEqualTo(keyObject)) {
                        return end;
                    } else {
                        // Walk backwards to the first element whose key is NOT
                        // equal to this key; insert right after it.
                        for (int i = end - 1; i >= 0; --i) {
                            PathKey candidate = (PathKey) indexBucket.elementAt(i);
                            if (!candidate.nodes[nodeLevel].isEqualTo(keyObject)) {
                                return i + 1;
                            }
                        }

                        // All keys are equal — insert at front.
                        return 0;
                    }
                } catch (ArrayIndexOutOfBoundsException outOfBounds) {
                    error = outOfBounds;
                }
            }
        } else {
            try {
                PathKey pathKey = (PathKey) indexBucket.elementAt(mid);

                // The right half starts at mid, not mid + 1, so the element at mid stays in range
                // for the final one-element checks.
                if (keyObject.isLessThan(pathKey.nodes[nodeLevel])) {
                    // Search the left half [start, mid).
                    return binarySearch(indexBucket, start, mid, keyObject, requireExact, nodeLevel);
                }

                // Search the right half [mid, end).
                return binarySearch(indexBucket, mid, end, keyObject, requireExact, nodeLevel);
            } catch (ArrayIndexOutOfBoundsException outOfBounds) {
                error = outOfBounds;
            }
        }

        // Only reached after elementAt threw; the caught exception is rethrown to the caller.
        throw error;
    }

    /**
     * Adds the given record's key to all buckets.
     *
     * @param recordId the record ID
     * @param codec   the record whose key determines the sort order
     */
    private synchronized void addToAllBuckets(int recordId, RecordCodec codec) {
        // The loop index is a byte, so at most 127 buckets can be walked.
        for (byte level = 0; level < this.indexBuckets.length; ++level) {
            this.insertRecord(level, recordId, codec);
        }

    }
}
