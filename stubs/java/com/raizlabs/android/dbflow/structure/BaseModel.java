// Stand-in for DBFlow's BaseModel (com.raizlabs.android.dbflow, not served from a reachable
// repository): a row that saves (insert or replace by primary key) and deletes itself.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    public void save() {
        FlowManager.save(this);
    }

    public void delete() {
        FlowManager.delete(this);
    }
}
