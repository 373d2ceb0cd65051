/*
 * Holds a knowledge entry: public content and type strings, and a private id that Gson fills from
 * the JSON key "id". getId and setId expose that string under the JSON name, and it is distinct
 * from the inherited int ID.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;

public class KnowledgesBean extends BaseBean {


    public String content;
    @SerializedName("id")
    private String knowledgeID;
    public String type;

    public String getContent() {
        return content;
    }

    public String getId() {
        return knowledgeID;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setType(String type) {
        this.type = type;
    }
}
