/*
 * Labels a feature vector of at least four values as 1 or 0 using fixed thresholds on features 0,
 * 1 and 3.
 */
package com.amap.location.gnss.algo.fence;

public class FixClassifier {
    // fixed decision rules over the feature vector; features[2] is not used
    public static int classifyFix(double[] features) {
        // & binds tighter than |, so this is an OR of five AND groups; for example, features[0] =
        // 5 and features[3] = 20 meet the first group and give 1.
        int result = features[0] <= 9.5D & features[3] <= 22.14D & features[3] > 19.74D
                | features[3] > 49.26D & features[0] <= 18.5D & features[3] <= 3882.36D
                | features[0] <= 18.5D & features[3] > 433681.86D
                | features[0] > 18.5D & features[3] <= 18766.16D & features[3] > 108.21D
                | features[0] > 18.5D & features[3] > 18766.16D & features[1] <= -149840.56D ? 1 : 0;
        return result;
    }
}
