/*
 * Package-private holder for one phone-status snapshot. Each field starts at -1 until its setter
 * runs, and toString writes the fields as a comma-separated line.
 */
package com.amap.location.sdk.phonestat.report;

class PhoneState {
    private int airplaneMode = -1;
    private int networkLocation = -1;
    private int networkType = -1;
    private int permissionLevel = -1;
    private int gnssEnabled = -1;
    private int bluetoothEnabled = -1;
    private int locationDim = -1;

    void setAirplaneMode(int airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    void setNetworkLocation(int networkLocation) {
        this.networkLocation = networkLocation;
    }

    void setNetworkType(int netWorkType) {
        this.networkType = netWorkType;
    }

    void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    void setGnssEnabled(int gnssEnabled) {
        this.gnssEnabled = gnssEnabled;
    }

    public void setLocationDim(int locationDim) {
        this.locationDim = locationDim;
    }

    void setBluetoothEnabled(int bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    /**
     * Values are written by position in a fixed order that differs from declaration order:
     * airplane, permission, gnss, locationDim, networkLocation, networkType, bluetooth. Reordering
     * these appends changes the reported payload. A fresh instance yields "Phone
     * State,-1,-1,-1,-1,-1,-1,-1".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Phone State,");
        sb.append(airplaneMode).append(",");
        sb.append(permissionLevel).append(",");
        sb.append(gnssEnabled).append(",");
        sb.append(locationDim).append(",");
        sb.append(networkLocation).append(",");
        sb.append(networkType).append(",");
        sb.append(bluetoothEnabled);
        return sb.toString();
    }
}
