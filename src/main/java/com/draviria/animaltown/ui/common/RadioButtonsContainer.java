/*
 * Container of selectable buttons in which at most one button is selected at a time. Each button
 * gets a back-reference to its container when added. Selecting a button deselects every child,
 * records the button as the selection and notifies the listener. The container's listener is
 * copied into each button at add time, so it must be set before the buttons are added to reach
 * them.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.animaltown.assets.UiAsset;

public class RadioButtonsContainer<T> extends Container {

    private boolean isVertical = false;

    /**
     * When true, each added button starts a new row, giving a vertical list.
     */
    public RadioButtonsContainer(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public static interface RadioSelectButtonListener<T> {
        public void onSelect(RadioSelectButton<T> actor);

        public void onDeselect(RadioSelectButton<T> actor);
    }

    private RadioSelectButtonListener<T> buttonSelectListener;

    public void setButtonSelectListener(RadioSelectButtonListener<T> buttonSelectListener) {
        this.buttonSelectListener = buttonSelectListener;
    }

    private RadioSelectButton<T> selectedButton;

    public RadioSelectButton<T> getSelectedButton() {
        return selectedButton;
    }

    /**
     * Casts every child, which holds because add accepts only RadioSelectButton.
     */
    private void deselectAll() {
        for (Actor actor : getChildren()) {
            ((RadioSelectButton<T>) actor).setSelected(false);
        }
    }

    /**
     * Selectable button carrying a typed payload, for example the item a choice stands for.
     */
    public static class RadioSelectButton<T> extends ContainerSelectButton {

        private RadioSelectButtonListener<T> buttonSelectListener;
        private RadioButtonsContainer<T> container;
        private T payload;

        public RadioSelectButton(UiAsset upAsset, UiAsset downAsset, UiAsset selectAsset, WidgetId widgetId, T payload) {
            super(upAsset, downAsset, selectAsset, widgetId);
            this.payload = payload;
        }

        public void setListener(RadioSelectButtonListener<T> buttonSelectListener) {
            this.buttonSelectListener = buttonSelectListener;
        }

        public T getPayload() {
            return payload;
        }

        private void setContainer(RadioButtonsContainer<T> container) {
            this.container = container;
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                container.deselectAll();
                container.selectedButton = this;
                if (buttonSelectListener != null) {
                    buttonSelectListener.onSelect(this);
                }
            } else if (container.selectedButton == this) {
                container.selectedButton = null;
                if (buttonSelectListener != null) {
                    buttonSelectListener.onDeselect(this);
                }
            }
            // The base visual state is updated after the bookkeeping, whichever way the selection
            // went.
            super.setSelected(selected);
        }
    }

    @Override
    public Cell add(Actor actor) {
        throw new UnsupportedOperationException();
    }

    public Cell add(RadioSelectButton<T> actor) {
        actor.setContainer(this);
        if (isVertical) {
            row();
        }
        if (buttonSelectListener != null) {
            actor.setListener(buttonSelectListener);
        }

        return super.add(actor);
    }
}
