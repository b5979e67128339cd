package com.autonavi.aps.protocol.aps.request.model.message.a;

import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FormatType;

/**
 * Format options: the version and the encoding the reply is asked in.
 */
public class b {
    /**
     * Both start null; PB is FormatType's only constant.
     */
    public Version version;
    public FormatType format;

    public void a(Version v) { version = v; }
    public void a(FormatType v) { format = v; }
}
