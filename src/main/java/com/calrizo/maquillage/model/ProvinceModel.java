package com.calrizo.maquillage.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省
 */
public class ProvinceModel implements Serializable {
    /**
     * ID
     */
    private String id = "";

    /**
     * 名称
     */
    private String name = "";

    /**
     * 下属的市
     */
    private ArrayList<AreaModel> children;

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

    public ArrayList<AreaModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<AreaModel> children) {
        this.children = children;
    }
}
