/*
 * Serializable label that can nest into a tree. Each label has an id, a display name, a tag string
 * and an optional child list of further labels. Static Gson helpers convert an ArrayList of labels
 * to JSON and back, and the children travel along inside each label.
 */
package com.calrizo.maquillage.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签
 */
public class LabelModel implements Serializable {
    /**
     * ID
     */
    private int id;

    /**
     * 名称
     */
    private String name = "";

    /**
     * tag名称
     */
    private String tag = "";

    /**
     * 子标签
     */
    private ArrayList<LabelModel> child;

    /**
     * 获取ID
     */
    public int getId() {
        return id;
    }

    /**
     * 设置ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 获取名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取标签
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置标签
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 获取子标签
     */
    public ArrayList<LabelModel> getChild() {
        return child;
    }

    /**
     * 设置子标签
     */
    public void setChild(ArrayList<LabelModel> child) {
        // child stays null until set, and the list is stored by reference, not copied.
        this.child = child;
    }

    /**
     * json
     *
     * @param response 响应实体
     * @return json
     */
    public static String toJsons(ArrayList<LabelModel> response) {
        // A null list returns null rather than Gson's JSON text "null".
        if (response == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(response,
                new TypeToken<ArrayList<LabelModel>>() {
                }.getType());
    }

    public static ArrayList<LabelModel> fromJsons(String json) {
        // Null input returns null without calling Gson.
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<LabelModel>>() {
        }.getType());
    }
}
