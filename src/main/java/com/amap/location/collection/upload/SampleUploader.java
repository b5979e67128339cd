/*
 * Keeps collected samples as append-only record files in a collection directory, named by
 * increasing numbers, and feeds them to two consumers. upload appends a sample's type-length-data
 * record to the newest file or to a new one, trimming the oldest files to the storage limits.
 * pollSample takes the newest record back out for a network location request, and addSample stores
 * it again when it is refused. The UploadController drives the other side: takeBatch marks whole
 * files as in flight and records the newest name taken, upload posts their records, markUploaded
 * deletes those files and releaseData clears the in-flight set. With caching off, only the single
 * latest sample is held in memory and nothing reaches disk.
 */
package com.amap.location.collection.upload;

import com.amap.location.buffer.UploadBufferBuilder;
import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.collection.transfer.model.CollectRecord;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.FileUtils;
import com.amap.location.upload.CollectResult;
import com.amap.location.upload.UploadBatch;
import com.amap.location.upload.UploadController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores the collected samples in files within the StorageConfig limits (bytes in all, bytes per
 * file, number of files; the oldest file goes first), hands the newest one to a network location
 * request (pollSample/addSample), and, when upload is enabled, sends the stored files oldest first
 * through an UploadController (Wi-Fi only if so configured). A file is deleted only once uploaded.
 */
public class SampleUploader implements UploadController.UploadCallback {
    private static final String TAG = "SampleUploader";
    static final String URL = "https://collect.example/collection/collectData";

    private final AmapLooper looper;
    private final CollectConfig.StorageConfig storage;
    /**
     * Every all-digit file here is a record file; its name is a millisecond-clock number that
     * orders the files oldest to newest.
     */
    private final File dir;
    private final UploadController controller = new UploadController();
    private final UploadBufferBuilder bufferBuilder = new UploadBufferBuilder();
    // files taken into the batch in flight, which pollSample leaves alone
    private final Set<String> inFlight = new HashSet<>();
    // the newest file ever taken into a batch; nothing is appended to it or older ones
    private long lastTaken;
    // the only sample kept when storage is off
    private CollectSample latest;

    public SampleUploader(AmapLooper looper, CollectConfig config) {
        this.looper = looper;
        this.storage = config.getStorageConfig();
        this.dir = new File(FileUtils.getInnerStoragePath(), "collection");
    }

    public void start() {
        // With upload disabled the controller is never started, so files only leave through
        // pollSample and trimming.
        if (storage.getUploadEnabled()) {
            controller.start(this, looper);
            controller.resume();
        }
    }

    public void stop() {
        controller.stop();
    }

    public void pause() {
        controller.pause();
    }

    public void resume() {
        if (storage.getUploadEnabled()) {
            controller.resume();
        }
    }

