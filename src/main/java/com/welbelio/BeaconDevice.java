package com.welbelio;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * 存放蓝牙beacon等设备的相关信息。
 */
public final class BeaconDevice extends
        GeneratedMessageLite<BeaconDevice, BeaconDevice.Builder> implements
        MessageLiteOrBuilder {
  private BeaconDevice() {
	  name_="";
	  uuid_=ByteString.EMPTY;
  }
  public static final int MACNUM_FIELD_NUMBER = 1;
  private long macNum_;
  public static final int UUID_FIELD_NUMBER = 2;
  private ByteString uuid_;
  public static final int MAJOR_FIELD_NUMBER = 3;
  private int major_;
  public static final int MINOR_FIELD_NUMBER = 4;
  private int minor_;
  public static final int RSSI_FIELD_NUMBER = 5;
  private int rssi_;
  public static final int POWER_FIELD_NUMBER = 6;
  private int power_;
  public static final int ACCURACY_FIELD_NUMBER = 7;
  private int accuracy_;
  public static final int NAME_FIELD_NUMBER = 8;
  private String name_;
  public static final int TYPE_FIELD_NUMBER = 9;
  private int type_;
  public static final int CONNECT_FIELD_NUMBER = 10;
  private int connect_;
  public static final int MAINDEVICETYPE_FIELD_NUMBER = 11;
  private int mainDeviceType_;
  public static final int SUBDEVICETYPE_FIELD_NUMBER = 12;
  private int subDeviceType_;

  static void setMacNum(BeaconDevice msg, long value) {
    msg.macNum_ = value;
  }

  static void setUuid(BeaconDevice msg, ByteString value) {
    msg.getClass();
    value.getClass();
    msg.uuid_ = value;
  }

  static void setMajor(BeaconDevice msg, int value) {
    msg.major_ = value;
  }

  static void setMinor(BeaconDevice msg, int value) {
    msg.minor_ = value;
  }

  static void setRssi(BeaconDevice msg, int value) {
    msg.rssi_ = value;
  }

  static void setPower(BeaconDevice msg, int value) {
    msg.power_ = value;
  }

  static void setName(BeaconDevice msg, String value) {
    msg.getClass();
    value.getClass();
    msg.name_ = value;
  }

  static void setType(BeaconDevice msg, int value) {
    msg.type_ = value;
  }

  static void setConnect(BeaconDevice msg, int value) {
    msg.connect_ = value;
  }

  static void setMainDeviceType(BeaconDevice msg, int value) {
    msg.mainDeviceType_ = value;
  }

  static void setSubDeviceType(BeaconDevice msg, int value) {
    msg.subDeviceType_ = value;
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0,
                                       Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new BeaconDevice();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] { "macNum_", "uuid_", "major_",
            "minor_", "rssi_", "power_", "accuracy_", "name_", "type_",
            "connect_", "mainDeviceType_", "subDeviceType_" };
        String info = "\u0000\u000c\u0000\u0000\u0001\u000c\u000c\u0000\u0000\u0000\u0001\u0002\u0002\n\u0003\u0004\u0004\u0004\u0005\u0004\u0006\u0004\u0007\u0004\u0008\u0208\u0009\u0004\n\u0004\u000b\u0004\u000c\u0004";
        return newMessageInfo(DEFAULT_INSTANCE, info,
                objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<BeaconDevice> parser = PARSER;
        if (parser == null) {
          synchronized (BeaconDevice.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser = new DefaultInstanceBasedParser<>(
                      DEFAULT_INSTANCE);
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

  private static final BeaconDevice DEFAULT_INSTANCE;
  private static volatile Parser<BeaconDevice> PARSER;
  static {
    BeaconDevice defaultInstance = new BeaconDevice();
    DEFAULT_INSTANCE = defaultInstance;
    registerDefaultInstance(BeaconDevice.class,
            defaultInstance);
  }

  public static BeaconDevice.Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }


  public static final class Builder
          extends
          GeneratedMessageLite.Builder<BeaconDevice, BeaconDevice.Builder> implements
          MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * MAC地址
     */
    public BeaconDevice.Builder setMacNum(long value) {
      copyOnWrite();
      BeaconDevice.setMacNum(this.instance, value);
      return this;
    }

    /**
     * UUID
     */
    public BeaconDevice.Builder setUuid(ByteString value) {
      copyOnWrite();
      BeaconDevice.setUuid(this.instance, value);
      return this;
    }

    /**
     * Major号
     */
    public BeaconDevice.Builder setMajor(int value) {
      copyOnWrite();
      BeaconDevice.setMajor(this.instance, value);
      return this;
    }

    /**
     * Minor号
     */
    public BeaconDevice.Builder setMinor(int value) {
      copyOnWrite();
      BeaconDevice.setMinor(this.instance, value);
      return this;
    }

    /**
     * 信号强度
     */
    public BeaconDevice.Builder setRssi(int value) {
      copyOnWrite();
      BeaconDevice.setRssi(this.instance, value);
      return this;
    }

    /**
     * 发射强度
     */
    public BeaconDevice.Builder setPower(int value) {
      copyOnWrite();
      BeaconDevice.setPower(this.instance, value);
      return this;
    }


    /**
     * 名称
     */
    public BeaconDevice.Builder setName(String value) {
      copyOnWrite();
      BeaconDevice.setName(this.instance, value);
      return this;
    }

    /**
     * 数据类型
     */
    public BeaconDevice.Builder setType(int value) {
      copyOnWrite();
      BeaconDevice.setType(this.instance, value);
      return this;
    }


    /**
     * 设备是否可连接
     */
    public BeaconDevice.Builder setConnect(int value) {
      copyOnWrite();
      BeaconDevice.setConnect(this.instance, value);
      return this;
    }

    /**
     * 主设备类型
     */
    public BeaconDevice.Builder setMainDeviceType(int value) {
      copyOnWrite();
      BeaconDevice.setMainDeviceType(this.instance, value);
      return this;
    }


    /**
     * 子设备类型
     */
    public BeaconDevice.Builder setSubDeviceType(int value) {
      copyOnWrite();
      BeaconDevice.setSubDeviceType(this.instance, value);
      return this;
    }

  }
}
