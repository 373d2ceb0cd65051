/*
 * Response shape whose data groups three DownloadBean entries under the names android, device and
 * ios.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.DownloadBean;

public class DownloadParser extends BaseParser{
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holder with one DownloadBean per target; getters return the stored references, so a caller's
     * changes to a returned bean show through this object.
     */
    public static class Data{
        private DownloadBean android;
        private DownloadBean device;
        private DownloadBean ios;

        public DownloadBean getAndroid() {
            return android;
        }

        public DownloadBean getDevice() {
            return device;
        }

        public DownloadBean getIos() {
            return ios;
        }

        public void setAndroid(DownloadBean android) {
            this.android = android;
        }

        public void setDevice(DownloadBean device) {
            this.device = device;
        }

        public void setIos(DownloadBean ios) {
            this.ios = ios;
        }
    }
}
