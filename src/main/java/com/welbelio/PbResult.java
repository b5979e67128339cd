package com.welbelio;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PbResult extends GeneratedMessageLite<PbResult, PbResult.Builder> implements MessageLiteOrBuilder {
    public static final int RETYPE_FIELD_NUMBER = 1;
    private int retype_;
    public static final int RDESC_FIELD_NUMBER = 2;
    private String rdesc_ = "";
    public static final int RESUBTYPE_FIELD_NUMBER = 3;
    private int resubtype_;
    public static final int COORD_FIELD_NUMBER = 4;
    private int coord_;
    public static final int SCENARIOCONFIDENCE_FIELD_NUMBER = 5;
    private int scenarioConfidence_;
    public static final int CONTEXTBYTES_FIELD_NUMBER = 6;
    private ByteString contextBytes_ = ByteString.EMPTY;
    public static final int MAINCELL_FIELD_NUMBER = 7;
    private String mainCell_ = "";
    private static final PbResult DEFAULT_INSTANCE;
    private static volatile Parser<PbResult> PARSER;

    static {
        DEFAULT_INSTANCE = new PbResult();
        registerDefaultInstance(PbResult.class, DEFAULT_INSTANCE);
    }

    private PbResult() {
    }

    public static PbResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getRetype() {
        return retype_;
    }

    public String getRdesc() {
        return rdesc_;
    }

    public int getResubtype() {
        return resubtype_;
    }

    public int getCoord() {
        return coord_;
    }

    public int getScenarioConfidence() {
        return scenarioConfidence_;
    }

    public ByteString getContextBytes() {
        return contextBytes_;
    }

    public String getMainCell() {
        return mainCell_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PbResult();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u0004\u0002\u0208\u0003\u0004\u0004\u0004\u0005\u0004\u0006\n\u0007\u0208",
                        new Object[]{"retype_", "rdesc_", "resubtype_", "coord_", "scenarioConfidence_", "contextBytes_", "mainCell_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PbResult> parser = PARSER;
                if (parser == null) {
                    synchronized (PbResult.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<PbResult, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
