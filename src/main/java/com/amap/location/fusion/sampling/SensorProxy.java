/*
 * Registers platform sensors on a dedicated handler thread and forwards heading, orientation,
 * temperature, pressure and, in mode 2, six-value accelerometer, gyroscope and magnetometer frames
 * to a single ISensorListener. start() creates the thread, and once its looper is ready the
 * handler is built and any mode requested earlier through updateMode is applied. Later updateMode
 * calls post switchMode onto that handler, so registration changes run on the sensor thread. Raw
 * motion samples pass through SampleWindow and InterpolatingBuffer channels, whose callbacks
 * divide the original timestamps by 1,000,000 before calling the listener.
 */
package com.amap.location.fusion.sampling;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.signal.sensor.ISensorListener;

public class SensorProxy {
  private static final SensorProxy INSTANCE = new SensorProxy();

  public static SensorProxy getInstance() {
    return INSTANCE;
  }

  /**
   * Chooses the heading path: when true, heading comes straight from type 3 events; otherwise it
   * is computed from the latest type 1 and type 2/14 values.
   */
  private final boolean hasOrientationSensor;

  /**
   * Runs once, when the static INSTANCE is created as the class loads, so the check is never
   * repeated.
   */
  private SensorProxy() {
    hasOrientationSensor =
        AmapContext.getSignalManager().getSensor().getDefaultSensor(3)
            != null;
  }

  // 0: off, 1: heading only, 2: heading plus raw sensor data
  private volatile int mode = 0;
  /**
   * Holds a mode requested before the handler exists; 0 means nothing is pending, and only the
   * latest such request is kept.
   */
  private volatile int pendingMode = 0;
  private AmapHandlerThread handlerThread;
  private AmapHandler handler;
  private ISensorListener listener;

