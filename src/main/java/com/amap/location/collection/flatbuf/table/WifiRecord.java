/*
 * Builds the FlatBuffers table of one access point. The ssid string must be created in the same
 * builder before createWifiRecord, because FlatBuffers objects can't be nested while one is open,
 * and it is passed in by offset.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One access point: mac packed into a long, rssi, ssid, freshness and frequency.
 * Field slots: 0 connected, 1 mac, 2 rssi, 3 ssid, 4 freshness, 5 frequency.
 */
public final class WifiRecord extends Table {
  /**
   * Fields go in by size, largest first (long, offset, shorts, boolean), rather than by slot
   * number; FlatBuffers allows this, and it keeps alignment padding small.
   */
  public static int createWifiRecord(FlatBufferBuilder builder, boolean connected, long mac, short rssi, int ssidOffset, short freshness, short frequency) {
    builder.startObject(6);
    addMac(builder, mac);
    addSsid(builder, ssidOffset);
    addRssi(builder, rssi);
    addFreshness(builder, freshness);
    addFrequency(builder, frequency);
    addConnected(builder, connected);
    return builder.endObject();
  }

  public static void addConnected(FlatBufferBuilder builder, boolean connected) { builder.addBoolean(0, connected, false); }
  public static void addMac(FlatBufferBuilder builder, long mac) { builder.addLong(1, mac, 0L); }
  public static void addRssi(FlatBufferBuilder builder, short rssi) { builder.addShort(2, rssi, 0); }
  public static void addSsid(FlatBufferBuilder builder, int ssidOffset) { builder.addOffset(3, ssidOffset, 0); }
  public static void addFreshness(FlatBufferBuilder builder, short freshness) { builder.addShort(4, freshness, 0); }
  public static void addFrequency(FlatBufferBuilder builder, short frequency) { builder.addShort(5, frequency, 0); }
}
