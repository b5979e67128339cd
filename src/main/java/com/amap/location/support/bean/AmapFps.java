/*
 * Holds one snapshot of cell, Wi-Fi and Bluetooth scan results, together with sensor readings and
 * a network location result. The shallowCopy methods make this object share another's lists and
 * main entries, one radio type at a time. The clear methods reset that type's time and entries.
 * clone copies each list into a fresh list holding the same elements, and it calls clone on the
 * main cell, main Wi-Fi and result info.
 */
package com.amap.location.support.bean;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.nl.NetworkLocationResultInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmapFps implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "AmapFps";

    /**
     * Update times are 0 until filled in; the clear methods reset them to 0.
     */
    public long cellUpdateSystemTime;
    public long wifiUpdateSystemTime;
    public long bluetoothUpdateSystemTime;
    public String networkOperator;

    public float pressureSensorValue;
    public float lightSensorValue;
    /**
     * Two-slot array; clone copies both values into its own array rather than sharing this one.
     */
    public int[] cn0Count = {0, 0};

    public AmapCell mainCell;

    public AmapWifi mainWifi;


    public List<AmapCell> cells = new ArrayList<AmapCell>();

    public List<AmapWifi> wifis = new ArrayList<AmapWifi>();

    public List<AmapBluetooth> bluetooths = new ArrayList<>();

    /**
     * 正常历史基站
     */
    public List<AmapCell> historyCells = new ArrayList<>();

    public NetworkLocationResultInfo locResultInfo = new NetworkLocationResultInfo();

    /**
     * After this call both objects point at the same cells list, so an add through either shows in
     * both; historyCells is not taken over and a null other is ignored.
     */
    public void shallowCopyCell(AmapFps other) {
        if (other == null) {
            return;
        }
        this.cellUpdateSystemTime = other.cellUpdateSystemTime;
        this.networkOperator = other.networkOperator;

        this.mainCell = other.mainCell;
        this.cells = other.cells;
    }

    public void shallowCopyWifi(AmapFps other) {
        if (other == null) {
            return;
        }
        this.wifiUpdateSystemTime = other.wifiUpdateSystemTime;
        this.mainWifi = other.mainWifi;
        this.wifis = other.wifis;
    }

    public void shallowCopyBluetooth(AmapFps other) {
        if (other == null) {
            return;
        }
        this.bluetoothUpdateSystemTime = other.bluetoothUpdateSystemTime;
        this.bluetooths = other.bluetooths;
    }

    /**
     * Assigning a new list rather than calling clear leaves a list shared through shallowCopyCell
     * intact in the other object.
     */
    public void clearCellInfo() {
        this.cellUpdateSystemTime = 0;
        this.networkOperator = null;

        this.mainCell = null;
        this.cells = new ArrayList<AmapCell>();
    }

    public void clearWifiInfo() {
        this.wifiUpdateSystemTime = 0;

        this.mainWifi = null;
        this.wifis = new ArrayList<AmapWifi>();
    }

    public void clearBluetoothInfo() {
        this.bluetoothUpdateSystemTime = 0;
        this.bluetooths = new ArrayList<>();
    }

    @Override
    public AmapFps clone() {
        AmapFps fps = new AmapFps();

        fps.cellUpdateSystemTime = cellUpdateSystemTime;
        fps.wifiUpdateSystemTime = wifiUpdateSystemTime;
        fps.bluetoothUpdateSystemTime = bluetoothUpdateSystemTime;
        fps.networkOperator = networkOperator;

        if (mainCell != null) {
            fps.mainCell = mainCell.clone();
        }

        if (mainWifi != null) {
            fps.mainWifi = mainWifi.clone();
        }

        // Each list gets new backing storage, so adding or removing entries later does not touch
        // the source; the entries themselves are the same objects.
        fps.cells.addAll(cells);
        fps.wifis.addAll(wifis);
        fps.bluetooths.addAll(bluetooths);
        fps.historyCells.addAll(historyCells);

        fps.pressureSensorValue = this.pressureSensorValue;
        fps.lightSensorValue = this.lightSensorValue;
        fps.cn0Count[0] = this.cn0Count[0];
        fps.cn0Count[1] = this.cn0Count[1];

        fps.locResultInfo = this.locResultInfo.clone();

        return fps;
    }

    @Override
    public String toString() {
        return "AmapFps{" +
                "cellUpdateSystemTime=" + cellUpdateSystemTime +
                ", wifiUpdateSystemTime=" + wifiUpdateSystemTime +
                ", bluetoothUpdateSystemTime=" + bluetoothUpdateSystemTime +
                ", networkOperator='" + networkOperator + '\'' +
                ", pressureSensorValue=" + pressureSensorValue +
                ", lightSensorValue=" + lightSensorValue +
                ", cn0Count=" + Arrays.toString(cn0Count) +
                ", mainAmapCell=" + mainCell +
                ", mainAmapWifi=" + mainWifi +
                ", amapCellList=" + cells +
                ", amapWifiList=" + wifis +
                ", amapBluetoothList=" + bluetooths +
                ", historyCellList=" + historyCells +
                '}';
    }
}
