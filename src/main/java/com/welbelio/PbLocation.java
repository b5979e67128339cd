package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PbLocation extends GeneratedMessageLite<PbLocation, PbLocation.Builder> implements MessageLiteOrBuilder {
    public static final int LONGITUDE_FIELD_NUMBER = 1;
    private long longitude_;
    public static final int LATITUDE_FIELD_NUMBER = 2;
    private long latitude_;
    public static final int ACCURACY_FIELD_NUMBER = 3;
    private float accuracy_;
    public static final int SPEED_FIELD_NUMBER = 4;
    private int speed_;
    public static final int BEARING_FIELD_NUMBER = 5;
    private float bearing_;
    public static final int ALTITUDE_FIELD_NUMBER = 6;
    private float altitude_;
    private static final PbLocation DEFAULT_INSTANCE;
    private static volatile Parser<PbLocation> PARSER;

    static {
        DEFAULT_INSTANCE = new PbLocation();
        registerDefaultInstance(PbLocation.class, DEFAULT_INSTANCE);
    }

    private PbLocation() {
    }

    public long getLongitude() {
        return longitude_;
    }

    public long getLatitude() {
        return latitude_;
    }

    public float getAccuracy() {
        return accuracy_;
    }

    public int getSpeed() {
        return speed_;
    }

    public float getBearing() {
        return bearing_;
    }

    public float getAltitude() {
        return altitude_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PbLocation();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0002\u0002\u0002\u0003\u0001\u0004\u0004\u0005\u0001\u0006\u0001",
                        new Object[]{"longitude_", "latitude_", "accuracy_", "speed_", "bearing_", "altitude_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PbLocation> parser = PARSER;
                if (parser == null) {
                    synchronized (PbLocation.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<PbLocation, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
