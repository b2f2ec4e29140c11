package com.pelbeza.onesutherland.categorizedrecyclerview;

import java.util.List;

/**
 * A header of a sectioned list and the children shown under it.
 */
public interface Section<C> {

    List<C> getChildItems();
}
