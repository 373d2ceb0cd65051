/*
 * Pairs a user id with a day, built through the nested Builder. Each Builder method stores one
 * value and returns the same builder for chaining. build passes the builder to the private
 * constructor, which copies both values into a new instance.
 */
package com.garrator.yoli.bean;

public class ReportTranslate {
    String uId;
    String day;

    public String getDay() {
        return day;
    }

    public String getuId() {
        return uId;
    }

    private ReportTranslate(Builder builder) {
        uId = builder.uId;
        day = builder.day;
    }


    public static final class Builder {
        private String uId;
        private String day;

        public Builder() {
        }


        public Builder uId(String val) {
            uId = val;
            return this;
        }

        public Builder day(String val) {
            day = val;
            return this;
        }

        public ReportTranslate build() {
            return new ReportTranslate(this);
        }
    }
}
