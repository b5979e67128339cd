package com.amap.location.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecUtilsTest {

    @Test
    public void storedIdsAndFileLinesReadBackAsWritten() {
        String id = "tid-1234\u4e2d,\n";
        String encoded = SecurityUtils.encode(id);
        assertFalse(encoded.contains("\n"));
        assertEquals(id, SecurityUtils.decode(encoded));
        assertNull(SecurityUtils.decode(null));

        String line = "cell,-80,1700000000000,1700000001000";
        assertEquals(line, SecurityUtils.simpleTextDecode(SecurityUtils.simpleTextEncode(line)));
        assertNull(SecurityUtils.simpleTextDecode("not *base64*"));
    }

    @Test
    public void aLongSplitIntoTwoIntsJoinsBackExactly() {
        long value = 0x80000001FFFFFFFEL;
        int[] parts = DataTypeUtils.parseInt(value);
        assertArrayEquals(new int[]{0x80000001, -2}, parts);
        assertEquals(value, DataTypeUtils.getLong(parts[0], parts[1]));
    }
}
