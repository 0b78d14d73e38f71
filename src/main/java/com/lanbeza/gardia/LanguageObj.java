/*
 * Holds one language entry: an id used as the list item id, its display name, and whether it is
 * selected.
 */
package com.lanbeza.gardia;

class LanguageObj {
    int itemId;
    String name;
    boolean select;

    public LanguageObj(int itemId, String name, boolean select) {
        this.itemId = itemId;
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void select(boolean select) {
        this.select = select;
    }
}
