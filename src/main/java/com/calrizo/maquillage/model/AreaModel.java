/*
 * Serializable id and name pair for one area. Both are strings that start as "", so the getters
 * return non-null unless a setter stored null.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 市
 */
public class AreaModel implements Serializable {
    /**
     * ID
     */
    private String id = "";

    /**
     * 名称
     */
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
