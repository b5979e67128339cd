/*
 * Watches successive location fixes and counts position jumps for statistics. addLocation stamps
 * each fix with "jumpTime" and merges repeats of the same position into the stored point. It flags
 * a jump when the implied speed reaches 1200 within 15 seconds. A jumped fix is held as
 * pendingLocation until the next fix shows whether it was a one-point drift spike, which is then
 * skipped, or a real move that becomes the new base. Every reported jump bumps provider-pair and
 * distance counters and feeds FrequentJumpTracker; all state changes go through the synchronized
 * addLocation.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.LinkedList;

public class JumpDetector {
    private AmapLocation lastLocation;
    private AmapLocation pendingLocation;
    private FrequentJumpTracker frequencyTracker = new FrequentJumpTracker();

    private JumpDetector() {
    }

    public static JumpDetector getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new JumpDetector();
                }
            }
        }
        return instance;
    }

    private static volatile JumpDetector instance;
    private static Object lock = new Object();


    private boolean isSpeedJump(AmapLocation loc1, AmapLocation loc2) {
        // jumpTime values are subtracted and integer-divided by 1000, so 1500 apart gives 1 and
        // anything under 1000 gives 0, which is never a jump. Speed is distance * 3.6 / seconds,
        // e.g. 6000 over 10 gives 2160, which is at least 1200 and so is a jump.
        long timediff = (loc2.getOptAttrLong("jumpTime", -1)
                - loc1.getOptAttrLong("jumpTime", -1))
                / 1000;
        if (timediff <= 15 && timediff > 0) {
            double dis = GeoDistance.distanceMeters(loc1.getLongitude(), loc1.getLatitude(),
                    loc2.getLongitude(), loc2.getLatitude());
            double speed = dis * 3.6 / timediff;
            if (speed < 1200) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats loc2 as a spike when it sits far from both neighbours, with both legs at least 1000
     * and a narrow turn at loc2.
     */
    private boolean isDriftPoint(AmapLocation loc1, AmapLocation loc2, AmapLocation loc3) {
        // 1. 第1、2点距离不小于1km
        if (GeoDistance.distanceMeters(loc1.getLongitude(), loc1.getLatitude(),
                loc2.getLongitude(), loc2.getLatitude()) < 1000) {
            return false;
        }
        // 2. 第2、3点距离不小于1km
        if (GeoDistance.distanceMeters(loc2.getLongitude(), loc2.getLatitude(),
                loc3.getLongitude(), loc3.getLatitude()) < 1000) {
            return false;
        }
        // 3. 3点形成的夹角不大于10度
        if (PathGeometry.computeAngle(loc1,loc2,loc3) > 10) {
            return false;
        }
        return true;
    }

    /**
     * Codes: network cache types "new" 1, "mem" 3, "file" or "wifioff" 4; gps 5, indoor 6;
     * anything else or null is 0. A "network" fix must be an AmapLocationNetwork for the cast to
     * succeed.
     */
    private int getProviderType(AmapLocation location) {
        int type = 0;
        if (location == null) {
            return type;
        }
        String provider = location.getProvider();
        if ("indoor".equals(provider)) {
            type = 6;
        } else if ("gps".equals(provider)) {
            type = 5;
        } else if ("network".equals(provider)) {
            String subProvider = ((AmapLocationNetwork) location).getCacheType();
            if ("new".equals(subProvider)) {
                type = 1;
            } else if ("mem".equals(subProvider)) {
                type = 3;
            } else if ("file".equals(subProvider) || "wifioff".equals(subProvider)) {
                type = 4;
            }
        } else {
            ALLog.w("locJumpStatisticsUtil", "unknow type " + provider);
        }
        return type;
    }

    private void reportJump(AmapLocation curr, AmapLocation next) {
        int type1 = getProviderType(curr);
        int type2 = getProviderType(next);

        if (type1 != 0 && type2 != 0) {
            // Maps the provider pair to one of 36 counters from 100120 to 100155, e.g. gps (5) to
            // network "new" (1) gives 100120 + 24 + 0 = 100144.
            UpTunnel.addCount(100120 + (type1 - 1) * 6 + (type2 - 1));
        } else {

            // An unknown provider on either side skips the distance and frequency statistics as
            // well.
            return;
        }
        double dis = GeoDistance.distanceMeters(curr.getLongitude(), curr.getLatitude(),
                next.getLongitude(), next.getLatitude());
        // Over 50000 also asks for a log upload; 5000 up to 50000 only counts; shorter jumps add
        // no distance count.
        if (dis > 50000) {
            UpTunnel.addCount( 100701);
            UpTunnel.uploadLogCmd();
        } else if (dis > 5000) {
            UpTunnel.addCount(100700);
        }
        frequencyTracker.recordJump();
    }
    private void reportProviderType(int providerType) {
        switch (providerType) {
            case 1:
                UpTunnel.addCount( 100200);
                break;
            case 2:
                UpTunnel.addCount( 100201);
                break;
            case 3:
                UpTunnel.addCount( 100202);
                break;
            case 4:
                UpTunnel.addCount( 100203);
                break;
            case 5:
                UpTunnel.addCount( 100204);
                break;
            case 6:
                UpTunnel.addCount( 100205);
                break;
        }
    }

    private boolean isSamePosition(AmapLocation current, AmapLocation last) {
        if (current == null || last == null) {
            return false;
        }

        // Positions are compared after truncation to 1e-7 degree, so 39.90000001 and 39.90000009
        // both become 399000000; 180 * 1e7 still fits in an int.
        int lat1 = (int) (current.getLatitude() * 1e7);
        int lon1 = (int) (current.getLongitude() * 1e7);
        int lat2 = (int) (last.getLatitude() * 1e7);
        int lon2 = (int) (last.getLongitude() * 1e7);
        return lat1 == lat2 && lon1 == lon2;
    }

    /**
     * Keeps the elapsed-realtime stamps of the last 10 jumps. Once 10 are held and the oldest is
     * under 60000 old, every further jump adds to counter 100702.
     */
    class FrequentJumpTracker {
        private LinkedList<Long> jumpTimes = new LinkedList<>();

        public void recordJump() {
            if (jumpTimes.size() == 10) {
                jumpTimes.removeFirst();
            }
            long curTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            jumpTimes.add(curTime);
            // 判定跳动是否过于频繁
            if (jumpTimes.size() == 10 && (curTime - jumpTimes.get(0)) < 60 * 1000) {
                ALLog.i("locJumpStatisticsUtil", "jump frequently");
                UpTunnel.addCount(100702);
            }
        }
    }

    public synchronized void addLocation(AmapLocation location) {
        try {
            if (location != null) {
                // A null location is never stamped, and a null first fix leaves lastLocation null
                // so the next call starts over.
                location.putOptAttr("jumpTime", location.getLocationUtcTime());
            }
            if (lastLocation == null) {
                lastLocation = location;
                return;
            }
            // The held pending point is the newest one seen, so repeats and new fixes are compared
            // against it first.
            AmapLocation compLastLocation = pendingLocation == null ? lastLocation : pendingLocation;

            if (isSamePosition(compLastLocation,location)) {
                // A repeat refreshes the stored point's jumpTime so the next speed check measures
                // from when it was last seen; the repeat itself is dropped.
                compLastLocation.putOptAttr("jumpTime", location.getLocationUtcTime());
                return;
            } else {
                if (pendingLocation != null) {
                    // 漂移处理
                    if (isDriftPoint(lastLocation, pendingLocation, location)) {
                        // The spike's provider is counted and the jump back from it is reported.
                        // The new fix becomes the base and the spike is discarded.
                        reportProviderType(getProviderType(pendingLocation));
                        reportJump(pendingLocation, location);
                        lastLocation = location;
                        pendingLocation = null;
                        return;
                        // 非漂移，但是跳动处理
                    } else {
                        // Not a spike, so the held point is accepted as the new base before this
                        // fix is checked for speed.
                        lastLocation = pendingLocation;
                        pendingLocation = null;
                    }
                }
                // 跳动处理
                if (isSpeedJump(lastLocation, location)) {
                    // The jump is counted at once, and the fix is held for the drift check on the
                    // next call.
                    pendingLocation = location;
                    reportJump(lastLocation, location);
                    return;
                } else {
                    lastLocation = location;
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

}
