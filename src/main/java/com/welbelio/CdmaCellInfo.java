package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CdmaCellInfo extends GeneratedMessageLite<CdmaCellInfo, CdmaCellInfo.Builder> implements MessageLiteOrBuilder {
    public static final int SID_FIELD_NUMBER = 1;
    private int sid_;
    public static final int NID_FIELD_NUMBER = 2;
    private int nid_;
    public static final int BID_FIELD_NUMBER = 3;
    private int bid_;
    public static final int LATITUDE_FIELD_NUMBER = 4;
    private int latitude_;
    public static final int LONGITUDE_FIELD_NUMBER = 5;
    private int longitude_;
    private static final CdmaCellInfo DEFAULT_INSTANCE;
    private static volatile Parser<CdmaCellInfo> PARSER;

    static {
        DEFAULT_INSTANCE = new CdmaCellInfo();
        registerDefaultInstance(CdmaCellInfo.class, DEFAULT_INSTANCE);
    }

    private CdmaCellInfo() {
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CdmaCellInfo();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u0004\u0004\u0004\u0005\u0004",
                        new Object[]{"sid_", "nid_", "bid_", "latitude_", "longitude_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CdmaCellInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (CdmaCellInfo.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<CdmaCellInfo, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setSid(int value) {
            copyOnWrite();
            instance.sid_ = value;
            return this;
        }

        public Builder setNid(int value) {
            copyOnWrite();
            instance.nid_ = value;
            return this;
        }

        public Builder setBid(int value) {
            copyOnWrite();
            instance.bid_ = value;
            return this;
        }

        public Builder setLatitude(int value) {
            copyOnWrite();
            instance.latitude_ = value;
            return this;
        }

        public Builder setLongitude(int value) {
            copyOnWrite();
            instance.longitude_ = value;
            return this;
        }
    }
}
