package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WifiInfo2 extends GeneratedMessageLite<WifiInfo2, WifiInfo2.Builder> implements MessageLiteOrBuilder {
    public static final int MAC_FIELD_NUMBER = 1;
    private long mac_;
    public static final int RSSI_FIELD_NUMBER = 2;
    private int rssi_;
    public static final int AGE_FIELD_NUMBER = 3;
    private int age_;
    public static final int FREQUENCY_FIELD_NUMBER = 4;
    private int frequency_;
    public static final int SSID_FIELD_NUMBER = 5;
    private String ssid_ = "";
    public static final int FLAGS_FIELD_NUMBER = 6;
    private int flags_;
    private static final WifiInfo2 DEFAULT_INSTANCE;
    private static volatile Parser<WifiInfo2> PARSER;

    static {
        DEFAULT_INSTANCE = new WifiInfo2();
        registerDefaultInstance(WifiInfo2.class, DEFAULT_INSTANCE);
    }

    private WifiInfo2() {
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WifiInfo2();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0002\u0002\u0004\u0003\u0004\u0004\u0004\u0005\u0208\u0006\u0004",
                        new Object[]{"mac_", "rssi_", "age_", "frequency_", "ssid_", "flags_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<WifiInfo2> parser = PARSER;
                if (parser == null) {
                    synchronized (WifiInfo2.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<WifiInfo2, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setMac(long value) {
            copyOnWrite();
            instance.mac_ = value;
            return this;
        }

        public Builder setRssi(int value) {
            copyOnWrite();
            instance.rssi_ = value;
            return this;
        }

        public Builder setAge(int value) {
            copyOnWrite();
            instance.age_ = value;
            return this;
        }

        public Builder setFrequency(int value) {
            copyOnWrite();
            instance.frequency_ = value;
            return this;
        }

        public Builder setSsid(String value) {
            copyOnWrite();
            value.getClass();
            instance.ssid_ = value;
            return this;
        }

        public Builder setFlags(int value) {
            copyOnWrite();
            instance.flags_ = value;
            return this;
        }
    }
}
