package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SemanticsItem extends GeneratedMessageLite<SemanticsItem, SemanticsItem.Builder> implements MessageLiteOrBuilder {
    public static final int LON_FIELD_NUMBER = 1;
    private double lon_;
    public static final int LAT_FIELD_NUMBER = 2;
    private double lat_;
    public static final int CONFIDENCE_FIELD_NUMBER = 3;
    private int confidence_;
    public static final int SCENES_FIELD_NUMBER = 4;
    private String scenes_ = "";
    public static final int POI_FIELD_NUMBER = 5;
    private PoiItem2 poi_;
    public static final int BUILDING_FIELD_NUMBER = 6;
    private PoiItem2 building_;
    public static final int BLOCK_FIELD_NUMBER = 7;
    private PoiItem block_;
    public static final int AREA_FIELD_NUMBER = 8;
    private PoiItem area_;
    public static final int SCODE_FIELD_NUMBER = 9;
    private String scode_ = "";
    private static final SemanticsItem DEFAULT_INSTANCE;
    private static volatile Parser<SemanticsItem> PARSER;

    static {
        DEFAULT_INSTANCE = new SemanticsItem();
        registerDefaultInstance(SemanticsItem.class, DEFAULT_INSTANCE);
    }

    private SemanticsItem() {
    }

    public double getLon() {
        return lon_;
    }

    public double getLat() {
        return lat_;
    }

    public int getConfidence() {
        return confidence_;
    }

    public String getScenes() {
        return scenes_;
    }

    public PoiItem2 getPoi() {
        return poi_ == null ? PoiItem2.getDefaultInstance() : poi_;
    }

    public PoiItem2 getBuilding() {
        return building_ == null ? PoiItem2.getDefaultInstance() : building_;
    }

    public PoiItem getBlock() {
        return block_ == null ? PoiItem.getDefaultInstance() : block_;
    }

    public PoiItem getArea() {
        return area_ == null ? PoiItem.getDefaultInstance() : area_;
    }

    public String getScode() {
        return scode_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SemanticsItem();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0009\u0000\u0000\u0001\u0009\u0009\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0003\u0004\u0004\u0208\u0005\u0009\u0006\u0009\u0007\u0009\u0008\u0009\u0009\u0208",
                        new Object[]{"lon_", "lat_", "confidence_", "scenes_", "poi_", "building_", "block_", "area_", "scode_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SemanticsItem> parser = PARSER;
                if (parser == null) {
                    synchronized (SemanticsItem.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<SemanticsItem, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