    public synchronized void upload(CollectSample sample) {
        if (sample == null || sample.getData() == null) {
            return;
        }
        if (!storage.getCacheEnabled()) {
            latest = sample;
            return;
        }
        byte[] record = sample.getBytes();
        List<File> files = files();
        File current = files.isEmpty() ? null : files.get(files.size() - 1);
        // A new file starts when there is none, when the newest one was already taken into a batch
        // (so markUploaded deleting it by name can't take this record with it), or when the record
        // would overflow it: with 900 bytes stored, a 200-byte record and a 1024-byte limit, 1100
        // > 1024 opens a new file.
        if (current == null || Long.parseLong(current.getName()) <= lastTaken
                || current.length() + record.length > storage.getMaxFileBytes()) {
            // names are increasing numbers, the creation time unless that is not past the newest
            long name = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            // If the clock reads 999 while the newest file is named 1000, the new file becomes
            // 1001, which keeps names strictly increasing for the numeric sort.
            if (current != null && Long.parseLong(current.getName()) >= name) {
                name = Long.parseLong(current.getName()) + 1;
            }
            current = new File(dir, String.valueOf(name));
            files.add(current);
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // make room: drop the oldest files, never the one written now
        while (files.size() > 1 && (files.size() > storage.getMaxFiles()
                || total + record.length > storage.getMaxCacheBytes())) {
            // Dropping a file also forgets it in inFlight.
            File oldest = files.remove(0);
            total -= oldest.length();
            inFlight.remove(oldest.getName());
            oldest.delete();
        }
        // The directory is created lazily, just before the first write; until then files() finds
        // nothing.
        dir.mkdirs();
        // Opened in append mode, so the record goes after the existing ones; a write error is only
        // logged and the sample is lost.
        try (FileOutputStream out = new FileOutputStream(current, true)) {
            out.write(record);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    /**
     * Takes the newest stored sample out of the store, for a network location request.
     */
    public synchronized CollectSample pollSample() {
        // With caching off, the in-memory sample is handed out once and then cleared.
        if (!storage.getCacheEnabled()) {
            CollectSample s = latest;
            latest = null;
            return s;
        }
        List<File> files = files();
        // Searches from the newest file, skipping files in a batch, so the upload and this poll
        // never share a record.
        for (int i = files.size() - 1; i >= 0; i--) {
            File f = files.get(i);
            if (inFlight.contains(f.getName())) {
                continue;
            }
            List<CollectRecord> records = read(f);
            // A file read as empty is deleted, and the search moves on to the next older one.
            if (records.isEmpty()) {
                f.delete();
                continue;
            }
            // The file is rewritten with the remaining records, so the taken sample leaves
            // storage; addSample stores it again if the server refuses it.
            CollectRecord last = records.remove(records.size() - 1);
            write(f, records);
            CollectSample sample = new CollectSample(last.type, null);
            sample.setPayload(last.data);
            return sample;
        }
        return null;
    }

    /**
     * The answer for a sample sent with a network location request: one not accepted is stored again.
     */
    public void addSample(boolean accepted, CollectSample sample) {
        if (!accepted) {
            upload(sample);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void requireGatherer(int result) {
        ALLog.i(TAG, "upload result " + result);
    }

    @Override
    public boolean canCollect(int networkType) {
        // coarse type 2 is Wi-Fi
        return !storage.getWifiOnly() || networkType == 2;
    }

    @Override
    public long getAvailable(int networkType) {
        return storage.getMaxFileBytes();
    }

    @Override
    public synchronized void releaseData(int networkType, Object data) {
        // Clears the in-flight marks whatever the outcome, so pollSample may read those files
        // again; files already uploaded were deleted by markUploaded.
        inFlight.clear();
    }

    @Override
    public synchronized long getPending() {
        long total = 0;
        for (File f : files()) {
            total += f.length();
        }
        return total;
    }

    /**
     * Whole files, oldest first, up to maxSize bytes (at least one file).
     */
    @Override
    public synchronized Object takeBatch(long maxSize) {
        UploadBatch batch = new UploadBatch();
        long size = 0;
        for (File f : files()) {
            // The size > 0 check lets the first file in even when it alone exceeds maxSize: with
            // maxSize 1000 and files of 1200 and 300 bytes, only the 1200-byte file is taken.
            if (size > 0 && size + f.length() > maxSize) {
                break;
            }
            size += f.length();
            inFlight.add(f.getName());
            // lastTaken only grows, and upload() never appends to a file whose name is at or below
            // it.
            lastTaken = Math.max(lastTaken, Long.parseLong(f.getName()));
            batch.records.addAll(read(f));
        }
        batch.createdTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        return batch.records.isEmpty() ? null : batch;
    }

    @Override
    public CollectResult upload(Object data) {
        // Records become samples again with their stored bytes as payload, so getData hands those
        // bytes to the buffer builder unchanged.
        List<CollectSample> samples = new ArrayList<>();
        for (CollectRecord r : ((UploadBatch) data).records) {
            CollectSample s = new CollectSample(r.type, null);
            s.setPayload(r.data);
            samples.add(s);
        }
        HttpRequest request = new HttpRequest();
        request.url = URL;
        request.addProductHeader();
        request.timeout = getTimeoutMs();
        request.body = bufferBuilder.build(bufferBuilder.buildHeader(), null, samples);
        HttpResponse response = AmapContext.getNetwork().post(request);
        // Only HTTP 200 counts as success; a null response or any other status is a failure.
        return response != null && response.statusCode == 200 ? CollectResult.SUCCESS : CollectResult.FAILURE;
    }

    @Override
    public synchronized void markUploaded(Object data) {
        // Each record carries its source file name; the set removes duplicates, so each file is
        // deleted once.
        Set<String> done = new HashSet<>();
        for (CollectRecord r : ((UploadBatch) data).records) {
            done.add(r.file);
        }
        for (String name : done) {
            new File(dir, name).delete();
        }
    }

    @Override
    public int getLimit() {
        return 5;
    }

    @Override
    public long getMaxSize(int networkType) {
        return storage.getMaxFileBytes();
    }

    @Override
    public long getIntervalMs() {
        return 60 * 1000;
    }

    @Override
    public int getTimeoutMs() {
        return 30 * 1000;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean requiresScreenOff() {
        return false;
    }

    @Override
    public long getRetryDelay() {
        return 0;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    private List<File> files() {
        // Only all-digit names count as record files, so the Long.parseLong calls elsewhere don't
        // fail on other names.
        File[] list = dir.listFiles((d, name) -> name.matches("\\d+"));
        List<File> files = new ArrayList<>(list == null ? new ArrayList<File>() : Arrays.asList(list));
        // oldest first
        files.sort((a, b) -> Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName())));
        return files;
    }

    private static List<CollectRecord> read(File f) {
        List<CollectRecord> records = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            // Reads type, length and data until the stream has no bytes left; a truncated last
            // record ends in the catch, and the records read so far are still returned.
            while (in.available() > 0) {
                int type = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.add(new CollectRecord(type, data, f.getName()));
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return records;
    }

    private static void write(File f, List<CollectRecord> records) {
        // Opened without append, so the file is truncated and then holds exactly the given
        // records; an empty list leaves an empty file.
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (CollectRecord r : records) {
                out.write(new CollectSample(r.type, r.data).getBytes());
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }
}
