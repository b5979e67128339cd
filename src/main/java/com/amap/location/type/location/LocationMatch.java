/*
 * Holds a road-matched location: it extends Location with about thirty extra fields describing the
 * matched road and link, guide-road state, several course values with their accuracies, a start
 * point and route-request text. Instances can be built from a provider/type/source triple, from a
 * plain Location, or copied from another LocationMatch. Beyond the base class's own state, each
 * field is written only through its setter or the copy constructor and read through its getter. No
 * method checks or derives a value, so every value must be computed and validated by whoever fills
 * the object.
 */
package com.amap.location.type.location;

import java.io.Serializable;

public class LocationMatch extends Location implements Serializable {

    /**
     * Declared explicitly so that adding fields keeps old serialized forms readable under Java
     * serialization; removing a field or changing its type would still break reading older
     * streams.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The byte-typed codes here and at mOnGuideRoad and mYawType hold only -128..127, so a caller
     * passing an int must cast and any larger value is silently truncated.
     */
    protected byte mFormWay;
    protected byte mLinkType;
    protected byte mRoadClass;
    protected int mSegmCur;
    protected int mLinkCur;
    protected int mPosCur;
    protected byte mOnGuideRoad;
    protected byte mYawType;
    protected long mPathId;
    protected double mRenderAccuracy;
    /**
     * The start point is kept as three ints with no conversion in this class, so any fractional
     * source value must be scaled by the caller before it is set.
     */
    protected int mStartPointLatiitude;
    protected int mStartPointLongitude;
    protected int mStartPointAltitude;
    /**
     * The course values mix double and float fields; copying a double course into a float field,
     * or the reverse, needs an explicit cast and narrowing loses precision.
     */
    protected double mMatchRoadCourse;
    protected int mCourseType;
    protected double mCompassCourse;
    protected double mCourseAccuracy;
    protected float mErrorDist;
    protected int mMatchPosType;
    protected double mGpsCourse;
    protected float mGpsCourseAccuracy;
    protected float mFittingCourse;
    protected float mFittingCourseAccuracy;
    protected float mRoadCourse;
    /**
     * The only reference-typed field; it stays null until setRequestRouteInfo is called, and
     * getRequestRouteInfo may return null.
     */
    protected String mRequestRouteInfo;
    /**
     * Unlike mOnGuideRoad, which is a byte, these two are booleans and default to false when not
     * set.
     */
    protected boolean mOnAllGuideRoad;
    protected boolean mLocInfoChange;
    protected int mOrientationUseType;
    protected int mlinkScore;
    protected long mlinkId;

    /**
     * Only this constructor sets mCoorCanUseInMap to true; the other two leave that flag to
     * whatever the base-class copy gives.
     */
    public LocationMatch(String provider, int locType, int dataSource) {
        super(provider, locType, dataSource);
        mCoorCanUseInMap = true;
    }

    /**
     * Copies only the base Location state; every match field keeps its Java default (0, false or
     * null) until set.
     */
    public LocationMatch(Location location) {
        super(location);
    }

    /**
     * Copies all thirty match fields one by one after the base copy, so a new field must also be
     * added here or copies will silently lose it.
     */
    public LocationMatch(LocationMatch locationMoreInfo) {
        super(locationMoreInfo);
        mFormWay = locationMoreInfo.mFormWay;
        mLinkType = locationMoreInfo.mLinkType;
        mRoadClass = locationMoreInfo.mRoadClass;
        mSegmCur = locationMoreInfo.mSegmCur;
        mLinkCur = locationMoreInfo.mLinkCur;
        mPosCur = locationMoreInfo.mPosCur;
        mOnGuideRoad = locationMoreInfo.mOnGuideRoad;
        mYawType = locationMoreInfo.mYawType;
        mPathId = locationMoreInfo.mPathId;
        mRenderAccuracy = locationMoreInfo.mRenderAccuracy;
        mStartPointLatiitude = locationMoreInfo.mStartPointLatiitude;
        mStartPointLongitude = locationMoreInfo.mStartPointLongitude;
        mStartPointAltitude = locationMoreInfo.mStartPointAltitude;
        mMatchRoadCourse = locationMoreInfo.mMatchRoadCourse;
        mCourseType = locationMoreInfo.mCourseType;
        mCompassCourse = locationMoreInfo.mCompassCourse;
        mCourseAccuracy = locationMoreInfo.mCourseAccuracy;
        mErrorDist = locationMoreInfo.mErrorDist;
        mMatchPosType = locationMoreInfo.mMatchPosType;
        mGpsCourse = locationMoreInfo.mGpsCourse;
        mGpsCourseAccuracy = locationMoreInfo.mGpsCourseAccuracy;
        mFittingCourse = locationMoreInfo.mFittingCourse;
        mFittingCourseAccuracy = locationMoreInfo.mFittingCourseAccuracy;
        mRoadCourse = locationMoreInfo.mRoadCourse;
        // The String reference is shared rather than duplicated; this is harmless because Java
        // strings are immutable.
        mRequestRouteInfo = locationMoreInfo.mRequestRouteInfo;
        mOnAllGuideRoad = locationMoreInfo.mOnAllGuideRoad;
        mLocInfoChange = locationMoreInfo.mLocInfoChange;
        mOrientationUseType = locationMoreInfo.mOrientationUseType;
        mlinkScore = locationMoreInfo.mlinkScore;
        mlinkId = locationMoreInfo.mlinkId;
    }

    public byte getFormWay() {
        return mFormWay;
    }

