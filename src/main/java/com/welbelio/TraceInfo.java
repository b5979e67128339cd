package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TraceInfo extends GeneratedMessageLite<TraceInfo, TraceInfo.GpsFixBuilder> implements MessageLiteOrBuilder {
    public static final int LON_FIELD_NUMBER = 1;
    public static final int LAT_FIELD_NUMBER = 2;
    public static final int POS_ACC_FIELD_NUMBER = 3;
    public static final int TYPE_FIELD_NUMBER = 4;
    public static final int SPEED_FIELD_NUMBER = 6;
    public static final int DIR_FIELD_NUMBER = 7;
    public static final int ALT_FIELD_NUMBER = 8;
    public static final int SOURCE_TICK_FIELD_NUMBER = 9;
    public static final int LOCAL_TICK_FIELD_NUMBER = 10;
    public static final int UTC_TICK_FIELD_NUMBER = 11;
    public static final int SUBTYPE_FIELD_NUMBER = 12;
    public static final int SPEED_ACC_FIELD_NUMBER = 13;
    public static final int DIRECTION_ACC_FIELD_NUMBER = 14;
    public static final int ALT_ACC_FIELD_NUMBER = 15;
    private static final TraceInfo DEFAULT_INSTANCE;
    private static volatile Parser<TraceInfo> PARSER = null;
    private Internal.IntList lon_;
    private int lonMemoizedSerializedSize;
    private Internal.IntList lat_;
    private int latMemoizedSerializedSize;
    private Internal.IntList posAcc_;
    private int posAccMemoizedSerializedSize;
    private Internal.IntList type_;
    private int typeMemoizedSerializedSize;
    private Internal.IntList speed_;
    private int speedMemoizedSerializedSize;
    private Internal.IntList dir_;
    private int dirMemoizedSerializedSize;
    private Internal.IntList alt_;
    private int altMemoizedSerializedSize;
    private Internal.LongList sourceTick_;
    private int sourceTickMemoizedSerializedSize;
    private Internal.LongList localTick_;
    private int localTickMemoizedSerializedSize;
    private Internal.LongList utcTick_;
    private int utcTickMemoizedSerializedSize;
    private Internal.IntList subtype_;
    private int subtypeMemoizedSerializedSize;
    private Internal.IntList speedAcc_;
    private int speedAccMemoizedSerializedSize;
    private Internal.IntList directionAcc_;
    private int directionAccMemoizedSerializedSize;
    private Internal.IntList altAcc_;
    private int altAccMemoizedSerializedSize;

    private TraceInfo() {
        this.lonMemoizedSerializedSize = -1;
        this.latMemoizedSerializedSize = -1;
        this.posAccMemoizedSerializedSize = -1;
        this.typeMemoizedSerializedSize = -1;
        this.speedMemoizedSerializedSize = -1;
        this.dirMemoizedSerializedSize = -1;
        this.altMemoizedSerializedSize = -1;
        this.sourceTickMemoizedSerializedSize = -1;
        this.localTickMemoizedSerializedSize = -1;
        this.utcTickMemoizedSerializedSize = -1;
        this.subtypeMemoizedSerializedSize = -1;
        this.speedAccMemoizedSerializedSize = -1;
        this.directionAccMemoizedSerializedSize = -1;
        this.altAccMemoizedSerializedSize = -1;
        this.lon_ = emptyIntList();
        this.lat_ = emptyIntList();
        this.posAcc_ = emptyIntList();
        this.type_ = emptyIntList();
        this.speed_ = emptyIntList();
        this.dir_ = emptyIntList();
        this.alt_ = emptyIntList();
        this.sourceTick_ = emptyLongList();
        this.localTick_ = emptyLongList();
        this.utcTick_ = emptyLongList();
        this.subtype_ = emptyIntList();
        this.speedAcc_ = emptyIntList();
        this.directionAcc_ = emptyIntList();
        this.altAcc_ = emptyIntList();
    }

    public static GpsFixBuilder newBuilder() {
        return (GpsFixBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class GpsFixBuilder extends GeneratedMessageLite.Builder<TraceInfo, GpsFixBuilder> implements MessageLiteOrBuilder {
        private GpsFixBuilder() {
            super(TraceInfo.DEFAULT_INSTANCE);
        }

        public final GpsFixBuilder addLon(int i) {
            copyOnWrite();
            TraceInfo.addLon(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addLat(int i) {
            copyOnWrite();
            TraceInfo.addLat(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addPosAcc(int i) {
            copyOnWrite();
            TraceInfo.addPosAcc(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addType(int i) {
            copyOnWrite();
            TraceInfo.addType(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addSpeed(int i) {
            copyOnWrite();
            TraceInfo.addSpeed(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addDir(int i) {
            copyOnWrite();
            TraceInfo.addDir(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addAlt(int i) {
            copyOnWrite();
            TraceInfo.addAlt(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addSourceTick(long j) {
            copyOnWrite();
            TraceInfo.addSourceTick(this.instance, j);
            return this;
        }

        public final GpsFixBuilder addLocalTick(long j) {
            copyOnWrite();
            TraceInfo.addLocalTick(this.instance, j);
            return this;
        }

        public final GpsFixBuilder addUtcTick(long j) {
            copyOnWrite();
            TraceInfo.addUtcTick(this.instance, j);
            return this;
        }

        public final GpsFixBuilder addSubtype(int i) {
            copyOnWrite();
            TraceInfo.addSubtype(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addSpeedAcc(int i) {
            copyOnWrite();
            TraceInfo.addSpeedAcc(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addDirectionAcc(int i) {
            copyOnWrite();
            TraceInfo.addDirectionAcc(this.instance, i);
            return this;
        }

        public final GpsFixBuilder addAltAcc(int i) {
            copyOnWrite();
            TraceInfo.addAltAcc(this.instance, i);
            return this;
        }

    }

    static void addLon(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.lon_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.lon_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addLat(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.lat_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.lat_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addPosAcc(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.posAcc_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.posAcc_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addType(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.type_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.type_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addSpeed(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.speed_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.speed_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addDir(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.dir_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.dir_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addAlt(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.alt_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.alt_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addSourceTick(TraceInfo traceInfo, long j) {
        Internal.LongList longList = traceInfo.sourceTick_;
        if (!longList.isModifiable()) {
            longList = mutableCopy(longList);
            traceInfo.sourceTick_ = longList;
        }
        longList.addLong(j);
    }

    static void addLocalTick(TraceInfo traceInfo, long j) {
        Internal.LongList longList = traceInfo.localTick_;
        if (!longList.isModifiable()) {
            longList = mutableCopy(longList);
            traceInfo.localTick_ = longList;
        }
        longList.addLong(j);
    }

    static void addUtcTick(TraceInfo traceInfo, long j) {
        Internal.LongList longList = traceInfo.utcTick_;
        if (!longList.isModifiable()) {
            longList = mutableCopy(longList);
            traceInfo.utcTick_ = longList;
        }
        longList.addLong(j);
    }

    static void addSubtype(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.subtype_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.subtype_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addSpeedAcc(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.speedAcc_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.speedAcc_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addDirectionAcc(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.directionAcc_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.directionAcc_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static void addAltAcc(TraceInfo traceInfo, int i) {
        Internal.IntList primitiveList = traceInfo.altAcc_;
        if (!primitiveList.isModifiable()) {
            primitiveList = mutableCopy(primitiveList);
            traceInfo.altAcc_ = primitiveList;
        }
        primitiveList.addInt(i);
    }

    static {
        TraceInfo traceInfo = new TraceInfo();
        DEFAULT_INSTANCE = traceInfo;
        registerDefaultInstance(TraceInfo.class, traceInfo);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {

        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TraceInfo();
            case NEW_BUILDER:
                return new GpsFixBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000e\u0000\u0000\u0001\u000f\u000e\u0000\u000e\u0000\u0001\u0027\u0002\u0027\u0003\u0027\u0004\u0027\u0006\u0027\u0007\u0027\u0008\u0027\u0009\u0025\n\u0025\u000b\u0025\u000c\u0027\r\u0027\u000e\u0027\u000f\u0027", new Object[]{"lon_", "lat_", "posAcc_", "type_", "speed_", "dir_", "alt_", "sourceTick_", "localTick_", "utcTick_", "subtype_", "speedAcc_", "directionAcc_", "altAcc_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                // Lazily create the shared parser with double-checked locking.
                Parser<TraceInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (TraceInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
