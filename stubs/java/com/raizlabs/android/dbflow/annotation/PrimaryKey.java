// Stand-in for DBFlow's @PrimaryKey (com.raizlabs.android.dbflow, not served from a reachable repository):
// marks a field that FlowManager stores as a column and uses as the row key.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
