package com.welbelio;

public final class TraceInfo extends s4<TraceInfo, TraceInfo.GpsFixBuilder> implements d5 {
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
    private static volatile e5<TraceInfo> PARSER = null;
    private t4.d lon_;
    private int lonMemoizedSerializedSize;
    private t4.d lat_;
    private int latMemoizedSerializedSize;
    private t4.d posAcc_;
    private int posAccMemoizedSerializedSize;
    private t4.d type_;
    private int typeMemoizedSerializedSize;
    private t4.d speed_;
    private int speedMemoizedSerializedSize;
    private t4.d dir_;
    private int dirMemoizedSerializedSize;
    private t4.d alt_;
    private int altMemoizedSerializedSize;
    private t4.e sourceTick_;
    private int sourceTickMemoizedSerializedSize;
    private t4.e localTick_;
    private int localTickMemoizedSerializedSize;
    private t4.e utcTick_;
    private int utcTickMemoizedSerializedSize;
    private t4.d subtype_;
    private int subtypeMemoizedSerializedSize;
    private t4.d speedAcc_;
    private int speedAccMemoizedSerializedSize;
    private t4.d directionAcc_;
    private int directionAccMemoizedSerializedSize;
    private t4.d altAcc_;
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
        this.lon_ = s4.k();
        this.lat_ = s4.k();
        this.posAcc_ = s4.k();
        this.type_ = s4.k();
        this.speed_ = s4.k();
        this.dir_ = s4.k();
        this.alt_ = s4.k();
        this.sourceTick_ = s4.l();
        this.localTick_ = s4.l();
        this.utcTick_ = s4.l();
        this.subtype_ = s4.k();
        this.speedAcc_ = s4.k();
        this.directionAcc_ = s4.k();
        this.altAcc_ = s4.k();
    }

    public static GpsFixBuilder newBuilder() {
        return (GpsFixBuilder) DEFAULT_INSTANCE.i();
    }

    public static final class GpsFixBuilder extends s4.a<TraceInfo, GpsFixBuilder> implements d5 {
        private GpsFixBuilder() {
            super(TraceInfo.DEFAULT_INSTANCE);
        }

        public final GpsFixBuilder addLon(int i) {
            i();
            TraceInfo.addLon(b, i);
            return this;
        }

        public final GpsFixBuilder addLat(int i) {
            i();
            TraceInfo.addLat(b, i);
            return this;
        }

        public final GpsFixBuilder addPosAcc(int i) {
            i();
            TraceInfo.addPosAcc(b, i);
            return this;
        }

        public final GpsFixBuilder addType(int i) {
            i();
            TraceInfo.addType(b, i);
            return this;
        }

        public final GpsFixBuilder addSpeed(int i) {
            i();
            TraceInfo.addSpeed(b, i);
            return this;
        }

        public final GpsFixBuilder addDir(int i) {
            i();
            TraceInfo.addDir(b, i);
            return this;
        }

        public final GpsFixBuilder addAlt(int i) {
            i();
            TraceInfo.addAlt(b, i);
            return this;
        }

        public final GpsFixBuilder addSourceTick(long j) {
            i();
            TraceInfo.addSourceTick(b, j);
            return this;
        }

        public final GpsFixBuilder addLocalTick(long j) {
            i();
            TraceInfo.addLocalTick(b, j);
            return this;
        }

        public final GpsFixBuilder addUtcTick(long j) {
            i();
            TraceInfo.addUtcTick(b, j);
            return this;
        }

        public final GpsFixBuilder addSubtype(int i) {
            i();
            TraceInfo.addSubtype(b, i);
            return this;
        }

        public final GpsFixBuilder addSpeedAcc(int i) {
            i();
            TraceInfo.addSpeedAcc(b, i);
            return this;
        }

        public final GpsFixBuilder addDirectionAcc(int i) {
            i();
            TraceInfo.addDirectionAcc(b, i);
            return this;
        }

        public final GpsFixBuilder addAltAcc(int i) {
            i();
            TraceInfo.addAltAcc(b, i);
            return this;
        }

    }

    static void addLon(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.lon_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.lon_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addLat(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.lat_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.lat_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addPosAcc(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.posAcc_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.posAcc_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addType(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.type_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.type_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addSpeed(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.speed_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.speed_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addDir(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.dir_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.dir_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addAlt(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.alt_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.alt_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addSourceTick(TraceInfo traceInfo, long j) {
        t4.e longList = traceInfo.sourceTick_;
        if (!longList.d()) {
            longList = s4.a(longList);
            traceInfo.sourceTick_ = longList;
        }
        longList.a(j);
    }

    static void addLocalTick(TraceInfo traceInfo, long j) {
        t4.e longList = traceInfo.localTick_;
        if (!longList.d()) {
            longList = s4.a(longList);
            traceInfo.localTick_ = longList;
        }
        longList.a(j);
    }

    static void addUtcTick(TraceInfo traceInfo, long j) {
        t4.e longList = traceInfo.utcTick_;
        if (!longList.d()) {
            longList = s4.a(longList);
            traceInfo.utcTick_ = longList;
        }
        longList.a(j);
    }

    static void addSubtype(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.subtype_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.subtype_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addSpeedAcc(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.speedAcc_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.speedAcc_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addDirectionAcc(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.directionAcc_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.directionAcc_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static void addAltAcc(TraceInfo traceInfo, int i) {
        t4.d primitiveList = traceInfo.altAcc_;
        if (!primitiveList.d()) {
            primitiveList = s4.a(primitiveList);
            traceInfo.altAcc_ = primitiveList;
        }
        primitiveList.c(i);
    }

    static {
        TraceInfo traceInfo = new TraceInfo();
        DEFAULT_INSTANCE = traceInfo;
        s4.a(TraceInfo.class, traceInfo);
    }

    @Override
    protected final Object a(s4.e methodToInvoke, Object obj, Object obj2) {
        int i = EnumSwitchMap.$SwitchMap$com$loc$s4$e[methodToInvoke.ordinal()];

        switch (i) {
            case 1:
                return new TraceInfo();
            case 2:
                return new GpsFixBuilder();
            case 3:
                return s4.a(DEFAULT_INSTANCE, "", new Object[]{"lon_", "lat_", "", "type_", "speed_", "dir_", "", "sourceTick_", "localTick_", "utcTick_", "subtype_", "speedAcc_", "directionAcc_", ""});
            case 4:
                return DEFAULT_INSTANCE;
            case 5: {
                // Lazily create the shared parser with double-checked locking.
                e5<TraceInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (TraceInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser = new s4.b<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
