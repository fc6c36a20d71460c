/*
 * A widget identifier that exposes a name and plays its own sound.
 */
package com.draviria.acore.ui;

public interface IWidgetId {
    String getName();
    void playSound();
}
