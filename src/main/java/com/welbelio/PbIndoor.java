package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PbIndoor extends GeneratedMessageLite<PbIndoor, PbIndoor.Builder> implements MessageLiteOrBuilder {
    public static final int POIID_FIELD_NUMBER = 1;
    private String poiid_ = "";
    public static final int FLOOR_FIELD_NUMBER = 2;
    private String floor_ = "";
    private static final PbIndoor DEFAULT_INSTANCE;
    private static volatile Parser<PbIndoor> PARSER;

    static {
        DEFAULT_INSTANCE = new PbIndoor();
        registerDefaultInstance(PbIndoor.class, DEFAULT_INSTANCE);
    }

    private PbIndoor() {
    }

    public static PbIndoor getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getPoiid() {
        return poiid_;
    }

    public String getFloor() {
        return floor_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PbIndoor();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208",
                        new Object[]{"poiid_", "floor_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PbIndoor> parser = PARSER;
                if (parser == null) {
                    synchronized (PbIndoor.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<PbIndoor, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
