package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class GeoPoint extends
        GeneratedMessageLite<GeoPoint, GeoPoint.Builder> implements
        MessageLiteOrBuilder {

  public static final int LONGITUDE_FIELD_NUMBER = 1;
  private int longitude_;

  public static final int LATITUDE_FIELD_NUMBER = 2;
  private int latitude_;

  private GeoPoint() {}

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0,
                                       Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new GeoPoint();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] { "longitude_", "latitude_", };
        String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\u0004";
        return newMessageInfo(DEFAULT_INSTANCE, info,
                objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<GeoPoint> parser = PARSER;
        if (parser == null) {
          synchronized (GeoPoint.class) {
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

  private static final GeoPoint DEFAULT_INSTANCE;
  private static volatile Parser<GeoPoint> PARSER;
  static {
    GeoPoint defaultInstance = new GeoPoint();
    DEFAULT_INSTANCE = defaultInstance;
    registerDefaultInstance(GeoPoint.class,
            defaultInstance);
  }


  public static final class Builder
          extends
          GeneratedMessageLite.Builder<GeoPoint, GeoPoint.Builder> implements
          MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
}
