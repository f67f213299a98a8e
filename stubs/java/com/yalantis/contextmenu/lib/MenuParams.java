// Stand-in for the Yalantis Context-Menu library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.yalantis.contextmenu.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a context menu: its entries, row height and outside-tap behaviour.
 */
public class MenuParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private int actionBarSize;
    private ArrayList<MenuObject> menuObjects = new ArrayList<MenuObject>();
    private boolean closableOutside;

    /**
     * Sets the height of each row in pixels (the action bar height).
     *
     * @param actionBarSize row height in pixels
     */
    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    /**
     * Sets the entries shown, top to bottom.
     *
     * @param menuObjects the entries
     */
    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects == null
                ? new ArrayList<MenuObject>() : new ArrayList<MenuObject>(menuObjects);
    }

    /**
     * Sets whether a tap outside the menu closes it.
     *
     * @param closableOutside true to close on an outside tap
     */
    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    int getActionBarSize() {
        return actionBarSize;
    }

    List<MenuObject> getMenuObjects() {
        return menuObjects;
    }

    boolean isClosableOutside() {
        return closableOutside;
    }
}
