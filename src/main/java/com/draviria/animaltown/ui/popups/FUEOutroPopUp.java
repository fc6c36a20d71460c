/*
 * Builds a full-screen first-run outro popup. A title row is added at the top, then a centered
 * window container holding a "Remember to:" label placed at fixed coordinates. Both containers
 * send clicks to the popup, and click() stashes it on the FUE_OUTRO_POPUP_OK id.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;

public class FUEOutroPopUp extends PopUp implements IClickListener{

    public FUEOutroPopUp() {
        super(UiAsset.BACKGROUND_FULLSCREEN, WidgetId.FUE_OUTRO_POPUP);        
        // The title runs before the view, so the title row is the popup's first table cell and
        // lays out above the announcement container.
        initTitleContainer("You Are Ready for New Adventures!", LabelStyleName.POPUP_TITLE);
        initializeView();
    }

    private void initializeView() {
        Container announcement = new Container(UiAsset.BACKGROUND_FULLSCREEN_WINDOW);
        // The window container is a centered table cell with 20 pixels below it.
        add(announcement).center().padBottom(20f);
        announcement.setListener(this);
        
        Label rememberLabel = new CustomLabel("Remember to:", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        Label rememberBuildLabel = new CustomLabel("Build houses\nfor villagers.", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        Label rememberQuestLabel = new CustomLabel("Complete quests\nfor rewards.", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        Label rememberHappyLabel = new CustomLabel("Create a happy\nVillage!", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        
        // Set by absolute position inside the container rather than through a cell, so table
        // layout does not move it.
        rememberLabel.setX(53.00f);
        rememberLabel.setY(336.00f);
        announcement.addActor(rememberLabel);
    }
    
    /**
     * The title row fills the popup's width and is pinned to the top with 13 pixels of padding;
     * the label is expanded and centered inside it.
     */
    private void initTitleContainer(String labelText, LabelStyleName labelStyleName) {
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(this);
        titleAndCloseTable.addLabel(labelText, KiwiGame.getSkin().getStyle(labelStyleName)).expand().center();
        add(titleAndCloseTable).expand().fillX().top().padTop(13f);
    }

    /**
     * Every id other than FUE_OUTRO_POPUP_OK is ignored.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case FUE_OUTRO_POPUP_OK:
                stash();
                break;

            default:
                break;
        }
    }
    
    /**
     * No textures are pushed for this popup.
     */
    @Override
    protected void pushRequiredTextureAssets() {}

}
