/*
 * A panel used during edit mode that holds one done button; clicking it tells the game stage to
 * stop edit mode. It slides downward when hidden and starts deactivated, so it stays out of view
 * until something activates or shows it.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.Direction;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.WidgetId;

public class EditModeHud extends HidingContainer implements IClickListener {

    Button editModeCompleteButton;
    Cell<Button> editModeCompleteButtonCell;
    Button storeButton;
    Cell<Button> storeButtonCell;

    Skin skin;
    Button sellButton;
    Cell<Button> sellButtonCell;
    public EditModeHud(int width,int height, Skin skin) {
        setBackground(UiAsset.EDIT_DONE_BUTTON_BG);
        this.skin = skin;
        setX(Config.HUD_BASE_X);
        setY(Config.HUD_BASE_Y);
        setDirection(Direction.DOWN);
        setListener(this);
        // The button sits in the bottom-right corner, padded by UIProperties.TEN on the right and
        // bottom.
        addButton(UiAsset.EDIT_DONE_BUTTON, WidgetId.EDIT_DONE_BUTTON).expand().bottom().right().
        padRight(UIProperties.TEN.getValue()).padBottom(UIProperties.TEN.getValue());
        invalidateHierarchy();
        // align also records the resting position that show slides back to, so it runs once the
        // layout has been invalidated.
        align(Alignment.RIGHT_BOTTOM);
        deactivate();
    }

    @Override
    public boolean activate() {
        // Realigning on each activation refreshes the stored resting position before the container
        // slides in.
        align(Alignment.RIGHT_BOTTOM);
        return super.activate();
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        // Only the done button is handled; any other id is ignored.
        case EDIT_DONE_BUTTON:
            KiwiGame.gameStage.stopEditMode();
            break;
        default:
            break;
        }
    }

    @Override
    public void unfocus() {
    }

    @Override
    public void focus() {
    }

    @Override
    public void doubleClick(WidgetId widgetId) {
    }

}
