package com.amap.location.collection.transfer.model;

/**
 * One stored sample in an upload batch: its type and payload, and the file it was read from.
 */
public class CollectRecord {
    public int type;
    public byte[] data;
    /**
     * This is a bare file name, not a path. markUploaded resolves it inside the store directory.
     */
    public String file;

    public CollectRecord(int type, byte[] data, String file) {
        this.type = type;
        this.data = data;
        this.file = file;
    }
}
