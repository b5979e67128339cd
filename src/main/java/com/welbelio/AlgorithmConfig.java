package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.util.List;

public final class AlgorithmConfig extends GeneratedMessageLite<AlgorithmConfig, AlgorithmConfig.Builder> implements MessageLiteOrBuilder {
    public static final int ALGORITHMNAME_FIELD_NUMBER = 1;
    public static final int AREALEVEL_FIELD_NUMBER = 2;
    private static final AlgorithmConfig DEFAULT_INSTANCE;
    public static final int MODELDATA_FIELD_NUMBER = 3;
    private static volatile Parser<AlgorithmConfig> PARSER;
    public static final int YAWREJECTLIST_FIELD_NUMBER = 4;
    private String algorithmName_ = "";
    private int areaLevel_;
    private Internal.ProtobufList<TileModelData> modelData_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<YawReject> yawRejectList_ = GeneratedMessageLite.emptyProtobufList();

    static {
        AlgorithmConfig defaultInstance = new AlgorithmConfig();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(AlgorithmConfig.class, defaultInstance);
    }

    private AlgorithmConfig() {
    }

    public List<TileModelData> getModelDataList() {
        return this.modelData_;
    }

    public int getModelDataCount() {
        return this.modelData_.size();
    }

    public TileModelData getModelData(int index) {
        return this.modelData_.get(index);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0002\u0000\u0001\u0208\u0002\u0004\u0003\u001b\u0004\u001b", new Object[]{"algorithmName_", "areaLevel_", "modelData_", TileModelData.class, "yawRejectList_", YawReject.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<AlgorithmConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (AlgorithmConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new AlgorithmConfig();
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<AlgorithmConfig, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(AlgorithmConfig.DEFAULT_INSTANCE);
        }
    }
}
