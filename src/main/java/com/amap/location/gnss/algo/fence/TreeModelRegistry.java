/*
 * Holds the process-wide tree evaluator, its name and the largest feature index seen in loaded
 * models. load replaces the evaluator with arrays from TreeModelLoader. getModel builds a built-in
 * 21-node tree on first use if none was loaded, and predict runs whichever evaluator is current.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.support.log.ALLog;

public class TreeModelRegistry {
    public static TreeEvaluator model;
    public static String modelName = "";
    public static int maxIndex = 0;

    /**
     * Returns 1 on success and 0 if building the evaluator throws. On failure, the previous model
     * and name are kept.
     */
    public static int load(String name, int[] l, int[] r, double[] t, int[] indices, int[] classes) {
        try {
            model = new TreeEvaluator(l, r, t, indices, classes);
            modelName = name;
            // maxIndex is never reset, so across loads it only grows. Negative entries such as -2
            // never raise it.
            if (indices != null)
                for (int i = 0; i < indices.length; i++) {
                    if (indices[i] > maxIndex)
                        maxIndex = indices[i];
                }
        } catch (Exception e) {
            ALLog.d(e);
            return 0;
        }
        return 1;
    }

    /**
     * Built only while no model has been loaded. Later successful load calls replace it.
     */
    public static TreeEvaluator getModel() {
        if (model == null) {
            // Five parallel 21-entry arrays, passed to TreeEvaluator in the same order load
            // receives them. Entries with -1 in both l and r carry -2 in indices and t.
            int[] l = new int[21];
            l[0] = 1;
            l[1] = 2;
            l[2] = 3;
            l[3] = -1;
            l[4] = 5;
            l[5] = -1;
            l[6] = -1;
            l[7] = -1;
            l[8] = 9;
            l[9] = 10;
            l[10] = -1;
            l[11] = 12;
            l[12] = -1;
            l[13] = -1;
            l[14] = 15;
            l[15] = 16;
            l[16] = -1;
            l[17] = -1;
            l[18] = 19;
            l[19] = -1;
            l[20] = -1;

            int[] r = new int[21];
            r[0] = 8;
            r[1] = 7;
            r[2] = 4;
            r[3] = -1;
            r[4] = 6;
            r[5] = -1;
            r[6] = -1;
            r[7] = -1;
            r[8] = 14;
            r[9] = 11;
            r[10] = -1;
            r[11] = 13;
            r[12] = -1;
            r[13] = -1;
            r[14] = 18;
            r[15] = 17;
            r[16] = -1;
            r[17] = -1;
            r[18] = 20;
            r[19] = -1;
            r[20] = -1;

            double[] t = new double[21];
            t[0] =49.255014419555664;
            t[1] =9.5;
            t[2] =19.73576831817627;
            t[3] =-2.0;
            t[4] =22.13767147064209;
            t[5] =-2.0;
            t[6] =-2.0;
            t[7] =-2.0;
            t[8] =18.5;
            t[9] =3882.3555908203125;
            t[10] =-2.0;
            t[11] =433681.859375;
            t[12] =-2.0;
            t[13] =-2.0;
            t[14] =18766.16162109375;
            t[15] =108.20772552490234;
            t[16] =-2.0;
            t[17] =-2.0;
            t[18] =-149840.5625;
            t[19] =-2.0;
            t[20] =-2.0;

            int[] indices= new int[21];
            indices[0]=3;
            indices[1]=0;
            indices[2]=3;
            indices[3]=-2;
            indices[4]=3;
            indices[5]=-2;
            indices[6]=-2;
            indices[7]=-2;
            indices[8]=0;
            indices[9]=3;
            indices[10]=-2;
            indices[11]=3;
            indices[12]=-2;
            indices[13]=-2;
            indices[14]=3;
            indices[15]=3;
            indices[16]=-2;
            indices[17]=-2;
            indices[18]=1;
            indices[19]=-2;
            indices[20]=-2;

            int[] classes= new int[21];
            classes[0]=0;
            classes[1]=0;
            classes[2]=0;
            classes[3]=0;
            classes[4]=1;
            classes[5]=1;
            classes[6]=0;
            classes[7]=0;
            classes[8]=0;
            classes[9]=1;
            classes[10]=1;
            classes[11]=0;
            classes[12]=0;
            classes[13]=1;
            classes[14]=0;
            classes[15]=0;
            classes[16]=0;
            classes[17]=1;
            classes[18]=0;
            classes[19]=1;
            classes[20]=0;
            model = new TreeEvaluator(l, r, t, indices, classes);
            // The built-in tree leaves maxIndex unchanged.
            modelName = "default";

        }
        return model;
    }

    /**
     * Passes val unchanged to the current evaluator, building the built-in tree first if needed.
     */
    public static int predict(double[] val) {
        return getModel().predict(val);
    }
}
