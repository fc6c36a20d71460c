/*
 * Builds a full-screen first-run intro popup: a title label placed at fixed coordinates, then a
 * vertical container holding three icon-and-text rows and an OKAY button. The no-argument
 * constructor runs background, title and contents setup in that order. The popup registers itself
 * as the container's listener, so a click on OKAY reaches click(), which stashes the popup. The
 * sized constructor builds only the bare popup and runs none of these steps.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class FUEIntroPopUp extends PopUp{
    /**
     * Path prefix joined to each icon file name in initializeContents; it is static and not final,
     * so its value at construction time decides which textures are fetched.
     */
    public static String TASK_ICON_PREFIX = "ui/fue_intro_outro/";
    
    /**
     * Builds only the base popup with the given size and id; no title, rows or button are added.
     */
    public FUEIntroPopUp(int popUpWidth, int popUpHeight,WidgetId widgetId) {
        super(popUpWidth, popUpHeight, widgetId);
    }
    
    public FUEIntroPopUp() {
        super(UiAsset.BACKGROUND_FULLSCREEN, WidgetId.FUE_INTRO_POPUP);
        initializeBackGround();
        initTitle();
        initializeContents();
    }
    
    private void initializeContents() {
        VerticalContainer contents = new VerticalContainer();
        // Reads the container's width before any rows are added, so the x set here is fixed and
        // does not follow the later size of the rows.
        contents.setX(getWidth() - contents.getWidth() - 28.00f);
        contents.setY(18.00f);
        addActor(contents);
        // Without this, the OKAY button's FUE_OKAY_BUTTON click would not reach click() below.
        contents.setListener(this);
        FUEContentEntry supply = new FUEContentEntry(
                GameAssetManager.TextureAsset.get(TASK_ICON_PREFIX + "axetaskicon.png", 0, 0, 64, 64, false),
                new CustomLabel("Explore",KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE)),
                new CustomLabel(" the Dark Forest",KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE)));
        // Cells 0 and 1 are the two labels, because the icon is added with addActor and takes no
        // cell. Bottom padding shrinks row by row, 18, then 15, then 12.
        supply.getCells().get(0).padBottom(18f);
        supply.getCells().get(1).padBottom(18f);
        FUEContentEntry magnify = new FUEContentEntry(
                GameAssetManager.TextureAsset.get(TASK_ICON_PREFIX + "magnifyingglasstaskicon.png", 0, 0, 64, 64, false),
                new CustomLabel("Discover",KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE)),
                new CustomLabel(" Epic Wonders",KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE)));
        magnify.getCells().get(0).padBottom(15f);
        magnify.getCells().get(1).padBottom(15f);
        FUEContentEntry hammer = new FUEContentEntry(
                GameAssetManager.TextureAsset.get(TASK_ICON_PREFIX + "hammertaskicon.png", 0, 0, 64, 64, false),
                new CustomLabel("Build",KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE)),
                new CustomLabel(" a legendary Village",KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE)));
        hammer.getCells().get(0).padBottom(12f);
        hammer.getCells().get(1).padBottom(12f);
        // Only the first row gets top padding; all three rows are left-aligned with the same 20
        // left inset.
        contents.add(supply).left().padBottom(7.00f).padLeft(20f).padTop(20f);
        contents.add(magnify).left().padBottom(11.00f).padLeft(20f);
        contents.add(hammer).left().padBottom(8.00f).padLeft(20f);
        
        Cell<Button> okayButtonCell = contents.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H,
                WidgetId.FUE_OKAY_BUTTON, "OKAY", 
                KiwiGame.getSkin().getStyle(TextButtonStyleName.FUE_OKAY_BUTTON)).center().expand().padBottom(20f);
        // Pads the button's first cell by 8 on the bottom and right, which moves its content up
        // and to the left inside the button.
        okayButtonCell.getWidget().getCells().get(0).padBottom(8f);
        okayButtonCell.getWidget().getCells().get(0).padRight(8f);
    }

    private void initTitle() {
        Label welcome = new CustomLabel(UiText.FUE_WELCOME.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.POPUP_TITLE));
        welcome.setX(33f);
        welcome.setY(377.00f);
        addActor(welcome);
    }

    private void initializeBackGround() {
        
    }

    /**
     * Only FUE_OKAY_BUTTON does anything; every other id falls to the empty default.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case FUE_OKAY_BUTTON:
                stash();
                break;
            default:
                break;
        }
    }


    /**
     * Nothing is pushed here; the icon textures are fetched directly through
     * GameAssetManager.TextureAsset.get while the rows are built.
     */
    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * One row: the icon is drawn as a free actor at the container's origin, and the two labels sit
     * in cells. The 70 left padding on the first label clears the 64-pixel icon and leaves a
     * 6-pixel gap.
     */
    private class FUEContentEntry extends Container{
        
        public FUEContentEntry(GameAssetManager.TextureAsset textureAsset, Label task, Label taskTail) {
            this.addActor(new TextureAssetImage(textureAsset));
            // wrap centered, text left-aligned
            task.setAlignment(1, 8);
            taskTail.setAlignment(1, 8);
            this.add(task).padLeft(70.00f);
            this.add(taskTail);
        }
    }
}
