/*
 * Shows a menu of action buttons at the bottom of the screen for the placeable actor the player
 * has selected, and runs the chosen action. setActiveContextMenuActiveActor is the entry point: it
 * untints the previous actor, tints the new one, then either opens the hidden menu
 * (showContextMenu) or swaps its contents with a short slide (hideShowContextMenu). Both paths go
 * through getCurrentContextMenu, which hides every button and then re-enables only the ones the
 * actor lists, adding red callouts where a user preference flag is set. click(WidgetId) clears
 * those flags, opens the matching popup or acts on currentActor, and usually ends with slideDown,
 * which clears currentActor. currentActor and buttonNotificationsMap are the state these methods
 * share.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.Direction;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceAcceptUnitPopup;
import com.draviria.animaltown.ui.popups.AllianceHQMenu;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.ui.popups.ProjectDonationPopUp;
import com.draviria.animaltown.ui.popups.ProjectListPopUp;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.ui.popups.ResearchDetailPopup;
import com.draviria.animaltown.ui.popups.RewardInventory;
import com.draviria.animaltown.ui.popups.SellUnitPopup;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.ui.popups.UpgradePopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own clicks: the constructor, buttonContainer and every callout container all
 * register this object, so each button press ends in click(WidgetId).
 */
public class ActiveContextMenu extends HidingContainer implements IClickListener {

    /**
     * Tint applied to the selected actor: roughly (0.18, 0.71, 1.0) from 47/255, 180/255 and
     * 255/255, at 0.65 alpha; deselectPreviousActor restores white.
     */
    private static final Color SELECTION_COLOR = new Color(47f / 255f, 180f / 255f, 255f / 255f, 0.65f);
    CustomLabel buildingNameLabel;
    /**
     * Actor the menu acts on. selectNewActor sets it and deselectPreviousActor sets it back to
     * null, so after slideDown the actor-dependent cases in click do nothing.
     */
    public MyPlaceableActor currentActor;
    /**
     * Every button id created in initializeButtons, in creation order; ignoreAllButtons walks this
     * list to reset the menu.
     */
    List<WidgetId> allContextMenuButtons;
    /**
     * Ids returned by the current actor's getContextMenuButtonList; only these are shown.
     */
    List<WidgetId> contextMenuButtons;
    Container buttonContainer;
    /**
     * Kept so getContextMenu and draw can rewrite its label with the live speed-up cost.
     */
    private TextButton speedUpButton;
    private TextureAssetImage chatStatusImage;
    /**
     * Button to its red callout container. A null value means the callout was removed, so
     * activateCalloutOnButton may create a new one for that button.
     */
    private Map<Button, Container> buttonNotificationsMap = new HashMap<Button, Container>();
    Skin skin;

    /**
     * Cuts a nine-patch from the "submenuNameShadow" icon region with 12-unit borders on all four
     * sides; it is used as the background behind the name label.
     */
    public static NinePatch getSubMenuPatch() {
        UiAsset submenuPatch = UiAsset.get("icons", "submenuNameShadow", 73, 63);
        return submenuPatch.getNinePatch((int) UIProperties.TWELVE.getValue(), (int) UIProperties.TWELVE.getValue(), (int) UIProperties.TWELVE.getValue(), (int) UIProperties.TWELVE.getValue());
    }

    /**
     * Registers itself as listener before initializeButtons, because buttonContainer and the
     * callouts are wired to this object. initializeButtons leaves the menu hidden, so the first
     * selection goes through showContextMenu.
     */
    public ActiveContextMenu(int width, int height, Skin skin) {
        super();
        this.hidden = false;
        setDirection(Direction.DOWN);
        this.locationX = 0;
        this.locationY = 0;
        this.skin = skin;
        this.setListener(this);
        initializeButtons(width);
        align(Alignment.CENTER_BOTTOM);
    }

