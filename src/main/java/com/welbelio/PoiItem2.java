package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PoiItem2 extends GeneratedMessageLite<PoiItem2, PoiItem2.Builder> implements MessageLiteOrBuilder {
    private PoiItem2() {
    }

    public static PoiItem2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final int ID_FIELD_NUMBER = 1;
    private String id_ = "";
    /**
     * @return The id.
     */
    public String getId() {
        return id_;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_ = "";
    /**
     * @return The name.
     */
    public String getName() {
        return name_;
    }

    public static final int LON_FIELD_NUMBER = 3;
    private double lon_ ;
    /**
     * @return The lon.
     */
    public double getLon() {
        return lon_;
    }

    public static final int LAT_FIELD_NUMBER = 4;
    private double lat_ ;
    /**
     * @return The lat.
     */
    public double getLat() {
        return lat_;
    }

    public static final int CATEGORYIDS_FIELD_NUMBER = 5;
    private String categoryIds_ = "";
    /**
     * @return The categoryIds.
     */
    public String getCategoryIds() {
        return categoryIds_;
    }

    public static final int EXTCONFIDENCE_FIELD_NUMBER = 6;
    private int extConfidence_ ;
    /**
     * @return The extConfidence.
     */
    public int getExtConfidence() {
        return extConfidence_;
    }

    public static final int FLOOR_FIELD_NUMBER = 7;
    private int floor_ ;
    /**
     * @return The floor.
     */
    public int getFloor() {
        return floor_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new PoiItem2();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "id_",
                        "name_",
                        "lon_",
                        "lat_",
                        "categoryIds_",
                        "extConfidence_",
                        "floor_",
                };
                String info = "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0000\u0004\u0000\u0005\u0208\u0006\u0004\u0007\u0004";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<PoiItem2> parser = PARSER;
                if (parser == null) {
                    synchronized (PoiItem2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<PoiItem2>(
                                    DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static final PoiItem2 DEFAULT_INSTANCE;
    static {
        PoiItem2 defaultInstance = new PoiItem2();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(PoiItem2.class, defaultInstance);
    }

    private static volatile Parser<PoiItem2> PARSER;


    public static final class Builder extends
            GeneratedMessageLite.Builder<PoiItem2, PoiItem2.Builder>
            implements MessageLiteOrBuilder {

        private Builder () {
            super(DEFAULT_INSTANCE);
        }
    }

}
