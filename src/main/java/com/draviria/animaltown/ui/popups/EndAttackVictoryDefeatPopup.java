/*
 * Builds and runs the battle results popup shown when an attack ends. The isDefeat flag picks the
 * background, text colours, divider, medal icon and sound. The body shows the title, the
 * base-destruction percent, rewards that depend on the game mode, a horizontally scrolling row of
 * lost units, and Return / Next enemy buttons. When server sync is enabled, the first click saves
 * its widget id, swaps the content for a loading actor and starts a sync. Either server callback
 * sets syncDone, and the next act() replays the saved click, which then really stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopUpMetaData;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and as the notifier for the end-of-attack server
 * sync.
 */
public class EndAttackVictoryDefeatPopup extends PopUp implements IClickListener, GameServerNotifier {

    /**
     * Besides the visual choices, a defeat hides the victory-point rows and the asset-reward row.
     */
    protected boolean isDefeat = false;
    /**
     * Set true by both server callbacks. act() reads it to replay the saved click and clears it
     * afterwards, and stash() only goes through while it is true (or when sync is off or the user
     * is inactive).
     */
    private boolean syncDone = false;
    /**
     * The click that was held back while the sync ran; act() falls back to END_ATTACK_RETURN when
     * it is null.
     */
    private WidgetId widgetId = null;
    protected String title = "";
    /**
     * Only one of several conditions that getReturnButtonContainer checks before it adds the Next
     * enemy button.
     */
    protected boolean showNextEnemyButton = true;

    /**
     * The Boolean arguments are unboxed on assignment, so passing null throws
     * NullPointerException. The fields are assigned before initializeAll because the layout reads
     * them. The win background is always passed to super and is swapped in initializeLayout on
     * defeat.
     */
    public EndAttackVictoryDefeatPopup(String title, Boolean isDefeat, Boolean showNextEnemyButton) {
        super(getWinBgAsset(), WidgetId.END_ATTACK_POPUP);
        this.title = title;
        this.isDefeat = isDefeat;
        this.showNextEnemyButton = showNextEnemyButton;
        setListener(this);
        initializeAll();
    }

    /**
     * The win and loss backgrounds take identical geometry arguments and differ only in path.
     */
    public static CustomNinePatch getWinBgAsset() {
        return UiAsset.get("ui/winloose/bg/bglwinscreen", 49, 50, 738, 416, 13, 14, false);
    }

    public static CustomNinePatch getLooseBgAsset() {
        return UiAsset.get("ui/winloose/bg/bglosescreen", 49, 50, 738, 416, 13, 14, false);
    }

    /**
     * The blue and red dividers share dimensions and are interchangeable in the results header.
     */
    public static UiAsset getBlueDividerAsset() {
        return UiAsset.get("ui/winloose/bgbluedivider.png", 0, 0, 656, 4, false);
    }

    public static UiAsset getRedDividerAsset() {
        return UiAsset.get("ui/winloose/bgreddivider.png", 0, 0, 656, 4, false);
    }

    public static UiAsset getFuelIconAsset() {
        return UiAsset.get("ui/winloose/iconfuelw.png", 0, 0, 26, 32, false);
    }

    public static UiAsset getSteelIconAsset() {
        return UiAsset.get("ui/winloose/iconsteelw.png", 0, 0, 30, 32, false);
    }
    /**
     * Unlike the other icons, this one comes from a shared UiAsset constant rather than being
     * loaded by path.
     */
    public static UiAsset getCrystalIconAsset() {
        return UiAsset.POPUP_CRYSTAL_GLOW_ICON;
    }

    public static UiAsset getMedalWonIconAsset() {
        return UiAsset.get("ui/winloose/iconmedalw.png", 0, 0, 35, 39, false);
    }

    public static UiAsset getMedalLooseIconAsset() {
        return UiAsset.get("ui/winloose/iconmedall.png", 0, 0, 35, 39, false);
    }

    /**
     * Serves both as the background of each lost-unit tile and as the height of the lost-unit
     * scroll pane.
     */
    protected static UiAsset getBtnUnitLost() {
        return UiAsset.get("ui/winloose/btnunitlost.png", 0, 0, 66, 66, false);
    }

