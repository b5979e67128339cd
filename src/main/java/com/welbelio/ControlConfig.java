package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ControlConfig extends GeneratedMessageLite<ControlConfig, ControlConfig.ControlConfigBuilder> implements MessageLiteOrBuilder {
    public static final int REALLNGLAT_FIELD_NUMBER = 1;
    private boolean realLnglat_;
    public static final int CONTROLTYPE_FIELD_NUMBER = 2;
    private String controlType_ = "";
    private static final ControlConfig DEFAULT_INSTANCE;
    private static volatile Parser<ControlConfig> PARSER;

    private ControlConfig() {
    }

    public static ControlConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public boolean getRealLnglat() {
        return this.realLnglat_;
    }

    public String getControlType() {
        return this.controlType_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        Parser parser;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ControlConfig();
            case NEW_BUILDER:
                return new ControlConfigBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objectInfoFields = new Object[]{"realLnglat_", "controlType_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0007\u0002\u0208", objectInfoFields);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                parser = PARSER;
                if (parser == null) {
                    synchronized (ControlConfig.class) {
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

    static {
        DEFAULT_INSTANCE = new ControlConfig();
        registerDefaultInstance(ControlConfig.class, DEFAULT_INSTANCE);
    }

    public static final class ControlConfigBuilder extends GeneratedMessageLite.Builder<ControlConfig, ControlConfigBuilder> implements MessageLiteOrBuilder {
        private ControlConfigBuilder() {
            super(ControlConfig.DEFAULT_INSTANCE);
        }
    }
}
