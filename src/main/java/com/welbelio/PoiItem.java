package com.welbelio;

public final class PoiItem extends s4<PoiItem, PoiItem.PoiItemBuilder> implements d5 {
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
    private static volatile e5<PoiItem> PARSER;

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
    protected final Object a(s4.e methodToInvoke, Object arg0, Object arg1) {
        e5 parser;
        switch (b7.$SwitchMap$com$loc$s4$e[methodToInvoke.ordinal()]) {
            case 1:
                return new PoiItem();
            case 2:
                return new PoiItemBuilder();
            case 3:
                Object[] objectInfoFields = new Object[]{"", "name_", "lon_", "lat_", "categoryIds_", "extConfidence_"};
                return s4.a(DEFAULT_INSTANCE, "", objectInfoFields);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                parser = PARSER;
                if (parser == null) {
                    synchronized (PoiItem.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser = new s4.b<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        DEFAULT_INSTANCE = new PoiItem();
        s4.a(PoiItem.class, DEFAULT_INSTANCE);
    }

    public static final class PoiItemBuilder extends s4.a<PoiItem, PoiItemBuilder> implements d5 {

        private PoiItemBuilder() {
            super(PoiItem.DEFAULT_INSTANCE);
        }
    }
}
