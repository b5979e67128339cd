/*
 * Interface with no state or bodies of its own that gathers two groups of calls: string, number
 * and byte transforms (ce through gcl), and GNSS processing calls that take the GnssObservation,
 * RtkSolM and LinkInfo types from the gnssrtk package. Several methods return void or a plain int
 * and take caller-owned arrays or objects, so any richer result comes back by filling those
 * arguments.
 */
package com.amap.location.support.security;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.util.List;

public interface INativeAbility {

    String ce(double lonLat, int primeTimes);

    int cd(int value);

    String saos(String value, String key, String decoy);

    long encMac(String cglmac);

    byte[] xxt(byte[] decryptedData, int primeTimes);


    String xxtAos(String strSource, String strKey, int timestamp);

    String gwl(String mcc, int mnc, int cid, String timestamp, int cellType);

    String gcl(int mcc, int mnc, int lac);


    int rtkNativeInit();

    void rtkNativeUnInit();

    public int initState();


    public int setupRTKnav(String ephemeris);

    /**
     * Java passes the arrays and the RtkSolM and LinkInfo objects by reference, so the int return
     * can be paired with values written into them.
     */
    public int rtknchip(GnssObservation gnssObservation, long tickTime, double[] refPt, double[] insPt, int[] GDOP,
                        double[] dopplerinfo, RtkSolM rtkSolM,LinkInfo linkInfo);

    /**
     * With a void return, the iod array supplied by the caller is the only channel for a result.
     */
    public void getIod(List<AmapSatellite> amapSatellites,long tickTime,int[] iod);

    public void getIodByRgm(List<AmapGnssMeasurement> measurements,AmapGnssClock amapGnssClock,long tickTime,double lon,double lat,double alt,int[] iod);

    public int initIod(String path, double[] center);
    public int sendChipGps(long tickTime,long rawTickTime,double lon,double lat,double alt,float speed,float bearing,float acc);
    public void sendChipGps(long tickTime,double lon,double lat,float acc,List<String> satInfoArray);

    public void inset_iod_2_hmm(long tickTime,int flag,int iod);

    public int init3DMA(String path);

    public void destroy3DMA();

    public int get3DMA(GnssObservation gnssObservation,long tickTime,int[] GDOP ,double[] dopplerinfo);

    /**
     * Takes a separate tick for the observation, the satellite list and the location, so inputs
     * captured at different moments can be passed together.
     */
    public int get3DMA1(GnssObservation gnssObservation, long gpstickTime, List<AmapSatellite> amapSatellites,long amapSatelliteTick,AmapLocation amapLocation,long amapLocationTick,int[] GDOP, double[] dopplerinfo);

    public int sendGnssStatus(List<AmapSatellite> amapSatellites, long tickTime);

    public int getPcd(int sysType);
    public void initPcd(String[] paths);
}