    protected static UiAsset getSkullIconAsset() {
        return UiAsset.get("ui/winloose/iconskull.png", 0, 0, 12, 12, false);
    }

    /**
     * The title bar always shows the fixed BATTLE_RESULTS text. The caller's title is drawn
     * separately as the large label in the layout.
     */
    protected void initializeAll() {
        initTitleAndCloseButton(UiText.BATTLE_RESULTS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.FOURTEEN.getValue());
        initializeLayout();
    }

    /**
     * Every "#" in the localized text is replaced with the number, so a percentBaseDamage of 37
     * puts 37 in its place. The negative top padding pulls the line up under the title.
     */
    protected void addPercentBaseDamageLabel(VerticalContainer container, Label.LabelStyle baseDestroyTextStyle, int percentBaseDamage) {
        container.addLabel(UiText.PERCENT_BASE_DESTRUCTION.getText().replaceAll("#", percentBaseDamage + ""), baseDestroyTextStyle).top().padTop(-UIProperties.EIGHT.getValue());
    }

    /**
     * Builds one tile with the unit icon at the top and the count at the bottom right. The count
     * is formatted with the default locale's grouping, so 1200 becomes "-1,200" in an English
     * locale.
     */
    protected Container getUnitLostContainer(TextureAssetImage asset, int count) {
        VerticalContainer unitLostDetails = new VerticalContainer(getBtnUnitLost());
        unitLostDetails.addImage(asset, 0, 0, false).size(UIProperties.FOURTY_EIGHT.getValue(), UIProperties.THIRTY_SIX.getValue()).top().padTop(UIProperties.SIX.getValue());
        unitLostDetails.addLabel("-" + NumberFormat.getInstance().format(count), skin.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).expand().bottom().padBottom(UIProperties.SIX.getValue()).padRight(UIProperties.EIGHT.getValue());
        return unitLostDetails;
    }

    protected void initializeLayout() {
        // Any resource missing from the looted map is shown as 0 rather than failing on unboxing.
        Map<DbResource.Resource, Integer> lootedResources = User.getLootedResources();
        Integer medalsLooted = lootedResources.get(DbResource.Resource.MEDAL);
        medalsLooted = medalsLooted == null ? 0 : medalsLooted;
        if (isDefeat) {
            setBackground(getLooseBgAsset());
        }
        Integer steelLooted = lootedResources.get(DbResource.Resource.STEEL);
        steelLooted = steelLooted == null ? 0 : steelLooted;
        Integer fuelLooted = lootedResources.get(DbResource.Resource.FUEL);
        fuelLooted = fuelLooted == null ? 0 : fuelLooted;
        // Floors the drop from the initial health percentage to the current health ratio, times
        // 100. For example, an initial 1.0 and a ratio of 0.3 give 70.
        int percentBaseDamage = (int) Math.floor((User.getInitialPercentageHealth() - (UserAsset.getCurrentBaseHealth() / UserAsset.getTotalBaseHealth())) * 100);

        VerticalContainer detailContainer = new VerticalContainer();

        // Skin.get returns the style stored in the skin, so setting fontColor changes every label
        // using HYBREA_52. It is set to blue here first so a red colour left by an earlier defeat
        // does not carry over.
        Label.LabelStyle victoryTextStyle = skin.get(LabelStyleName.HYBREA_52.getName(), Label.LabelStyle.class);
        victoryTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
        Label.LabelStyle baseDestroyTextStyle = skin.getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUEDARK);

