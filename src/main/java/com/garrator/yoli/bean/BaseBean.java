package com.garrator.yoli.bean;

import com.litesuits.orm.db.c.j;
import com.litesuits.orm.db.e.a_2;

/**
 * Every bean that extends this class inherits the public int ID below.
 */
public class BaseBean {
    @j(a_2.AUTO_INCREMENT)
    public int ID ;
}
