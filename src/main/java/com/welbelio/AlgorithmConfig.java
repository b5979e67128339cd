package com.welbelio;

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
    private Internal.ProtobufList<ModelData> modelData_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<YawReject> yawRejectList_ = GeneratedMessageLite.emptyProtobufList();

    static {
        AlgorithmConfig defaultInstance = new AlgorithmConfig();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(AlgorithmConfig.class, defaultInstance);
    }

    private AlgorithmConfig() {
    }

    public List<ModelData> getModelDataList() {
        return this.modelData_;
    }

    public int getModelDataCount() {
        return this.modelData_.size();
    }

    public ModelData getModelData(int index) {
        return this.modelData_.get(index);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (AlgorithmConfigSwitchMap.methodToInvokeOrdinals[method.ordinal()]) {
            case 2:
                return new Builder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"algorithmName_", "areaLevel_", "modelData_", ModelData.class, "yawRejectList_", YawReject.class});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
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
            case 6:
                return (byte) 1;
            case 7:
                return null;
            case 1:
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
