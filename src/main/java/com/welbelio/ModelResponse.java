package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.List;

/** The model-download response: a status code and message, and the algorithms with their model data. */
public final class ModelResponse extends GeneratedMessageLite<ModelResponse, ModelResponse.Builder> implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 1;
    private int code_;
    public static final int MESSAGE_FIELD_NUMBER = 2;
    private String message_ = "";
    public static final int ALGORITHMCONFIG_FIELD_NUMBER = 3;
    private Internal.ProtobufList<AlgorithmConfig> algorithmConfig_ = emptyProtobufList();
    private static final ModelResponse DEFAULT_INSTANCE;
    private static volatile Parser<ModelResponse> PARSER;

    static {
        DEFAULT_INSTANCE = new ModelResponse();
        registerDefaultInstance(ModelResponse.class, DEFAULT_INSTANCE);
    }

    private ModelResponse() {
    }

    public static ModelResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public int getCode() {
        return code_;
    }

    public String getMessage() {
        return message_;
    }

    public List<AlgorithmConfig> getAlgorithmConfigList() {
        return algorithmConfig_;
    }

    public int getAlgorithmConfigCount() {
        return algorithmConfig_.size();
    }

    public AlgorithmConfig getAlgorithmConfig(int index) {
        return algorithmConfig_.get(index);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ModelResponse();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u0004\u0002\u0208\u0003\u001b",
                        new Object[]{"code_", "message_", "algorithmConfig_", AlgorithmConfig.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ModelResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (ModelResponse.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<ModelResponse, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
