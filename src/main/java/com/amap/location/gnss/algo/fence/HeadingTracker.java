/*
 * Scores how far the heading change between consecutive RTK solutions exceeds what the speed
 * allows, after subtracting the rotation measured from timed quaternion samples. It also reports
 * the receiver clock change between those solutions. The instance keeps the previous solution, its
 * time, heading and horizontal speed. The first estimate call only seeds that state and returns
 * zeros, and every later call replaces it. The static helpers supply the speed-dependent
 * allowance, the quaternion arithmetic and the sample-based rotation rate.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.util.List;

public class HeadingTracker {
    RtkSolM solution = null;
    long lastTimeMillis = 0L;
    double lastHeading, lastSpeed;

    public HeadingTracker() {
    }

    /**
     * 获取转弯角度阈值
     */
    public static double turnAngleThreshold(double speed) {
        // Allowance in degrees, converted to radians at the end. Speed 0 gives 100°, speed 4 gives
        // 51.25° and speed 8 gives 2.5°. Above 8 it falls by 0.1° per unit, so speed 20 gives
        // 1.3°, and it is clamped at 0 from speed 33 up.
        double angle = .0;
        if (speed < 8) {
            angle = 100. - speed / 8 * 97.5;
        } else {
            angle = 2.5 - (speed - 8) * 0.1;
            angle = angle > 0 ? angle : 0;
        }
        angle /= 180.0;
        angle *= Math.PI;
        return angle;
    }

    public static double headingSigma() {
        return Math.PI * 2 / 180;
    }

    public static double headingMismatch(double currentHeading, double speed, double lastHeading, double lastSpeed,
                                         double lastAverageSpeed, double dt) {
        double deltaHeading = currentHeading - lastHeading;

        // Subtracts the nearest whole turn, so the difference lands in [-π, π]. Example: current
        // 0.1 and last 6.2 give -6.1, which rounds to -1 turn and becomes about 0.183.
        double rad = deltaHeading / Math.PI / 2;
        deltaHeading -= Math.round(rad) * Math.PI * 2;

        double std = Math.sqrt(Math.pow(turnAngleThreshold(speed), 2)
                + Math.pow(turnAngleThreshold(lastSpeed), 2)
                + Math.pow(headingSigma(), 2));

        // The turn explained by the sample rotation rate over dt is removed first. The rest is
        // divided by the combined allowance, and negative results are clamped to 0.
        double residual = Math.abs(deltaHeading) - Math.abs(lastAverageSpeed * dt);
        double mismatch = residual / std;
        mismatch = mismatch > 0 ? mismatch : 0.0;
        return mismatch;
    }

    /**
     * Quaternion product with the scalar in index 3. res must not alias a or b, because every line
     * reads all components of both inputs after earlier res slots are written.
     */
    public static void quaternionMultiply(float a[], float b[], float res[]) {
        res[0] = a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1];
        res[1] = a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0];
        res[2] = a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3];
        res[3] = a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2];
    }

    /**
     * Writes the negated vector part and the scalar, both divided by the four-component norm. For
     * a unit quaternion this is its conjugate.
     */
    public static void quaternionNormalize(float b[], float o[]) {
        double norm = 0;
        for (int i = 0; i < 3; ++i) {
            o[i] = -b[i];
            norm += Math.pow(b[i], 2);
        }
        o[3] = b[3];
        norm += Math.pow(b[3], 2);
        norm = Math.pow(norm, 0.5);
        for (int i = 0; i < 4; ++i)
            o[i] /= norm;

    }

    public static double vectorNorm(float[] x, int length) {
        float a = 0;
        for (int i = 0; i < length; ++i) {
            a = a + x[i] * x[i];
        }
        return Math.sqrt(a);
    }

    /**
     * n is b times the conjugate of a, the rotation from a to b. Its scalar w gives the angle
     * 2·acos(w).
     */
    public static double quaternionAngle(float a[], float b[]) {
        float m[] = new float[4], n[] = new float[4];
        quaternionNormalize(a, m);
        quaternionMultiply(b, m, n);
        double norm = vectorNorm(n, 3);
        double w = n[3];
        // Uses the norm of the first three components of n and scales the angle by n[2] over that
        // norm.
        double deltaAngle = 2 * Math.acos(w) * (norm < 0 ? -1 : 1);
        return deltaAngle * (n[2] / norm);
    }

    /**
     * Uses only the first and last samples. An empty list gives 0, and equal first and last
     * timestamps also give 0 instead of dividing by zero.
     */
    private static double averageSpeed(List<TimedFloatSample> samples, long lst, long cur) {
        float[] lastW = null, currentW = null;
        if (samples.size() > 0)
            lastW = samples.get(0).values;
        else
            return 0;
        if (samples.size() > 0)
            currentW = samples.get(samples.size() - 1).values;
        double dt = (samples.get(samples.size() - 1).timestampSeconds - samples.get(0).timestampSeconds);
        double deltaAngle = quaternionAngle(lastW, currentW);
        double averageSpeed = 0.;
        if (dt == 0) {
            averageSpeed = 0;
        } else {
            averageSpeed = deltaAngle / dt * 1000;
        }
        return averageSpeed;
    }

    /**
     * Returns the heading mismatch and the receiver clock change since the last solution, scaled by the speed of light.
     */
    public double[] estimate(RtkSolM s, long timeMillis, List<TimedFloatSample> samples) {
        double[] ret = new double[2];

        // First call: records the heading and speed from speed[3] and speed[4] and returns {0, 0}.
        if (solution == null) {
            lastHeading = Math.atan2(s.speed[3], s.speed[4]);
            lastTimeMillis = timeMillis;

            solution = s;
            lastSpeed = Math.sqrt(Math.pow(s.speed[3], 2) + Math.pow(s.speed[4], 2));
            return ret;
        }

        double avgSpeed = averageSpeed(samples, lastTimeMillis, timeMillis);

        // Example: lastTimeMillis 1000 and timeMillis 2500 give dt = 1.5 s.
        double dt = (timeMillis - lastTimeMillis) * 0.001;
        double speed = Math.sqrt(Math.pow(s.speed[3], 2) + Math.pow(s.speed[4], 2));

        double currentHeading = 0.;
        currentHeading = Math.atan2(s.speed[3], s.speed[4]);
        currentHeading = currentHeading < 0 ? currentHeading + 2 * Math.PI : currentHeading;
        // For gaps of 4 s or more, both outputs stay 0, but the stored state is still replaced
        // below.
        if (dt < 4.0) {
            double turnRateResidual5 = headingMismatch(currentHeading, speed,
                    lastHeading, lastSpeed, avgSpeed, dt);
            ret[0] = turnRateResidual5;
            if (solution != null)
                ret[1] = Math.abs(s.dtr[0] - solution.dtr[0]) * 299792458; // light wave error
            else
                ret[1] = 0.;
        }
        solution = s;
        lastTimeMillis = timeMillis;
        lastSpeed = speed;
        lastHeading = currentHeading;

        return ret;
    }
}
