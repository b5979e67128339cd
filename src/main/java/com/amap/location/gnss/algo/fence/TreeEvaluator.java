/*
 * Evaluates a binary decision tree stored as parallel arrays indexed by node number, recursing
 * from root node 0 down to a leaf.
 */
package com.amap.location.gnss.algo.fence;

class TreeEvaluator {

    private int[] leftChilds;
    private int[] rightChilds;
    private double[] thresholds;
    private int[] featureIndices;
    private int[] leafValues;

    public int predict(double[] vector) {
        return walk(vector, 0);
    }

    public TreeEvaluator(int[] leftChilds, int[] rightChilds, double[] thresholds, int[] featureIndices,
                         int[] leafValues) {
        this.leftChilds = leftChilds;
        this.rightChilds = rightChilds;
        this.thresholds = thresholds;
        this.featureIndices = featureIndices;
        this.leafValues = leafValues;
    }

    public int walk(double[] vector, int node) {
        // a threshold of -2 marks a leaf
        if (thresholds[node] == -2) {
            return leafValues[node];
        }
        // Goes left when the chosen feature is at most the threshold; for example, feature value
        // 0.25 against threshold 0.3 goes left, and 0.35 goes right.
        if (vector[featureIndices[node]] <= thresholds[node]) {
            return walk(vector, leftChilds[node]);
        } else {
            return walk(vector, rightChilds[node]);
        }
    }
}
