/*
 * Response shape for device information: BaseParser's fields plus one DataBean. BindDeviceParser
 * also types its data as this DataBean, so changes to these fields reach both responses.
 */
package com.garrator.yoli.parser;

public class DeviceInfoParser extends BaseParser{
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * Flat device record with plain getters and setters and no validation or conversion; every
     * value is stored exactly as set.
     */
    public static class DataBean {

        public String barcode;
        /**
         * Binding status as a plain int; its values are not defined in this class.
         */
        public int bindStatus;
        public String deviceId;
        public String deviceType;
        /**
         * Start and end times stay strings; no parsing or format check happens here.
         */
        public String endTime;
        /**
         * Range bounds as floats; nothing here keeps minInstance below maxInstance.
         */
        public float maxInstance;
        public float minInstance;
        public String softwareVersion;
        public String startTime;
        /**
         * Unlike the other fields this one is private, so outside code reaches it only through
         * getBtMac and setBtMac.
         */
        private String btMac;

        public String getBarcode() {
            return barcode;
        }

        public int getBindStatus() {
            return bindStatus;
        }

        public String getBtMac() {
            return btMac;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getEndTime() {
            return endTime;
        }

        public float getMaxInstance() {
            return maxInstance;
        }

        public float getMinInstance() {
            return minInstance;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
        }

        public void setBtMac(String btMac) {
            this.btMac = btMac;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setMaxInstance(float maxInstance) {
            this.maxInstance = maxInstance;
        }

        public void setMinInstance(float minInstance) {
            this.minInstance = minInstance;
        }

        public void setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
