/*
 * Wraps an ArrayList of RegionUser under associate. The getter hands back the stored list itself.
 */
package com.garrator.yoli.bean;

import java.util.ArrayList;

public class LinkAddBean extends BaseBean {
    ArrayList<RegionUser> associate;

    public ArrayList<RegionUser> getAssociate() {
        return associate;
    }

    public void setAssociate(ArrayList<RegionUser> associate) {
        this.associate = associate;
    }
}
