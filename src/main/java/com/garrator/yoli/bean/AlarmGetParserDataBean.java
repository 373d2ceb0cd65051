/*
 * Carries one alarm record as public fields, mostly strings and ints plus two boolean flags. Plain
 * getters and setters read and write the same fields, so direct access and accessors always agree.
 * It inherits the int ID that BaseBean marks as LiteOrm's auto-increment key, which is separate
 * from the string id field.
 */
package com.garrator.yoli.bean;

public class AlarmGetParserDataBean extends BaseBean {

    public String user_id;
    public String id;
    public String alarmAt;
    public int alarmDuration;
    public String opBy;
    /**
     * opAt and createAt are int rather than long, so any value stored in them must fit in 32 bits.
     */
    public int opAt;
    public int createAt;
    public boolean delFlag;
    public boolean disabled;

    public String getAlarmAt() {
        return alarmAt;
    }

    public void setAlarmAt(String alarmAt) {
        this.alarmAt = alarmAt;
    }

    public int getAlarmDuration() {
        return alarmDuration;
    }

    public void setAlarmDuration(int alarmDuration) {
        this.alarmDuration = alarmDuration;
    }

    public int getCreateAt() {
        return createAt;
    }

    public void setCreateAt(int createAt) {
        this.createAt = createAt;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOpAt() {
        return opAt;
    }

    public void setOpAt(int opAt) {
        this.opAt = opAt;
    }

    public String getOpBy() {
        return opBy;
    }

    public void setOpBy(String opBy) {
        this.opBy = opBy;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
