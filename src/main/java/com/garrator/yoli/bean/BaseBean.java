/*
 * Shared root class whose int ID LiteOrm assigns as an auto-increment primary key.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class BaseBean {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int ID ;
}
