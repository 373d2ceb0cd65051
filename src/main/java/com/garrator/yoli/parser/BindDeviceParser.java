/*
 * Response shape for a device-binding result: BaseParser's fields plus a data object. The data
 * field and its accessors use DeviceInfoParser.DataBean, so a bound device carries the same fields
 * as a device-info lookup.
 */
package com.garrator.yoli.parser;

public class BindDeviceParser extends BaseParser{
    /**
     * Typed as DeviceInfoParser.DataBean, not as the nested DataBean declared below; editing the
     * nested class does not change what this field holds.
     */
    public DeviceInfoParser.DataBean data;

    public DeviceInfoParser.DataBean getData() {
        return data;
    }

    public void setData(DeviceInfoParser.DataBean data) {
        this.data = data;
    }


    /**
     * A separate type with a subset of DeviceInfoParser.DataBean's fields, lacking startTime,
     * endTime and btMac; the two types are not interchangeable.
     */
    public static class DataBean {
        public String barcode;

        public int bindStatus;

        public String deviceId;

        public String deviceType;

        /**
         * Float range bounds kept as given, with no check that the minimum stays below the
         * maximum.
         */
        public float maxInstance;

        public float minInstance;

        public String softwareVersion;

        public String getBarcode() {
            return barcode;
        }

        public int getBindStatus() {
            return bindStatus;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceType() {
            return deviceType;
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

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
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
    }
}