    /**
     * Does not un-ignore the button's table cell; getContextMenu does that before calling this,
     * otherwise the button would stay out of the layout.
     */
    public void activate(Button button) {
        button.setVisible(true);
        button.setTouchable(Touchable.enabled);
    }

    /**
     * Removes any callout and stores null rather than removing the key, so the next
     * activateCalloutOnButton rebuilds it. Making the button untouchable keeps hidden buttons from
     * catching clicks.
     */
    public void deactivate(Button button) {
        if (buttonNotificationsMap.containsKey(button) && buttonNotificationsMap.get(button) != null) {
            button.removeActor(buttonNotificationsMap.get(button));
            buttonNotificationsMap.put(button, null);
        }
        button.setVisible(false);
        button.setTouchable(Touchable.disabled);
    }

    /**
     * Row one holds the name label in the shadow box. The negative bottom pad of 32 pulls the
     * button row up under it, and the left pad is shifted 6 units. Row two is buttonContainer, and
     * each button is both recorded in allContextMenuButtons and added to that container.
     */
    private void initializeButtons(int width) {
        allContextMenuButtons = new ArrayList<WidgetId>();

        buildingNameLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        Container lableContainer = new Container();
        lableContainer.setBackground(getSubMenuPatch());
        lableContainer.add(buildingNameLabel).expand().top().padLeft(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue());
        add(lableContainer).expand().fill().padBottom(-UIProperties.THIRTY_TWO.getValue()).padLeft(-UIProperties.SIX.getValue());

        row();
        buttonContainer = new Container();
        buttonContainer.setListener(this);

        // Defaults only affect cells added to this table after this call, so the label row above
        // keeps its own padding.
        defaults().padLeft(UIProperties.FOUR.getValue()).padRight(UIProperties.FOUR.getValue()).padBottom(UIProperties.FIVE.getValue()).center();

        // The five styles differ only in font colour: steel white, fuel orange, speed-up gold,
        // boosts green, and all other buttons blue.
        TextButton.TextButtonStyle textButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE);
        TextButton.TextButtonStyle oilButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.OILORANGE);
        TextButton.TextButtonStyle steelButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.WHITE);
        TextButton.TextButtonStyle goldTextButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.GOLDYELLOW);
	TextButton.TextButtonStyle crystalTextButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.CRYSTALGREEN);
        allContextMenuButtons.add(WidgetId.INFO_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_INFO, WidgetId.INFO_BUTTON, UiText.INFO_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.CONTEXT_EDIT_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_EDIT, WidgetId.CONTEXT_EDIT_BUTTON, UiText.EDIT_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.CONTEXT_UPGRADE_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_UPGRADE, WidgetId.CONTEXT_UPGRADE_BUTTON, UiText.UPGRADE_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.COLLECT_STEEL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_COLLECT_STEEL, WidgetId.COLLECT_STEEL_BUTTON, UiText.COLLECT.getText().toUpperCase(), steelButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.COLLECT_FUEL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_COLLECT_FUEL, WidgetId.COLLECT_FUEL_BUTTON, UiText.COLLECT.getText().toUpperCase(), oilButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.CANCEL_UPGRADE_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_CANCEL_UPGRADE, WidgetId.CANCEL_UPGRADE_BUTTON, UiText.CANCEL.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.CONTEXT_SPEED_UP_BUTTON);
        // The speed-up label is a cost line, three line breaks, then the label text, and it is the
        // only button whose first offset is -12 instead of 37. The "99" is replaced whenever the
        // button is shown, because getContextMenu writes the real cost in the same format.
        Cell<CustomDisablingTextButton> speedUpCell = buttonContainer.addContextMenuTextButton(UiAsset.ICON_SPEEDUP, WidgetId.CONTEXT_SPEED_UP_BUTTON, "99\n\n\n" + UiText.SPEEDUP_BUTTON.getText(), goldTextButtonStyle, -UIProperties.TWELVE.getValue(), UIProperties.TEN.getValue());
        // Cast to TextButton so setText can be called later.
        speedUpButton = (TextButton) speedUpCell.getWidget();

        allContextMenuButtons.add(WidgetId.TRAIN_BARRACK_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_BARRACK, WidgetId.TRAIN_BARRACK_BUTTON, UiText.TRAIN_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.TRAIN_FACTORY_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_FACTORY, WidgetId.TRAIN_FACTORY_BUTTON, UiText.TRAIN_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.TRAIN_AIRFIELD_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_AIRFIELD, WidgetId.TRAIN_AIRFIELD_BUTTON, UiText.TRAIN_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.TRAIN_POWERUP_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_POWERUP, WidgetId.TRAIN_POWERUP_BUTTON, UiText.TRAIN_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.RESEARCH_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_RESEARCH, WidgetId.RESEARCH_BUTTON, UiText.RESEARCH.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.REMOVE_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_REMOVE, WidgetId.REMOVE_BUTTON, UiText.REMOVE_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.SELL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_SELL, WidgetId.SELL_BUTTON, UiText.SELL_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        // KILL_BUTTON reuses the sell icon and text, and click handles it exactly like
        // SELL_BUTTON.
        allContextMenuButtons.add(WidgetId.KILL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_SELL, WidgetId.KILL_BUTTON, UiText.SELL_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.KILL_ALL_ALLIANCE_UNIT_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_SELL, WidgetId.KILL_ALL_ALLIANCE_UNIT_BUTTON, UiText.SELL_ALL_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.CONTEXT_REWARD_INVENTORY_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_REWARD_INVENTORY, WidgetId.CONTEXT_REWARD_INVENTORY_BUTTON, Utilities.toUpperCase(UiText.REWARDS.getText()), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.ALLIANCE_MENU_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_ALLIANCE, WidgetId.ALLIANCE_MENU_BUTTON, UiText.ALLIANCE_BUTTON.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());

        allContextMenuButtons.add(WidgetId.BOOSTS_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.BOOSTS_ICON, WidgetId.BOOSTS_BUTTON, UiText.BOOSTS_BUTTON.getText(), crystalTextButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());
	
        allContextMenuButtons.add(WidgetId.ALL_PROJECT_INFO_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_PROJECT, WidgetId.ALL_PROJECT_INFO_BUTTON, UiText.PROJECTS.getText(), textButtonStyle, UIProperties.THIRTY_SEVEN.getValue(), UIProperties.TEN.getValue());
	
        // The attack logs button starts disabled when the user has no attack logs; it is not added
        // to this menu's container.
        if (User.userAttackLogs.size() <= 0) {
            ((Button) WidgetId.ATTACK_LOGS_BUTTON.getActor()).setDisabled(true);
        }
        add(buttonContainer).expand();

        // Starts with every button ignored and inactive and the menu marked hidden, centred on
        // half the given width.
        ignoreAllButtons();
        setX((width) / 2);
        bottom().center();
        deactivate();
        setHidden(true);
    }

    /**
     * Ignored cells take no space in the table layout, so the visible buttons close up without
     * gaps. Ids with no actor, or whose button is not in buttonContainer, are skipped.
     */
    private void ignoreAllButtons() {
        if ((allContextMenuButtons == null) || allContextMenuButtons.isEmpty()) {
            return;
        }
        for (WidgetId id : allContextMenuButtons) {
            Button button = (Button) id.getActor();
            EventLogger.GENERAL.error("Checking for crash at " + id);
            if (button == null || buttonContainer.getCell(button) == null) {
                continue;
            }
            buttonContainer.getCell(button).ignore(true);
            deactivate(button);
        }
    }

    /**
     * The repair check reads currentActor, which setActiveContextMenuActiveActor has already set
     * to actor. In that case every button stays hidden. The y position is saved around align so
     * that realigning the rebuilt menu does not move it vertically during a slide.
     */
    private void getCurrentContextMenu(MyPlaceableActor actor) {
        EventLogger.GENERAL.error("Context Menu actor Class : " + actor.getClass());
        ignoreAllButtons();

        // no context menu while the current actor is under repair
        if ((currentActor != null) && currentActor.isUnderRepair()) {
            return;
        }
        getContextMenu(actor);
        float y = getY();
        align(Alignment.CENTER_BOTTOM);
        setY(y);
    }

    /**
     * Does nothing for an enemy user, in edit mode, for a repairing or enemy actor, or when the
     * menu is already visible. In the last case hideShowContextMenu handles the change.
     */
    public void showContextMenu(MyPlaceableActor actor) {
        if (!User.isEnemyUser() && !KiwiGame.gameStage.editMode) {
            if (actor.isUnderRepair()) {
                return;
            } else if (actor.isEnemy()) {
                return;
            } else if (!this.isHidden()) {
                return;
            } else if (this.currentActor.userAsset.isUnitForCombat() || !this.currentActor.isUnderRepair()) {
                if (currentActor.userAsset.getAsset().isAutoDebris()) {
                    return;
                }
                getCurrentContextMenu(actor);
                // Places the menu at minus its preferred height, fully below the bottom edge,
                // before show() is called.
                setY(-getPrefHeight());
                SoundList.EventSoundList.CONTEXTMENU_ACTIVATE.play();
                show();
            }
        }
    }

    /**
     * Used when the menu is already open and a new actor is selected. A repairing or enemy actor
     * closes it. Otherwise the buttons are rebuilt, running actions are cleared so an earlier
     * slide cannot fight this one, and the menu drops to minus its height and returns to 0 over
     * 0.25 s each, 0.5 s in total.
     */
    public void hideShowContextMenu(MyPlaceableActor actor) {
        if ((((actor.isUnderRepair()) || (actor.isEnemy())))) {
            this.slideDown();
            return;
        } else {
            getCurrentContextMenu(actor);
            SoundList.EventSoundList.CONTEXTMENU_DEACTIVATE.play();
            SoundList.EventSoundList.CONTEXTMENU_ACTIVATE.play();
            clearActions();
            this.addAction(Actions.sequence(Actions.moveTo(getX(), -getHeight(), 0.25f), Actions.moveTo(getX(), 0, 0.25f)));
        }
    }

    /**
     * Debris shows only its translated name; other actors show name, " - ", the level text and the
     * level, so level 3 ends in the level text followed by "3". An empty or null button list
     * leaves the label set but every button hidden.
     */
    private void getContextMenu(MyPlaceableActor actor) {
        String nameText;
        if (actor instanceof DebrisActor) {
            nameText = IntlTranslation.getTranslation(actor.userAsset.getAsset().name);
        } else {
            nameText = IntlTranslation.getTranslation(actor.userAsset.getAsset().name) + " - " + UiText.LEVEL.getText() + actor.getLevel();
        }
        buildingNameLabel.setText(nameText);
        contextMenuButtons = actor.getContextMenuButtonList();
        if ((contextMenuButtons == null) || contextMenuButtons.isEmpty()) {
            return;
        }
        for (WidgetId widgetId : contextMenuButtons) {
            // Each listed id must be one created in initializeButtons, because the lookup goes
            // through buttonContainer. ignore(false) returns the cell, so the button is taken from
            // the same chain.
            Cell<Button> cell = buttonContainer.getCell(widgetId.getActor()).ignore(false);
            Button button = cell.getWidget();
            if (hasNotificationForContextButton(widgetId, actor)) {
                activateCalloutOnButton(button, widgetId);
            }
            activate(button);
            if (widgetId.equals(WidgetId.CONTEXT_SPEED_UP_BUTTON)) {
                // Uses the same "cost, three line breaks, label" format as the initial text, and
                // takes the cost from the elapsed time of currentActor.
                speedUpButton.setText(String.valueOf(currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime())) + "\n\n\n" + UiText.SPEEDUP_BUTTON.getText());
            }
        }
    }

    /**
     * Sets the per-instance callout flag to 1. With widget text w, asset id a and user asset id 7,
     * the key is "button_callout_boolean_prefix_w_a_7". getContextMenu picks it up the next time
     * this actor's menu is built.
     */
    public void setNotificationForActorContextButton(WidgetId widgetId, MyPlaceableActor actor) {
        String keyString = widgetId.toString().toLowerCase() + "_" + actor.userAsset.getAsset().id.toLowerCase() + "_" + actor.userAsset.id;
        keyString = "button_callout_boolean_prefix_" + keyString;
        User.setPreference(keyString, 1);
    }

    /**
     * Checks the per-instance key first, then the per-asset key without the user asset id. It
     * returns false only when both read 0, which is also the default when a key is missing.
     */
    private boolean hasNotificationForContextButton(WidgetId widgetId, MyPlaceableActor actor) {
        boolean hasNotification = true;
        String keyString = widgetId.toString().toLowerCase() + "_" + actor.userAsset.getAsset().id.toLowerCase() + "_" + actor.userAsset.id;
        keyString = "button_callout_boolean_prefix_" + keyString;
        if (User.getPreference(keyString, 0L) == 0L) {
            keyString = widgetId.toString().toLowerCase() + "_" + actor.userAsset.getAsset().id.toLowerCase();
            keyString = "button_callout_boolean_prefix_" + keyString;
            if (User.getPreference(keyString, 0L) == 0L) {
                hasNotification = false;
            }
        }
        return hasNotification;
    }

    /**
     * Creates a callout only when the button has none. RED_NOTIFICATION_BUTTON is one shared id
     * whose suffix is overwritten with the latest button's id each time. The callout sits at (60,
     * 60) inside the button's own coordinates.
     */
    private void activateCalloutOnButton(Button button, WidgetId id) {
        if (!buttonNotificationsMap.containsKey(button) || buttonNotificationsMap.get(button) == null) {
            WidgetId notificationId = WidgetId.RED_NOTIFICATION_BUTTON;
            notificationId.setSuffix(id.toString().toLowerCase());
            Container callOutIconConainer = new Container(UiAsset.RED_NOTIFICATION_ON_BUTTON, notificationId);
            callOutIconConainer.setListener(this);
            buttonNotificationsMap.put(button, callOutIconConainer);
            button.addActor(callOutIconConainer);
            callOutIconConainer.setX(UIProperties.SIXTY.getValue());
            callOutIconConainer.setY(UIProperties.SIXTY.getValue());
        }
    }

    /**
     * Only a visible menu plays the close sound and drops currentActor; hide() runs either way.
     */
    public void slideDown() {
        if (!this.isHidden()) {
            SoundList.EventSoundList.CONTEXTMENU_DEACTIVATE.play();
            deselectPreviousActor();
        }
        super.hide();
    }

    /**
     * Callout flags are cleared before the action, so the callout is gone the next time the menu
     * is built. Clicks on the callout itself skip this step and fall through to the default case.
     */
    @Override
    public void click(WidgetId widgetId) {
        // clear the callout flags stored per asset and per user asset
        if (currentActor != null && widgetId != WidgetId.RED_NOTIFICATION_BUTTON) {
            String keyString = widgetId.toString().toLowerCase() + "_" + currentActor.userAsset.getAsset().id.toLowerCase();
            keyString = "button_callout_boolean_prefix_" + keyString;
            // A set per-asset flag also records the server epoch time under
            // "last_button_callout_shown_time_" plus widget and asset id, then drops to 0.
            if (User.getPreference(keyString, 0L) != 0L) {
                keyString = "last_button_callout_shown_time_" + widgetId.toString().toLowerCase() + "_" + currentActor.userAsset.getAsset().id.toLowerCase();
                User.setPreference(keyString, Utility.getCurrentEpochTimeOnServer());
                keyString = "button_callout_boolean_prefix_" + widgetId.toString().toLowerCase() + "_" + currentActor.userAsset.getAsset().id.toLowerCase();
                User.setPreference(keyString, 0);
            }

            // The per-instance flag written by setNotificationForActorContextButton is cleared
            // without recording a time.
            keyString = widgetId.toString().toLowerCase() + "_" + currentActor.userAsset.getAsset().id.toLowerCase() + "_" + currentActor.userAsset.id;
            keyString = "button_callout_boolean_prefix_" + keyString;
            if (User.getPreference(keyString, 0L) != 0L) {
                User.setPreference(keyString, 0);
            }
        }
        switch (widgetId) {
            case CONTEXT_EDIT_BUTTON:
                // Edit mode starts even without an actor. The stage receives the actor as a
                // DraggableActor.
                KiwiGame.gameStage.startEditMode();
                if (currentActor != null) {
                    KiwiGame.gameStage.setContextActor((DraggableActor) currentActor);
                }
                this.slideDown();
                break;
            case CONTEXT_UPGRADE_BUTTON:
                if (currentActor != null) {
                    // The upgrade popup opens only when the asset's state reports isLastState; the
                    // menu closes either way.
                    if (currentActor.userAsset.getState().isLastState()) {
                        PopUp popup = IntlObjGeneratorFactory.getIntlPopupObj(UpgradePopUp.class, new Object[]{currentActor}, UpgradableActor.class);
                        PopupGroup.addPopUp(popup);
                    }
                    this.slideDown();
                }
                break;
            case COLLECT_STEEL_BUTTON:
            case COLLECT_FUEL_BUTTON:
                // Collecting does not call slideDown, so the menu stays open on the same actor.
                if ((currentActor != null) && (UpgradableActor) currentActor instanceof ResourceGeneratingActor) {
                    ((ResourceGeneratingActor) currentActor).collectResource();
                }
                break;
            case TRAIN_BARRACK_BUTTON:
            case TRAIN_FACTORY_BUTTON:
            case TRAIN_AIRFIELD_BUTTON:
            case TRAIN_POWERUP_BUTTON:
                if (currentActor != null) {
                    // The popup factory takes the argument array followed by the constructor
                    // parameter types, here the generator and its asset Array.
                    PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(UnitTrainingMenu.class, new Object[]{(UnitGenerator) currentActor, ((UnitGenerator) currentActor).getAssets()}, UnitGenerator.class, Array.class));
                    this.slideDown();
                }
                break;
            case RESEARCH_BUTTON:
                if ((currentActor != null) && (currentActor instanceof ResearchCenter)) {
                    ResearchCenter researchCenter = (ResearchCenter) currentActor;
                    // This local shadows the field and holds the asset under research, or null
                    // when nothing is being researched.
                    UpgradableActor currentActor = researchCenter.getMetaActorUnderResearch();
                    if (currentActor != null) {
                        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ResearchDetailPopup.class, new Object[]{researchCenter, currentActor.userAsset.getAsset()}, ResearchCenter.class, Asset.class));
                    } else {
                        // An open research popup is brought back with activate() rather than
                        // stacking a second one.
                        PopUp researchBuildingPopup = PopupGroup.findPopUp(WidgetId.RESEARCH_BUILDING_POPUP);
                        if (researchBuildingPopup == null) {
                            PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ResearchBuildingPopUp.class, new Object[]{researchCenter, researchCenter.getAssets()}, ResearchCenter.class, List.class));
                        } else {
                            researchBuildingPopup.activate();
                        }
                    }
                    this.slideDown();
                }
                break;
            case CONTEXT_SPEED_UP_BUTTON:
                if (currentActor != null) {
                    // Debris must be mid-transition, and other actors must not be in their last
                    // state. Both also need canSpeedUpTransitions, a positive activity duration
                    // and a positive cost, so a cost of 0 never triggers a speed-up.
                    if (currentActor instanceof DebrisActor) {
                        if (currentActor.isUnderTransition()
                                && currentActor.canSpeedUpTransitions()
                                && currentActor.userAsset.getStateActivityDuration() > 0
                                && currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime()) > 0) {
                            currentActor.speedUpStateTransitions();
                        }
                    } else if (!currentActor.userAsset.getState().isLastState()
                            && currentActor.canSpeedUpTransitions()
                            && currentActor.userAsset.getStateActivityDuration() > 0
                            && currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime()) > 0) {
                        currentActor.speedUpStateTransitions();
                    }
                    this.slideDown();
                }
                break;
            case CANCEL_UPGRADE_BUTTON:
                if (currentActor != null) {
                    // Cancels only when an upgrade is in progress; the menu closes either way.
                    if (((UpgradableActor) currentActor).upgradeInProgress()) {
                        ((UpgradableActor) currentActor).cancelStateTransition();
                    }
                    this.slideDown();
                }
                break;
            case REMOVE_BUTTON:
                if (currentActor != null) {
                    // A free helper opens the removal popup; otherwise the speed-up popup opens
                    // for the actor with the lowest upgrade cost, if there is one.
                    if (HelperActor.isHelperActorFree()) {
                        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(SellUnitPopup.class, new Object[]{currentActor}, MyPlaceableActor.class));
                        this.slideDown();
                    } else {
                        MyPlaceableActor actorWithMinSpeedupCost = HelperActor.getActorWithLowestUpgradeCost();
                        if (actorWithMinSpeedupCost != null) {
                            actorWithMinSpeedupCost.showSpeedUpPopup();
                        }
                    }
                    this.slideDown();
                }
                break;
            case BOOSTS_BUTTON:
                if (currentActor != null) {
                    // Boosts do not call slideDown, so the menu stays open behind the popup.
                    PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(BoostPopup.class, new Object[]{currentActor}, MyPlaceableActor.class));
                }
                break;
            case INFO_BUTTON:
                if (currentActor != null) {
                    // Combat actors get the unit training info built from the actor; every other
                    // actor gets shop info built from its user asset.
                    if (!((currentActor instanceof AttackingCombatActor) || (currentActor instanceof DefensiveStaticCombatActor))) {
                        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ShopItemInfo.class, new Object[]{currentActor.userAsset}, UserAsset.class));
                    } else {
                        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(UnitTrainingInfo.class, new Object[]{currentActor}, MyPlaceableActor.class));
                    }
                    this.slideDown();
                }
                break;
            case SELL_BUTTON:
            case KILL_BUTTON:
                // slideDown runs here even when currentActor is null.
                if (currentActor != null) {
                    PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(SellUnitPopup.class, new Object[]{currentActor}, MyPlaceableActor.class));
                }
                this.slideDown();
                break;
            case KILL_ALL_ALLIANCE_UNIT_BUTTON:
                if (currentActor != null) {
                    // The popup is built with true as its single boolean argument.
                    PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(AllianceAcceptUnitPopup.class, new Object[]{true}, boolean.class));
                }
                this.slideDown();
                break;

            case ALLIANCE_MENU_BUTTON:
                if (currentActor != null) {
                    // Without an alliance, the HQ menu opens or an existing one is reactivated.
                    // With one, the alliance and then the request logs are locked in that order
                    // while the popup arguments are read from them.
                    if (!User.hasAlliance()) {
                        PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
                        if (allianceHQ == null) {
                            AllianceHQMenu alliancemenupopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceHQMenu.class, null);
                            PopupGroup.addPopUp(alliancemenupopup);
                        } else {
                            allianceHQ.activate();
                        }
                    } else {
                        synchronized (User.getUserAlliance()) {
                            synchronized (User.userAllianceRequestLogs) {
                                Object[] args;
                                // The leader gets the manage popup; other members get the open or
                                // closed join variant, chosen by the alliance type.
                                if (User.getUserAlliance().getLeaderId() != null && User.getUserAlliance().getLeaderId().equals(User.getUserId())) {
                                    args = new Object[]{null, User.getUserAlliance(), WidgetId.ALLIANCE_MANAGE_POPUP, false};
                                } else {
                                    args = new Object[]{null, User.getUserAlliance(),
                                        User.getUserAlliance().getAllianceType().equals(UserAlliance.AllianceType.OPEN) ? WidgetId.ALLIANCE_JOIN_OPEN_POPUP : WidgetId.ALLIANCE_JOIN_CLOSED_POPUP, false};
                                }
                                AllianceInfoPopup allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, args, PopUp.class, UserAlliance.class, WidgetId.class, Boolean.class);
                                PopupGroup.addPopUp(allianceInfoPopup);
                            }
                        }
                    }
                    this.slideDown();
                }
                break;
            case CONTEXT_REWARD_INVENTORY_BUTTON:
                // The reward inventory needs no actor, so it opens whatever currentActor is.
                RewardInventory rewardInventory = IntlObjGeneratorFactory.getIntlPopupObj(RewardInventory.class, null);
                PopupGroup.addPopUp(rewardInventory);
                this.slideDown();
                break;

	    case ALL_PROJECT_INFO_BUTTON:
		// With an alliance that has a current project, the donation popup for that project opens;
		// otherwise the project list opens. Both are constructed directly rather than through the
		// factory.
		if (User.hasAlliance() && User.getUserAlliance().getCurrentProject() != null){
		    ProjectDonationPopUp popUp = new ProjectDonationPopUp(Project.getProject(User.getUserAlliance().getCurrentProject().getProjectId()));
		    PopupGroup.addPopUp(popUp);
		}
		else {
		    ProjectListPopUp popUp = new ProjectListPopUp();
		    PopupGroup.addPopUp(popUp);
		}
		this.slideDown();
		break;
	    default:
		break;
        }
    }

    /**
     * These remaining IClickListener callbacks have no behaviour for this menu.
     */
    @Override
    public void unfocus() {
    }

    @Override
    public void focus() {
    }

    @Override
    public void doubleClick(WidgetId widgetId) {
    }

    /**
     * Rewrites the speed-up label on every frame while the button is visible and the actor is in
     * transition, so the cost follows the elapsed time.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (currentActor != null && speedUpButton.isVisible() && currentActor.isUnderTransition()) {
            speedUpButton.setText(String.valueOf(currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime())) + "\n\n\n" + UiText.SPEEDUP_BUTTON.getText());
        }
    }

    public MyPlaceableActor getActiveContextMenuActiveActor() {
        return currentActor;
    }

    /**
     * Needs a non-null actor. It calls focus and applies the blue tint.
     */
    private void selectNewActor(MyPlaceableActor actor) {
        currentActor = actor;
        currentActor.focus();
        currentActor.getColor().set(SELECTION_COLOR);
    }

    /**
     * The stage's contextSelectedActor keeps its tint and focus; any other actor goes back to
     * white and is unfocused. currentActor is cleared in both cases.
     */
    private void deselectPreviousActor() {
        if (currentActor != null) {
            if (currentActor != KiwiGame.gameStage.contextSelectedActor) {
                currentActor.getColor().set(Color.WHITE);
                currentActor.unfocus();
            }
            currentActor = null;
        }
    }

    /**
     * Ignored in enemy mode, in edit mode, and for repairing actors. The new actor is selected
     * before the menu is built because showContextMenu, getContextMenu and the speed-up cost all
     * read currentActor. Both tables are invalidated so the layout recomputes for the new buttons.
     */
    public void setActiveContextMenuActiveActor(MyPlaceableActor actor) {
        if (!Config.isEnemyMode() && !KiwiGame.gameStage.editMode) {
            if (actor.isUnderRepair()) {
                return;
            }
        } else {
            return;
        }
        deselectPreviousActor();
        selectNewActor(actor);
        invalidate();
        buttonContainer.invalidate();

        if (isHidden()) {
            showContextMenu(actor);
        } else {
            hideShowContextMenu(actor);
        }
    }
}
