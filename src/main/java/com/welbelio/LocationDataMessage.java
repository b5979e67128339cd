package com.welbelio;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.util.Objects;

/**
 * Message containing input data from sensors, network etc.
 */
public final class LocationDataMessage extends
        GeneratedMessageLite<
                LocationDataMessage, LocationDataMessage.Builder>
        implements MessageLiteOrBuilder {
    public static final int BASEINFO_FIELD_NUMBER = 1;
    public static final int CELL_FIELD_NUMBER = 2;
    public static final int WIFI_FIELD_NUMBER = 3;
    public static final int BLUETOOTH_FIELD_NUMBER = 4;
    public static final int SENSOR_FIELD_NUMBER = 5;
    public static final int CONTENT_FIELD_NUMBER = 6;
    public static final int CLIENTINFO_FIELD_NUMBER = 7;
    public static final int SAT_STATUS_FIELD_NUMBER = 8;

    public static final int ACC_FIELD_NUMBER = 9;
    public static final int GYR_FIELD_NUMBER = 10;
    public static final int MAG_FIELD_NUMBER = 11;
    public static final int PRESSURE_FIELD_NUMBER = 12;
    public static final int LIGHT_FIELD_NUMBER = 13;
    public static final int COMPASS_FIELD_NUMBER = 14;
    public static final int EXTFIELD_FIELD_NUMBER = 15;
    public static final int TRACE_FIELD_NUMBER = 16;
    public static final int LIFEID_FIELD_NUMBER = 17;
    public static final int NAVIID_FIELD_NUMBER = 18;
    public static final int PATHID_FIELD_NUMBER = 19;

    public static final int LTT_FIELD_NUMBER = 20;
    public static final int UTC_TICK_FIELD_NUMBER = 21;
    public static final int NAVI_TYPE_FIELD_NUMBER = 22;
    private static final LocationDataMessage DEFAULT_INSTANCE;
    private static volatile Parser<LocationDataMessage> PARSER;
    private BaseInfo baseInfo_;
    private Internal.ProtobufList<CellInfo2> cell_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<WifiInfo2> wifi_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<BeaconDevice> bluetooth_ = GeneratedMessageLite.emptyProtobufList();
    private SensorInfo sensor_;
    private ContentInfo content_;
    private ClientInfo clientInfo_;
    private SatelliteStatus satStatus_;

    private Internal.ProtobufList<SensorSample> acc_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<SensorSample> gyr_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<SensorSample> mag_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.FloatList pressure_ = GeneratedMessageLite.emptyFloatList();
    private int pressureMemoizedSerializedSize = -1;
    private Internal.FloatList light_ = GeneratedMessageLite.emptyFloatList();
    private int lightMemoizedSerializedSize = -1;
    private Internal.FloatList compass_ = GeneratedMessageLite.emptyFloatList();
    private int compassMemoizedSerializedSize = -1;
    private ByteString extField_ = ByteString.EMPTY;
    private TraceInfo trace_;
    private int lifeid_;
    private String naviid_ = "";
    private int pathid_;
    private long ltt_;
    private long utcTick_;
    private int naviType_;

    static {
        DEFAULT_INSTANCE = new LocationDataMessage();
        GeneratedMessageLite.registerDefaultInstance(
                LocationDataMessage.class, DEFAULT_INSTANCE);
    }

    private LocationDataMessage() {
    }

    public static LocationDataMessage.Builder newBuilder() {
        return (LocationDataMessage.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    static void setBaseInfo(LocationDataMessage instance_, BaseInfo value) {
        Objects.requireNonNull(value);
        instance_.baseInfo_ = value;
    }

    static void addAllCell(
            LocationDataMessage
                    instance_,
            Iterable<? extends CellInfo2> values) {
        if (!instance_.cell_.isModifiable()) {
            instance_.cell_ =
                    GeneratedMessageLite.mutableCopy(
                            instance_.cell_);
        }
        addAll(
                values,
                instance_.cell_);
    }

    static void addAllWifi(
            LocationDataMessage
                    instance_,
            Iterable<? extends WifiInfo2> values) {
        if (!instance_.wifi_.isModifiable()) {
            instance_.wifi_ =
                    GeneratedMessageLite.mutableCopy(
                            instance_.wifi_);
        }
        addAll(
                values,
                instance_.wifi_);
    }

    static void addAllBluetooth(
            LocationDataMessage
                    instance_,
            Iterable<? extends BeaconDevice> values) {
        if (!instance_.bluetooth_.isModifiable()) {
            instance_.bluetooth_ =
                    GeneratedMessageLite.mutableCopy(
                            instance_.bluetooth_);
        }
        addAll(
                values,
                instance_.bluetooth_);
    }

    static void setContent(LocationDataMessage instance_, ContentInfo value) {
        Objects.requireNonNull(value);
        instance_.content_ = value;
    }

    static void setClientInfo(LocationDataMessage instance_, ClientInfo value) {
        Objects.requireNonNull(value);
        instance_.clientInfo_ = value;
    }

    static void setTrace(LocationDataMessage instance_, TraceInfo value) {
        Objects.requireNonNull(value);
        instance_.trace_ = value;
    }

    static void setLtt(LocationDataMessage instance_, long value) {
        instance_.ltt_ = value;
    }

    static void setUtcTick(LocationDataMessage instance_, long value) {
        instance_.utcTick_ = value;
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke arg0, Object arg1, Object arg2) {
        switch (arg0) {
            case NEW_MUTABLE_INSTANCE: {
                return new LocationDataMessage();
            }
            case NEW_BUILDER: {
                return new LocationDataMessage.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = {
                        "baseInfo_",
                        "cell_", CellInfo2.class,
                        "wifi_", WifiInfo2.class,
                        "bluetooth_", BeaconDevice.class,
                        "sensor_",
                        "content_",
                        "clientInfo_",
                        "satStatus_",

                        "acc_", SensorSample.class, "gyr_", SensorSample.class,
                        "mag_", SensorSample.class,

                        "pressure_",
                        "light_",

                        "compass_",
                        "extField_",
                        "trace_",
                        "lifeid_",
                        "naviid_",
                        "pathid_",
                        "ltt_",
                        "utcTick_",
                        "naviType_"
                };
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        "\u0000\u0016\u0000\u0000\u0001\u0016\u0016\u0000\u0009\u0000\u0001\u0009\u0002\u001b\u0003\u001b\u0004\u001b\u0005\u0009\u0006\u0009\u0007\u0009\u0008\u0009\u0009\u001b\n\u001b\u000b\u001b\u000c\u0024\r\u0024\u000e\u0024\u000f\n\u0010\u0009\u0011\u0004\u0012\u0208\u0013\u0004\u0014\u0002\u0015\u0002\u0016\u0004",
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LocationDataMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (LocationDataMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    (parser =
                                            new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                                    DEFAULT_INSTANCE));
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

    public static final class Builder
            extends GeneratedMessageLite.Builder<
                    LocationDataMessage, LocationDataMessage.Builder>
            implements MessageLiteOrBuilder {
        private Builder() {
            super(
                    LocationDataMessage.DEFAULT_INSTANCE);
        }

        public LocationDataMessage.Builder setBaseInfo(
                BaseInfo value) {
            copyOnWrite();
            LocationDataMessage.setBaseInfo(this.instance, value);
            return this;
        }

        public LocationDataMessage.Builder addAllCell(
                Iterable<? extends CellInfo2> values) {
            copyOnWrite();
            LocationDataMessage.addAllCell(
                    this.instance, values);
            return this;
        }

        public LocationDataMessage.Builder addAllWifi(
                Iterable<? extends WifiInfo2> values) {
            copyOnWrite();
            LocationDataMessage.addAllWifi(
                    this.instance, values);
            return this;
        }

        public LocationDataMessage.Builder addAllBluetooth(
                Iterable<? extends BeaconDevice> values) {
            copyOnWrite();
            LocationDataMessage.addAllBluetooth(
                    this.instance, values);
            return this;
        }

        public LocationDataMessage.Builder setContent(
                ContentInfo value) {
            copyOnWrite();
            LocationDataMessage.setContent(this.instance, value);
            return this;
        }

        public LocationDataMessage.Builder setClientInfo(ClientInfo value) {
            copyOnWrite();
            LocationDataMessage.setClientInfo(this.instance, value);
            return this;
        }

        public LocationDataMessage.Builder setTrace(TraceInfo value) {
            copyOnWrite();
            LocationDataMessage.setTrace(this.instance, value);
            return this;
        }

        public LocationDataMessage.Builder setLtt(long value) {
            copyOnWrite();
            LocationDataMessage.setLtt(this.instance, value);
            return this;
        }

        public LocationDataMessage.Builder setUtcTick(long value) {
            copyOnWrite();
            LocationDataMessage.setUtcTick(this.instance, value);
            return this;
        }
    }
}
