package com.norvirex.norvirex.model;

/** One option of a filter or picker list. */
public class FilterModel {
    private String id;
    private String name;
    private boolean isCheck;

    public FilterModel() {
    }

    public FilterModel(String id, String name, boolean isCheck) {
        this.id = id;
        this.name = name;
        this.isCheck = isCheck;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
