package com.welbelio;

public final class GeoPoint extends
        GeneratedMessage<GeoPoint, GeoPoint.Builder> implements
        MessageOrBuilder {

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
        String info = "";
        return newMessageInfo(DEFAULT_INSTANCE, info,
                objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        MessageParser<GeoPoint> parser = PARSER;
        if (parser == null) {
          synchronized (GeoPoint.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser = new DefaultInstanceParser<>(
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
  private static volatile MessageParser<GeoPoint> PARSER;
  static {
    GeoPoint defaultInstance = new GeoPoint();
    DEFAULT_INSTANCE = defaultInstance;
    registerDefaultInstance(GeoPoint.class,
            defaultInstance);
  }


  public static final class Builder
          extends
          BuilderBase<GeoPoint, GeoPoint.Builder> implements
          MessageOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
}
