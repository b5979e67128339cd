package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SatelliteStatus extends GeneratedMessageLite<SatelliteStatus, SatelliteStatus.Builder> implements MessageLiteOrBuilder {
    private static final SatelliteStatus DEFAULT_INSTANCE;
    private static volatile Parser<SatelliteStatus> PARSER;

    static {
        DEFAULT_INSTANCE = new SatelliteStatus();
        registerDefaultInstance(SatelliteStatus.class, DEFAULT_INSTANCE);
    }

    private SatelliteStatus() {
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SatelliteStatus();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000",
                        new Object[]{});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SatelliteStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (SatelliteStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SatelliteStatus, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
