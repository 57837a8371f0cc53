/*
 * Declares the DBFlow database's name and schema version through constants used by the @Database
 * annotation.
 */
package com.calrizo.maquillage;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = RLDatabase.NAME, version = RLDatabase.VERSION)
public class RLDatabase {

    public static final String NAME = "RuiLi";

    public static final int VERSION = 1;

}