  /**
   * Throttle timestamp for heading callbacks, in elapsed-realtime milliseconds; 0 means no heading
   * has been sent yet.
   */
  private long lastUpdateTime;
  /**
   * Registered with the handler created in start(), so its callbacks and all of its private state
   * are handled on that handler.
   */
  private final AmapSensorEventListener sensorListener =
      new AmapSensorEventListener() {

        // Last pitch, roll and heading, in that order; dispatchSensorData resends it on its own
        // schedule even when no new heading was computed.
        private final float[] orientation = new float[] {0, 0, 0};
        private long lastOrientationTime = 0;

        // These hold a reference to the event's own array rather than a copy, so the latest type 1
        // and type 2 readings are always used.
        private float[] accelerometerValues = new float[3];
        private float[] magneticValues = new float[3];

        private final float[] orientationAngles = new float[3];
        // Keeps the previous result when getRotationMatrix fails, so a failed call reuses the
        // earlier angles, which start as zeros.
        private final float[] rawAngles = new float[3];
        /**
         * 用来存放3个轴的加速度、角速度和地磁
         */
        private final float[] accelerometerData = new float[6];
        // Slots 0-2 hold the value sent on; slots 3-5 hold either the raw reading or a 1000
        // filler, so every frame has six entries.
        private final float[] gyroscopeData = new float[6];
        private final float[] magneticData = new float[6];

        // Wall-clock time of the last orientation callback, used only to work out its timeSpan.
        private long lastFrameMillis = System.currentTimeMillis();

        // Inputs are stored before the 100 ms check, so a throttled sample still feeds the next
        // computation.
        private void updateOrientationSample(int type, float[] values, long now) {
          if (!hasOrientationSensor) {
            if (type == 1) {
              accelerometerValues = values;
            } else if (type == 2) {
              magneticValues = values;
            } else if (type == 14 && magneticValues != null && magneticValues.length >= 3 && values != null)
            {
              // Subtracts the last three values from the first three; for example 50 minus 5
              // stores 45 for that axis.
              magneticValues[0] = values[0] - values[3];
              magneticValues[1] = values[1] - values[4];
              magneticValues[2] = values[2] - values[5];
            }

            //小于100ms的不算
            if (lastUpdateTime != 0 && (now - lastUpdateTime) < 100) {
              return;
            }
            computeOrientation();
            // Reorders the angles from [heading, pitch, roll] into the [pitch, roll, heading]
            // layout of orientation.
            orientation[0] = orientationAngles[1];
            orientation[1] = orientationAngles[2];
            orientation[2] = orientationAngles[0];
            float heading = orientation[2];
            if (listener != null) {
              listener.onSetHeading(now, 100, heading);
            }
            lastUpdateTime = now;
          } else {
            //小于100ms的不算
            if (type == 3) {
              if (lastUpdateTime == 0 || (now - lastUpdateTime) >= 100) {
                float heading = values[0];
                if (listener != null) {
                  listener.onSetHeading(now, 100, heading);
                }
                lastUpdateTime = now;

                // orientation changes only when a heading is actually sent, so skipped type 3
                // events leave it unchanged.
                orientation[0] = values[1];
                orientation[1] = values[2];
                orientation[2] = heading;
              }
            }
          }
        }

        private void computeOrientation()
        {
          try {
            //方位角，X轴（the 0 is the north）
            float value = AmapContext.getSignalManager().getSensor().getOrientationFromAccAndMag(accelerometerValues, magneticValues);
            // Already in degrees; wraps into 0..360, e.g. -30° becomes 330°.
            orientationAngles[0] = value;
            // Values above 360 are clamped to 360, not wrapped.
            if (orientationAngles[0] < 0) {
              orientationAngles[0] += 360;
            } else if (orientationAngles[0] > 360) {
              orientationAngles[0] = 360;
            }
            //俯仰航向角，Y轴
            //辅助运算，把>180的值还原，这样acz<0时世界坐标就无需切换
            float[] rotation = new float[9];
            // If this returns false, getOrientation is skipped and rawAngles keeps its earlier
            // contents.
            if (android.hardware.SensorManager.getRotationMatrix(rotation, null, accelerometerValues, magneticValues)) {
              android.hardware.SensorManager.getOrientation(rotation, rawAngles);
            }
            // When z acceleration is positive, pitch is mirrored about ±π; for example 0.5 becomes
            // π-0.5, about 2.64.
            if (rawAngles[1] > 0) {
              if (accelerometerValues[2] > 0) {
                rawAngles[1] = (float) (Math.PI - rawAngles[1]);
              }
            } else {
              if (accelerometerValues[2] > 0) {
                rawAngles[1] = (float) (-Math.PI - rawAngles[1]);
              }
            }
            // Flips again about ±π: a raw 2.64 gives π-2.64=0.5 rad, about 28.6°, while a raw -0.5
            // gives -π+0.5, about -151.4°; exactly 0 yields -180.
            orientationAngles[1] = (float) Math.toDegrees(rawAngles[1] > 0 ? (Math.PI - rawAngles[1]) : (-Math.PI - rawAngles[1]));
            if (orientationAngles[1] < -180) {
              orientationAngles[1] = -180;
            } else if (orientationAngles[1] > 180) {
              orientationAngles[1] = 180;
            }
            //翻滚角（侧倾角），使用-rawAngles[2]可直接座位世界坐标，无需切换
            orientationAngles[2] = -(float) Math.toDegrees(rawAngles[2]);
            // Folds roll into ±90: 120 becomes 60 and -120 becomes -60; the clamp below only
            // bounds the result.
            if (orientationAngles[2] > 90) {
              orientationAngles[2] = 180 - orientationAngles[2];
            } else if (orientationAngles[2] < -90) {
              orientationAngles[2] = -180 - orientationAngles[2];
            }
            if (orientationAngles[2] < -90) {
              orientationAngles[2] = -90;
            } else if (orientationAngles[2] > 90) {
              orientationAngles[2] = 90;
            }
          } catch (Exception e) {
            // A failure is logged and swallowed, so the angles keep whatever values were set
            // before the throw.
            ALLog.d(e);
          }
        }

        // Called after updateOrientationSample, so the orientation sent below already reflects
        // this sample.
        private void dispatchSensorData(int type, long originalTime, float[] values, long now) {
          if (!isValidSample(type, values)) {
            return;
          }
          if (type == 1) {
            // Dividing by standard gravity expresses the reading in g; 9.80665 becomes 1.0.
            accelerometerData[0] = values[0] / 9.80665F;
            accelerometerData[1] = values[1] / 9.80665F;
            accelerometerData[2] = values[2] / 9.80665F;

            accelerometerData[3] = 1000;
            accelerometerData[4] = 1000;
            accelerometerData[5] = 1000;

            // accelerometerData is reused for every sample, and originalTime, not now, sets the
            // channel's timeline.
            accelerometerChannel.addSample(originalTime, accelerometerData);
          } else if (type == 2) {
            magneticData[0] = values[0];
            magneticData[1] = values[1];
            magneticData[2] = values[2];

            magneticData[3] = 1000;
            magneticData[4] = 1000;
            magneticData[5] = 1000;

            magneticChannel.addSample(originalTime, magneticData);
          } else if (type == 14) {
            // The bias-removed value goes in slots 0-2 and the raw reading in slots 3-5.
            magneticData[0] = values[0] - values[3];
            magneticData[1] = values[1] - values[4];
            magneticData[2] = values[2] - values[5];

            magneticData[3] = values[0];
            magneticData[4] = values[1];
            magneticData[5] = values[2];

            magneticChannel.addSample(originalTime, magneticData);
          } else if (type == 4) {
            gyroscopeData[0] = values[0];
            gyroscopeData[1] = values[1];
            gyroscopeData[2] = values[2];

            gyroscopeData[3] = 1000;
            gyroscopeData[4] = 1000;
            gyroscopeData[5] = 1000;

            gyroscopeChannel.addSample(originalTime, gyroscopeData);
          } else if (type == 16) {
            gyroscopeData[0] = values[0] - values[3];
            gyroscopeData[1] = values[1] - values[4];
            gyroscopeData[2] = values[2] - values[5];

            gyroscopeData[3] = values[0];
            gyroscopeData[4] = values[1];
            gyroscopeData[5] = values[2];

            gyroscopeChannel.addSample(originalTime, gyroscopeData);
          }
          //至多每37ms回调一次方向
          if (lastOrientationTime == 0 || (now - lastOrientationTime) >= 37) {
            // At most one orientation callback per 37 ms of elapsed realtime: with the last at
            // 1000, 1030 is skipped and 1037 is sent.
            lastOrientationTime = now;
            // timeSpan measures wall-clock time since the last callback, while the throttle above
            // uses elapsed realtime.
            int timeSpan = (int)(System.currentTimeMillis() - lastFrameMillis);
            lastFrameMillis = System.currentTimeMillis();
            if (listener != null) {
              listener.onSetOrientation(
                      now, timeSpan, orientation[0], orientation[1], orientation[2]
              );
            }
          }
        }

        // Runs in every mode, including 0, for any event of type 7 or 13.
        private void dispatchTemperature(int type, float[] values, long now) {
          if ((type == 7
              || type == 13
          )
              && listener != null) {
            listener.onSetTemperature(now, -1, values[0]);
          }
        }

        // Like temperature, pressure goes out in every mode; the -1 is passed through unchanged.
        private void dispatchPressure(int type, float[] values, long now) {
          if (type == 6 && listener != null) {
            listener.onSetPressure(now, -1, values[0]);
          }
        }

        // Type 16 needs six values because the bias is read from slots 3-5; gyroscope types pass
        // even when all zeros, while the other types reject an all-zero reading.
        private boolean isValidSample(int type, float[] values) {
          if (type == 16 && values.length < 6) {
            return false;
          }

          if (type == 4 || type == 16) {
            return true;
          }

          return (values[0] != 0 || values[1] != 0 || values[2] != 0);
        }

        // mode is volatile and read on every event, so a switch takes effect on the next sample
        // without locking.
        @Override
        public void onSensorChanged(
            int type, int accuracy, long originalTime, float[] values
            ) {
          try {
            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            if (mode != 0) {
              updateOrientationSample(type, values, now);
            }
            if (mode == 2) {
              dispatchSensorData(type, originalTime, values, now);
            }
            dispatchTemperature(type, values, now);
            dispatchPressure(type, values, now);
          } catch (Exception e) {
            ALLog.d(e);
          }
        }

        @Override
        public void onAccuracyChanged(int type, int accuracy) {
        }
      };
  /**
   * Each of the three channels forwards six-value frames, dividing the timestamp by 1,000,000; for
   * example 5,000,000,000 becomes 5000.
   */
  private final SampleWindow accelerometerChannel =
      new SampleWindow(
          new SampleWindow.OutputListener() {
            @Override
            public void onWindowReady(long timestamp, float[] frame) {
              // Frames that are not exactly six values wide, or that arrive with no listener set,
              // are dropped.
              if (frame != null && frame.length == 6 && listener != null) {
                listener.onSetAccelerometer(
                    timestamp / 1000000L,
                    40,
                    frame[0],
                    frame[1],
                    frame[2],
                    frame[3],
                    frame[4],
                    frame[5]);
              }
            }
          });
  private final SampleWindow gyroscopeChannel =
      new SampleWindow(
          new SampleWindow.OutputListener() {
            @Override
            public void onWindowReady(long timestamp, float[] frame) {
              if (frame != null && frame.length == 6 && listener != null) {
                listener.onSetGyroscope(
                    timestamp / 1000000L,
                    40,
                    frame[0],
                    frame[1],
                    frame[2],
                    frame[3],
                    frame[4],
                    frame[5]);
              }
            }
          });
  /**
   * The magnetometer goes through InterpolatingBuffer instead of SampleWindow, but it is forwarded
   * the same way.
   */
  private final InterpolatingBuffer magneticChannel =
      new InterpolatingBuffer(
          new InterpolatingBuffer.FrameListener() {
            @Override
            public void onFrame(long position, float[] frame) {
              if (frame != null && frame.length == 6 && listener != null)
              {
                listener.onSetMagnetic(
                    position / 1000000L,
                    40,
                    frame[0],
                    frame[1],
                    frame[2],
                    frame[3],
                    frame[4],
                    frame[5]);
              }
            }
          });

