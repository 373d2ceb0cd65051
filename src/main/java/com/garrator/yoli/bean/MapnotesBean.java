/*
 * Groups six related records, one per field, each marked as a LiteOrm one-to-one relation so the
 * ORM handles them as mapped objects instead of plain columns. Fields are public and also have
 * getters and setters over the same storage. The record inherits its auto-increment key from
 * BaseBean.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

public class MapnotesBean extends BaseBean {
    @Mapping(Relation.OneToOne)
    public BodyMoveMentBean bodyMovement;
    @Mapping(Relation.OneToOne)
    public BreathStopBean breathStop;
    @Mapping(Relation.OneToOne)
    public HeartRateBean heartRate;
    /**
     * The field and its accessors are spelled respiratoryRate, while the type is spelled
     * RespirtoryRateBean; each spelling must be used exactly as written.
     */
    @Mapping(Relation.OneToOne)
    public RespirtoryRateBean respiratoryRate;
    @Mapping(Relation.OneToOne)
    public SleepBean sleep;
    @Mapping(Relation.OneToOne)
    public TurnOverBean turnOver;

    public BodyMoveMentBean getBodyMovement() {
        return bodyMovement;
    }

    public BreathStopBean getBreathStop() {
        return breathStop;
    }

    public HeartRateBean getHeartRate() {
        return heartRate;
    }

    public RespirtoryRateBean getRespiratoryRate() {
        return respiratoryRate;
    }

    public SleepBean getSleep() {
        return sleep;
    }

    public TurnOverBean getTurnOver() {
        return turnOver;
    }

    public void setBodyMovement(BodyMoveMentBean bodyMovement) {
        this.bodyMovement = bodyMovement;
    }

    public void setBreathStop(BreathStopBean breathStop) {
        this.breathStop = breathStop;
    }

    public void setHeartRate(HeartRateBean heartRate) {
        this.heartRate = heartRate;
    }

    public void setRespiratoryRate(RespirtoryRateBean respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }

    public void setSleep(SleepBean sleep) {
        this.sleep = sleep;
    }

    public void setTurnOver(TurnOverBean turnOver) {
        this.turnOver = turnOver;
    }
}
