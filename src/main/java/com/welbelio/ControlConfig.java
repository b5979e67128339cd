package com.welbelio;

public final class ControlConfig extends s4<ControlConfig, ControlConfig.ControlConfigBuilder> implements d5 {
    public static final int REALLNGLAT_FIELD_NUMBER = 1;
    private boolean realLnglat_;
    public static final int CONTROLTYPE_FIELD_NUMBER = 2;
    private String controlType_ = "";
    private static final ControlConfig DEFAULT_INSTANCE;
    private static volatile e5<ControlConfig> PARSER;

    private ControlConfig() {
    }

    public static ControlConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public boolean getRealLnglat() {
        return this.realLnglat_;
    }

    public String getControlType() {
        return this.controlType_;
    }

    @Override
    protected final Object a(s4.e methodToInvoke, Object arg0, Object arg1) {
        e5 parser;
        switch (b7.$SwitchMap$com$loc$s4$e[methodToInvoke.ordinal()]) {
            case 1:
                return new ControlConfig();
            case 2:
                return new ControlConfigBuilder();
            case 3:
                Object[] objectInfoFields = new Object[]{"realLnglat_", "controlType_"};
                return s4.a(DEFAULT_INSTANCE, "", objectInfoFields);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                parser = PARSER;
                if (parser == null) {
                    synchronized (ControlConfig.class) {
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
        DEFAULT_INSTANCE = new ControlConfig();
        s4.a(ControlConfig.class, DEFAULT_INSTANCE);
    }

    public static final class ControlConfigBuilder extends s4.a<ControlConfig, ControlConfigBuilder> implements d5 {
        private ControlConfigBuilder() {
            super(ControlConfig.DEFAULT_INSTANCE);
        }
    }
}
