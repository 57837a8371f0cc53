// Stand-in for DBFlow's @Table (com.raizlabs.android.dbflow, not served from a reachable
// repository): the class is stored as a table (named after the class) of the given @Database class.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();
}
