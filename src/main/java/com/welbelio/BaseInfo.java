package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class BaseInfo extends GeneratedMessageLite<BaseInfo, BaseInfo.Builder> implements MessageLiteOrBuilder {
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
  private static volatile Parser<BaseInfo> PARSER = null;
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

  @Override // com.google.protobuf.GeneratedMessageLite
  protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke) {
      case NEW_MUTABLE_INSTANCE:
        return new BaseInfo();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000f\u0000\u0000\u0001\u000f\u000f\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u0004\u0004\u0002\u0005\u0002\u0006\u0004\u0007\u0004\u0008\u0004\u0009\u0004\n\u0004\u000b\u0208\u000c\u0208\r\u0208\u000e\u0208\u000f\u0208", new Object[]{"infType_", "gpsType_", "gpsMock_", "lon_", "lat_", "precision_", "speed_", "direction_", "altitude_", "respCtrlCode_", "netType_", "license_", "key_", "src_", "adiu_"});
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<BaseInfo> messageParser = PARSER;
        if (messageParser == null) {
          synchronized (BaseInfo.class) {
            messageParser = PARSER;
            if (messageParser == null) {
              messageParser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = messageParser;
            }
          }
        }
        return messageParser;
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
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
    registerDefaultInstance(BaseInfo.class, baseInfo);
  }

  private BaseInfo() {
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<BaseInfo, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(BaseInfo.DEFAULT_INSTANCE);
    }

    public final Builder setAdiu(String str) {
      copyOnWrite();
      BaseInfo.setAdiu(this.instance, str);
      return this;
    }

    public final Builder setDirection(int i) {
      copyOnWrite();
      BaseInfo.setDirection(this.instance, i);
      return this;
    }

    public final Builder setSrc(String str) {
      copyOnWrite();
      BaseInfo.setSrc(this.instance, str);
      return this;
    }

    public final Builder setKey(String str) {
      copyOnWrite();
      BaseInfo.setKey(this.instance, str);
      return this;
    }

    public final Builder setLicense(String str) {
      copyOnWrite();
      BaseInfo.setLicense(this.instance, str);
      return this;
    }

    public final Builder setNetType(String str) {
      copyOnWrite();
      BaseInfo.setNetType(this.instance, str);
      return this;
    }

    public final Builder setAltitude(int i) {
      copyOnWrite();
      BaseInfo.setAltitude(this.instance, i);
      return this;
    }

    public final Builder setInfType(int i) {
      copyOnWrite();
      BaseInfo.setInfType(this.instance, i);
      return this;
    }

    public final Builder setPrecision(int i) {
      copyOnWrite();
      BaseInfo.setPrecision(this.instance, i);
      return this;
    }

    public final Builder setRespCtrlCode(int i) {
      copyOnWrite();
      BaseInfo.setRespCtrlCode(this.instance, i);
      return this;
    }

    public final Builder setLat(long j) {
      copyOnWrite();
      BaseInfo.setLat(this.instance, j);
      return this;
    }

    public final Builder setSpeed(int i) {
      copyOnWrite();
      BaseInfo.setSpeed(this.instance, i);
      return this;
    }

    public final Builder setLon(long j) {
      copyOnWrite();
      BaseInfo.setLon(this.instance, j);
      return this;
    }

    public final Builder setGpsMock(int i) {
      copyOnWrite();
      BaseInfo.setGpsMock(this.instance, i);
      return this;
    }

    public final Builder setGpsType(int i) {
      copyOnWrite();
      BaseInfo.setGpsType(this.instance, i);
      return this;
    }
  }
}
