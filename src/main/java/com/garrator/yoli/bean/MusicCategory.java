package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

/**
 * One category of the HYPNOTIC_MUSIC answer; saving it saves its tracks too.
 */
public class MusicCategory extends BaseBean {
    private String type;
    private String name;
    @Mapping(Relation.OneToMany)
    private ArrayList<Music> musicList;
}
