/*
 * Has the same shape as KnowledgesBean, except that knowledgeID is public and its accessors keep
 * the field name, getKnowledgeID and setKnowledgeID.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;

public class KnowledgesBeanOfAnalysis extends BaseBean {


    public String                           content;
    /**
     * Gson fills this from the JSON key "id". It is a string, separate from the int ID inherited
     * from BaseBean.
     */
    @SerializedName("id")
    public String                           knowledgeID;
    public String                           type;

    public String getContent() {
        return content;
    }

    public String getKnowledgeID() {
        return knowledgeID;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setKnowledgeID(String knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setType(String type) {
        this.type = type;
    }
}
