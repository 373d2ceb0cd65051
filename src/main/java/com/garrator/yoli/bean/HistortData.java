/*
 * Holds five arrays (action, existPerson, time, hRate, rRate) behind plain getters and setters
 * that store and return the same array reference they are given, with no copying or length checks.
 * Every field carries LiteOrm's @Ignore, so none of them is mapped to a table column by that
 * library.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Ignore;

public class HistortData extends BaseBean{
    @Ignore
    private int[] action;
    @Ignore
    private int[] existPerson;
    @Ignore
    private long[] time;
    @Ignore
    private float[] hRate;
    @Ignore
    private float[] rRate;

    public int[] getAction() {
        return action;
    }

    public int[] getExistPerson() {
        return existPerson;
    }

    public long[] getTime() {
        return time;
    }

    public float[] gethRate() {
        return hRate;
    }

    public float[] getrRate() {
        return rRate;
    }

    public void setAction(int[] action) {
        this.action = action;
    }

    public void setExistPerson(int[] existPerson) {
        this.existPerson = existPerson;
    }

    public void setTime(long[] time) {
        this.time = time;
    }

    public void sethRate(float[] hRate) {
        this.hRate = hRate;
    }

    public void setrRate(float[] rRate) {
        this.rRate = rRate;
    }
}
