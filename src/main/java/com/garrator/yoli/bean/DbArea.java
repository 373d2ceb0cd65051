/*
 * Stores one area row in LiteOrm's "DbArea" table: ids, English and Chinese names, six exp
 * strings, a hot flag and a parent link. Equality looks only at areaId and areaNameCH. Two rows
 * with those values equal count as the same area even if their other fields differ.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Table;

@Table("DbArea")
public class DbArea extends BaseBean {
    private String areaId;
    private String areaNameEN;
    private String areaNameCH;
    private String exp1;
    private String exp2;
    private String exp3;
    private String exp4;
    private String exp5;
    private String exp6;
    /**
     * New instances start with isHot false and with non-null parentId "-1" and parentName "",
     * until a setter or LiteOrm overwrites them.
     */
    private boolean isHot = false;
    private String parentId = "-1";
    private String parentName = "";

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DbArea) {
            DbArea area = (DbArea) obj;
            if (area.getAreaId().equals(getAreaId()) && area.getAreaNameCH().equals(getAreaNameCH())) {
                return true;
            }
        }
        return false;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaNameCH() {
        return areaNameCH;
    }

    public String getAreaNameEN() {
        return areaNameEN;
    }

    public String getExp1() {
        return exp1;
    }

    public String getExp2() {
        return exp2;
    }

    public String getExp3() {
        return exp3;
    }

    public String getExp4() {
        return exp4;
    }

    public String getExp5() {
        return exp5;
    }

    public String getExp6() {
        return exp6;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaNameCH(String areaNameCH) {
        this.areaNameCH = areaNameCH;
    }

    public void setAreaNameEN(String areaNameEN) {
        this.areaNameEN = areaNameEN;
    }

    public void setExp1(String exp1) {
        this.exp1 = exp1;
    }

    public void setExp2(String exp2) {
        this.exp2 = exp2;
    }

    public void setExp3(String exp3) {
        this.exp3 = exp3;
    }

    public void setExp4(String exp4) {
        this.exp4 = exp4;
    }

    public void setExp5(String exp5) {
        this.exp5 = exp5;
    }

    public void setExp6(String exp6) {
        this.exp6 = exp6;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