  /**
   * Runs on the handler thread: it unregisters everything for sensorListener and then registers
   * what the new mode needs; asking for the current mode changes no registrations, and mode 0
   * leaves nothing registered.
   */
  private void switchMode(int mode) {
    if (mode != this.mode) {
      AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener);
      if (mode == 1) {
        if (!registerOrientation()) {
          registerAccelerometer(2);
          registerMagnetometer(2);
        }
        registerPressure();
      } else if (mode == 2) {
        // A missing or negative cloud value falls back to 1: -1 becomes 1, while 20000 is passed
        // on as is.
        int samplingPeriod = AmapCloudManager.getInstance().getCloud("sensorfreq", -1);
        if (samplingPeriod < 0) {
          samplingPeriod = 1;
        }
        registerAccelerometer(samplingPeriod);
        registerGyroscope(samplingPeriod);
        registerMagnetometer(samplingPeriod);
        registerOrientation();
        registerTemperature();
        registerPressure();
      }
    }
    // Set after registration, so events arriving meanwhile are still handled under the old mode.
    this.mode = mode;
  }


  /**
   * The trailing handler argument makes sensor callbacks arrive on the handler created in start().
   */
  private void registerAccelerometer(int delay) {
    AmapContext.getSignalManager()
        .getSensor()
        .registerListener(this.sensorListener,
            1,
            delay,
            0,
            handler);
  }
  private void registerGyroscope(int delay) {
    // Type 16 is used when the device has it, otherwise type 4; dispatchSensorData handles both.
    if (AmapContext.getSignalManager().getSensor().getDefaultSensor(16) == null) {
      AmapContext.getSignalManager()
              .getSensor()
              .registerListener(
                      this.sensorListener,
                      4,
                      delay,
                      0,
                      handler);
    } else {
      AmapContext.getSignalManager()
              .getSensor()
              .registerListener(
                      this.sensorListener,
                      16,
                      delay,
                      0,
                      handler);
    }
  }
  private void registerMagnetometer(int delay)
  {
    // Same preference as the gyroscope: type 14 when present, otherwise type 2.
    if (AmapContext.getSignalManager().getSensor().getDefaultSensor(14) == null) {
      AmapContext.getSignalManager().getSensor().registerListener(this.sensorListener, 2, delay, 0, handler);
    } else {
      AmapContext.getSignalManager().getSensor().registerListener(this.sensorListener, 14, delay, 0, handler);
    }
  }

  /**
   * Returns whether the type 3 sensor was registered, so mode 1 can fall back to accelerometer
   * plus magnetometer.
   */
  private boolean registerOrientation() {
    if (hasOrientationSensor) {
      AmapContext.getSignalManager()
          .getSensor()
          .registerListener(
              this.sensorListener, 3, 2, 0, handler);
      return true;
    }
    return false;
  }

  private void registerTemperature() {
    if (AmapContext.getSignalManager().getSensor().getDefaultSensor(7)
        != null) {
      AmapContext.getSignalManager()
          .getSensor()
          .registerListener(this.sensorListener, 7,
                  2, 0, handler);
    }
  }

  /**
   * Registered without a default-sensor check, unlike temperature.
   */
  private void registerPressure() {
    AmapContext.getSignalManager()
        .getSensor()
        .registerListener(
            this.sensorListener,
            6,
            3,
            0,
            handler);
  }

  /**
   * Does nothing once handlerThread exists. The looper callback locks the same monitor, so it
   * waits until this method has assigned handlerThread.
   */
  public synchronized void start() {
    if (handlerThread == null) {
      handlerThread =
          AmapContext.getHandlerThreadManager()
              .createHandlerThread(
                  "sensorpxy",
                  0,
                  new OnLooperPrepared() {
                    @Override
                    public void onAmapLooperPrepared(AmapLooper looper) {
                      synchronized (SensorProxy.this) {
                        handler = AmapContext.getHandlerThreadManager().createHandler(
                                handlerThread.getAmapLooper(), null);
                        ALLog.i("sensorpxy", "sensor init");
                        // Applies the earlier request directly, without posting.
                        if (pendingMode != 0) {
                          switchMode(pendingMode);
                        }
                      }
                    }
                  });
      handlerThread.start();
    }
  }

  /**
   * Before init, only the latest mode is kept in pendingMode; after init, each call posts its own
   * switch, and the posts run in order.
   */
  public synchronized void updateMode(final int mode) {
    ALLog.i(
        "sensorpxy",
        "updateLocationSensor,mode:" + mode + " init:" + (handler != null));
    if (handler != null) {
      pendingMode = 0;
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              switchMode(mode);
            }
          });
    } else {
      pendingMode = mode;
    }
  }

  /**
   * A null listener stops all callbacks, since every dispatch checks for null before calling it.
   */
  public void setListener(ISensorListener listener) {
    this.listener = listener;
  }
}
