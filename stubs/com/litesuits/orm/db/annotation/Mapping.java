// Stand-in for LiteOrm 1.9 (com.litesuits.orm, not served): a small replacement over android.database.sqlite with only the members this app calls.
package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.Relation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field holds another entity (or a collection of them) stored in its own table; a cascade instance
 * saves, reads and deletes it together with the owner.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Mapping {
    Relation value();
}
