/*
 * Shows a list of game update items in a vertically scrolling list of bulleted rows, with a play
 * button under it; clicking play stashes the popup. The static checkAndShowGameUpdates decides
 * when to queue the popup. It compares stored update times against the
 * "last_game_update_shown_time" preference and then moves that preference forward. The static
 * previousUpdateTime holds the preference value from before the latest move.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.GameUpdate;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.util.List;

public class GameUpdatePopup  extends PopUp {

    /**
     * Read once when the class loads, with 0 as the default; after that only
     * checkAndShowGameUpdates updates it.
     */
    public static long        previousUpdateTime = User.getPreference("last_game_update_shown_time", 0L);

    /**
     * Shows every update item from GameUpdate.getAllUpdateItems, not only the new ones.
     */
    public GameUpdatePopup() {
        super(WelcomeScreenPopup.getBgAsset(), WidgetId.GAME_UPDATE_POPUP);
        this.setListener(this);
        initialize();
        // Clips drawing to the popup's bounds.
        setClip(true);
    }

    /**
     * A null list gives an empty scroll pane (see the null check in initialize).
     */
    public GameUpdatePopup(List<GameUpdate> updateDataList) {
        super(WelcomeScreenPopup.getBgAsset(), WidgetId.GAME_UPDATE_POPUP);
        this.setListener(this);
        initialize(updateDataList);
        setClip(true);
    }

    private void initialize() {
        initialize(GameUpdate.getAllUpdateItems());
    }

    private void initialize(List<GameUpdate> updateDataList) {
        VerticalContainer gameUpdateDetailContainer = new VerticalContainer(this);
        Label updatesText = new CustomLabel(UiText.UPDATES.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
        gameUpdateDetailContainer.add(updatesText).left().padLeft(UIProperties.TWENTY_EIGHT.getValue()).padTop(UIProperties.TWENTY.getValue());
        VerticalContainer updateTextContainer = new VerticalContainer();
        // Only the fourth and fifth slots are filled, which are the vertical bar and its knob;
        // there is no background and no horizontal bar.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(updateTextContainer),
                SettingsPopUp.getScrollBarBody(updateTextContainer));
        ScrollPane updateTextPane = new ScrollPane(updateTextContainer, scrollStyle);
        // The bars stay visible, and horizontal scrolling is turned off, so the list scrolls only
        // up and down.
        updateTextPane.setFadeScrollBars(false);
        updateTextPane.setScrollingDisabled(true, false);
        if (updateDataList != null) {
            for (GameUpdate updateData : updateDataList) {
                // Each item becomes one bullet row, in list order.
                updateTextContainer.add(bulletContentDetails(updateData.getItemText())).left().padTop(UIProperties.FIVE.getValue());
            }
        }
        // The pane has a fixed height and width, so long lists scroll instead of growing the
        // popup.
        gameUpdateDetailContainer.add(updateTextPane).expand().left().height(UIProperties.TWO_HUNDRED_FIFTY.getValue()).width(UIProperties.SEVEN_HUNDRED.getValue());
        addPlayButon(gameUpdateDetailContainer);
        add(gameUpdateDetailContainer).expand().left().width(UIProperties.SIX_HUNDRED_TWENTY.getValue()).padLeft(UIProperties.SIXTY.getValue());
    }

    /**
     * Protected, so a subclass can replace the play button.
     */
    protected void addPlayButon(Container gameUpdateDetailContainer) {
        gameUpdateDetailContainer
                .addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.PLAY_NOW_BUTTON, UiText.PLAY_NOW.getText(),
                        KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).expand().bottom().padTop(UIProperties.TWENTY.getValue());
    }

    /**
     * One bullet row: the target icon is drawn at 80% of its size (a 40×40 icon becomes 32×32),
     * followed by a wrapping label of fixed width.
     */
    private Container bulletContentDetails(String bulletText) {
        Container bulletDataContainer = new Container();
        Label updateText = new CustomLabel(bulletText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true);
        updateText.setWrap(true);
        updateText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        bulletDataContainer.addImage(WelcomeScreenPopup.getTargetIcon())
                .size(WelcomeScreenPopup.getTargetIcon().getWidth() * 0.8f, WelcomeScreenPopup.getTargetIcon().getHeight() * 0.8f).left()
                .padLeft(UIProperties.TWENTY_TWO.getValue());
        bulletDataContainer.add(updateText).width(UIProperties.SIX_HUNDRED_TWENTY.getValue()).expandX().left().padLeft(UIProperties.FOUR.getValue()).padBottom(UIProperties.FOUR.getValue());
        return bulletDataContainer;
    }

    /**
     * Skipped in enemy mode or while a guided task has focus. For example, if the stored time is
     * 100 and the first new item has time 150, the popup is queued, previousUpdateTime becomes 100
     * and the preference becomes 150. A later call with nothing newer shows nothing. Only the
     * first item's time is compared and saved, so the list's first entry must carry the newest
     * time.
     */
    public static void checkAndShowGameUpdates() {
        if (!Config.isEnemyMode()) {
            if (KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask()) {
                return;
            }
            // Makes sure the preference exists before it is read, starting at 0.
            if (User.getPreference("last_game_update_shown_time") == null) {
                User.setPreference("last_game_update_shown_time", 0);
            }
            List<GameUpdate> newItems = AssetHelper.getLatestGameUpdates(User.getPreference("last_game_update_shown_time", 0l));
            if (newItems != null && newItems.size() > 0 && newItems.get(0).getItemUpdateTime() > User.getPreference("last_game_update_shown_time", 0l)) {
                GameUpdatePopup gameUpdatePopUp = IntlObjGeneratorFactory.getIntlPopupObj(GameUpdatePopup.class, null);
                PopupGroup.addPopUp(gameUpdatePopUp);
                previousUpdateTime = User.getPreference("last_game_update_shown_time", 0L);
                User.setPreference("last_game_update_shown_time", newItems.get(0).getItemUpdateTime());
            }
        }
    }

    /**
     * PLAY_NOW_BUTTON stashes the popup; then super.click runs for every id, play or not.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case PLAY_NOW_BUTTON:
                stash();
                break;
            default:
                break;
        }
        super.click(widgetId);
    }

    @Override
    protected void pushRequiredTextureAssets() {}

}
