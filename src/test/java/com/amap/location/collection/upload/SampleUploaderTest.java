/*
 * Runs the sample uploader with uploading turned off against Robolectric's app files folder, so
 * every sample stays in local storage where its file count, file sizes and poll order can be
 * checked.
 */
package com.amap.location.collection.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.support.AmapContext;
import com.amap.location.support.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SampleUploaderTest {

    /** 100 KiB samples: two to a 300 KiB file, at most 5 files; the oldest files go, the newest sample is polled first. */
    @Test
    public void storeKeepsWithinLimitsDroppingOldestFiles() {
        // Set before the uploader is built, so its "collection" folder is created under the test
        // app's files folder.
        FileUtils.setInnerStoragePath(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        AmapContext.initPlatformStatus(new PhonePlatformStatus()); // as SdkInitializer does
        CollectConfig config = new CollectConfig();
        // With uploading off nothing leaves the store, so the files on disk show only the storage
        // limits.
        config.getStorageConfig().setUploadEnabled(false);
        SampleUploader uploader = new SampleUploader(null, config);
        uploader.start();
        for (int i = 0; i < 40; i++) {
            CollectSample sample = new CollectSample(0, null);
            byte[] data = new byte[100 * 1024];
            // The first byte tags each sample with its index, so the poll order can be read back.
            data[0] = (byte) i;
            sample.setPayload(data);
            uploader.upload(sample);
        }
        File[] files = new File(FileUtils.getInnerStoragePath(), "collection").listFiles();
        assertEquals(5, files.length);
        for (File f : files) {
            assertTrue(f.length() <= 300 * 1024);
        }
        // Five files of two samples keep ten samples, so indexes 39 down to 30 remain and 0 to 29
        // went with the older files.
        for (int i = 39; i >= 30; i--) {
            assertEquals(i, uploader.pollSample().getData()[0]);
        }
        // After those ten polls the store is empty.
        assertNull(uploader.pollSample());
    }
}
