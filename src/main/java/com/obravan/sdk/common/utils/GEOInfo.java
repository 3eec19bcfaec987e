/*
 * Holds one location result in mutable fields and turns it into a JSON string. The type is fixed
 * when the object is built. Every other field is set one at a time, and toJSONStr writes them
 * under short lower-case keys.
 */
package com.obravan.sdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * One location result: geoType 1 comes from the IP lookup, 2 from geocoding a location fix.
 */
public class GEOInfo {
    private final int geoType;

    private double latitude;
    private double longitude;
    /**
     * -1 marks a city code that has not been set, while the coordinates default to 0.0 and the
     * strings to null.
     */
    private int cityCode = -1;
    private String cityName;
    private String provinceName;
    private String districtName;
    private String streetName;
    private String streetNumber;
    private String address;
    private Date updateTime;

    /**
     * geoType is kept as given; nothing limits it to 1 or 2.
     */
    public GEOInfo(int geoType) {
        this.geoType = geoType;
    }

    public int getGEOType() {
        return geoType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns null if the object cannot be serialized. Null strings and a null update time are
     * left out.
     */
    public String toJSONStr() {
        try {
            JSONObject json = new JSONObject();
            // The numeric fields are always written, so an unset location shows latitude 0.0,
            // longitude 0.0 and citycode -1.
            json.put("geotype", geoType);
            // put throws a JSONException for NaN or infinite coordinates, and the catch turns that
            // into a null result.
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("citycode", cityCode);
            json.put("city", cityName);
            json.put("province", provinceName);
            json.put("district", districtName);
            json.put("street", streetName);
            json.put("streetnumber", streetNumber);
            json.put("address", address);
            if (updateTime != null) {
                // Formats in the device's default time zone and locale. A new formatter is made
                // for each call, so no SimpleDateFormat instance, which is not thread-safe, is
                // shared.
                json.put("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(updateTime));
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // When serialization fails, this text reads GEOInfonull, because string concatenation
        // renders the null result as "null".
        return "GEOInfo" + toJSONStr();
    }
}
