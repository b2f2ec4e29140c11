/*
 * Groups notifications under one heading text as a Section for a categorized list, holding the
 * child list and the heading.
 */
package com.pelbeza.onesutherland.model;

import com.pelbeza.onesutherland.categorizedrecyclerview.Section;

import java.util.List;

public class NotificationHeader implements Section<Notification> {

    public String sectionText;
    List<Notification> childList;

    public NotificationHeader(List<Notification> childList, String sectionText) {
        this.childList = childList;
        this.sectionText = sectionText;
    }

    @Override
    public List<Notification> getChildItems() {
        // Returns the same list given to the constructor, so later changes to that list show
        // through here.
        return childList;
    }

    public String getSectionText() {
        return sectionText;
    }
}
