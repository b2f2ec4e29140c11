/*
 * Holds one page of grid entries with its integer id.
 */
package com.pelbeza.onesutherland.model;

import java.util.ArrayList;

public class PagerModel {
    public int id=0;
    public ArrayList<GridModel> gridList;

    public PagerModel(int id, ArrayList<GridModel> gridList) {
        this.id = id;
        this.gridList = gridList;
    }
}
