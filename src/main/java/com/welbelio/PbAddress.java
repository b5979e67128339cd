package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.List;

public final class PbAddress extends GeneratedMessageLite<PbAddress, PbAddress.Builder> implements MessageLiteOrBuilder {
    public static final int ADCODE_FIELD_NUMBER = 1;
    private String adcode_ = "";
    public static final int CITYCODE_FIELD_NUMBER = 2;
    private String citycode_ = "";
    public static final int COUNTRY_FIELD_NUMBER = 3;
    private String country_ = "";
    public static final int PROVINCE_FIELD_NUMBER = 4;
    private String province_ = "";
    public static final int CITY_FIELD_NUMBER = 5;
    private String city_ = "";
    public static final int DISTRICT_FIELD_NUMBER = 6;
    private String district_ = "";
    public static final int ROAD_FIELD_NUMBER = 7;
    private String road_ = "";
    public static final int STREET_FIELD_NUMBER = 8;
    private String street_ = "";
    public static final int NUMBER_FIELD_NUMBER = 9;
    private String number_ = "";
    public static final int AOINAME_FIELD_NUMBER = 10;
    private String aoiname_ = "";
    public static final int DESC_FIELD_NUMBER = 11;
    private String desc_ = "";
    public static final int POI_FIELD_NUMBER = 12;
    private Internal.ProtobufList<PoiItem> poi_ = emptyProtobufList();
    private static final PbAddress DEFAULT_INSTANCE;
    private static volatile Parser<PbAddress> PARSER;

    static {
        DEFAULT_INSTANCE = new PbAddress();
        registerDefaultInstance(PbAddress.class, DEFAULT_INSTANCE);
    }

    private PbAddress() {
    }

    public static PbAddress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getAdcode() {
        return adcode_;
    }

    public String getCitycode() {
        return citycode_;
    }

    public String getCountry() {
        return country_;
    }

    public String getProvince() {
        return province_;
    }

    public String getCity() {
        return city_;
    }

    public String getDistrict() {
        return district_;
    }

    public String getRoad() {
        return road_;
    }

    public String getStreet() {
        return street_;
    }

    public String getNumber() {
        return number_;
    }

    public String getAoiname() {
        return aoiname_;
    }

    public String getDesc() {
        return desc_;
    }

    public List<PoiItem> getPoiList() {
        return poi_;
    }

    public int getPoiCount() {
        return poi_.size();
    }

    public PoiItem getPoi(int index) {
        return poi_.get(index);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PbAddress();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000c\u0000\u0000\u0001\u000c\u000c\u0000\u0001\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\u0008\u0208\u0009\u0208\n\u0208\u000b\u0208\u000c\u001b",
                        new Object[]{"adcode_", "citycode_", "country_", "province_", "city_", "district_", "road_", "street_", "number_", "aoiname_", "desc_", "poi_", PoiItem.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PbAddress> parser = PARSER;
                if (parser == null) {
                    synchronized (PbAddress.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<PbAddress, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
