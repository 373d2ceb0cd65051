package com.garrator.yoli.bean;

import com.f.a.z.c_2;

public class KnowledgesBean extends BaseBean {


    public String content;
    @c_2("id")
    private String knowledgeID;
    public String type;

    public String getContent() {
        return content;
    }

    /**
     * getId and setId work on knowledgeID, not on the int ID inherited from BaseBean.
     */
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
