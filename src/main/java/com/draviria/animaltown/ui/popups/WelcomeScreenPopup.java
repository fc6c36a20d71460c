/*
 * Builds the welcome popup: a nine-patch background, an announcer image placed partly beyond the
 * popup's left and lower edges, and a right-aligned column holding the game logo, three
 * highlighted bullet lines and a play-now button. The constructor registers the popup as its own
 * click listener before building content, so the button created in initialize reports back to
 * click. The no-argument initialize supplies the default button style and top padding to the
 * two-argument version, which subclasses can call with their own values. Clicking play-now stashes
 * the popup and then still passes the id on to the base class.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class WelcomeScreenPopup extends PopUp {

    public static CustomNinePatch getBgAsset(){
        return UiAsset.get("ui/welcomescreen/bg/bgwelcomescreen", 49, 50, 738, 416, 13, 14, false);
    }

    public static UiAsset getTargetIcon(){
        return UiAsset.get("ui/welcomescreen/Icontarget.png", 0, 0, 29, 29, false);
    }

    public static UiAsset getBulletGlow(){
        return UiAsset.get("ui/welcomescreen/welcomescreenbulletglow.png", 0, 0, 447, 74, false);
    }

    /**
     * The logo path comes from Config, so which image appears depends on the configured game.
     */
    protected static UiAsset getWarzoneLogo(){
        return UiAsset.get(Config.getGameLogoPath(), 0, 0, 512, 202, false);
    }

    public static TextureAssetImage getAnnouncerImage(){
        return new TextureAssetImage(UiAsset.get("ui/characters/averyhappy.png", 0, 0, 361, 713, false));
    }

    public WelcomeScreenPopup() {
        super(getBgAsset(), WidgetId.WELCOME_SCREEN_POP_UP);

        setListener(this);
        initialize();

        // Added after initialize, so the announcer is a later child and draws over the content
        // column; the negative offsets push it past the popup's left and lower edges.
        TextureAssetImage announcer = getAnnouncerImage();
        announcer.setX(-UIProperties.FOURTY.getValue());
        announcer.setY(-UIProperties.TWO_HUNDRED_SEVENTY.getValue());
        addActor(announcer);


        // Clipping keeps the announcer's overhanging parts from drawing outside the popup's
        // bounds.
        setClip(true);
    }

    protected void initialize() {
        initialize(KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21), UIProperties.TWENTY.getValue());
    }

    protected void initialize(TextButton.TextButtonStyle buttonStyle, float padding) {
        VerticalContainer warzoneDetailContainer = new VerticalContainer(this);
        warzoneDetailContainer.addImage(getWarzoneLogo()).padTop( UIProperties.TWENTY_FIVE.getValue());

        warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_1.getText()));
        warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_2.getText()));
        // Only the last bullet gets bottom padding, which separates the bullet block from the
        // button below it.
        warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_3.getText())).padBottom(UIProperties.TEN.getValue());

        warzoneDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.PLAY_NOW_BUTTON, UiText.PLAY_NOW.getText(), buttonStyle).padTop(padding);
        // Width and height are fixed UIProperties values; expand().right() pins the column to the
        // popup's right side and leaves the left side free for the announcer.
        add(warzoneDetailContainer).width(UIProperties.SIX_HUNDRED.getValue()).height(UIProperties.FOUR_HUNDRED_FIFTY.getValue()).expand().right().padRight(UIProperties.TEN.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * Each bullet row uses the glow image as its background, with a target icon on the left and
     * the text in a light blue label that expands across the rest of the row, left-aligned.
     */
    protected Container bulletContentDetails(String bulletText){
        Container bulletDataContainer = new Container(getBulletGlow());
        Label leagueText = new CustomLabel(bulletText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        leagueText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        bulletDataContainer.addImage(getTargetIcon()).left().padLeft(UIProperties.TWENTY_TWO.getValue());
        bulletDataContainer.add(leagueText).expandX().left().padLeft(UIProperties.FOUR.getValue());

        return bulletDataContainer;
    }

    /**
     * There is no default case, so any other widget id only reaches the base handler. PLAY_NOW
     * stashes first and then falls through to super.click, so the base handling runs for every id.
     */
    public void click(WidgetId widgetId) {
        switch(widgetId) {
            case PLAY_NOW_BUTTON:
                stash();
                break;
        }
        super.click(widgetId);
    }
}
