package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * Popup used in two scenarios: prompting the user to sign in to Google Play
 * Services, and letting the user sign out from Google Play Services.
 */
public class GoogleSignInPopUp extends GenericCharacterMessagePopup {

    @Override
    public void addMainButton(Container buttonContainer) {
        // The sign-in button uses the Google image assets for its normal and pressed states, and
        // the label text comes from translating buttonText.
        CustomDisablingTextButton sigInButton = (CustomDisablingTextButton) buttonContainer.addTextButton(getgoogleSignInButton(),
                        getgoogleSingInButtonPressed(), widgetId, IntlTranslation.getTranslation(buttonText),
                        KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().padBottom(UIProperties.TEN.getValue()).getWidget();

        // The label is pushed 50 units right so it clears the logo drawn on the left of the button
        // image, and lifted 5 units from the bottom.
        sigInButton.getLabelCell().padLeft(UIProperties.FIFTY.getValue());
        sigInButton.getLabelCell().padBottom(UIProperties.FIVE.getValue());
    }

    /**
     * @return the normal state asset of the Google sign-in button
     */
    public static UiAsset getgoogleSignInButton() {
        // Both button states read a 130x60 region from the top-left of their image, so the normal
        // and pressed images must keep the same size.
        return UiAsset.get("ui/googleplayservices/g+signin_normal.png", 0, 0, 130, 60, false);
    }

    /**
     * @return the pressed state asset of the Google sign-in button
     */
    public static UiAsset getgoogleSingInButtonPressed() {
        return UiAsset.get("ui/googleplayservices/g+signin_pressed.png", 0, 0, 130, 60, false);
    }

    /**
     * @param defaultTitle
     *            popup title
     * @param defaultMessage
     *            textMessage of popup
     * @param widget
     *            widget ID
     */
    public GoogleSignInPopUp(String defaultTitle, String defaultMessage, WidgetId widget) {
        super(defaultTitle, defaultMessage, widget);
    }

    /**
     * @param title
     *            popup title
     * @param message
     *            textMessage of popup
     * @param widgetId
     * @param buttonText
     *            button text to display
     * @param popupWidgetId
     *            used to remove popups
     */
    public GoogleSignInPopUp(String title, String message, WidgetId widgetId, String buttonText, WidgetId popupWidgetId) {
        // No click listener is passed, so button clicks reach this class's own click method.
        super(title, message, widgetId, buttonText, null, popupWidgetId, true);
    }

    /**
     * Shows the sign-in popup on a fresh launch in base mode when no guided
     * task is focused, the popup is enabled and the user is not signed in.
     */
    public static void checkAndShowPopup() {
        // The prompt only ever appears in base mode and never while a guided task has focus.
        if (!Config.isBaseMode()) {
            return;
        } else {
            if (!KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask()) {
                // The prompt needs a fresh launch, the SHOW_GOOGLE_SIGN_IN_POPUP parameter set to
                // exactly 1 (it defaults to 0 when absent, which keeps the popup hidden), and a
                // user who is not signed in yet.
                if (KiwiGame.isFreshLaunch() && (GameParameter.GameParam.SHOW_GOOGLE_SIGN_IN_POPUP.getIntValue(0) == 1)
                                && !KiwiGame.googleServiceListener.isSignedIn()) {
                    showSignInPopUp();
                }
            }
        }
    }

    /**
     * Shows the popup asking the user to sign in to Google Play Services.
     */
    public static void showSignInPopUp() {
        GoogleSignInPopUp popUpWindow = new GoogleSignInPopUp(UiText.SIGN_IN_TITLE.getText(), UiText.SIGN_IN_TEXT.getText(), WidgetId.GOOGLE_SIGN_IN,
                        UiText.SIGN_IN.getText(), WidgetId.GOOGLE_SIGN_IN_POPUP);
        PopupGroup.addPopUp(popUpWindow);
    }

    /**
     * Shows the sign-out popup. It differs from the sign-in popup only in its texts and widget
     * ids, and click passes GOOGLE_SIGN_OUT to the listener.
     */
    public static void showSignOutPopUp() {
        GoogleSignInPopUp popUpWindow = new GoogleSignInPopUp(UiText.SIGN_OUT_TITLE.getText(), UiText.SIGN_OUT_TEXT.getText(), WidgetId.GOOGLE_SIGN_OUT,
                        UiText.SIGN_OUT.getText(), WidgetId.GOOGLE_SIGN_OUT_POPUP);
        PopupGroup.addPopUp(popUpWindow);
    }

    @Override
    public void click(WidgetId widgetId) {

        // The listener tells sign-in from sign-out by the widget id, so both cases pass it through
        // unchanged.
        switch (widgetId) {
        case GOOGLE_SIGN_IN:
            KiwiGame.googleServiceListener.onClick(widgetId);
            break;
        case GOOGLE_SIGN_OUT:
            KiwiGame.googleServiceListener.onClick(widgetId);
            break;
        default:
            break;
        }
        // The popup is stashed after any click, including ids the switch does not handle.
        this.stash();
    }
}
