/*
 * Callbacks for clicks and double clicks keyed by widget id, plus focus changes.
 */
package com.draviria.acore.ui;

import com.draviria.animaltown.ui.common.WidgetId;

public interface IClickListener {
    void click(WidgetId widgetId);

    void focus();

    void unfocus();

    void doubleClick(WidgetId widgetId);

}
