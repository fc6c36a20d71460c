/*
 * Builds a scrollable debug and settings popup, and turns its button clicks into changes to global
 * config flags, user notification settings, other popups, or a defensive-unit placement mode. The
 * constructor lays out rows of labelled buttons, each built by a row helper that registers this
 * popup as its listener, so every click comes back through click(WidgetId). Toggle rows take their
 * first ON or OFF text from the matching status getter, and each later click flips both the
 * setting and the text. The placement mode is shared state between click, which switches it on or
 * off along with a lazily created selection window, and onTileTap, which places an enemy defensive
 * unit only while the mode is on.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.Asset;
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
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserGameSettings;

import java.util.Random;

public class DebugPopup extends PopUp implements IClickListener {
    private TestbedDefenseSelectWindow testbedDefenseWindow;
    private boolean isTestbedDefenseModeActive;
    private Random random;

    public static CustomNinePatch getBgAsset() {
	return UiAsset.getNonFullScreenBg("ui/settings/bg/bgsetttings", 45, 49, 638, 355, 25, 24, false);
    }

    /**
     * Registers the image as a required asset of the given container and loads it before asking
     * for its drawable. The result is used as the vertical scroll track.
     */
    public static Drawable getScrollBarBoundary(Container container) {
	UiAsset asset = UiAsset.get("ui/settings/bgscroll01.png", 0, 0, 19, 316, false);
	container.setRequiredAsset(asset.getAsset());
	asset.getAsset().load();
	return asset.getDrawable();
    }

    /**
     * Same steps as getScrollBarBoundary with the shorter image; initializeLayout uses it as the
     * vertical scroll knob.
     */
    public static Drawable getScrollBarBody(Container container) {
	UiAsset asset = UiAsset.get("ui/settings/bgscroll02.png", 0, 0, 19, 159, false);
	container.setRequiredAsset(asset.getAsset());
	asset.getAsset().load();
	return asset.getDrawable();
    }

    public static UiAsset getMenuBgAsset() {
	return UiAsset.get("ui/settings/bgsettingsrowbase.png", 0, 0, 636, 86, false);
    }

    /**
     * Modify RowBase or all settings SubRowBase files at once. will make it
     * consitent
     */
    public static UiAsset getMenuSubBgAsset() {
	return UiAsset.get("ui/settings/bgsettingsrowbluebase.png", 0, 0, 492, 74, false);
    }

    public static UiAsset getmenuDividerLine() {
	UiAsset asset = UiAsset.get("ui/settings/bgsettingsdivider.png", 0, 0, 580, 3, false);
	return asset;
    }

    public DebugPopup() {
	super(getBgAsset(), WidgetId.GAME_DEBUG_POPUP);
	// The flag and the random source are set before initializeAll runs, so the layout code and any
	// later tap see them ready.
	isTestbedDefenseModeActive = false;
	random = new Random();
	clear();
	setListener(this);
	initializeAll();
    }

    protected void initializeAll() {
	initializeAll(UIProperties.TWELVE.getValue());
    }

    protected void initializeAll(float topPadding) {
	initTitleAndCloseButton("Debug", skin.getStyle(LabelStyleName.POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, topPadding, UIProperties.TEN.getValue(), UIProperties.TWENTY_TWO.getValue());
	initializeLayout();
    }

    protected void initializeLayout() {
	VerticalContainer detailContainer = new VerticalContainer();
	// In the ScrollPaneStyle constructor order (background, hScroll, hScrollKnob, vScroll,
	// vScrollKnob), only the vertical track and knob get images. Both are registered on
	// detailContainer.
	ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, getScrollBarBoundary(detailContainer), getScrollBarBody(detailContainer));
	ScrollPane scrollPane = new ScrollPane(detailContainer, scrollStyle);
	scrollPane.setFadeScrollBars(false);
	// Disables horizontal scrolling and keeps vertical scrolling, so rows wider than the pane do
	// not make it pan sideways.
	scrollPane.setScrollingDisabled(true, false);
	Label.LabelStyle labelStyle = skin.getStyle(LabelStyleName.HYBREA_32);

	// Each toggle row's starting text comes from a status getter, so the label matches the current
	// flag; toggleButtonText depends on that match from then on.
	detailContainer.add(initilizeToggleMenuButton(WidgetId.GAME_DEBUG_LOG_BUTTON, "Debug Mode", labelStyle, getDebugModeStatus())).padTop(UIProperties.FIFTEEN.getValue());
	detailContainer.add(initilizeToggleMenuButton(WidgetId.GAME_DEBUG_FPS_CONTROL_BUTTON, "FPS Control (" + Config.CONTROLLED_FPS + " FPS)", labelStyle, getFPSControlStatus()));

	detailContainer.add(initilizePopupMenuButton(WidgetId.SETTINGS_LANGUAGE_BUTTON, UiText.LANGUAGE.getText(), labelStyle, UserGameSettings.getUserLanguage()));

	Label notificationLabel = new CustomLabel(UiText.NOTIFICATION.getText(), labelStyle);
	notificationLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
	detailContainer.add(notificationLabel).padBottom(UIProperties.EIGHT.getValue());

	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_SOCIAL_BUTTON, UiText.SOCIAL.getText(), labelStyle, getSocialStatus()));
	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_HARVEST_BUTTON, UiText.GAME_PLAY.getText(), labelStyle, getHarvestStatus()));
	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_REMINDERS_BUTTON, UiText.GAME_REMINDER.getText(), labelStyle, getReminderStatus()));

	Container dividerMenu = new Container(getmenuDividerLine());
	detailContainer.add(dividerMenu).padTop(UIProperties.THIRTEEN.getValue()).padBottom(UIProperties.SEVENTEEN.getValue());

	detailContainer.add(initilizeDetailsMenuButton(WidgetId.TEST_ATTACK_DEFENSIVE_UNITS_BUTTON, "Add Defensive Units")).expand().top();
	detailContainer.add(initilizeDetailsMenuButton(WidgetId.TERMS_BUTTON, UiText.COMMUNITY_SUPPORT.getText())).expand().top();
	detailContainer.setListener(this);
	detailContainer.padRight(UIProperties.TWENTY_FIVE.getValue());
	add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).expand().fill().padBottom(UIProperties.TWENTY_FIVE.getValue()).top().padTop(UIProperties.EIGHT.getValue());
    }

    /**
     * Builds a row with a label on the inner blue base and a short button with the given id on the
     * right. It differs from initilizePopupMenuButton only in the button's text style (HYBREA_24
     * with the extra true flag versus HYBREA_18).
     */
    private Container initilizeToggleMenuButton(WidgetId widget, String contentText, Label.LabelStyle labelStyle, String buttonText) {
	Container settingMenu = new Container(getMenuBgAsset());
	Container subSettingMenu = new Container(getMenuSubBgAsset());
	Label menuLabel = new CustomLabel(contentText, labelStyle);
	subSettingMenu.add(menuLabel).expand().align(Align.left).padLeft(UIProperties.TWENTY.getValue());
	settingMenu.add(subSettingMenu).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.TWELVE.getValue());
	settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24, true)).padRight(
		UIProperties.TWELVE.getValue()).padBottom(UIProperties.TEN.getValue());
	settingMenu.setListener(this);
	return settingMenu;
    }

    private Container initilizePopupMenuButton(WidgetId widget, String contentText, Label.LabelStyle labelStyle, String buttonText) {
	Container settingMenu = new Container(getMenuBgAsset());
	Container subSettingMenu = new Container(getMenuSubBgAsset());
	Label menuLabel = new CustomLabel(contentText, labelStyle);
	subSettingMenu.add(menuLabel).expand().align(Align.left).padLeft(UIProperties.TWENTY.getValue());
	settingMenu.add(subSettingMenu).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.TWELVE.getValue());
	settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padRight(
		UIProperties.TWELVE.getValue()).padBottom(UIProperties.TEN.getValue());
	settingMenu.setListener(this);
	return settingMenu;
    }

    /**
     * A row holding only one long button, whose text is the row's caption; there is no separate
     * label.
     */
    private Container initilizeDetailsMenuButton(WidgetId widget, String buttonText) {
	Container settingMenu = new Container(getMenuBgAsset());
	settingMenu.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(
		UIProperties.TEN.getValue());
	settingMenu.setListener(this);
	return settingMenu;
    }

    @Override
    protected void pushRequiredTextureAssets() {
	// do nothing
    }

    /**
     * Flips the button label between ON and OFF.
     */
    private void toggleButtonText(WidgetId widget) {
	// Reads the button registered under this id. The cast assumes the id belongs to a TextButton,
	// which holds for the toggle rows built above.
	TextButton b = (TextButton) widget.getActor();

	// Any text other than the ON text, including OFF or something unexpected, becomes ON. The text
	// flips on its own and is never re-read from the setting, so it stays right only while the
	// setting changes once per click.
	if (b.getText().toString().equals(UiText.ON.getText())) {
	    b.setText(UiText.OFF.getText());
	} else {
	    b.setText(UiText.ON.getText());
	}
    }

    private String getFPSControlStatus() {
	return Config.shouldControlFPS ? UiText.ON.getText() : UiText.OFF.getText();
    }

    private String getDebugModeStatus() {
		return Config.debug ? UiText.ON.getText() : UiText.OFF.getText();
    }

    private String getSocialStatus() {
	return UserGameSettings.getSocialNotifications() ? UiText.ON.getText() : UiText.OFF.getText();
    }

    private String getHarvestStatus() {
	return UserGameSettings.getHarvestNotifications() ? UiText.ON.getText() : UiText.OFF.getText();
    }

    private String getReminderStatus() {
	return UserGameSettings.getReminderNotifications() ? UiText.ON.getText() : UiText.OFF.getText();
    }

    private void toggleDebugMode() {
	Config.debug = !Config.debug;
    }

    private void toggleFPSControlMode() {
	Config.shouldControlFPS = !Config.shouldControlFPS;
    }

    /**
     * Creates the selection window on first use, adds it to the UI stage at the active mode HUD's
     * position, and deactivates it at once. That way the first "Add Defensive Units" click goes to
     * the activate branch in click.
     */
    private TestbedDefenseSelectWindow getTestbedDefenseWindow() {
	if (testbedDefenseWindow == null) {
	    testbedDefenseWindow = new TestbedDefenseSelectWindow();
	    KiwiGame.uiStage.addActor(testbedDefenseWindow);
	    testbedDefenseWindow.setX(KiwiGame.uiStage.activeModeHud.getX());
	    testbedDefenseWindow.setY(KiwiGame.uiStage.activeModeHud.getY());
	    testbedDefenseWindow.deactivate();
	}
	return testbedDefenseWindow;
    }

    /**
     * Builds an unsaved UserAsset for placement. The id is random in 10000..19999 (nextInt(10000)
     * gives 0..9999, plus 10000). The state is the asset's last state and the position starts at
     * 0,0 until place sets the tile coordinates. Enemy assets get the fixed "faction_1111" owner,
     * and others get the current user's id.
     */
    private UserAsset getRandomUserAsset(Asset asset, int level, boolean isEnemyAsset) {
	UserAsset uAsset = new UserAsset();
	uAsset.id = random.nextInt(10000) + 10000;
	uAsset.setState(asset.getLastState());
	uAsset.setLevel(level);
	uAsset.xpos = 0;
	uAsset.ypos = 0;
	uAsset.userId = isEnemyAsset ? "faction_1111" : User.getUserId();
	uAsset.flipStatus = false;
	return uAsset;
    }

    /**
     * Moves the asset onto the tapped tile's iso coordinates and picks the actor class before
     * place() is called, so the placed actor can be cast to CombatActor.
     */
    private CombatActor place(UserAsset uAsset, MyTileActor tile, boolean isDefense) {
	uAsset.xpos = tile.isoX;
	uAsset.ypos = tile.isoY;
	uAsset.actorClass = isDefense ? DefensiveCombatActor.class : AttackingCombatActor.class;
	uAsset.getProperty("unit_source");
	CombatActor placedActor = (CombatActor) uAsset.place();
	return placedActor;
    }

    /**
     * Does nothing unless placement mode is on and the tile lies inside the base area. It also
     * does nothing when no asset is selected in the window. Each qualifying tap places a new enemy
     * defensive unit at the level the window gives for that asset.
     */
    public void onTileTap(MyTileActor tile) {
	if (isTestbedDefenseModeActive && tile.isInsideBaseArea()) {
	    Asset asset = getTestbedDefenseWindow().getAsset();
	    if (asset != null) {
		int level = getTestbedDefenseWindow().getLevel(asset);
		place(getRandomUserAsset(asset, level, true), tile, true);
	    }
	}
    }

    @Override
    public void click(WidgetId widgetId) {
	// Always true, so each notification case below sets the opposite of the current value. For
	// example, if social notifications are on, the ternary yields false; if they are off, it
	// yields enable, which is true.
	boolean enable = true;
	// The superclass handles the click first, and then this popup acts on the id.
	super.click(widgetId);
	switch (widgetId) {
	case GAME_DEBUG_LOG_BUTTON:
	    // The flag changes before the text flips, and both are needed; changing only one would
	    // leave the label showing the wrong state.
	    toggleDebugMode();
	    toggleButtonText(widgetId);
	    break;
	case GAME_DEBUG_FPS_CONTROL_BUTTON:
	    toggleFPSControlMode();
	    toggleButtonText(widgetId);
	    break;
	case TEST_ATTACK_DEFENSIVE_UNITS_BUTTON: {
	    Config.TEST_MODE_ATTACK = true;
	    // The window's visibility decides which way this click goes. The flag is set to match, so
	    // onTileTap places units only while the window is shown.
	    if (getTestbedDefenseWindow().isVisible()) {
		getTestbedDefenseWindow().deactivate();
		isTestbedDefenseModeActive = false;
	    } else {
		getTestbedDefenseWindow().activate();
		isTestbedDefenseModeActive = true;
	    }
	}
	    break;
	case SETTINGS_LANGUAGE_BUTTON:
	    // This popup is deactivated before the language popup is added, so the two are not active
	    // at once.
	    deactivate();
	    PopupGroup.addPopUp(new LanguageSettingsPopUp(WidgetId.LANGUAGE_SETTINGS_POPUP));
	    break;
	case SETTINGS_SOCIAL_BUTTON:
	    UserGameSettings.setSocialNotifications((UserGameSettings.getSocialNotifications()) ? false : enable);
	    toggleButtonText(widgetId);
	    break;
	case SETTINGS_HARVEST_BUTTON:
	    UserGameSettings.setHarvestNotifications((UserGameSettings.getHarvestNotifications()) ? false : enable);
	    toggleButtonText(widgetId);
	    break;
	case SETTINGS_REMINDERS_BUTTON:
	    UserGameSettings.setReminderNotifications((UserGameSettings.getReminderNotifications()) ? false : enable);
	    toggleButtonText(widgetId);
	    break;
	case ABOUT_KIWI_BUTTON:
	    deactivate();
	    break;
	case TERMS_BUTTON:
	    deactivate();
	    KiwiGame.intentSender.launchUri("http://support.studio.example");
	    break;
	case GAME_UPDATES_BUTTON:
	    deactivate();
		
		PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(GameUpdatePopup.class,null));
		
	    break;
	case CLOSE_BUTTON:
	    // Hides the on-screen keyboard before stashing the popup, so a keyboard opened while it
	    // was showing does not stay on screen.
	    Gdx.input.setOnscreenKeyboardVisible(false);
		stash();
	    break;
	default:
	    break;
	}
    }
}
