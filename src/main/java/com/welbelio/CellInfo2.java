package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CellInfo2 extends GeneratedMessageLite<CellInfo2, CellInfo2.Builder> implements MessageLiteOrBuilder {
    public static final int MCC_FIELD_NUMBER = 1;
    private int mcc_;
    public static final int MNC_FIELD_NUMBER = 2;
    private int mnc_;
    public static final int CID_FIELD_NUMBER = 3;
    private long cid_;
    public static final int LAC_FIELD_NUMBER = 4;
    private int lac_;
    public static final int SIGNAL_FIELD_NUMBER = 5;
    private int signal_;
    public static final int AGE_FIELD_NUMBER = 6;
    private int age_;
    public static final int TIMINGADVANCE_FIELD_NUMBER = 7;
    private int timingAdvance_;
    public static final int BSIC_FIELD_NUMBER = 8;
    private int bsic_;
    public static final int ARFCN_FIELD_NUMBER = 9;
    private int arfcn_;
    public static final int CDMA_FIELD_NUMBER = 10;
    private CdmaCellInfo cdma_;
    public static final int CELLFLAGS_FIELD_NUMBER = 11;
    private int cellFlags_;
    private static final CellInfo2 DEFAULT_INSTANCE;
    private static volatile Parser<CellInfo2> PARSER;

    static {
        DEFAULT_INSTANCE = new CellInfo2();
        registerDefaultInstance(CellInfo2.class, DEFAULT_INSTANCE);
    }

    private CellInfo2() {
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CellInfo2();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u0002\u0004\u0004\u0005\u0004\u0006\u0004\u0007\u0004\u0008\u0004\u0009\u0004\n\u0009\u000b\u0004",
                        new Object[]{"mcc_", "mnc_", "cid_", "lac_", "signal_", "age_", "timingAdvance_", "bsic_", "arfcn_", "cdma_", "cellFlags_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CellInfo2> parser = PARSER;
                if (parser == null) {
                    synchronized (CellInfo2.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<CellInfo2, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setMcc(int value) {
            copyOnWrite();
            instance.mcc_ = value;
            return this;
        }

        public Builder setMnc(int value) {
            copyOnWrite();
            instance.mnc_ = value;
            return this;
        }

        public Builder setCid(long value) {
            copyOnWrite();
            instance.cid_ = value;
            return this;
        }

        public Builder setLac(int value) {
            copyOnWrite();
            instance.lac_ = value;
            return this;
        }

        public Builder setSignal(int value) {
            copyOnWrite();
            instance.signal_ = value;
            return this;
        }

        public Builder setAge(int value) {
            copyOnWrite();
            instance.age_ = value;
            return this;
        }

        public Builder setTimingAdvance(int value) {
            copyOnWrite();
            instance.timingAdvance_ = value;
            return this;
        }

        public Builder setBsic(int value) {
            copyOnWrite();
            instance.bsic_ = value;
            return this;
        }

        public Builder setArfcn(int value) {
            copyOnWrite();
            instance.arfcn_ = value;
            return this;
        }

        public Builder setCdma(CdmaCellInfo value) {
            copyOnWrite();
            value.getClass();
            instance.cdma_ = value;
            return this;
        }

        public Builder setCellFlags(int value) {
            copyOnWrite();
            instance.cellFlags_ = value;
            return this;
        }
    }
}
