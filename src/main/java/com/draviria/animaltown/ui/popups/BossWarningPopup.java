/*
 * Shows a red two-line boss warning that flashes, then hands over to the boss raid popup. Once
 * KiwiGame.dataLoaded is true, a queued action sequence plays the warning sound, toggles the
 * text's visibility four times and finally calls stash. stash stops the sound, sets a user
 * preference to 0, adds a BossRaidPopup and then closes this popup, so the raid popup follows
 * whenever this one is stashed.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class BossWarningPopup extends PopUp {
    private Container warningTextContainer; 

    public BossWarningPopup() {
        super(EndAttackVictoryDefeatPopup.getWinBgAsset(), WidgetId.BOSS_WARNING_POPUP);
        addAction(Actions.sequence(Actions.delay(1f)));
        addTitle();
        initialize();
        doFlashAnimationAndExit();
    }

    /**
     * Builds a title row with no close button. The label is centred (alignment 1) and registered
     * under WidgetId.POPUP_TITLE.
     */
    public void addTitle() {
        Container titleAndCloseTable = new Container();

        titleLabel = new CustomLabel(UiText.BOSS_ENCOUNTERED.getText(), titleLabelStyle, true);
        titleLabel.setName(PopUp.POPUP_TITLE);
        titleLabel.setAlignment(1);
        register(WidgetId.POPUP_TITLE, titleLabel);

        titleAndCloseTable.add(titleLabel).expand().padLeft(UIProperties.FIFTEEN.getValue()).padTop(UIProperties.EIGHTEEN.getValue()).top();

        add(titleAndCloseTable).expandX().fillX().top();
    }

    /**
     * The first action returns false on every frame until data is loaded, which holds back the
     * rest of the sequence. After it, each of the two repeats hides the text after 1 s and shows
     * it again 0.5 s later. Since the text starts visible, it is hidden at 1 s, shown at 1.5 s,
     * hidden at 2.5 s and shown at 3 s, and then stash runs.
     */
    private void doFlashAnimationAndExit() {
        // Captured so the last action can call stash on the popup from inside the anonymous
        // Action.
        final BossWarningPopup popup = this;
        addAction(Actions.sequence(new Action() {
            @Override
            public boolean act(float delta) {
                if (KiwiGame.dataLoaded) {
                    SoundList.EventSoundList.BOSS_WARNING.play();
                    return true;
                } else {
                    return false;
                }
            }
        }, Actions.repeat(2, Actions.sequence(
                Actions.delay(1f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        toggleWarningText();
                        return true;
                    }
                }),
                Actions.delay(.5f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        toggleWarningText();
                        return true;
                    }
                })
        )), new Action() {
            @Override
            public boolean act(float delta) {
                popup.stash();
                return true;
            }
        }));
    }

    @Override
    public void stash() {
        SoundList.EventSoundList.BOSS_WARNING.stop();
        User.setPreference("boss_warning_popup_firsttime", 0);
        // The raid popup is added before super.stash closes this one.
        BossRaidPopup bossRaidPopup = IntlObjGeneratorFactory.getIntlPopupObj(BossRaidPopup.class, null);
        PopupGroup.addPopUp(bossRaidPopup);
        super.stash();
    }

    /**
     * Both labels sit in warningTextContainer, which toggleWarningText hides and shows, so the two
     * lines flash together.
     */
    public void initialize() {
        warningTextContainer = new Container("warning text");
        warningTextContainer.row();
        CustomLabel warningLabel = new CustomLabel("[" + UiText.WARNING_PLAINTEXT.getText().toUpperCase() + "]", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_52), true);
        warningLabel.setColor(Color.RED);
        warningTextContainer.add(warningLabel);
        warningTextContainer.row();
        warningTextContainer.row();
        warningTextContainer.row();
        warningTextContainer.row();
        CustomLabel bossApproachingText = new CustomLabel("[" + UiText.BOSS_APPROACHING_POPUP_TEXT.getText().toUpperCase() + "]", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_52), true);
        bossApproachingText.setColor(Color.RED);
        warningTextContainer.add(bossApproachingText);
        add(warningTextContainer).size(UIProperties.SEVEN_HUNDRED.getValue(), UIProperties.FOUR_HUNDRED_FIFTEEN.getValue());
    }
    
    public void toggleWarningText() {
        warningTextContainer.setVisible(!warningTextContainer.isVisible());
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

}
