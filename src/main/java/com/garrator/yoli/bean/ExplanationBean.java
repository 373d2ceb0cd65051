/*
 * Holds a named note whose string id Gson reads from the JSON key "id" into eId, kept apart from
 * the inherited LiteOrm ID.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;

public class ExplanationBean extends BaseBean {

    private String      name;
    private String      note;
    @SerializedName("id")
    private String      eId;
    /**
     * This field is package-private and has no SerializedName, so under default Gson naming it
     * matches the JSON key "localtion" as spelled.
     */
    int                 localtion;



    public int getLocaltion() {
        return localtion;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String geteId() {
        return eId;
    }

    public void setLocaltion(int localtion) {
        this.localtion = localtion;
    }

    public void setName(String abbreviation) {
        name = abbreviation;
    }

    public void setNote(String explain) {
        note = explain;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }



}
