/*
 * Mutable holder for a list of CollectRecord objects with a creation time starting at -1 and an
 * attempt counter.
 */
package com.amap.location.upload;

import com.amap.location.collection.transfer.model.CollectRecord;

import java.util.ArrayList;
import java.util.List;

public class UploadBatch {
    public long createdTime = -1;
    public List<CollectRecord> records = new ArrayList<>();
    public int attempts;
}
