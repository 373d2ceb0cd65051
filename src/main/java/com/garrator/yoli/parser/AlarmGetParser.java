/*
 * Holds the alarm list answer on top of BaseParser's code and msg. The nested Data is mapped to
 * its own table, and its alarm list is mapped to a one-to-many relation, so the ORM keeps the
 * AlarmGetParserDataBean rows linked to the Data row.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.AlarmGetParserDataBean;
import com.garrator.yoli.bean.BaseBean;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

/**
 * GET_ALARM answer. data is stored as it is, together with its alarms.
 */
public class AlarmGetParser extends BaseParser {
    /**
     * Filled only when the response is deserialized into this object; there is no setter.
     */
    Data data;

    public Data getData() {
        return data;
    }

    @Table("AlarmGetParserData")
    public static class Data extends BaseBean {
        @Mapping(Relation.OneToMany)
        private ArrayList<AlarmGetParserDataBean> alarmList;

        public ArrayList<AlarmGetParserDataBean> getAlarmList() {
            return alarmList;
        }
    }
}
