package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TrackPoint extends GeneratedMessageLite<TrackPoint, TrackPoint.Builder> implements MessageLiteOrBuilder {
    public static final int LON_FIELD_NUMBER = 1;
    private int lon_;
    public static final int LAT_FIELD_NUMBER = 2;
    private int lat_;
    public static final int RADIUS_FIELD_NUMBER = 3;
    private int radius_;
    public static final int TIME_FIELD_NUMBER = 4;
    private int time_;
    public static final int LOCTYPE_FIELD_NUMBER = 5;
    private int locType_;
    private static final TrackPoint DEFAULT_INSTANCE;
    private static volatile Parser<TrackPoint> PARSER;

    static {
        DEFAULT_INSTANCE = new TrackPoint();
        registerDefaultInstance(TrackPoint.class, DEFAULT_INSTANCE);
    }

    private TrackPoint() {
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TrackPoint();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u0004\u0004\u0004\u0005\u0004",
                        new Object[]{"lon_", "lat_", "radius_", "time_", "locType_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<TrackPoint> parser = PARSER;
                if (parser == null) {
                    synchronized (TrackPoint.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<TrackPoint, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setLon(int value) {
            copyOnWrite();
            instance.lon_ = value;
            return this;
        }

        public Builder setLat(int value) {
            copyOnWrite();
            instance.lat_ = value;
            return this;
        }

        public Builder setRadius(int value) {
            copyOnWrite();
            instance.radius_ = value;
            return this;
        }

        public Builder setTime(int value) {
            copyOnWrite();
            instance.time_ = value;
            return this;
        }

        public Builder setLocType(int value) {
            copyOnWrite();
            instance.locType_ = value;
            return this;
        }
    }
}