    public byte getLinkType() {
        return mLinkType;
    }

    public byte getRoadClass() {
        return mRoadClass;
    }

    public int getSegmCur() {
        return mSegmCur;
    }

    public int getLinkCur() {
        return mLinkCur;
    }

    public int getPosCur() {
        return mPosCur;
    }

    public byte getOnGuideRoad() {
        return mOnGuideRoad;
    }

    public byte getYawType() {
        return mYawType;
    }

    public long getPathId() {
        return mPathId;
    }

    public boolean isOnAllGuideRoad() {
        return mOnAllGuideRoad;
    }

    public boolean isLocInfoChange() {
        return mLocInfoChange;
    }

    public int getOrientationUseType() {
        return mOrientationUseType;
    }

    public double getRenderAccuracy() {
        return mRenderAccuracy;
    }

    public int getStartPointLatiitude() {
        return this.mStartPointLatiitude;
    }

    public int getStartPointLongitude() {
        return this.mStartPointLongitude;
    }

    public int getStartPointAltitude() {
        return this.mStartPointAltitude;
    }

    public double getMatchRoadCourse() {
        return mMatchRoadCourse;
    }

    public int getCourseType() {
        return mCourseType;
    }

    public double getCompassCourse() {
        return mCompassCourse;
    }

    public double getCourseAccuracy() {
        return mCourseAccuracy;
    }

    public float getErrorDist() {
        return mErrorDist;
    }

    public int getMatchPosType() {
        return mMatchPosType;
    }

    public double getGpsCourse() {
        return mGpsCourse;
    }

    public float getGpsCourseAccuracy() {
        return mGpsCourseAccuracy;
    }

    public float getFittingCourse() {
        return mFittingCourse;
    }

    public float getFittingCourseAccuracy() {
        return mFittingCourseAccuracy;
    }

    public float getRoadCourse() {
        return mRoadCourse;
    }

    public String getRequestRouteInfo() {
        return mRequestRouteInfo;
    }

    public int getLinkScore() {
        return mlinkScore;
    }

    public long getLinkId() {
        return mlinkId;
    }

    /**
     * Each setter stores its argument as given, with no range check and no side effect on other
     * fields.
     */
    public void setFormWay(byte formWay) {
        this.mFormWay = formWay;
    }

    public void setLinkType(byte linkType) {
        this.mLinkType = linkType;
    }

    public void setRoadClass(byte roadClass) {
        this.mRoadClass = roadClass;
    }

    public void setSegmCur(int segmCur) {
        this.mSegmCur = segmCur;
    }

    public void setLinkCur(int linkCur) {
        this.mLinkCur = linkCur;
    }

    public void setPosCur(int posCur) {
        this.mPosCur = posCur;
    }

    public void setOnGuideRoad(byte onGuideRoad) {
        this.mOnGuideRoad = onGuideRoad;
    }

    public void setYawType(byte yawType) {
        this.mYawType = yawType;
    }

    public void setPathId(long pathId) {
        this.mPathId = pathId;
    }

    public void setRenderAccuracy(double renderAccuracy) {
        this.mRenderAccuracy = renderAccuracy;
    }

    /**
     * The parameter is stored unchanged, in the same int form the getter returns.
     */
    public void setStartPointLatiitude(int p) {
        this.mStartPointLatiitude = p;
    }

    public void setStartPointLongitude(int p) {
        this.mStartPointLongitude = p;
    }

    public void setStartPointAltitude(int p) {
        this.mStartPointAltitude = p;
    }

    public void setMatchRoadCourse(double mMatchRoadCourse) {
        this.mMatchRoadCourse = mMatchRoadCourse;
    }

    public void setCourseType(int mCourseType) {
        this.mCourseType = mCourseType;
    }

    public void setCompassCourse(double mCompassCourse) {
        this.mCompassCourse = mCompassCourse;
    }

    public void setCourseAccuracy(double mCourseAccuracy) {
        this.mCourseAccuracy = mCourseAccuracy;
    }

    public void setErrorDist(float mErrorDist) {
        this.mErrorDist = mErrorDist;
    }

    public void setMatchPosType(int mMatchPosType) {
        this.mMatchPosType = mMatchPosType;
    }

    public void setGpsCourse(double mGpsCourse) {
        this.mGpsCourse = mGpsCourse;
    }

    public void setGpsCourseAccuracy(float mGpsCourseAccuracy) {
        this.mGpsCourseAccuracy = mGpsCourseAccuracy;
    }

    public void setFittingCourse(float mFittingCourse) {
        this.mFittingCourse = mFittingCourse;
    }

    public void setFittingCourseAccuracy(float mFittingCourseAccuracy) {
        this.mFittingCourseAccuracy = mFittingCourseAccuracy;
    }

    public void setRoadCourse(float mRoadCourse) {
        this.mRoadCourse = mRoadCourse;
    }

    public void setRequestRouteInfo(String mRequestRouteInfo) {
        this.mRequestRouteInfo = mRequestRouteInfo;
    }

    public void setOnAllGuideRoad(boolean mOnAllGuideRoad) {
        this.mOnAllGuideRoad = mOnAllGuideRoad;
    }

    public void setLocInfoChange(boolean mLocInfoChange) {
        this.mLocInfoChange = mLocInfoChange;
    }

    public void setOrientationUseType(int type) {
        this.mOrientationUseType = type;
    }

    public void setLinkScore(int score) {
        this.mlinkScore = score;
    }

    public void setLinkId(long linkId) {
        this.mlinkId = linkId;
    }

}
