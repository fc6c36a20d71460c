/*
 * Label that reports a click to an IClickListener, passing the WidgetId looked up from the label's
 * name.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.IClickListener;

public class ClickLabel extends Label{
    IClickListener listener;
    public ClickLabel(String text, LabelStyle style, String name) {
        super(text, style);
        this.setName(name);
    }

    public boolean touchDown(float x, float y, int pointer) {
        if (hit(x, y, true) != null) {
            return true;
        }
        return false;
    }

    /**
     * Fires only when the release point is still on the label and a listener is set; touchDown
     * returns true only when the press lands on it.
     */
    public void touchUp(float x, float y, int pointer) {
        if (hit(x, y, true) != null) {
            if(listener != null){
                WidgetId  widgetId = WidgetId.getValue(this.getName());
                listener.click(widgetId);
            }
        }
    }

    public void setListener(IClickListener listener){
        this.listener = listener;
    }

    @Override
    public void layout() {
        super.layout();
    }
}
