/*
 * Holds one grid entry with a name, a url, a unique code and a type. It is Serializable so it can
 * be passed or saved whole.
 */
package com.pelbeza.onesutherland.model;

import java.io.Serializable;

public class GridModel implements Serializable {
    public String name;
    public String url;
    public String uniqueCode;
    public String type;

    public GridModel(String name, String url, String uniqueCode, String type) {
        this.name = name;
        this.url = url;
        this.uniqueCode = uniqueCode;
        this.type = type;
    }

    /**
     * Leaves every field null until it is assigned.
     */
    public GridModel() {
    }
}
