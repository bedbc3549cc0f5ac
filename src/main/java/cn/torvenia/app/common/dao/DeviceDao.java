/*
 * Holds one device record for the xUtils database layer, mapping an integer id key plus the device
 * ID, add time and MAC address strings to one table; each field has a plain getter and setter.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="ccwb_news_device_V5")
public class DeviceDao {

    /**
     * Marked as the id column, so xUtils uses it as the table's key.
     */
    @Column(name="id",isId=true)
    private int id;

    @Column(name="deviceID")
    private String deviceID;

    /**
     * Kept as a string, so no date format is enforced here.
     */
    @Column(name="addTime")
    private String addTime;

    @Column(name="macAddress")
    private String macAddress;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    /** 设备ID */
    public String getDeviceID() {
        return deviceID;
    }
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /** 时间 */
    public String getAddTime() {
        return addTime;
    }
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /** MAC地址 */
    public String getMacAddress() {
        return macAddress;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
