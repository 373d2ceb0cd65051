/*
 * Carries the glossary answer: BaseParser supplies code and msg, and the nested Data, mapped to
 * its own table, holds the entries as a one-to-many relation that the ORM keeps linked to it.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.BaseBean;
import com.garrator.yoli.bean.ExplanationBean;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

/**
 * EXPLANATION (glossary) answer. data is stored as it is, together with its entries.
 */
public class ExplanationParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    @Table("ExplanationParserData")
    public static class Data extends BaseBean {
        @Mapping(Relation.OneToMany)
        private ArrayList<ExplanationBean> glossaryList;

        public ArrayList<ExplanationBean> getGlossaryList() {
            return glossaryList;
        }
    }
}
