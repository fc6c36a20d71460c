/*
 * Contract for tables that build their rows from an untyped items argument.
 */
package com.draviria.animaltown.ui.common;

public interface ScrollTable<B> {
    public void initializeItemsTable(Object items);
}
