/*
 * Builds and drives the heads-up display for a combat screen against an enemy base. The
 * constructor lays out one of two forms. In visit mode it is a single enemy name panel. Otherwise
 * it holds player and enemy health bars, a countdown timer and an info banner, plus a pre-attack
 * loot and medal panel when looting is allowed. addAttackWidget then replaces that panel with loot
 * progress bars, medal or victory-point counters, a retreat button and a scrollable powerup
 * column. Public update methods push timer, health and loot state into these widgets, and click
 * handles retreat and powerup button presses. Several update methods return early in visit mode
 * because their widgets are built only outside it.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.EnemyHudProgressBar;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.PowerUpPopUp;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ActiveEnemyModeHud extends Container {

    private Label crystalAvailableLabel;
    private EnemyHudProgressBar crystalProgressBar;
    Label enemyHPLable;
    EnemyHudProgressBar enemyHPProgressBar;
    Label enemyLevelLabel;
    Label enemyNameLabel;
    /**
     * Fuel shown as lootable in the pre-attack panel. addAttackWidget passes its current value
     * into the fuel progress bar's constructor, so the bar gets whatever
     * updatePreAttackStatsWidget last stored, or 0 if that never ran.
     */
    int fuelAvailable;
    Label fuelAvailableLabel;
    EnemyHudProgressBar fuelProgressBar;
    /**
     * Cell of the red marker stacked on the enemy health bar. updateEnemyHPProgressBar sets its
     * left padding once to place the marker, and hides its widget once health drops below the win
     * threshold.
     */
    Cell<Label> indicatorLabelCell;
    private Container infoContainer;
    private CustomLabel infoLabel;
    /**
     * Powerup actor placed by the most recent powerup button click. If it is still unused when
     * another powerup button is clicked, click puts its user asset back into the combat menu's
     * powerup stock and removes it from the game stage.
     */
    private PowerupCombatActor lastSelectedActor;
    Label looseMedalLabel;
    private CustomLabel medalLabel;
    private Container medalLabelcontainer;
    Label playerHPLable;
    EnemyHudProgressBar playerHPProgressBar;
    Label playerLevelLabel;
    Label playerNameLabel;
    private VerticalContainer powerupContainer;
    Container statsContainer;
    int steelAvailable;
    Label steelAvailableLabel;
    EnemyHudProgressBar steelProgressBar;
    Label timerLabel;
    private CustomLabel vicotryPointsLabel;
    Label victoryMedalLabel;
    private Container victoryPointsLabelcontainer;
    /**
     * While true, act toggles the timer label's visibility every half second. setTimer turns this
     * on below the blink threshold and off at zero.
     */
    private boolean bBlinkTimer = false;
    private float blinkTime = 0;
    private float winPercent = 0;
    /**
     * Powerup button currently shown at half alpha as the selection. It gets full alpha back when
     * another button is chosen or the powerup activates, and it is removed from the column when
     * the powerup is used.
     */
    private CustomDisablingTextButton lastSelectedPowerupButton = null;
    /**
     * Latches the task-complete handling in updateEnemyHPProgressBar so it runs at most once for
     * this HUD, even when neither of its branches shows anything.
     */
    private boolean isTaskCompleteShown = false;
    /**
     * Cached once in initialize from the current switch mode. It decides whether the stats panel,
     * loot bars and medal counter are built, and whether updatePreAttackStatsWidget fills loot
     * figures.
     */
    private boolean canLootResources = true;
    /**
     * Full attack length in milliseconds, set by initializeTimer. updateTimer subtracts whole
     * elapsed seconds from it.
     */
    float totalDurationInMillis = 0;
    /**
     * Elapsed time, in milliseconds, at the last timer refresh. updateTimer compares against it to
     * refresh at most once per 1000 ms unless forced.
     */
    int lastTimerUpdateTime = 0;
    /**
     * Set on the first updateEnemyHPProgressBar call so winPercent and the marker position are
     * computed only from that first value.
     */
    private boolean winIndicatorAdded = false;
    /**
     * Ids of powerup assets already placed in this attack. click refuses to place a second powerup
     * with the same id and shows a popup instead. An id is removed again when its unused actor is
     * taken back.
     */
    private List<String> usedAssets = new ArrayList<String>();
    private int crystalAvailable = 0;

    /**
     * Each asset getter returns UiAsset.get for one enemyhud image. The layout code reads the
     * result's getWidth and getHeight to size the matching cells.
     */
    private static UiAsset getBgPlayerHPAsset() {
        return UiAsset.get("enemyhud", "bgplayerhp", 334, 73);
    }

    private static UiAsset getBgVisitPlayerAsset() {
        return UiAsset.get("enemyhud", "bgplayerinfobase", 258, 54);
    }

    private static UiAsset getBgPreAttackAsset() {
        return UiAsset.get("enemyhud", "bgpreattackbase", 207, 162);
    }

    /**
     * The full, half and empty getters form three fill, left-cap and right-cap sets. They are
     * handed to EnemyHudProgressBar as its three appearances. The enemy bar passes the right and
     * left pieces swapped to mirror the bar.
     */
    public static UiAsset getFullHPProgressLeft() {
        return UiAsset.get("enemyhud", "bgplayerhpfill02", 10, 18);
    }

    public static UiAsset getFullHPProgressFill() {
        return UiAsset.get("enemyhud", "bgplayerhpfill01", 286, 18);
    }

    public static UiAsset getFullHPProgressRight() {
        return UiAsset.get("enemyhud", "bgplayerhpfillslot", 1, 18);
    }

    public static UiAsset getHalfHPProgressLeft() {
        return UiAsset.get("enemyhud", "bgenemyhpfill02", 10, 18);
    }

    public static UiAsset getHalfHPProgressFill() {
        return UiAsset.get("enemyhud", "bgenemyhpfill01", 286, 18);
    }

    public static UiAsset getHalfHPProgressRight() {
        return UiAsset.get("enemyhud", "bgenemyhpfillslot", 1, 18);
    }

    public static UiAsset getEmptyHPProgressLeft() {
        return UiAsset.get("enemyhud", "bgredhpfill02", 10, 18);
    }

    public static UiAsset getEmptyHPProgressFill() {
        return UiAsset.get("enemyhud", "bgredhpfill01", 286, 18);
    }

    public static UiAsset getEmptyHPProgressRight() {
        return UiAsset.get("enemyhud", "bgredhpfill00", 1, 18);
    }

    private static UiAsset getSteelFuelProgressBg() {
        return UiAsset.get("enemyhud", "bgattacksteelfuel", 297, 74);
    }

    private static UiAsset getCrystalProgressBg() {
        return UiAsset.get("enemyhud", "bgattackcrystal", 296, 45);
    }

    /**
     * The fuel, steel and crystal bars each pass their left piece as both end caps, since these
     * getters have no right piece.
     */
    private static UiAsset getFuelProgressLeft() {
        return UiAsset.get("enemyhud", "bgattackfuelfillslot", 2, 24);
    }

    private static UiAsset getFuelProgressFill() {
        return UiAsset.get("enemyhud", "bgattackfuelfill", 197, 24);
    }

    private static UiAsset getCrystalProgressFill() {
        return UiAsset.get("enemyhud", "bgattackcrystalfill", 197, 25);
    }

    private static UiAsset getCrystalProgressLeft() {
        return UiAsset.get("enemyhud", "bgattackcrystalleft", 5, 25);
    }

    private static UiAsset getSteelProgressLeft() {
        return UiAsset.get("enemyhud", "bgattacksteelfillslot", 2, 25);
    }

    private static UiAsset getSteelProgressFill() {
        return UiAsset.get("enemyhud", "bgattacksteelfill", 197, 25);
    }

    private static UiAsset getRetreatButtonBg() {
        return UiAsset.get("enemyhud", "btnretreatbase", 101, 40);
    }

    private static UiAsset getRetreatButton() {
        return UiAsset.get("enemyhud", "btnretreat", 94, 31);
    }

    private static UiAsset getRetreatButtonH() {
        return UiAsset.get("enemyhud", "btnretreath", 94, 31);
    }

    private static UiAsset getBgTimeFill() {
        return UiAsset.get("enemyhud", "bgtime", 141, 61);
    }

    private static UiAsset getMedalCountBg() {
        return UiAsset.get("enemyhud", "medalcountbg", 247, 30);
    }

    private static UiAsset getVictoryPointsBg() {
        return UiAsset.get("enemyhud", "victorypointscountbg", 247, 30);
    }

    /**
     * Inner table that receives every HUD widget. The HUD itself holds only this one cell at
     * HUD_BOTTOM_WIDTH, so all layout rows and column spans are counted inside it.
     */
    Container hudContainer;

    public ActiveEnemyModeHud() {
        setX(Config.HUD_BASE_X);
        setY(Config.HUD_BASE_Y);
        // Registers the HUD as its own listener, so button presses in its containers reach click
        // with their WidgetId.
        setListener(this);
        hudContainer = new Container();
        // The widgets are built into hudContainer before it is added, then the hierarchy is
        // invalidated so the size and alignment set afterwards take effect on the next layout.
        initialize();
        add(hudContainer).width(Config.HUD_BOTTOM_WIDTH);
        invalidateHierarchy();
        setWidth(Config.HUD_BOTTOM_WIDTH);
        align(Alignment.CENTER_TOP);
    }

    private void initialize() {
        // Read once here and never refreshed, so a later mode switch does not change which widgets
        // exist.
        canLootResources = Config.getCurrentSwitchMode().canLootResources();

        // Visit mode builds only the enemy name panel. The player HP, timer, enemy HP, info and
        // stats fields therefore stay null, which is why the update methods return early in visit
        // mode and setInfoContainerText checks infoLabel.
        if (Config.isVisitMode()) {
            addVisitEnemyWidget();
        } else {
            // These three cells fill one row in this order: player panel, timer, enemy panel. The
            // info banner and stats panel then go on new rows with colspan(3) to span all three
            // columns.
            addPlayerHPWidget();
            addTimerWidget();
            addEnemyHPWidget();
            addTapInfoMessage();
            if (canLootResources) {
                addPreattackStatsWidget();
            }
        }
    }

    /**
     * Visit-mode panel: level and base name on one background, pinned top-left.
     * updatePreAttackStatsWidget later replaces the placeholder texts.
     */
    private void addVisitEnemyWidget() {
        Container visitContainer = new Container(getBgVisitPlayerAsset());
        enemyLevelLabel = new CustomLabel("0", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        enemyLevelLabel.setColor(0.235f, 0.784f, 1f, 1f);
        // Alignment 1 is the libGDX center constant. 8 and 16 used elsewhere are left and right.
        enemyLevelLabel.setAlignment(1);
        visitContainer.add(enemyLevelLabel).width(UIProperties.TWENTY_FOUR.getValue()).fill().padBottom(UIProperties.THREE.getValue()).padLeft(UIProperties.FIFTEEN.getValue());
        enemyNameLabel = new CustomLabel(UiText.PLAYER_NAME.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        enemyNameLabel.setColor(0.235f, 0.784f, 1f, 1f);
        visitContainer.add(enemyNameLabel).expand().left().padBottom(UIProperties.THREE.getValue()).padLeft(UIProperties.FIFTEEN.getValue());

        hudContainer.add(visitContainer).height(getBgVisitPlayerAsset().getHeight()).width(getBgVisitPlayerAsset().getWidth()).expand().top().left();
    }

    /**
     * Banner for tap hints on its own row below the health and timer row, spanning the three
     * columns. setInfoContainerText and hideInfoMessage switch it on and off.
     */
    private void addTapInfoMessage() {
        infoContainer = new Container();
        infoContainer.setBackground(ActiveContextMenu.getSubMenuPatch());
        Label.LabelStyle protectionLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        infoLabel = new CustomLabel(UiText.DEFAULT_INFO_TEXT.getText(), protectionLabelStyle);
        infoLabel.setAlignment(1);
        infoContainer.stack(infoLabel).expand().top();

        hudContainer.row();
        hudContainer.add(infoContainer).width(Config.HUD_BOTTOM_WIDTH).colspan(3);
    }

    public void hideInfoMessage() {
        // ignore() drops the cell from layout as well, so the hidden banner reserves no space. Its
        // text is also reset to the default for the next show.
        hudContainer.getCell(infoContainer).ignore();
        infoContainer.setVisible(false);
        infoLabel.setText(UiText.DEFAULT_INFO_TEXT.getText());
    }

    /**
     * infoLabel is null in visit mode, so the call then does nothing. The banner is taken out and
     * added again as a new cell at the end of hudContainer. The negative top pad lifts it back up
     * over the rows above it.
     */
    public void setInfoContainerText(String text) {
        if (infoLabel != null) {
            infoLabel.setText(text);
            infoContainer.setVisible(true);
            infoContainer.remove();
            hudContainer.add(infoContainer).width(Config.HUD_BOTTOM_WIDTH).colspan(3).padTop(UIProperties.MINUS_SIXTY_SEVEN.getValue());
        }

    }

    /**
     * Player panel: a background with level and name, stacked under a right-aligned health bar
     * with a percent label on top. The whole stack takes the background's size in the first
     * column.
     */
    private void addPlayerHPWidget() {
        Container xpContainer = new Container(getBgPlayerHPAsset());
        playerLevelLabel = new CustomLabel("12", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        playerLevelLabel.setColor(0.235f, 0.784f, 1f, 1f);
        playerLevelLabel.setAlignment(1);
        xpContainer.add(playerLevelLabel).width(UIProperties.TWENTY_FOUR.getValue()).fill().padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TWENTY_THREE.getValue());
        playerNameLabel = new CustomLabel(UiText.PLAYER_NAME.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        playerNameLabel.setColor(0.235f, 0.784f, 1f, 1f);
        xpContainer.add(playerNameLabel).expand().left().padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.EIGHT.getValue());

        // The bar starts with the full-health pieces. The half and empty piece sets added next
        // give it the other appearances. updatePlayerHPProgressBar then feeds it percentages.
        playerHPProgressBar = new EnemyHudProgressBar(null, getFullHPProgressFill(), getFullHPProgressLeft(), getFullHPProgressRight(), 0, 100, 100, 1.0f, 1.0f);
        playerHPProgressBar.top().right();
        playerHPProgressBar.setHalfProgressBarAsset(getHalfHPProgressFill(), getHalfHPProgressLeft(), getHalfHPProgressRight(), true, false);
        playerHPProgressBar.setEmptyProgressBarAsset(getEmptyHPProgressFill(), getEmptyHPProgressLeft(), getEmptyHPProgressRight(), true, false);

        Container playerHPProgressBarContainer = new Container();
        Container playerHpLabelContainer = new Container();
        playerHPLable = new CustomLabel("100%", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        playerHPLable.setColor(Color.BLACK);
        // Right-aligned label text with centered lines, so the percent hugs the bar's right end.
        playerHPLable.setAlignment(16, 1);
        playerHpLabelContainer.add(playerHPLable).expand().right().padRight(UIProperties.FOUR.getValue()).top().padTop(-UIProperties.TWO.getValue());

        playerHPProgressBarContainer.stack(playerHPProgressBar, playerHpLabelContainer).expand().right().top().padTop(UIProperties.TWELVE.getValue()).padRight(UIProperties.TWENTY.getValue());

        hudContainer.stack(xpContainer, playerHPProgressBarContainer).height(getBgPlayerHPAsset().getHeight()).width(getBgPlayerHPAsset().getWidth()).expand().right().top().padTop(UIProperties.FIVE.getValue());

    }

    /**
     * Middle column of the first row. The placeholder text is overwritten by the first
     * initializeTimer or setTimer call.
     */
    private void addTimerWidget() {
        Container timeContainer = new Container(getBgTimeFill());
        timerLabel = new CustomLabel("5:00", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42, true));
        timerLabel.setAlignment(1);
        timeContainer.add(timerLabel).expand().fill().center().padBottom(UIProperties.FIVE.getValue()).padRight(UIProperties.FOUR.getValue());

        hudContainer.add(timeContainer).height(getBgTimeFill().getHeight()).width(getBgTimeFill().getWidth()).top().padTop(UIProperties.FIVE.getValue());
    }

    /**
     * Adds each frame's delta while blinking and toggles the label once more than 0.5 s has built
     * up. At 60 fps that is about 31 frames. The counter resets to 0, so any extra time beyond 0.5
     * s is dropped.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (bBlinkTimer == true) {
            blinkTime += delta;
            if (blinkTime > 0.5) {
                tiggleTimer();
                blinkTime = 0;
            }
        }
    }

    private void tiggleTimer() {
        if (timerLabel.isVisible()) {
            timerLabel.setVisible(false);
        } else {
            timerLabel.setVisible(true);
        }

    }

    /**
     * Shows whole seconds as minutes and seconds, with the seconds text looked up in
     * Utility.timeValues. For example, 125 gives minutes 2 and index 5.
     */
    public void setTimer(long totalDurationInSec) {
        if (totalDurationInSec <= 0) {
            // The button-disable flag is the blink state read before setTimerToBlink(false) clears
            // it. Buttons are therefore disabled only when the countdown reaches zero while
            // blinking, and reversing these two lines would never disable them. Clamping to 0
            // keeps the table index in range.
            disableAllButtons(bBlinkTimer);
            setTimerToBlink(false);
            timerLabel.setVisible(true);
            totalDurationInSec = 0;
        }
        int mins = (int) (totalDurationInSec / 60);
        // Hours are dropped. 3700 seconds gives 61 minutes, shown as 1 with 40 seconds.
        mins = mins % 60;
        // The cast binds before %, and after the clamp the value is non-negative, so the index
        // stays within 0 to 59.
        int seconds = (int) totalDurationInSec % 60;

        timerLabel.setText("" + mins + ":" + Utility.timeValues[seconds]);

        // Below the blink threshold the label turns red and starts blinking. Nothing in this class
        // sets the label color back.
        if (totalDurationInSec > 0 && totalDurationInSec < AssetHelper.getEnemyAttackTimerBlinkThreshold()) {
            timerLabel.setColor(Color.RED);
            setTimerToBlink(true);
        }
    }

    public void setTimerToBlink(boolean isBlink) {
        bBlinkTimer = isBlink;
    }

    /**
     * Does nothing when the flag is false. The widget actors are looked up by id and may not exist
     * yet, for example before addRetreatWidget, hence the null checks.
     */
    public void disableAllButtons(boolean isDisableButton) {
        if (isDisableButton) {
            if (WidgetId.COMBAT_END_ATTACK_BUTTON.getActor() != null)
                WidgetId.COMBAT_END_ATTACK_BUTTON.getActor().setTouchable(Touchable.disabled);
            if (WidgetId.COMBAT_POWERUP_BUTTON.getActor() != null)
                WidgetId.COMBAT_POWERUP_BUTTON.getActor().setTouchable(Touchable.disabled);
        }

    }

    public void updateTimer(int elapsedTimeInMillis, boolean bForceUpdateTimer, boolean bGuidedTask) {
        // During a guided task the timer is not refreshed at all. Otherwise it refreshes when 1000
        // ms have passed since the last refresh, or when forced.
        if (!bGuidedTask && (elapsedTimeInMillis - lastTimerUpdateTime >= 1000 || bForceUpdateTimer)) {
            lastTimerUpdateTime = elapsedTimeInMillis;
            int secIntervals = elapsedTimeInMillis / 1000;
            // Remaining time counts only whole elapsed seconds. With a total of 300000 and 61500
            // elapsed, 61 seconds are subtracted, which gives 239 seconds shown as 3:59.
            setTimer((long) (totalDurationInMillis - secIntervals * 1000) / 1000);
        }
    }

    /**
     * Must run before updateTimer. Otherwise the total is 0, and the first refresh shows zero and
     * takes the end-of-timer branch. Resetting lastTimerUpdateTime lets the next update count from
     * the start.
     */
    public void initializeTimer(float totalDurationInMillis) {
        this.totalDurationInMillis = totalDurationInMillis;
        lastTimerUpdateTime = 0;
        setTimer((long) totalDurationInMillis / 1000);
    }

    /**
     * Enemy panel, mirrored from the player panel: name before level, the bar filling from the
     * other side, and a win marker stacked over the bar.
     */
    private void addEnemyHPWidget() {
        Container xpContainer = new Container(getBgPlayerHPAsset()) {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                // The background region is flipped horizontally only for this draw and flipped
                // back at once. Any other draw of the same region keeps its original orientation.
                backgroundAsset.getAsset().flip(true, false);
                super.draw(batch, parentAlpha);
                backgroundAsset.getAsset().flip(true, false);
            }
        };
        enemyNameLabel = new CustomLabel(UiText.PLAYER_NAME.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        enemyNameLabel.setAlignment(16);
        enemyNameLabel.setColor(0.235f, 0.784f, 1f, 1f);
        xpContainer.add(enemyNameLabel).expand().right().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.NINE.getValue());
        enemyLevelLabel = new CustomLabel("12", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        enemyLevelLabel.setColor(0.235f, 0.784f, 1f, 1f);
        enemyLevelLabel.setAlignment(1);
        xpContainer.add(enemyLevelLabel).width(UIProperties.TWENTY_FOUR.getValue()).fill().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY_FIVE.getValue());

        // Left and right pieces are passed swapped and the full pieces flipped, so the bar mirrors
        // the player's. The half and empty sets below are swapped the same way.
        enemyHPProgressBar = new EnemyHudProgressBar(null, getFullHPProgressFill(), getFullHPProgressRight(), getFullHPProgressLeft(), 0, 100, 100, 1.0f, 1.0f);
        enemyHPProgressBar.flipFullRight();
        enemyHPProgressBar.flipFullMid();
        enemyHPProgressBar.setHalfProgressBarAsset(getHalfHPProgressFill(), getHalfHPProgressRight(), getHalfHPProgressLeft(), false, false);
        enemyHPProgressBar.setEmptyProgressBarAsset(getEmptyHPProgressFill(), getEmptyHPProgressRight(), getEmptyHPProgressLeft(), false, false);

        Container playerHPProgressBarContainer = new Container();
        Container playerHpLabelContainer = new Container();
        enemyHPLable = new CustomLabel("100%", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
        enemyHPLable.setColor(Color.BLACK);
        enemyHPLable.setAlignment(8, 1);

        // The marker is a single red character glyph, narrowed and stretched by the font scale,
        // stacked on top of the bar and the percent label.
        Container winHealthIndicator = new Container();
        CustomLabel indicatorLabel = new CustomLabel("l", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        indicatorLabel.setFontScale(0.7f, 1.05f);
        indicatorLabel.setColor(Color.RED);
        indicatorLabelCell = winHealthIndicator.add(indicatorLabel).expand().left().top().padLeft(-UIProperties.TWO.getValue()).padTop(-UIProperties.SEVEN.getValue());

        playerHpLabelContainer.add(enemyHPLable).expand().left().padLeft(UIProperties.TWO.getValue()).top().padTop(-UIProperties.TWO.getValue());
        playerHPProgressBarContainer.stack(enemyHPProgressBar, playerHpLabelContainer, winHealthIndicator).expand().left().top().padTop(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TWENTY_FOUR.getValue());

        hudContainer.stack(xpContainer, playerHPProgressBarContainer).height(getBgPlayerHPAsset().getHeight()).width(getBgPlayerHPAsset().getWidth()).expand().left().top().padTop(UIProperties.FIVE.getValue());
    }

    /**
     * Pre-attack panel on a new row spanning three columns. It shows medal lines for
     * non-enemy-faction users, then steel and fuel lines. All figures start at 0 until
     * updatePreAttackStatsWidget fills them.
     */
    private void addPreattackStatsWidget() {
        hudContainer.row();
        statsContainer = new Container(getBgPreAttackAsset());

        if (!User.isEnemyFactionUser() && canLootResources) {
            TextureAssetImage victoryMedalImage = new TextureAssetImage(UiAsset.POPUP_MEDAL_SMALL_ICON);
            victoryMedalImage.setColor(0.235f, 0.784f, 1f, 1f);
            statsContainer.addImage(victoryMedalImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.MINUS_TWELVE.getValue());
            // The # in the text template is replaced by the count formatted with the default
            // locale's NumberFormat.
            int wonMedalCount = 0;
            victoryMedalLabel = new CustomLabel(UiText.FOR_VICTORY.getText().replaceAll("#", NumberFormat.getInstance().format(wonMedalCount)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            victoryMedalLabel.setColor(0.235f, 0.784f, 1f, 1f);
            statsContainer.add(victoryMedalLabel).expandX().left().padTop(UIProperties.MINUS_TWELVE.getValue()).padLeft(UIProperties.FIVE.getValue());
            statsContainer.row();

            TextureAssetImage looseMedalImage = new TextureAssetImage(UiAsset.POPUP_MEDAL_SMALL_ICON);
            looseMedalImage.setColor(0.890f, 0.259f, 0.204f, 1f);
            statsContainer.addImage(looseMedalImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());
            int looseMedalCount = 0;
            looseMedalLabel = new CustomLabel(UiText.FOR_DEFEAT.getText().replaceAll("#", NumberFormat.getInstance().format(looseMedalCount)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            looseMedalLabel.setColor(0.890f, 0.259f, 0.204f, 1f);
            statsContainer.add(looseMedalLabel).expandX().left().padTop(UIProperties.MINUS_FOUR.getValue()).padLeft(UIProperties.FIVE.getValue());
            statsContainer.row();
        }

        TextureAssetImage steelIconImage = new TextureAssetImage(UiAsset.POPUP_STEEL_GLOW_SMALL_ICON);
        statsContainer.addImage(steelIconImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());

        steelAvailable = 0;
        steelAvailableLabel = new CustomLabel(UiText.AVAILABLE.getText().replaceAll("#", NumberFormat.getInstance().format(steelAvailable)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        steelAvailableLabel.setColor(0.95f, 0.95f, 0.95f, 1f);
        statsContainer.add(steelAvailableLabel).expandX().left().padLeft(UIProperties.FIVE.getValue());

        statsContainer.row();
        TextureAssetImage fuelIconImage = new TextureAssetImage(UiAsset.POPUP_FUEL_GLOW_SMALL_ICON);
        statsContainer.addImage(fuelIconImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());

        fuelAvailable = 0;
        fuelAvailableLabel = new CustomLabel(UiText.AVAILABLE.getText().replaceAll("#", NumberFormat.getInstance().format(fuelAvailable)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        fuelAvailableLabel.setColor(1f, 0.4f, 0f, 1f);
        statsContainer.add(fuelAvailableLabel).expandX().left().padLeft(UIProperties.FIVE.getValue());

        // For LE missions the panel is cleared and shows only crystal. The medal, steel and fuel
        // label fields still hold their detached labels, so later setText calls on them do not hit
        // null.
        if (User.getCurrentMission() != null && User.getCurrentMission().isLE()) {
            statsContainer.clear();
            TextureAssetImage crystalIconImage = new TextureAssetImage(UiAsset.POPUP_CRYSTAL_GLOW_SMALL_ICON);
            statsContainer.addImage(crystalIconImage).padLeft(UIProperties.THIRTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());

            crystalAvailable = 0;
            crystalAvailableLabel = new CustomLabel(UiText.AVAILABLE.getText().replaceAll("#", NumberFormat.getInstance().format(crystalAvailable)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            crystalAvailableLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CRYSTALGREEN));
            statsContainer.add(crystalAvailableLabel).expandX().left().padLeft(UIProperties.TWENTY.getValue());

        }

        hudContainer.add(statsContainer).height(getBgPreAttackAsset().getHeight()).width(getBgPreAttackAsset().getWidth()).colspan(3).expand().right().top();
    }

    /**
     * The container exists only after addAttackWidget in AW mode. In any other case this returns
     * without doing anything.
     */
    private void updateVictoryPoints(int value) {
        if (Config.isVisitMode() || victoryPointsLabelcontainer == null)
            return;
        victoryPointsLabelcontainer.setVisible(true);
        vicotryPointsLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        vicotryPointsLabel.setText(value + "");
    }

    /**
     * Switches the HUD from pre-attack to battle layout. It adds the retreat button, an AW-mode
     * victory-point counter, loot bars in place of the stats panel, a medal counter for
     * non-enemy-faction users, and finally the powerup column.
     */
    public void addAttackWidget() {
        addRetreatWidget();

        if (Config.isAWMode()) {
            hudContainer.row();
            victoryPointsLabelcontainer = new Container(getVictoryPointsBg());
            vicotryPointsLabel = new CustomLabel("0", new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)));
            vicotryPointsLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
            vicotryPointsLabel.setAlignment(8);
            victoryPointsLabelcontainer.add(vicotryPointsLabel).expand().fill().padLeft(UIProperties.FOURTY_TWO.getValue()).padTop(-UIProperties.ONE.getValue());

            hudContainer.add(victoryPointsLabelcontainer).height(getVictoryPointsBg().getHeight()).width(getVictoryPointsBg().getWidth()).expand().top().left().padLeft(UIProperties.THIRTY_FOUR.getValue()).padTop(-UIProperties.SIX.getValue());
        }

        if (canLootResources) {
            if (statsContainer != null) {
                // ignore() and removeActor together free the stats panel's cell so it takes no
                // space in the new layout.
                hudContainer.getCell(statsContainer).ignore();
                hudContainer.removeActor(statsContainer);
            }
            hudContainer.row();
            VerticalContainer steelFuelLootContainer = new VerticalContainer(getSteelFuelProgressBg());
            steelFuelLootContainer.defaults().expand().left().padLeft(UIProperties.SIXTY_FIVE.getValue()).top();

            Label.LabelStyle upperLabelStyle = new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
            // The upper style is a copy of the skin style given a dark font color, so the shared
            // HYBREA_18 style keeps its own color for the lower labels.
            upperLabelStyle.fontColor = new Color(0.094f, 0.063f, 0.027f, 1.0f);
            Label.LabelStyle lowerLabelStyle = KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true);

            Container resourcesContainer = new Container();

            // The steel and fuel bars are always built when looting is allowed, even for LE
            // missions where they are not added. updateSteelProgressBar and updateFuelProgressBar
            // therefore find non-null bars in that case.
            steelProgressBar = new EnemyHudProgressBar(null, getSteelProgressFill(), getSteelProgressLeft(), getSteelProgressLeft(), 0, steelAvailable, 0, upperLabelStyle, lowerLabelStyle, 1.0f, 1.0f);
            steelProgressBar.padLabelTop(-UIProperties.TWO.getValue());
            steelFuelLootContainer.add(steelProgressBar).padTop(UIProperties.FIVE.getValue());
            fuelProgressBar = new EnemyHudProgressBar(null, getFuelProgressFill(), getFuelProgressLeft(), getFuelProgressLeft(), 0, fuelAvailable, 0, upperLabelStyle, lowerLabelStyle, 1.0f, 1.0f);
            fuelProgressBar.padLabelTop(-UIProperties.TWO.getValue());
            steelFuelLootContainer.add(fuelProgressBar).padTop(-UIProperties.THREE.getValue());

            // LE missions show only the crystal bar, and crystalProgressBar stays null otherwise,
            // which updateCrystalProgressBar checks.
            if (User.getCurrentMission() != null && User.getCurrentMission().isLE()) {
                VerticalContainer crystalLootContainer = new VerticalContainer(getCrystalProgressBg());
                crystalLootContainer.defaults().expand().left().padLeft(UIProperties.FOURTY_SEVEN.getValue()).top();
                crystalProgressBar = new EnemyHudProgressBar(null, getCrystalProgressFill(), getCrystalProgressLeft(), getCrystalProgressLeft(), 0, crystalAvailable, 0, upperLabelStyle,
                        lowerLabelStyle, 1.0f, 1.0f);
                crystalProgressBar.padLabelLeft(UIProperties.TEN.getValue());
                crystalLootContainer.add(crystalProgressBar).padTop(UIProperties.SIX.getValue());
                resourcesContainer.add(crystalLootContainer);

            } else
                resourcesContainer.add(steelFuelLootContainer);
            resourcesContainer.row();
            hudContainer.add(resourcesContainer).height(getSteelFuelProgressBg().getHeight()).width(getSteelFuelProgressBg().getWidth()).expand().top().left().padLeft(UIProperties.NINE.getValue());
            if (!User.isEnemyFactionUser()) {
                hudContainer.row();
                medalLabelcontainer = new Container(getMedalCountBg());
                // The counter starts at the medal figure for zero damage. updateEnemyHPProgressBar
                // updates it as damage rises.
                medalLabel = new CustomLabel("" + User.getMedalsWonDuringAttack(0), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)));
                medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
                medalLabel.setAlignment(8);
                medalLabelcontainer.add(medalLabel).expand().fill().padLeft(UIProperties.FOURTY_TWO.getValue()).padTop(-UIProperties.ONE.getValue());

                hudContainer.add(medalLabelcontainer).height(getMedalCountBg().getHeight()).width(getMedalCountBg().getWidth()).expand().top().left().padLeft(UIProperties.THIRTY_FOUR.getValue())
                        .padTop(-UIProperties.SIX.getValue());
            }
        }
        addPowerupWidget();
        invalidateHierarchy();
        align(Alignment.CENTER_TOP);
    }

    /**
     * The empty cell placed first shifts the retreat button one column to the right in the current
     * row. The negative top pad raises it toward the row above.
     */
    public void addRetreatWidget() {
        Container retreatButtonContainer = new Container(getRetreatButtonBg());
        retreatButtonContainer.setListener(this);
        retreatButtonContainer.addTextButton(getRetreatButton(), getRetreatButtonH(), WidgetId.COMBAT_END_ATTACK_BUTTON, UiText.RETREAT.getText(), KiwiGame.getSkin()
                .getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).expand().top().padTop(UIProperties.ONE.getValue()).padLeft(UIProperties.MINUS_ONE.getValue());
        hudContainer.add();
        hudContainer.add(retreatButtonContainer).height(retreatButtonContainer.getHeight()).width(retreatButtonContainer.getWidth()).top().padTop(-UIProperties.FOURTEEN.getValue());
    }

    /**
     * Builds one button per powerup asset with stock left in the combat menu's map. Assets with a
     * null or empty stock get no button. The column is wrapped in a scroll pane of fixed height.
     */
    public void addPowerupWidget() {
        Map<Asset, Array<UserAsset>> powerupMap = KiwiGame.uiStage.getCombatSelectionMenu().getPowerupAssetMap();
        powerupContainer = new VerticalContainer();
        powerupContainer.setListener(this);
        ScrollPane powerupScroll = new ScrollPane(powerupContainer);

        for (Asset asset : powerupMap.keySet()) {
            Array<UserAsset> userAssets = powerupMap.get(asset);
            if (userAssets != null && userAssets.size > 0) {
                // The button id's suffix carries asset.id. click reads it back to know which
                // powerup was chosen.
                Cell<CustomDisablingTextButton> powerupCell = powerupContainer.addTextButton(PowerUpPopUp.getBgPowerUpAsset(), WidgetId.COMBAT_POWERUP_SELECT_BUTTON.setSuffix(asset.id), "",
                        KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_14)).size(UIProperties.NINETY.getValue(), UIProperties.EIGHTY.getValue());
                CustomDisablingTextButton powerupButton = powerupCell.getWidget();
                TextureAssetImage icon = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, Asset.getAssetCurrentLevel(asset));
                // Icon x offset depends on the powerup type: nuclear bomb, then shield or
                // airstrike, then the rest. All icons share one y offset.
                if (asset.isNucelarBombPowerup()) {
                    icon.setX(UIProperties.SEVENTEEN.getValue());
                } else {
                    if (asset.isShieldPowerup() || asset.isAirstrikePowerup())
                        icon.setX(UIProperties.THIRTEEN.getValue());
                    else
                        icon.setX(UIProperties.SEVEN.getValue());
                }

                icon.setY(UIProperties.FIFTEEN.getValue());

                powerupButton.addActor(icon);
            }
        }
        hudContainer.add(powerupScroll).height(UIProperties.FOUR_HUNDRED.getValue()).expand().top().right().colspan(3).padTop(-UIProperties.SEVENTY.getValue());
    }

    /**
     * Only the suffixes airstrike and nuclearbomb have a cue. Other powerups play nothing.
     */
    public void playPowerupButtonSound(WidgetId widgetId) {
        if (widgetId.getSuffix().equals("airstrike"))
            SoundList.EventSoundList.PREAIRSTRIKE.play();
        else if (widgetId.getSuffix().equals("nuclearbomb"))
            SoundList.EventSoundList.PRENUKE.play();
    }

    /**
     * Ends the dimmed selection look once the chosen powerup activates.
     */
    public void actionOnPowerupActivate() {
        if (lastSelectedPowerupButton != null)
            lastSelectedPowerupButton.getColor().a = 1f;
    }

    /**
     * Restores the HUD's own alpha, then removes the used powerup's button. Ignoring its cell
     * first closes the gap in the column.
     */
    public void actionOnPowerupUse() {
        getColor().a = 1f;
        if (lastSelectedPowerupButton != null) {
            if (powerupContainer != null) {
                powerupContainer.getCell(lastSelectedPowerupButton).ignore();
            }
            lastSelectedPowerupButton.remove();
        }
    }

    /**
     * Delegates to the inherited deactivate.
     */
    public void deactivatePowerupActor() {
        deactivate();
    }

    /**
     * Copies enemy and player identity into the labels, and when looting is allowed also the medal
     * stakes and lootable resources. Player labels are skipped in visit mode because only the
     * enemy labels exist there.
     */
    public void updatePreAttackStatsWidget() {
        enemyLevelLabel.setText("" + User.getEnemyLevel());
        enemyNameLabel.setText(User.getEnemyBaseName());
        if (!Config.isVisitMode()) {
            playerLevelLabel.setText("" + User.getLevel(DbResource.Resource.XP));
            playerNameLabel.setText(User.getBaseName());
        }
        if (canLootResources) {
            if (!User.isEnemyFactionUser()) {
                int wonMedalCount = User.maxMedalToWin;
                victoryMedalLabel.setText(UiText.FOR_VICTORY.getText().replaceAll("#", NumberFormat.getInstance().format(wonMedalCount)));
                int looseMedalCount = User.maxMedalToLoose;
                looseMedalLabel.setText(UiText.FOR_DEFEAT.getText().replaceAll("#", NumberFormat.getInstance().format(looseMedalCount)));
            }

            // The first-time bonus applies only when a current mission exists and reports a
            // first-time attack. In that case each resource figure adds the mission's bonus; for
            // example, 5000 lootable fuel with a 1000 bonus shows 6000.
            boolean firstTimeBonus = false;
            if (User.getCurrentMission() != null) {
                firstTimeBonus = User.getCurrentMission().isFirstTimeAttack() ? true : false;
            }

            fuelAvailable = User.fuelAvailableToLoot;
            if (firstTimeBonus)
                fuelAvailable += User.getCurrentMission().getBonusFuel();
            fuelAvailableLabel.setText(UiText.AVAILABLE.getText().replaceAll("#", NumberFormat.getInstance().format(fuelAvailable)));

            steelAvailable = User.steelAvailableToLoot;
            if (firstTimeBonus)
                steelAvailable += User.getCurrentMission().getBonusSteel();
            steelAvailableLabel.setText(UiText.AVAILABLE.getText().replaceAll("#", NumberFormat.getInstance().format(steelAvailable)));
            // The crystal label exists only for LE missions, so crystal is shown only there.
            // steelAvailable and fuelAvailable are still stored, and addAttackWidget later uses
            // them as the bars' ranges.
            if (crystalAvailableLabel != null) {
                crystalAvailable = User.crystalAvailableToLoot;
                if (firstTimeBonus)
                    crystalAvailable += User.getCurrentMission().getBonusCrystal();
                crystalAvailableLabel.setText(UiText.AVAILABLE.getText().replaceAll("#", NumberFormat.getInstance().format(crystalAvailable)));
            }
        }
    }

    /**
     * Sets the enemy bar and label to the percentage passed in. It then handles the win marker,
     * task completion and medal count. Returns early in visit mode, where these widgets are not
     * built.
     */
    public void updateEnemyHPProgressBar(int initialEnemyPerCentHealth) {
        if (Config.isVisitMode())
            return;

        enemyHPProgressBar.updateProgress(initialEnemyPerCentHealth);
        enemyHPLable.setText(initialEnemyPerCentHealth + "%");
        // The threshold is fixed from the first call. For a boss, a BOSS_RAID_WIN_PERCENTAGE of
        // 0.6 gives 0.4. For an enemy-faction mission with destruction 70 it is 0.3. Otherwise a
        // first value of 100 with WIN_PERCENTAGE 0.5 gives 0.5.
        if (!winIndicatorAdded) {
            winPercent = 0f;
            winIndicatorAdded = true;
            if (Config.isEnemyBoss())
                winPercent = 1f - GameParameter.GameParam.BOSS_RAID_WIN_PERCENTAGE.getFloatValue(1f);
            else if (User.isEnemyFactionUser() && User.getCurrentMission() != null)
                winPercent = (100 - User.getCurrentMission().destruction) / 100f;
            else
                winPercent = initialEnemyPerCentHealth * (1f - GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue()) / 100f;

            // The marker is offset by winPercent of the combined width of the fill and both caps,
            // so 0.5 puts it halfway along the bar, less two units.
            float padLeft = winPercent * (getFullHPProgressFill().getWidth() + getFullHPProgressRight().getWidth() + getFullHPProgressLeft().getWidth());
            indicatorLabelCell.padLeft(padLeft - UIProperties.TWO.getValue());
        }

        // The comparison is strict. With winPercent 0.5, health 50 keeps the marker and 49 hides
        // it.
        if (initialEnemyPerCentHealth < winPercent * 100) {
            indicatorLabelCell.getWidget().setVisible(false);
        }

        // Runs once when health first crosses below the threshold, and is held back while a guided
        // forced task is active. The latch is set even if neither branch below applies.
        if (!isTaskCompleteShown && initialEnemyPerCentHealth < winPercent * 100
                && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
            isTaskCompleteShown = true;
            // Enemy-faction attacks complete only on a first-time mission attack, which grants the
            // bonus and shows the mission's destruction value. AW mode shows 100 minus current
            // health as destruction and refreshes the victory-point counter.
            if (User.isEnemyFactionUser()) {
                if (User.getCurrentMission() != null && User.getCurrentMission().isFirstTimeAttack()) {
                    giveBonusRewards(User.getCurrentMission());
                    KiwiGame.uiStage.getTaskCompleteMenu().showTaskCompleteMenu(UiText.MISSION_COMPLETE.getText(), User.getCurrentMission().destruction);

                }
            } else if (Config.isAWMode()) {
                KiwiGame.uiStage.getTaskCompleteMenu().showTaskCompleteMenu(UiText.MISSION_COMPLETE.getText(), 100 - initialEnemyPerCentHealth);
                User.updateVictoryPoints(true, 100 - initialEnemyPerCentHealth);
                updateVictoryPoints(User.vpWon + User.bonusVPWon);
            }
        }

        if (!Config.isAWMode() && !User.isEnemyFactionUser()) {
            // update medal count
            float percentHealthDamaged = 1f - initialEnemyPerCentHealth * 0.01f / User.getInitialPercentageHealth();
            updateMedalCount(User.getMedalsWonDuringAttack(percentHealthDamaged));
        }

    }

    /**
     * Grants the first-time mission bonus. It records the mission id in the won-missions
     * preference, credits each bonus as looted, adds it to the HUD bars and shows a collect notice
     * at tile (0,0) for each positive bonus.
     */
    private void giveBonusRewards(Mission currentMission) {

        int bonusSteel = currentMission.getBonusSteel();
        int bonusFuel = currentMission.getBonusFuel();
        int bonusCrystal = currentMission.getBonusCrystal();

        // When no won-missions value is stored, the starred-missions value, or else an empty
        // string, is the starting text. The id is appended after a comma.
        String wonMissions = User.getServerPreference(User.UserPreferenceName.WON_MISSIONS, User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, ""));
        User.setServerPreference(User.UserPreferenceName.WON_MISSIONS, wonMissions + "," + currentMission.getMissionId());
        User.addResourceLooted(DbResource.Resource.STEEL, bonusSteel, false, null);
        User.addResourceLooted(DbResource.Resource.FUEL, bonusFuel, false, null);
        User.addResourceLooted(DbResource.Resource.CRYSTAL, bonusCrystal, false, null);
        // Bar updates run even for zero bonuses. Only the notices below are skipped for zero.
        updateEnemyHudResource(DbResource.Resource.STEEL, bonusSteel);
        updateEnemyHudResource(DbResource.Resource.FUEL, bonusFuel);
        updateEnemyHudResource(DbResource.Resource.CRYSTAL, bonusCrystal);
        // Each notice passes a different last argument for steel, fuel and crystal.
        TileActor centerTileActor = MyTileActor.getTileActorAt(0, 0);
        if (bonusSteel > 0) {
            // Popup Bonus gain popup
            MyPlaceableActor.notifyUserAboutResourceCollected(centerTileActor, DbResource.Resource.STEEL, bonusSteel, 0);
        }
        if (bonusFuel > 0) {
            MyPlaceableActor.notifyUserAboutResourceCollected(centerTileActor, DbResource.Resource.FUEL, bonusFuel, 1);

        }
        if (bonusCrystal > 0) {
            MyPlaceableActor.notifyUserAboutResourceCollected(centerTileActor, DbResource.Resource.CRYSTAL, bonusCrystal, 2);
        }

    }

    /**
     * Player counterpart of the enemy bar update, without any threshold logic. Returns early in
     * visit mode.
     */
    public void updatePlayerHPProgressBar(int initialPlayerPerCentHealth) {
        if (Config.isVisitMode())
            return;
        playerHPProgressBar.updateProgress(initialPlayerPerCentHealth);
        playerHPLable.setText(initialPlayerPerCentHealth + "%");
    }

    /**
     * Routes a looted amount to the bar for steel, fuel or crystal through updateProgressBy. Any
     * other resource is ignored.
     */
    public void updateEnemyHudResource(DbResource.Resource resource, int resourceLooted) {
        if (Config.isVisitMode())
            return;

        if (resource == DbResource.Resource.STEEL) {
            updateSteelProgressBar(resourceLooted);
        } else if (resource == DbResource.Resource.FUEL)
            updateFuelProgressBar(resourceLooted);
        else if (resource == DbResource.Resource.CRYSTAL)
            updateCrystalProgressBar(resourceLooted);
    }

    public void updateFuelProgressBar(int value) {
        if (Config.isVisitMode())
            return;
        fuelProgressBar.updateProgressBy(value);
    }

    /**
     * The crystal bar exists only in LE missions, so this check lets other missions pass crystal
     * amounts without effect.
     */
    public void updateCrystalProgressBar(int value) {
        if (Config.isVisitMode())
            return;
        if (crystalProgressBar != null)
            crystalProgressBar.updateProgressBy(value);
    }

    public void updateSteelProgressBar(int value) {
        if (Config.isVisitMode())
            return;
        steelProgressBar.updateProgressBy(value);
    }

    /**
     * Does nothing until addAttackWidget has built the counter. Negative values show red; zero and
     * above show blue.
     */
    public void updateMedalCount(int value) {
        if (Config.isVisitMode() || medalLabelcontainer == null)
            return;
        medalLabelcontainer.setVisible(true);
        if (value < 0) {
            medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
        } else {
            medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        }
        medalLabel.setText("" + value);
    }

    /**
     * Retreat ends the attack through the combat menu. A powerup selection takes back any unused
     * previous powerup, dims the chosen button and refuses a second use of the same id. Otherwise
     * it takes one item from stock and places it as a hidden, selected actor.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        case COMBAT_END_ATTACK_BUTTON:
            KiwiGame.uiStage.getCombatSelectionMenu().endAttack();
            break;
        case COMBAT_POWERUP_SELECT_BUTTON:
            // The earlier pick was placed but never used. Its user asset goes back into the stock
            // array and its id leaves usedAssets, so that powerup can be chosen again.
            if (lastSelectedActor != null && !lastSelectedActor.isUsed) {
                Asset asset = lastSelectedActor.userAsset.getAsset();
                usedAssets.remove(asset.id);
                (KiwiGame.uiStage.combatSelectionMenu.getPowerupAssetMap().get(asset)).add(lastSelectedActor.userAsset);
                KiwiGame.gameStage.removeActor(lastSelectedActor);
                lastSelectedActor = null;
            }
            String assetId = widgetId.getSuffix();

            // The old selection gets full alpha back before the new button is dimmed. This also
            // happens when the new pick is then refused.
            if (lastSelectedPowerupButton != null)
                lastSelectedPowerupButton.getColor().a = 1f;
            lastSelectedPowerupButton = (CustomDisablingTextButton) widgetId.getActor();
            if (lastSelectedPowerupButton != null)
                lastSelectedPowerupButton.getColor().a = 0.5f;

            if (usedAssets.contains(assetId)) {
                // Any ? in the title is replaced with the asset id. The escape makes it a literal
                // ? rather than a regex quantifier.
                GenericCharacterMessagePopup messagePopUp = new GenericCharacterMessagePopup(UiText.CANNOT_USE.getText().replaceAll("\\?", assetId),
                        UiText.CANNOT_USE_POWERUP_MESSAGE.getText(), WidgetId.POWERUP_USED_ONLY_ONCE_BUTTON);
                PopupGroup.addPopUp(messagePopUp);
                break;
            }
            playPowerupButtonSound(widgetId);
            PowerupCombatActor pActor = null;
            Asset selectedAsset = AssetHelper.getAsset(assetId);
            // With an unknown id or an empty stock nothing is placed and usedAssets is unchanged,
            // though the button stays dimmed.
            if (selectedAsset != null && (KiwiGame.uiStage.combatSelectionMenu.getPowerupAssetMap().get(selectedAsset)).size > 0) {
                // pop takes the last stock entry, so one powerup leaves the map per placement
                // until it is taken back or used.
                UserAsset uAsset = (KiwiGame.uiStage.combatSelectionMenu.getPowerupAssetMap().get(selectedAsset)).pop();
                pActor = (PowerupCombatActor) uAsset.place();
                pActor.setVisible(false);
                pActor.select();

                // Bonus-damage and shield powerups activate at once at the position of tile (0,0)
                // instead of waiting for the player to place them.
                if (pActor.userAsset.getAsset().isBonusDamagePowerup() || pActor.userAsset.getAsset().isShieldPowerup()) {
                    MyTileActor tile = MyTileActor.getTileActorAt(0, 0);
                    pActor.activate(tile.getX(), tile.getY(), true);
                }

                // The id is recorded only after a successful placement, and the actor is kept so
                // the next selection can take it back if it goes unused.
                usedAssets.add(assetId);
                lastSelectedActor = pActor;
            }
        break;
        }
    }


    /**
     * Picks a random attacking actor that has health left and whose base primary tile is inside
     * the base area. Returns null when none qualifies.
     */
    private CombatActor getEnemyUnitCoordsForBoss() {
        ArrayList<AttackingCombatActor> actorsInsideBaseArea = new ArrayList<AttackingCombatActor>();
        for (AttackingCombatActor attackingCombatActor : AttackingCombatActor.allActors) {
            if (attackingCombatActor.getHealth() > 0 && attackingCombatActor.getBasePrimaryTile().isInsideBaseArea()) {
                actorsInsideBaseArea.add(attackingCombatActor);
            }
        }

        return (!actorsInsideBaseArea.isEmpty() ? actorsInsideBaseArea.get(new Random().nextInt(actorsInsideBaseArea.size())) : null);
    }

}
