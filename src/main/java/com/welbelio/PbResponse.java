package com.welbelio;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.List;

/** The response of the second request protocol: status, result, locations, address, indoor, control and semantics. */
public final class PbResponse extends GeneratedMessageLite<PbResponse, PbResponse.Builder> implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 1;
    private int code_;
    public static final int RESULT_FIELD_NUMBER = 2;
    private PbResult result_;
    public static final int LOCATION_FIELD_NUMBER = 3;
    private Internal.ProtobufList<PbLocation> location_ = emptyProtobufList();
    public static final int ADDRESS_FIELD_NUMBER = 4;
    private PbAddress address_;
    public static final int INDOOR_FIELD_NUMBER = 5;
    private PbIndoor indoor_;
    public static final int CONTROLCONFIG_FIELD_NUMBER = 6;
    private ControlConfig controlConfig_;
    public static final int SEMANTICS_FIELD_NUMBER = 7;
    private Internal.ProtobufList<SemanticsItem> semantics_ = emptyProtobufList();
    public static final int PARKINFO_FIELD_NUMBER = 8;
    private ByteString parkInfo_ = ByteString.EMPTY;
    private static final PbResponse DEFAULT_INSTANCE;
    private static volatile Parser<PbResponse> PARSER;

    static {
        DEFAULT_INSTANCE = new PbResponse();
        registerDefaultInstance(PbResponse.class, DEFAULT_INSTANCE);
    }

    private PbResponse() {
    }

    public static PbResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public int getCode() {
        return code_;
    }

    public PbResult getResult() {
        return result_ == null ? PbResult.getDefaultInstance() : result_;
    }

    public List<PbLocation> getLocationList() {
        return location_;
    }

    public int getLocationCount() {
        return location_.size();
    }

    public PbLocation getLocation(int index) {
        return location_.get(index);
    }

    public PbAddress getAddress() {
        return address_ == null ? PbAddress.getDefaultInstance() : address_;
    }

    public PbIndoor getIndoor() {
        return indoor_ == null ? PbIndoor.getDefaultInstance() : indoor_;
    }

    public ControlConfig getControlConfig() {
        return controlConfig_ == null ? ControlConfig.getDefaultInstance() : controlConfig_;
    }

    public List<SemanticsItem> getSemanticsList() {
        return semantics_;
    }

    public int getSemanticsCount() {
        return semantics_.size();
    }

    public SemanticsItem getSemantics(int index) {
        return semantics_.get(index);
    }

    public ByteString getParkInfo() {
        return parkInfo_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PbResponse();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0008\u0000\u0000\u0001\u0008\u0008\u0000\u0002\u0000\u0001\u0004\u0002\u0009\u0003\u001b\u0004\u0009\u0005\u0009\u0006\u0009\u0007\u001b\u0008\n",
                        new Object[]{"code_", "result_", "location_", PbLocation.class, "address_", "indoor_", "controlConfig_", "semantics_", SemanticsItem.class, "parkInfo_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PbResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (PbResponse.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<PbResponse, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
