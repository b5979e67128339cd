package com.amap.api.location;

import java.util.List;

/** A client's satellite listener: the library's satellite callbacks in the client's model. */
public interface IGnssSatelliteListenerDelegate {
    void onStarted();

    void onStopped();

    void onFirstFix(int ttffMillis);

    void onSatelliteChanged(int svCount, float snrCn0, List<GnssSatelliteInfo> satellites);
}