        Label.LabelStyle resultLabelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CUSTOMBLUE);
        Label.LabelStyle unitLostLabelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CUSTOMRED);
        Label.LabelStyle medalTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CUSTOMBLUE, true);
        Label.LabelStyle damageTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.OILORANGE);

        Label.LabelStyle victoryPointsTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.GOLDYELLOW, true);

        Label.LabelStyle fuelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.OILORANGE, true);
        Label.LabelStyle steelTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.WHITE, true);
        Label.LabelStyle crystalTextStyle = skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.CRYSTALGREEN, true);

        // Only the title, destruction, results, medal and victory-point styles change on defeat.
        // Fuel, steel, crystal, damage and units-lost colours stay the same.
        if (isDefeat) {
            victoryTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED);
            baseDestroyTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBROWN);
            resultLabelTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED);
            medalTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED);
            victoryPointsTextStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.WHITE);
        }

        detailContainer.addLabel(title, victoryTextStyle).top().padTop(UIProperties.FIFTEEN.getValue());

        addPercentBaseDamageLabel(detailContainer, baseDestroyTextStyle, percentBaseDamage);

        // Holds the red divider on defeat and the blue one on a win.
        Container blueDividerContainer = new Container();
        if (isDefeat) {
            blueDividerContainer.addImage(getRedDividerAsset());
        } else {
            blueDividerContainer.addImage(getBlueDividerAsset());
        }
        // Set only when the mission asset-reward row is added; it later picks the padding above
        // the buttons.
        Container resultTextContainer = new Container();
        boolean assetRewardAdded = false;
        resultTextContainer.addLabel(UiText.RESULTS.getText(), resultLabelTextStyle).top().padBottom(UIProperties.FIVE.getValue());
        // stack overlays the RESULTS label on top of the divider image instead of placing it
        // below.
        detailContainer.stack(blueDividerContainer, resultTextContainer);

        // Adds two rows: this attack's damage and the running total from the boss raid detail.
        // This check stands apart from the mode checks below, so a boss attack can also show
        // victory-point or loot rows.
        if (Config.isEnemyBoss()) {
            Container victoryPointsContainer = new Container();
            victoryPointsContainer.addLabel(UiText.DAMAGE.getText(), damageTextStyle).align(1);
            victoryPointsContainer.addLabel("   +" + NumberFormat.getInstance().format(User.damageDone), damageTextStyle);
            detailContainer.add(victoryPointsContainer).width(UIProperties.TWO_HUNDRED.getValue()).top().padTop(-UIProperties.FIVE.getValue());
            Container streakContainer = new Container();
            streakContainer.addLabel(UiText.TOTAL.getText() + " " + UiText.DAMAGE.getText(), damageTextStyle).padRight(UIProperties.FIFTEEN.getValue());
            streakContainer.addLabel( "  " + NumberFormat.getInstance().format(User.getUserBossRaidDetail().getDamageDone()), damageTextStyle);
            detailContainer.add(streakContainer).width(UIProperties.TWO_HUNDRED.getValue()).top().padTop(-UIProperties.FIVE.getValue());
        }
        // In AW mode the loot rows are skipped entirely. Victory points appear only on a win, and
        // the bonus row appears only when bonusVPWon is positive.
        if(Config.isAWMode()){
            if (!isDefeat) {
                Container victoryPointsContainer = new Container();
                victoryPointsContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).expand().left().padLeft(-UIProperties.FOUR.getValue());
                victoryPointsContainer.addLabel("(" + UiText.VICTORYPOINTS.getText() + ") ", victoryPointsTextStyle).align(1);
                victoryPointsContainer.addLabel("+" + NumberFormat.getInstance().format(User.vpWon), victoryPointsTextStyle);
                detailContainer.add(victoryPointsContainer).width(UIProperties.TWO_HUNDRED.getValue()).top().padTop(-UIProperties.FIVE.getValue());

                if(User.bonusVPWon > 0){
                    Container streakContainer = new Container();
                    streakContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).expand().left().padLeft(-UIProperties.FOUR.getValue());
                    streakContainer.addLabel("(" + UiText.BONUS_VICTORY_POINTS.getText() + ") ", victoryPointsTextStyle).padRight(UIProperties.FIFTEEN.getValue());
                    streakContainer.addLabel("+" + NumberFormat.getInstance().format(User.bonusVPWon), victoryPointsTextStyle);
                    detailContainer.add(streakContainer).width(UIProperties.TWO_HUNDRED.getValue()).top().padTop(-UIProperties.FIVE.getValue());
                }
            }
        } else if(Config.getCurrentSwitchMode().canLootResources()) {
            // Medal won/loose container.
            if (!User.isEnemyFactionUser()) {
                // Skipped when the enemy is a faction user; that case later gets extra padding
                // above the buttons.
                Container medalDetailContaner = new Container();
                if (isDefeat) {
                    medalDetailContaner.addImage(getMedalLooseIconAsset()).expand().left().padLeft(-UIProperties.FOUR.getValue());
                } else {
                    medalDetailContaner.addImage(getMedalWonIconAsset()).expand().left().padLeft(-UIProperties.FOUR.getValue());
                }

                // "+" is added for zero and for positive values, while negative values already
                // carry the formatter's minus sign. So 0 shows "+0" and -12 shows "-12".
                String s = medalsLooted >= 0 ? "+" : "";
                medalDetailContaner.addLabel(s + NumberFormat.getInstance().format(medalsLooted), medalTextStyle);
                detailContainer.add(medalDetailContaner).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(-UIProperties.FIVE.getValue());
            }


            // Steel and fuel detail container
            Container steelDetailContaner = new Container();
            // True only when a current mission exists and its isLE() returns true; this decides
            // between steel/fuel rows and a crystal row.
            boolean isChallengeMap;
            if (User.getCurrentMission() != null && User.getCurrentMission().isLE()) {
                isChallengeMap = true;
            } else {
                isChallengeMap = false;
            }
            if (!isChallengeMap) {
                steelDetailContaner.addImage(getSteelIconAsset()).expand().left();
                steelDetailContaner.addLabel("+" + NumberFormat.getInstance().format(steelLooted), steelTextStyle);
                detailContainer.add(steelDetailContaner).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(-UIProperties.ONE.getValue());

                Container fuelDetailContaner = new Container();
                fuelDetailContaner.addImage(getFuelIconAsset()).expand().left();
                fuelDetailContaner.addLabel("+" + NumberFormat.getInstance().format(fuelLooted), fuelTextStyle);
                detailContainer.add(fuelDetailContaner).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(UIProperties.TWO.getValue());
            } else {
                // Reads the looted map again with the same zero default used for the other
                // resources.
                Integer crystallooted = User.getLootedResources().get(DbResource.Resource.CRYSTAL);
                crystallooted = crystallooted == null ? 0 : crystallooted;
                Container crystalContainer = new Container();
                crystalContainer.addImage(getCrystalIconAsset()).expand().left();
                crystalContainer.addLabel("+" + NumberFormat.getInstance().format(crystallooted), crystalTextStyle);
                detailContainer.add(crystalContainer).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(-UIProperties.ONE.getValue()).padBottom(UIProperties.TWENTY.getValue());
                Mission mission = User.getCurrentMission();
                // The reward string must split on ":" into exactly two parts, and the second part
                // must parse as an integer, otherwise parseInt throws. The row is shown only when
                // the mission actor's asset level is at or below the reward level. A reward with
                // level 3 and an actor at level 2 shows it.
                if(!isDefeat && mission != null && mission.getAssetReward() != null){
                    String[] arr = mission.getAssetReward().split(":");
                    if(arr.length == 2){
                        Asset asset = AssetHelper.getAsset(arr[0]);
                        int level = Integer.parseInt(arr[1]);
                        if(asset != null && User.getCurrentMissionMetaActor() != null && User.getCurrentMissionMetaActor().userAsset.getLevel() <= level){
                            assetRewardAdded = true;
                            Container assetContainer = new Container();
                            assetContainer.add(ResearchBuildingPopUp.getTextureUnitIcon(asset.id, level));
                            assetContainer.addLabel(UiText.LE_UPGRADE_LEVEL.getTextWithPlaceholders(asset.name, level + ""), skin.getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.WHITE, true)).padLeft(UIProperties.TWENTY.getValue());
                            detailContainer.add(assetContainer).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).top().padTop(-UIProperties.TWENTY.getValue()).padLeft(-UIProperties.THIRTY.getValue());
                        }
                    }
                }
            }
        }
        // The units-lost section is built in every mode and result, whether or not any units were
        // lost.
        Container redDividerContainer = new Container();
        redDividerContainer.addImage(getRedDividerAsset());

        Container unitLostTextContainer = new Container();
        unitLostTextContainer.addImage(getSkullIconAsset()).padTop(UIProperties.TWO.getValue()).padBottom(UIProperties.FIVE.getValue());
        unitLostTextContainer.addLabel(UiText.UNITS_LOST.getText(), unitLostLabelTextStyle).padLeft(UIProperties.SIX.getValue()).padBottom(UIProperties.FIVE.getValue());
        detailContainer.stack(redDividerContainer, unitLostTextContainer).top().padTop(UIProperties.SIX.getValue());

        Container unitLostDetailContainer = new Container();
        ScrollPane unitLostPane = new ScrollPane(unitLostDetailContainer);
        // Scrolling stays enabled on the x axis and is disabled on the y axis, so the tiles scroll
        // sideways in a single row.
        unitLostPane.setScrollingDisabled(false, true);

        // Each map value must hold the count before its first ":"; a value with no ":" makes
        // substring throw. Power-up assets are left out, and tiles follow the map's key iteration
        // order.
        for (Asset asset : User.userUnitsLostMap.keySet()) {
            if(!asset.isPowerup()){
                String unitDetails = User.userUnitsLostMap.get(asset);
                int value = Integer.parseInt(unitDetails.substring(0, unitDetails.indexOf(":")));
                // The icon is always requested at level 1, whatever level the lost unit had.
                unitLostDetailContainer.add(getUnitLostContainer(ResearchBuildingPopUp.getTextureUnitIcon(asset.id, 1), value));
            }
        }
        // Using the tile background's height keeps the pane exactly one row tall.
        detailContainer.add(unitLostPane).width(UIProperties.SIX_HUNDRED_AND_EIGHTY_THREE.getValue()).height(getBtnUnitLost().getHeight()).top().padTop(-UIProperties.FOUR.getValue());

        detailContainer.setListener(this);
        // Boss and AW layouts pin the buttons to the bottom. Other modes pad them according to the
        // rows above: least when a medal row exists, then when an asset reward was added, and most
        // otherwise.
        if (Config.isEnemyBoss()) {
            detailContainer.add(getReturnButtonContainer()).expand().bottom().padBottom(UIProperties.FIVE.getValue());
        }else if(Config.isAWMode()){
          detailContainer.add(getReturnButtonContainer()).expand().bottom().padBottom(UIProperties.TEN.getValue());
        } else {
            if (!User.isEnemyFactionUser()) {
                detailContainer.add(getReturnButtonContainer()).expand().padTop(UIProperties.FOUR.getValue());
            } else if (assetRewardAdded) {
                detailContainer.add(getReturnButtonContainer()).expand().padTop(UIProperties.TEN.getValue());
            } else {
                detailContainer.add(getReturnButtonContainer()).expand().padTop(UIProperties.THIRTY_EIGHT.getValue());
            }
        }

        add(detailContainer).expand().fill().padBottom(UIProperties.TWO.getValue());
    }

    /**
     * Return is always present. Next enemy also needs the constructor flag, a possible next
     * attack, and either a mode that shows the next enemy or a known next enemy in the attack
     * chain.
     */
    protected Container getReturnButtonContainer() {
        TextButton.TextButtonStyle returnButtonStyle = skin.get(TextButtonStyleName.HYBREA_21.getName(), TextButton.TextButtonStyle.class);
        Container buttonContainer = new Container(this);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.END_ATTACK_RETURN, UiText.RETURN.getText(), returnButtonStyle);
        if (this.showNextEnemyButton && User.isNextAttacKPossible() && (Config.getCurrentSwitchMode().isShowNextEnemy() || User.getNextEnemyInAttackChain() != null)) {
            buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON, UiText.NEXT_ENEMY.getText(), returnButtonStyle).padLeft(UIProperties.SIX.getValue());
        }
        return buttonContainer;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    protected void playSound() {
        // Background music is paused first so the victory or defeat sound plays on its own.
        SharedConfig.soundManager.pauseBackgroundSound();
        if (isDefeat) {
            SoundList.EventSoundList.DEFEAT.play();
        } else {
            SoundList.EventSoundList.VICTORY.play();
        }
    }

    @Override
    public int getPriority() {
        return PopUpMetaData.END_ATTACK_POPUP.getPriority();

    }

    @Override
    public boolean canOverride() {
        return PopUpMetaData.END_ATTACK_POPUP.getCanOverride();

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the guided task group has a forced task.
        if (!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
            super.onBackPressed();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        // While sync is pending, any clicked id, including close, is saved instead of handled.
        // clear() removes all content so no button can be pressed again before the callback
        // arrives.
        if (syncEnabled() && !syncDone) {
            //send a call to sync server
            this.widgetId = widgetId;
            clear();
            addLoadingActor();
            ServerApi.syncOnUrl(this);
        } else {
            // This branch runs directly when sync is off, or from act() once the sync finished.
            super.click(widgetId);
            switch (widgetId) {
                case NO_UNITS_FOR_NEXT_ATTACK_BUTTON:
                case CLOSE_BUTTON:
                    // In TEST_MODE_ATTACK, close and the no-units button do nothing, but
                    // END_ATTACK_RETURN still leaves.
                    if (!Config.TEST_MODE_ATTACK) {
                        this.stash();
                        User.switchToCurrentBase();
                    }
                    break;
                case END_ATTACK_RETURN:
                    this.stash();
                    User.switchToCurrentBase();
                    break;
                case CHOOSE_ANOTHER_ENEMY_BUTTON:
                    // The previous enemy's id and shard are recorded before matchmaking moves to a
                    // random enemy. The attack-chain path goes to the known next enemy instead,
                    // and the popup is stashed in both cases.
                    if (User.isNextAttacKPossible()) {
                        if (Config.getCurrentSwitchMode().isShowNextEnemy()) {
                            User.setPrevEnemyUserId(User.getEnemyUserId());
                            User.setPrevEnemyUserShard(User.getUserEnemy().getShard());
                            User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING, false);
                        } else if (User.getNextEnemyInAttackChain() != null) {
                            User.navigateAttackChain(Config.SwitchMode.ENEMY_KNOWN);
                        }
                        this.stash();
                    } else {
                        // The message button carries NO_UNITS_FOR_NEXT_ATTACK_BUTTON and routes
                        // back to this click method, where it behaves like close.
                        GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALL_UNITS_DESTROYED.getText(), UiText.ALL_UNITS_DESTROYED_MESSAGE.getText(), WidgetId.NO_UNITS_FOR_NEXT_ATTACK_BUTTON, UiText.RETURN.getText(), null, false);
                        popup.setWidgetIdListener(EndAttackVictoryDefeatPopup.this);
                        PopupGroup.addPopUp(popup);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs each frame; the saved click is replayed once, on the first frame after a callback.
        if (syncDone) {
            if (widgetId == null) {
                widgetId = WidgetId.END_ATTACK_RETURN;
            }
            if (KiwiGame.uiStage.combatSelectionMenu != null) {
                KiwiGame.uiStage.combatSelectionMenu.setVisible(false);
            }

            // The combat menu and enemy HUD are hidden before the replayed click changes scene.
            KiwiGame.uiStage.getActiveEnemyModeHud().setVisible(false);
            click(widgetId);
            // Cleared only after click so that stash(), called inside click, still sees syncDone
            // true and actually stashes.
            syncDone = false;
        }
    }

    @Override
    public void onGameServerResponse(GameResponse response) {
        // Success and failure are handled the same way: the popup proceeds with the saved click
        // either way.
        syncDone = true;
    }

    @Override
    public void onGameServerRequestFailure() {
        syncDone = true;
    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        // The sync URL is passed through unchanged.
        return url;
    }

    @Override
    public void stash() {
        // While a sync is pending for an active user, stash requests are ignored so the popup
        // stays on its loading actor until a callback arrives.
        if (!syncEnabled() || syncDone || !KiwiGame.isUserActive()) {
            super.stash();
        }
    }

    public boolean syncEnabled() {
        // Sync needs all three conditions: test attack mode off, no focused guided task, and the
        // server parameter reading 1.
        return !Config.TEST_MODE_ATTACK && !KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask() &&
                GameParameter.GameParam.ENABLE_SERVER_SYNC_ON_END_ATTACK.getIntValue(0) == 1;
    }

}
