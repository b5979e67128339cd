package com.welbelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ByteChainTest {

    @Test
    public void logBatchThenZipGivesOneLogEntryOfTheBatchAndStartsANewBatch() throws Exception {
        LogBatchProcessor chain = new LogBatchProcessor(new ZipCompressor());
        chain.onData("first".getBytes(StandardCharsets.UTF_8));
        chain.onData("second \"quoted\"".getBytes(StandardCharsets.UTF_8));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(chain.process()));
        assertEquals("log", zip.getNextEntry().getName());
        String batch = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        Base64.Encoder base64 = Base64.getEncoder();
        assertEquals("{\"log\":\"" + base64.encodeToString("first".getBytes()) + "\"},{\"log\":\""
                + base64.encodeToString("second \"quoted\"".getBytes()) + "\"}", batch);
        // The batch was handed on: an empty one gives no archive.
        assertNull(chain.process());
    }

    @Test
    public void stepsWithHiddenPartsAnswerWithTheirErrorPath() throws Exception {
        // The header's date pattern is hidden (blank), so the header is never 53 characters long.
        LogBatchProcessor chain = new LogBatchProcessor(new HeaderPrefixCodec(null));
        chain.onData("line".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(new byte[0], chain.process());
        // AesEncryptor's key, IV and algorithm are hidden.
        assertNull(AesEncryptor.encryptToString("text"));
    }
}
