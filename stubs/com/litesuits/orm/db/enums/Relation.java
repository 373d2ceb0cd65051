// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm.db.enums;

/**
 * Relation of a @Mapping field to its owner. OneToOne and OneToMany children belong to the owner (they
 * are deleted with it); ManyToOne and ManyToMany children are only linked.
 */
public enum Relation {
    ManyToMany,
    OneToMany,
    ManyToOne,
    OneToOne
}
