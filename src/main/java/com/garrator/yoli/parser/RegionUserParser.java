/*
 * Response shape whose data is an ArrayList of RegionUser; getData returns that same list, so a
 * caller's edits change it.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.RegionUser;

import java.util.ArrayList;

public class RegionUserParser extends BaseParser {

    ArrayList<RegionUser> data;

    public ArrayList<RegionUser> getData() {
        return data;
    }

    public void setData(ArrayList<RegionUser> data) {
        this.data = data;
    }
}
