package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PoiItem extends GeneratedMessageLite<PoiItem, PoiItem.PoiItemBuilder> implements MessageLiteOrBuilder {
    public static final int ID_FIELD_NUMBER = 1;
    private String id_ = "";
    public static final int NAME_FIELD_NUMBER = 2;
    private String name_ = "";
    public static final int LON_FIELD_NUMBER = 3;
    private double lon_;
    public static final int LAT_FIELD_NUMBER = 4;
    private double lat_;
    public static final int CATEGORYIDS_FIELD_NUMBER = 5;
    private String categoryIds_ = "";
    public static final int EXTCONFIDENCE_FIELD_NUMBER = 6;
    private int extConfidence_;
    private static final PoiItem DEFAULT_INSTANCE;
    private static volatile Parser<PoiItem> PARSER;

    private PoiItem() {}

    public static PoiItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getId() {
        return this.id_;
    }

    public String getName() {
        return this.name_;
    }

    public double getLon() {
        return this.lon_;
    }

    public double getLat() {
        return this.lat_;
    }

    public String getCategoryIds() {
        return this.categoryIds_;
    }

    public int getExtConfidence() {
        return this.extConfidence_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        Parser parser;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new PoiItem();
            case NEW_BUILDER:
                return new PoiItemBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objectInfoFields = new Object[]{"id_", "name_", "lon_", "lat_", "categoryIds_", "extConfidence_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0000\u0004\u0000\u0005\u0208\u0006\u0004", objectInfoFields);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                parser = PARSER;
                if (parser == null) {
                    synchronized (PoiItem.class) {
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
        DEFAULT_INSTANCE = new PoiItem();
        registerDefaultInstance(PoiItem.class, DEFAULT_INSTANCE);
    }

    public static final class PoiItemBuilder extends GeneratedMessageLite.Builder<PoiItem, PoiItemBuilder> implements MessageLiteOrBuilder {

        private PoiItemBuilder() {
            super(PoiItem.DEFAULT_INSTANCE);
        }
    }
}
