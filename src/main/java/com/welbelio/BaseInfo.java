package com.welbelio;

public final class BaseInfo extends GeneratedMessage<BaseInfo, BaseInfo.Builder> implements MessageOrBuilder {
  public static final int ADIU_FIELD_NUMBER = 15;
  public static final int ALTITUDE_FIELD_NUMBER = 9;
  public static final int DIRECTION_FIELD_NUMBER = 8;
  private static final BaseInfo DEFAULT_INSTANCE;
  public static final int GPSMOCK_FIELD_NUMBER = 3;
  public static final int GPSTYPE_FIELD_NUMBER = 2;
  public static final int INFTYPE_FIELD_NUMBER = 1;
  public static final int KEY_FIELD_NUMBER = 13;
  public static final int LAT_FIELD_NUMBER = 5;
  public static final int LICENSE_FIELD_NUMBER = 12;
  public static final int LON_FIELD_NUMBER = 4;
  public static final int NETTYPE_FIELD_NUMBER = 11;
  private static volatile MessageParser<BaseInfo> PARSER = null;
  public static final int PRECISION_FIELD_NUMBER = 6;
  public static final int RESPCTRLCODE_FIELD_NUMBER = 10;
  public static final int SPEED_FIELD_NUMBER = 7;
  public static final int SRC_FIELD_NUMBER = 14;
  private String adiu_ = "";
  private int altitude_ = 0;
  private int direction_ = 0;
  private int gpsMock_;
  private int gpsType_;
  private int infType_;
  private String key_ = "";
  private long lat_;
  private String license_ = "";
  private long lon_;
  private String netType_ = "";
  private int precision_;
  private int respCtrlCode_;
  private int speed_;
  private String src_ = "";

  @Override // com.welbelio.GeneratedMessage
  protected final Object a(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (BaseInfoSwitchMap.$SwitchMap$com$loc$GeneratedMessage$MethodToInvoke[methodToInvoke.ordinal()]) {
      case 1:
        return new BaseInfo();
      case 2:
        return new Builder();
      case 3:
        return a(DEFAULT_INSTANCE, "", new Object[]{"", "gpsType_", "gpsMock_", "lon_", "lat_", "precision_", "speed_", "direction_", "altitude_", "respCtrlCode_", "netType_", "license_", "key_", "src_", ""});
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        MessageParser<BaseInfo> messageParser = PARSER;
        if (messageParser == null) {
          synchronized (BaseInfo.class) {
            messageParser = PARSER;
            if (messageParser == null) {
              messageParser = new DefaultInstanceParser<>(DEFAULT_INSTANCE);
              PARSER = messageParser;
            }
          }
        }
        return messageParser;
      case 6:
        return (byte) 1;
      case 7:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  static void setAdiu(BaseInfo baseInfo, String str) {
    str.getClass();
    baseInfo.adiu_ = str;
  }

  static void setAltitude(BaseInfo baseInfo, int i) {
    baseInfo.altitude_ = i;
  }

  static void setDirection(BaseInfo baseInfo, int i) {
    baseInfo.direction_ = i;
  }

  static void setGpsMock(BaseInfo baseInfo, int i) {
    baseInfo.gpsMock_ = i;
  }

  static void setGpsType(BaseInfo baseInfo, int i) {
    baseInfo.gpsType_ = i;
  }

  static void setInfType(BaseInfo baseInfo, int i) {
    baseInfo.infType_ = i;
  }

  static void setKey(BaseInfo baseInfo, String str) {
    str.getClass();
    baseInfo.key_ = str;
  }

  static void setLat(BaseInfo baseInfo, long j) {
    baseInfo.lat_ = j;
  }

  static void setLicense(BaseInfo baseInfo, String str) {
    str.getClass();
    baseInfo.license_ = str;
  }

  static void setLon(BaseInfo baseInfo, long j) {
    baseInfo.lon_ = j;
  }

  static void setNetType(BaseInfo baseInfo, String str) {
    str.getClass();
    baseInfo.netType_ = str;
  }

  static void setPrecision(BaseInfo baseInfo, int i) {
    baseInfo.precision_ = i;
  }

  static void setRespCtrlCode(BaseInfo baseInfo, int i) {
    baseInfo.respCtrlCode_ = i;
  }

  static void setSpeed(BaseInfo baseInfo, int i) {
    baseInfo.speed_ = i;
  }

  static void setSrc(BaseInfo baseInfo, String str) {
    str.getClass();
    baseInfo.src_ = str;
  }

  static {
    BaseInfo baseInfo = new BaseInfo();
    DEFAULT_INSTANCE = baseInfo;
    GeneratedMessage.a(BaseInfo.class, baseInfo);
  }

  private BaseInfo() {
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.i();
  }

  public static final class Builder extends GeneratedMessage.BuilderBase<BaseInfo, Builder> implements MessageOrBuilder {
    private Builder() {
      super(BaseInfo.DEFAULT_INSTANCE);
    }

    public final Builder setAdiu(String str) {
      i();
      BaseInfo.setAdiu(this.b, str);
      return this;
    }

    public final Builder setDirection(int i) {
      i();
      BaseInfo.setDirection(this.b, i);
      return this;
    }

    public final Builder setSrc(String str) {
      i();
      BaseInfo.setSrc(this.b, str);
      return this;
    }

    public final Builder setKey(String str) {
      i();
      BaseInfo.setKey(this.b, str);
      return this;
    }

    public final Builder setLicense(String str) {
      i();
      BaseInfo.setLicense(this.b, str);
      return this;
    }

    public final Builder setNetType(String str) {
      i();
      BaseInfo.setNetType(this.b, str);
      return this;
    }

    public final Builder setAltitude(int i) {
      i();
      BaseInfo.setAltitude(this.b, i);
      return this;
    }

    public final Builder setInfType(int i) {
      i();
      BaseInfo.setInfType(this.b, i);
      return this;
    }

    public final Builder setPrecision(int i) {
      i();
      BaseInfo.setPrecision(this.b, i);
      return this;
    }

    public final Builder setRespCtrlCode(int i) {
      i();
      BaseInfo.setRespCtrlCode(this.b, i);
      return this;
    }

    public final Builder setLat(long j) {
      i();
      BaseInfo.setLat(this.b, j);
      return this;
    }

    public final Builder setSpeed(int i) {
      i();
      BaseInfo.setSpeed(this.b, i);
      return this;
    }

    public final Builder setLon(long j) {
      i();
      BaseInfo.setLon(this.b, j);
      return this;
    }

    public final Builder setGpsMock(int i) {
      i();
      BaseInfo.setGpsMock(this.b, i);
      return this;
    }

    public final Builder setGpsType(int i) {
      i();
      BaseInfo.setGpsType(this.b, i);
      return this;
    }
  }
}
