// Stand-in for the Yalantis Context-Menu library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.yalantis.contextmenu.lib;

import java.io.Serializable;

/**
 * One entry of the context menu: an icon and an optional title.
 */
public class MenuObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private int resource;

    /**
     * Creates an entry without a title.
     */
    public MenuObject() {
        this(null);
    }

    /**
     * Creates an entry with the given title.
     *
     * @param title the text shown next to the icon
     */
    public MenuObject(String title) {
        this.title = title;
    }

    /**
     * Sets the drawable resource shown as the entry's icon.
     *
     * @param resourceId a drawable resource id
     */
    public void setResource(int resourceId) {
        this.resource = resourceId;
    }

    String getTitle() {
        return title;
    }

    int getResource() {
        return resource;
    }
}
