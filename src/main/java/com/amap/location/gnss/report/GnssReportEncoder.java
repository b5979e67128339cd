/*
 * Serializes GNSS solver results, raw measurement events, satellite states and location fixes into
 * FlatBuffers messages, gzip-compresses and Base64-encodes them, and hands them to UpTunnel as
 * block data. Each of the three public report methods builds one root table (GnssNavTable,
 * GnssObservationTable or GnssFixTable) from child objects written by the private encode helpers.
 * Each helper returns a builder offset, or -1 when its input is null, empty or unsupported, and
 * the caller then leaves that field out. Events in a shared list carry an isUpLoad flag that
 * encodeEvents sets, so an event goes into at most one fix or distance report. Any exception is
 * logged under "gnss_fb" and that report is dropped without retry.
 */
package com.amap.location.gnss.report;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.algo.GnssAlgoInput;
import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssAlgoResult;
import com.amap.location.gnss.algo.core.LinkStatusTracker;
import com.amap.location.gnss.table.GnssClockTable;
import com.amap.location.gnss.table.GnssEphemerisTable;
import com.amap.location.gnss.table.GnssFixTable;
import com.amap.location.gnss.table.GnssNavTable;
import com.amap.location.gnss.table.GnssObservationTable;
import com.amap.location.gnss.table.GnssPositionTable;
import com.amap.location.gnss.table.GnssSignalTable;
import com.amap.location.gnss.table.GnssStatusTable;
import com.amap.location.gnss.table.GnssTimeTable;
import com.amap.location.gnss.table.GnssVelocityTable;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.gnss.Satellite;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class GnssReportEncoder {

  /**
   * Placeholders written in place of absent strings and of the sentinel numbers the measurement
   * sources use; for example, a clock leapSecond of -1 is written as -9999.
   */
  private static final String DEFAULT_STRING = "null";
  private static final double DEFAULT_DOUBLE = -9999.0;
  private static final float DEFAULT_FLOAT = -9999.0F;
  private static final long DEFAULT_LONG = -9999L;
  private static final int DEFAULT_INT = -9999;
  /**
   * The saveLogLevel value at which reportFix attaches the solver's log text.
   */
  private static final int SAVE_LOG_STRING = 2;

  /**
   * 上传定位解算数据
   * @param algoType 算法类型
   * @param algoResult 算法解算结果
   * @param events 原始数据组
   * @param needGs 是否需要融合GS
   * @param gs GS的结果
   * @param gsTime GS结果时间
   * @param gsTick GS结果tick时间
   * @param te te定位结果
   */
  public static void reportFix(long algoType, GnssAlgoResult algoResult,
      List<AmapGnssMeasurementsEvent> events, boolean needGs, AmapLocation gs,
      long gsTime, long gsTick, AmapLocation te) {
    // Any exception inside, such as an empty algoResult.status array, is caught and logged, and
    // the whole report is dropped.
    try {
      FlatBufferBuilder builder = new FlatBufferBuilder();

      // FlatBuffers needs every string, vector and child table finished before the parent's start
      // call, so all offsets are built here and only attached between start and end.
      int versionOffset = builder.createString(HeaderConfig.getProductVersion());
      // The GS fix is stamped with the separately passed gsTime and gsTick. A null gs gives -1 and
      // the field is left out; needGs only sets a flag byte and does not gate this.
      int gpsOffset = encodeFix(builder, gs, gsTime, gsTick);
      // Only events not yet marked as uploaded go into this vector. A list whose events were all
      // sent before still yields an empty vector with a positive offset, so the field is present
      // but empty.
      int clockOffset = GnssNavTable.createOffsetVector(builder, encodeEvents(builder, events));
      int teOffset = encodeLocation(builder, te);
      int deviceOffset = builder.createString(TextUtils.isEmpty(GnssAlgoConfig.deviceModel) ?
          DEFAULT_STRING : GnssAlgoConfig.deviceModel);
      // -1 means absent; builder offsets of written objects are positive, which is why each
      // optional add below checks > 0.
      int logOffset = -1;
      if (GnssAlgoConfig.saveLogLevel == SAVE_LOG_STRING) {
        logOffset = builder.createString(algoResult.log);
      }
      int measurementsOffset = -1;
      int[] offset = algoResult.measurementIds;
      if (offset != null) {
        measurementsOffset = GnssNavTable.createIntVector(builder, offset);
      }
      // Satellites are stamped with the wall-clock and elapsed-realtime readings at encoding time,
      // not with the fix time.
      int satellitesOffset = encodeSatellites(builder, algoResult.satellites,
          AmapContext.getPlatformStatus().getCurrentTimeMillis(),
          AmapContext.getPlatformStatus().getElapsedRealtime());

      GnssNavTable.start(builder);
      GnssNavTable.addLong0(builder, algoType);
      GnssNavTable.addByte1(builder, (byte) GnssAlgoConfig.algoType);
      if (gpsOffset > 0) {
        GnssNavTable.addOffset2(builder, gpsOffset);
      }
      if (teOffset > 0) {
        GnssNavTable.addOffset3(builder, teOffset);
      }
      // The casts keep only the low bits, so a count above 32767 wraps to a negative short.
      GnssNavTable.addShort5(builder, (short) algoResult.satelliteCount);
      GnssNavTable.addShort6(builder, (short) algoResult.satNums);
      GnssNavTable.addShort7(builder, (short) algoResult.constellationCount);
      if (clockOffset > 0) {
        GnssNavTable.addOffset10(builder, clockOffset);
      }
      GnssNavTable.addOffset11(builder, deviceOffset);
      // Only the first status entry is sent.
      GnssNavTable.addByte4(builder, (byte) algoResult.status[0]);
      if (measurementsOffset > 0) {
        GnssNavTable.addOffset8(builder, measurementsOffset);
      }
      if (satellitesOffset > 0) {
        GnssNavTable.addOffset9(builder, satellitesOffset);
      }
      GnssNavTable.addByte12(builder, (byte) (needGs ? 1 : 0));
      if (logOffset > 0) {
        GnssNavTable.addOffset13(builder, logOffset);
      }
      // Reads the deadline from the shared LinkStatusTracker singleton at encoding time.
      GnssNavTable.addLong14(builder,
          LinkStatusTracker.getInstance().getDeadline());
      GnssNavTable.addOffset15(builder, versionOffset);
      // sizedByteArray returns only the finished bytes. These are gzip-compressed, Base64-encoded
      // with flag 2 and sent as block 100541.
      builder.finish(GnssNavTable.end(builder));
      String encode = Base64.encodeToString(GZipUtils.compress(builder.sizedByteArray()), 2);
      // Nothing is sent if encoding produced an empty string.
      if (!TextUtils.isEmpty(encode)) {
        UpTunnel.reportBlockData(100541, encode.getBytes());
      }
    } catch (Exception e) {
      ALLog.e("gnss_fb", e);
    }
  }

  /**
   * 上传带距离的定位解算数据
   * @param algoType 算法类型
   * @param algoResult 算法解算结果
   * @param events 原始数据组
   * @param te te定位结果
   */
  public static void reportFixDistance(long algoType, GnssAlgoResult algoResult,
      List<AmapGnssMeasurementsEvent> events, AmapLocation te, long timestamp,
      long elapsedRealTimeNanos, double distance) {
    // Follows the same pipeline as reportFix. Here te is stamped with the caller's timestamp and
    // elapsedRealTimeNanos, there is no GS or log field, the distance is added as a double, and
    // the block is sent as 100542.
    try {
      FlatBufferBuilder builder = new FlatBufferBuilder();

      int versionOffset = builder.createString(HeaderConfig.getProductVersion());
      int locationOffset = encodeFix(builder, te, timestamp, elapsedRealTimeNanos);
      // This also marks the events as uploaded, so events sent here are skipped by later reportFix
      // calls on the same list.
      int bridgeOffset = GnssObservationTable.createOffsetVector(builder, encodeEvents(builder, events));
      int deviceOffset = builder.createString(TextUtils.isEmpty(GnssAlgoConfig.deviceModel) ?
          DEFAULT_STRING : GnssAlgoConfig.deviceModel);
      int measurementsOffset = -1;
      int[] offset = algoResult.measurementIds;
      if (offset != null) {
        measurementsOffset = GnssObservationTable.createIntVector(builder, offset);
      }
      int satellitesOffset = encodeSatellites(builder, algoResult.satellites,
          AmapContext.getPlatformStatus().getCurrentTimeMillis(),
          AmapContext.getPlatformStatus().getElapsedRealtime());

      GnssObservationTable.start(builder);
      GnssObservationTable.addLong0(builder, algoType);
      if (locationOffset > 0) {
        GnssObservationTable.addOffset2(builder, locationOffset);
      }
      if (bridgeOffset > 0) {
      GnssObservationTable.addOffset5(builder, bridgeOffset);
      }
      GnssObservationTable.addOffset6(builder, deviceOffset);
      GnssObservationTable.addByte1(builder, (byte) algoResult.status[0]);
      if (measurementsOffset > 0) {
        GnssObservationTable.addOffset3(builder, measurementsOffset);
      }
      if (satellitesOffset > 0) {
        GnssObservationTable.addOffset4(builder, satellitesOffset);
      }
      GnssObservationTable.addDouble7(builder, distance);
      GnssObservationTable.addOffset8(builder, versionOffset);
      builder.finish(GnssObservationTable.end(builder));
      String encode = Base64.encodeToString(GZipUtils.compress(builder.sizedByteArray()), 2);
      if (!TextUtils.isEmpty(encode)) {
        UpTunnel.reportBlockData(100542, encode.getBytes());
      }
    } catch (Exception e) {
      ALLog.e("gnss_fb", e);
    }
  }

  /**
   * 获取事件列表中的最后一组数据
   */
  private static AmapGnssMeasurementsEvent latestEvent(List<AmapGnssMeasurementsEvent> events) {
    // Returns null for a null or empty list, which encodeEvent turns into -1, so the event field
    // is omitted.
    if (events == null || events.size() == 0) {
      return null;
    }
    return events.get(events.size() - 1);
  }

  /**
   * 上传快照类型的解算数据
   * @param algoType 算法类型
   * @param algoResult 算法解算结果
   * @param gnssAlgoInput 算法原始输入数据
   */
  public static void reportSnapshot(long algoType, GnssAlgoResult algoResult,
      GnssAlgoInput gnssAlgoInput, boolean isOpt) {
    // The location comes from the solver input with its own time and tick. A missing case name is
    // written as DEFAULT_STRING.
    try {
      FlatBufferBuilder builder = new FlatBufferBuilder();

      int versionOffset = builder.createString(HeaderConfig.getProductVersion());
      int locationOffset = encodeFix(builder, gnssAlgoInput.getLocation(),
          gnssAlgoInput.getLocationTime(), gnssAlgoInput.getLocationTick());
      int deviceOffset = builder.createString(TextUtils.isEmpty(GnssAlgoConfig.deviceModel) ?
          DEFAULT_STRING : GnssAlgoConfig.deviceModel);
      int caseNameOffset = builder.createString(TextUtils.isEmpty(gnssAlgoInput.getCaseName()) ?
          DEFAULT_STRING : gnssAlgoInput.getCaseName());
      int measurementsOffset = -1;
      int[] offset = algoResult.measurementIds;
      if (offset != null) {
        measurementsOffset = GnssFixTable.createIntVector(builder, offset);
      }
      int satellitesOffset = encodeSatellites(builder, algoResult.satellites,
          AmapContext.getPlatformStatus().getCurrentTimeMillis(),
          AmapContext.getPlatformStatus().getElapsedRealtime());
      // Only with isOpt are the input's own satellites added, stamped with the input's satellite
      // time and tick, together with its latest event. Otherwise both stay -1 and are omitted.
      int optSatellitesOffset = -1;
      if (isOpt) {
        optSatellitesOffset = encodeSatellites(builder, gnssAlgoInput.getSatellites(),
            gnssAlgoInput.getSatelliteTime(), gnssAlgoInput.getSatelliteTick());
      }
      int eventOffset = -1;
      if (isOpt) {
        // encodeEvent neither checks nor sets isUpLoad, so this event is sent even if a fix report
        // already carried it.
        eventOffset = encodeEvent(builder, latestEvent(gnssAlgoInput.getMeasurementsEvents()));
      }

      GnssFixTable.start(builder);
      GnssFixTable.addLong0(builder, algoType);
      if (eventOffset > 0) {
        GnssFixTable.addOffset2(builder, eventOffset);
      }
      if (optSatellitesOffset > 0) {
        GnssFixTable.addOffset3(builder, optSatellitesOffset);
      }
      GnssFixTable.addByte4(builder, (byte) GnssAlgoConfig.algoType);
      if (locationOffset > 0) {
        GnssFixTable.addOffset1(builder, locationOffset);
      }
      GnssFixTable.addShort6(builder, (short) algoResult.satelliteCount);
      GnssFixTable.addShort7(builder, (short) algoResult.satNums);
      GnssFixTable.addOffset10(builder, deviceOffset);
      GnssFixTable.addByte5(builder, (byte) algoResult.status[0]);
      if (measurementsOffset > 0) {
        GnssFixTable.addOffset8(builder, measurementsOffset);
      }
      if (satellitesOffset > 0) {
        GnssFixTable.addOffset9(builder, satellitesOffset);
      }
      GnssFixTable.addOffset11(builder, versionOffset);
      GnssFixTable.addOffset12(builder, caseNameOffset);
      builder.finish(GnssFixTable.end(builder));
      String encode = Base64.encodeToString(GZipUtils.compress(builder.sizedByteArray()), 2);
      if (!TextUtils.isEmpty(encode)) {
        UpTunnel.reportBlockData(100840, encode.getBytes());
      }
    } catch (Exception e) {
      ALLog.e("gnss_fb", e);
    }
  }

  /**
   * 编码定位结果
   * @param builder builder
   * @param fix 需要编码的定位结果
   * @return 编码结果
   */
  private static int encodeLocation(FlatBufferBuilder builder, AmapLocation fix) {
    // A null fix returns -1, so reportFix leaves the te field out.
    if (fix == null) {
      return -1;
    }

    // The POI id is always an empty string. The POI type is the cache type for network locations
    // and empty otherwise.
    int poiIdOffset = builder.createString("");
    int poiTypeOffset = builder.createString(TextUtils.isEmpty(cacheTypeOf(fix)) ?
        "" : cacheTypeOf(fix));

    return GnssPositionTable.createPosition(builder, fix.getLocationUtcTime(),
        fix.getLongitude(), fix.getLatitude(), fix.getAccuracy(), fix.getSpeed(),
        poiIdOffset, poiTypeOffset);
  }

  /**
   * Only AmapLocationNetwork carries a cache type; every other location gives an empty string.
   */
  private static String cacheTypeOf(AmapLocation fix) {
    if (fix instanceof AmapLocationNetwork) {
      return ((AmapLocationNetwork) fix).getCacheType();
    } else {
      return "";
    }
  }

  /**
   * 编码定位结果及其时间
   * @param builder builder
   * @param fix 需要编码的定位结果
   * @param time 当前时间
   * @param tick 当前tick时间
   * @return 编码结果
   */
  private static int encodeFix(FlatBufferBuilder builder, AmapLocation fix,
      long time, long tick) {
    // Unlike encodeLocation, this also writes the caller's time and tick, plus provider, altitude,
    // bearing, the fix's tick time and sub type.
    if (fix == null) {
      return -1;
    }

    int providerOffset = builder.createString(TextUtils.isEmpty(fix.getProvider()) ?
        "" : fix.getProvider());

    return GnssEphemerisTable.createEphemeris(builder, time, tick, fix.getLocationUtcTime(),
        providerOffset, fix.getLongitude(), fix.getLatitude(), fix.getAltitude(), fix.getAccuracy(),
        fix.getSpeed(), fix.getBearing(), fix.getLocationTickTime(), fix.getSubType());
  }

  /**
   * 编码一组数据的事件
   * @param builder builder
   * @param event 事件
   * @return 编码结果
   */
  private static int encodeEvent(FlatBufferBuilder builder, AmapGnssMeasurementsEvent event) {
    // The measurement vector and clock table are built before start because children must precede
    // their parent. Either may be -1, leaving only the two timestamps.
    if (event == null) {
      return -1;
    }

    int measurementListOffset = encodeMeasurements(builder, event.measurementList);
    int clockOffset = encodeClock(builder, event.clock);

    GnssStatusTable.start(builder);
    GnssStatusTable.addLong0(builder, event.unixTimeMillis);
    GnssStatusTable.addLong1(builder, event.tickTime);
    if (clockOffset > 0) {
      GnssStatusTable.addOffset3(builder, clockOffset);
    }
    if (measurementListOffset > 0) {
      GnssStatusTable.addOffset2(builder, measurementListOffset);
    }

    return GnssStatusTable.end(builder);
  }

  /**
   * 编码事件列表中尚未上传的事件，并将其标记为已上传
   * @param builder builder
   * @param events 事件列表
   * @return 编码结果
   */
  private static int[] encodeEvents(FlatBufferBuilder builder, List<AmapGnssMeasurementsEvent> events) {
    // Uses two passes. The first keeps unmarked events in list order and marks them; the second
    // encodes them, so offsets[i] matches newEvents[i].
    List<AmapGnssMeasurementsEvent> newEvents = new ArrayList<>();
    // A null list (a report sent without raw events) gives an empty vector. An event that is
    // already marked is skipped even if this report later fails.
    for (AmapGnssMeasurementsEvent event : events == null ? newEvents : events) {
      if (!event.isUpLoad) {
        newEvents.add(event);
        event.isUpLoad = true;
      }
    }

    int[] offsets = new int[newEvents.size()];
    for (int i = 0; i < offsets.length; i++) {
      AmapGnssMeasurementsEvent event = newEvents.get(i);
      // Builds the same table layout as encodeEvent; both must be changed together to stay
      // consistent.
      int measurementListOffset = encodeMeasurements(builder, event.measurementList);
      int clockOffset = encodeClock(builder, event.clock);

      GnssStatusTable.start(builder);
      GnssStatusTable.addLong0(builder, event.unixTimeMillis);
      GnssStatusTable.addLong1(builder, event.tickTime);
      if (clockOffset > 0) {
        GnssStatusTable.addOffset3(builder, clockOffset);
      }
      if (measurementListOffset > 0) {
        GnssStatusTable.addOffset2(builder, measurementListOffset);
      }
      offsets[i] = GnssStatusTable.end(builder);
    }
    return offsets;
  }

  /**
   * 编码原始测量数据
   * @param builder builder
   * @param measurements 原始测量数据
   * @return 编码结果
   */
  private static int encodeMeasurements(FlatBufferBuilder builder, List<AmapGnssMeasurement> measurements) {
    // Below system version 26 nothing is written. A list holding only nulls also returns -1, so
    // the parent omits the field rather than storing an empty vector.
    if (HeaderConfig.getSystemVersionInt() < 26 || measurements == null) {
      return -1;
    }

    List<AmapGnssMeasurement> newMeasurements = new ArrayList<>();
    for (AmapGnssMeasurement event : measurements) {
      if (event != null) {
        newMeasurements.add(event);
      }
    }

    int size = newMeasurements.size();
    if (size == 0) {
      return -1;
    }
    int[] offsets = new int[size];
    for (int i = 0; i < offsets.length; i++) {
      AmapGnssMeasurement measurement = newMeasurements.get(i);
      // The code type is used only on version 29 or later and when it is non-empty; otherwise
      // DEFAULT_STRING is written.
      int codeTypeOffset = builder.createString(HeaderConfig.getSystemVersionInt() >= 29 && !TextUtils
          .isEmpty(measurement.codeType) ? measurement.codeType : DEFAULT_STRING);
      int adrStates = measurement.accumulatedDeltaRangeState;
      double adrMeters = measurement.accumulatedDeltaRangeMeters;
      double adrUncertaintyMeters = measurement.accumulatedDeltaRangeUncertaintyMeters;
      // Absent values are mapped to placeholders: an AGC of Double.MAX_VALUE becomes -9999.0, a
      // carrier frequency of -1.0f becomes -9999.0f, and carrierCycles of Long.MAX_VALUE becomes
      // -9999. Fields such as cn0DbHz and svid pass through unchanged.
      double agchDb = measurement.automaticGainControlLevelDb == Double.MAX_VALUE ?
          DEFAULT_DOUBLE : measurement.automaticGainControlLevelDb;
      float carrierHz = measurement.carrierFrequencyHz == -1.0f ? DEFAULT_FLOAT : measurement
          .carrierFrequencyHz;
      long carrierCycle = measurement.carrierCycles == Long.MAX_VALUE ? DEFAULT_LONG : measurement.carrierCycles;
      double carrierPhase = measurement.carrierPhase == Double.MAX_VALUE ? DEFAULT_DOUBLE : measurement
          .carrierPhase;
      double carrierPhaseUncertainty = measurement.carrierPhaseUncertainty == Double.MAX_VALUE ?
          DEFAULT_DOUBLE : measurement.carrierPhaseUncertainty;
      double cn0DbHz = measurement.cn0DbHz;
      int constellationType = measurement.constellationType;
      int multipathIndicator = measurement.multipathIndicator;
      double psdRateMps = measurement.pseudorangeRateMetersPerSecond;
      double psdRateUncertainty = measurement.pseudorangeRateUncertaintyMetersPerSecond;
      long receivedSvTimeNanos = measurement.receivedSvTimeNanos;
      long receivedSvTimeUncertainty = measurement.receivedSvTimeUncertaintyNanos;
      double snrDb = measurement.snrInDb == Double.MAX_VALUE ? DEFAULT_DOUBLE : measurement.snrInDb;
      int state = measurement.state;
      int svid = measurement.svid;
      double timeOffsetNanos = measurement.timeOffsetNanos;
      // One GnssClockTable per measurement is written, in list order.
      offsets[i] = GnssClockTable.createClock(builder, adrStates, adrMeters, adrUncertaintyMeters,
          agchDb, carrierHz, carrierCycle, carrierPhase, carrierPhaseUncertainty, cn0DbHz,
          codeTypeOffset, constellationType, multipathIndicator, psdRateMps, psdRateUncertainty,
          receivedSvTimeNanos, receivedSvTimeUncertainty, snrDb, state, svid, timeOffsetNanos);
    }

    // The vector is created only after all measurement tables exist, as FlatBuffers requires.
    return GnssStatusTable.createOffsetVector(builder, offsets);
  }

  /**
   * 编码原始测量时钟
   * @param builder builder
   * @param clock 原始测量时钟
   * @return 编码结果
   */
  private static int encodeClock(FlatBufferBuilder builder, AmapGnssClock clock) {
    // Gated like encodeMeasurements: below version 26, or with a null clock, the clock field is
    // omitted.
    if (HeaderConfig.getSystemVersionInt() < 26 || clock == null) {
      return -1;
    }

    // Bias and drift use Double.MAX_VALUE as their absent marker, while the uncertainties and
    // leapSecond use -1. For example, a biasUncertaintyNanos of -1.0 is written as -9999.0.
    double biasNanos = clock.biasNanos == Double.MAX_VALUE ? DEFAULT_DOUBLE : clock.biasNanos;
    double biasUncertaintyNanos = clock.biasUncertaintyNanos == -1.0 ? DEFAULT_DOUBLE : clock.biasUncertaintyNanos;
    double driftNanosPerSecond = clock.driftNanosPerSecond == Double.MAX_VALUE ? DEFAULT_DOUBLE : clock.driftNanosPerSecond;
    double driftUncertaintyNanosPerSecond = clock.driftUncertaintyNanosPerSecond == -1.0 ? DEFAULT_DOUBLE :
        clock.driftUncertaintyNanosPerSecond;
    long fullBiasNanos = clock.fullBiasNanos == Long.MAX_VALUE ? DEFAULT_LONG : clock.fullBiasNanos;
    int hardwareClockDiscontinuityCount = clock.hardwareClockDiscontinuityCount;
    int leapSecond = clock.leapSecond == -1 ? DEFAULT_INT : clock.leapSecond;
    long timeNanos = clock.timeNanos;
    double timeUncertaintyNanos = clock.timeUncertaintyNanos == -1.0 ? DEFAULT_DOUBLE : clock.timeUncertaintyNanos;
    // Elapsed-realtime values are written only on version 29 or later and only when the clock
    // reports having them; otherwise the placeholders are written.
    long elapsedRealtimeNanos = HeaderConfig.getSystemVersionInt() >= 29 && clock.hasElapsedRealtimeNanos() ?
        clock.elapsedRealtimeNanos : DEFAULT_LONG;
    double elapsedRealtimeUncertaintyNanos = HeaderConfig.getSystemVersionInt() >= 29 &&
        clock.hasElapsedRealtimeUncertaintyNanos() ? clock.elapsedRealtimeUncertaintyNanos : DEFAULT_DOUBLE;

    return GnssVelocityTable.createVelocity(builder, biasNanos, biasUncertaintyNanos, driftNanosPerSecond,
        driftUncertaintyNanosPerSecond, fullBiasNanos, hardwareClockDiscontinuityCount, leapSecond,
        timeNanos, timeUncertaintyNanos, elapsedRealtimeNanos, elapsedRealtimeUncertaintyNanos);
  }

  /**
   * 编码卫星信息
   * @param builder builder
   * @param satellites 卫星列表
   * @param time 当前时间
   * @param tick 当前tick
   * @return 编码结果
   */
  private static int encodeSatellites(FlatBufferBuilder builder, List<AmapSatellite> satellites,
      long time, long tick) {
    // A null list gives -1. An empty or all-null list still gives a time table holding tick and
    // time, but with no signal vector.
    if (satellites == null) {
      return -1;
    }

    // Errors are caught here, so a satellite failure returns -1, the caller omits the field, and
    // the rest of the report is still sent.
    try {
      int satelliteSignal = encodeSatelliteList(builder, satellites);

      // The tick goes to slot 0 and the time to slot 1.
      GnssTimeTable.start(builder);
      GnssTimeTable.addLong0(builder, tick);
      GnssTimeTable.addLong1(builder, time);
      if (satelliteSignal > 0) {
        GnssTimeTable.addOffset2(builder, satelliteSignal);
      }

      return GnssTimeTable.end(builder);
    } catch (Exception e) {
      ALLog.e("gnss_fb", e);
      return -1;
    }
  }

  /**
   * 编码卫星列表
   * @param builder builder
   * @param satellites 需要编码的卫星列表
   * @return 卫星编码数据
   */
  private static int encodeSatelliteList(FlatBufferBuilder builder, List<AmapSatellite> satellites) {
    if (satellites == null) {
      return -1;
    }
    try {
      // Null entries are dropped; if none remain, -1 is returned and the signal vector is omitted.
      List<AmapSatellite> newSatellites = new ArrayList<>();
      for (AmapSatellite satellite : satellites) {
        if (satellite != null) {
          newSatellites.add(satellite);
        }
      }

      if (newSatellites.size() == 0) {
        return -1;
      }
      int[] offsets = new int[newSatellites.size()];
      for (int i = 0; i < newSatellites.size(); i++) {
        Satellite satellite = newSatellites.get(i);
        // Booleans are stored as bytes, 1 for true and 0 for false.
        byte usedInFix = (byte) (satellite.isUsedInFix() ? 1 : 0);
        int sv = satellite.getSvid();
        float cn0 = satellite.getCn0();
        float elevation = satellite.getElevation();
        float azimuth = satellite.getAzimuth();

        int systemType = satellite.getSystemType();
        byte isHasEphemeris = (byte) (satellite.isHasEphemeris() ? 1 : 0);
        byte hasAlmanac = (byte) (satellite.isHasAlmanac() ? 1 : 0);
        float carrierFrequencyHz = satellite.getCarrierFrequencyHz();

        offsets[i] = GnssSignalTable.createSignal(builder, usedInFix, sv,
            cn0, elevation, azimuth, systemType, isHasEphemeris, hasAlmanac, carrierFrequencyHz);
      }

      // The signal tables are wrapped in one vector, in their filtered order.
      return GnssTimeTable.createOffsetVector(builder, offsets);
    } catch (Exception e) {
      ALLog.e("gnss_fb", e);
      return -1;
    }
  }
}
