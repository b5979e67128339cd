/*
 * Holds one GNSS navigation message as public fields: the raw bytes in data, which start as null,
 * and integer identifiers that default to -1 until assigned.
 */
package com.amap.location.support.bean.gnss;

import java.io.Serializable;
import java.util.Arrays;

public class AmapGnssNavigation implements Serializable {

    private static final long serialVersionUID = 1L;

    public byte[] data;

    public int messageId = -1;

    public int status = -1;

    public int submessageId = -1;

    public int svid = -1;

    public int type = -1;

    @Override
    public String toString() {
        // Arrays.toString prints "null" when data was never set.
        return "AmapGnssNavigation{" +
                "data=" + Arrays.toString(data) +
                ", messageId=" + messageId +
                ", status=" + status +
                ", submessageId=" + submessageId +
                ", svid=" + svid +
                ", type=" + type +
                '}';
    }
}
