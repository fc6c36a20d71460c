/*
 * Builds and drives the alliance war battle screen: own members with their sub-war victory points
 * on the left, victory totals, attack button, attack-energy pips and war timer in the middle, and
 * a spinning list of enemy members on the right. On opening it either fetches battle info through
 * ServerApi or reuses cached alliance data, and act() polls flags set by the async callbacks so
 * the layout is built or refreshed during the frame update. Each attack spends a pip, whose count
 * and regeneration clock persist in server preferences, may first chip an enemy fortification
 * shield, and then spins to a random enemy. In a live war it switches to that enemy's base;
 * otherwise it requests the enemy's power stats, computes win or loss, power losses and victory
 * points locally, sends them to the server and plays explosions before showing a result panel. The
 * enemy alliance sits in a static field shared by all instances, so needFreshData and
 * resetEnemyData decide when it is reloaded.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundName;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.CircularScrollPane;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.GenericCircularScrollPane;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * Serves as its own click listener, as the notifier for the initial battle-info fetch
 * (GameAsyncTaskNotifier) and as the notifier for the per-battle enemy-stat request
 * (GameServerNotifier), so all three flows report back into this one object.
 */
public class AllianceWarMenuPopUp extends PopUp implements IClickListener, GameAsyncTaskNotifier, GameServerNotifier {

    private VerticalContainer enemyContainer;
    private VerticalContainer playerContainer;
    private ScrollPane scrollPanePlayer;
    private GenericCircularScrollPane scrollPaneEnemy;
    private Container bottomContainer;
    private Container userLabelContainer;
    private Container enemyLabelContainer;
    private UserAlliance userAlliance;
    private CustomLabel userPowerLabel;
    private CustomLabel enemyPowerLabel;
    private CustomLabel timeLeftLabel;
    private CustomDisablingTextButton attackButton;
    private CustomLabel allianceVictoryPointLabel;
    private CustomLabel eallianceVictoryPointLabel;
    private AllianceWarMap currentWarMap;
    private CustomLabel labelChicklet;
    /**
     * Number of attack-energy pips; they are keyed 1..chickletCount in indexChickletContainerMap,
     * and the code moves those keys between chickletLeft and chickletUsed as attacks spend them
     * and time or purchases restore them.
     */
    public final int chickletCount = 5;
    private AllianceWar.UserPowerStat enemyPowerStat;
    public boolean navigateToEnemybase = false;
    /**
     * Static, so a value loaded by one popup is reused by the next one; needFreshData treats null
     * as a reason to refetch, and onFailure, resetEnemyData and disposeOnFinish null it.
     */
    private static UserAlliance enemyAlliance;
    /**
     * Both values come from game parameters in the constructor and stay -1 only until then;
     * chickletUpdateTime is the number of seconds needed to regenerate one pip.
     */
    private int numberOfChickletsDefault = -1;
    private int chickletUpdateTime = -1;
    private boolean dataFetched = false;
    private boolean serverRequestFailure = false;
    private int previousUserScrolled = -1;
    private boolean doUserScrollAction = false;
    /**
     * Button-text handshake: code that changes pip state sets isSwitched to false, and the next
     * act() applies "ATTACK" or "REFILL" according to isAttackText; isAttackButtonAlreadyChanged
     * stops "ATTACK" from being written again each time.
     */
    private boolean isAttackText = true;
    private boolean isSwitched = true;
    private boolean isAttackButtonAlreadyChanged = false;
    private AllianceWar.UserWarDetail[] userWarDetails;
    /**
     * Pip indexes that are spent (drawn red) and pips still available (drawn white); an attack is
     * allowed only while chickletLeft is not empty.
     */
    ArrayList<Integer> chickletUsed = new ArrayList<>();
    ArrayList<Integer> chickletLeft = new ArrayList<>();
    /**
     * Enemy rows keyed by their position in the member list, which getRandomEnemyId draws from.
     */
    private HashMap<Integer, Container> enemyContianerMapForScroll = new HashMap<>();
    /**
     * Pip widgets keyed 1..chickletCount, used to recolour a pip when its index changes list.
     */
    private HashMap<Integer, Container> indexChickletContainerMap = new HashMap<>();
    /**
     * Player rows keyed by numeric user id, so the current user's row can be found and
     * highlighted.
     */
    private HashMap<Integer, Container> playerContianerMapForScroll = new HashMap<>();
    /**
     * Enemy display names keyed by numeric user id, used for the "vs." line of the result panel.
     */
    private HashMap<Integer, String> idNameEnemyMap = new HashMap<>();
    /**
     * 0 until the first enemy-stat response arrives and 1 afterwards; act() uses it to tell the
     * first layout build apart from a post-battle refresh, and afterChikcletRemoveOnAttack uses it
     * to rebuild the enemy list.
     */
    int stateOfPopup = 0;
    private Random rand = new Random();

    private int userBattlePower = 0;
    private int enemyBattlePower = 0;
    private int userVPs = 0;
    private int userWinningStreakVPs = 0;
    private int userLostPower = 0;
    private int enemyLostPower = 0;
    /**
     * Holds the server epoch second at which the timer label was last refreshed; it starts at 0,
     * so the first frame always refreshes the label.
     */
    private int warRemainingTime;
    /**
     * Receives the enemy's user id parsed from the chosen row's widget suffix, not a list
     * position; -1 until an enemy has been picked.
     */
    private int indexOfEnemyForBattle = -1;
    private boolean isTimeOver = false;
    /**
     * Accumulator for the timer blink cycle; with BLINK_AFTER_TIME at 1 the label is hidden while
     * blinker is between 1 and 2.
     */
    private float blinker = 0;
    private int BLINK_AFTER_TIME = 1;
    /**
     * Fixed when the popup is constructed from the current war map, and false when there is no
     * map; it selects the listener variant, whether the battle-power banners exist, and whether
     * attacks jump to the enemy base or resolve here.
     */
    private boolean isLiveWar = AllianceWarMap.getCurrentMap() == null ? false : AllianceWarMap.getCurrentMap().isLiveWar();
    /**
     * Current and total shield counts of each side's fortification project; -1 in the current
     * count means the alliance has no record for that project, and a total of 0 also suppresses
     * the shield overlay.
     */
    private int userFortificationLevelCompleted = 0;
    private int enemyFortificationLevelCompleted = 0;
    private int userTotalFortificationLevelCompleted = 0;
    private int enemyTotalFortificationLevelCompleted = 0;
    /**
     * Set by the shield-update callback and consumed in act(), so the shield images are redrawn
     * and the button re-enabled during the frame update rather than in the callback.
     */
    private boolean isFortificationDataRecieved = false;
    private Project fortificationProject = null;

    PopUp parentPopup = null;
    VerticalContainer enemyScrollContainer = null;
    /**
     * Chosen once from isLiveWar when the field is initialised; isLiveWar is declared above it, so
     * it is already set at that point. Both variants highlight the row the spin lands on, but only
     * the non-live one plays the battle result.
     */
    private CircularScrollPane.CircularScrollPaneListener scrollPaneListener = isLiveWar ? new CircularScrollPane.CircularScrollPaneListener() {
        @Override
        public void onSpinStart() {
        }

        @Override
        public void onSpinEnd(Actor hit) {
            if (hit instanceof Container) {
                ((Container) hit).setBackground(getNameTiLeSelected());
            }
        }
    } : new CircularScrollPane.CircularScrollPaneListener() {
        @Override
        public void onSpinStart() {
        }

        @Override
        public void onSpinEnd(Actor hit) {
            if (hit instanceof Container) {
                ((Container) hit).setBackground(getNameTiLeSelected());
            }
            // Each repetition waits 0.5 s and then fires one explosion, so the six repetitions
            // take about 3 s.
            RepeatAction exposionAction = new RepeatAction();
            exposionAction.setAction(Actions.delay(0.5f, new Action() {
                @Override
                public boolean act(float delta) {
                    // Picks a random point inside enemyContainer's bounds, using its position plus
                    // a random offset below its width and height.
                    doExplosionAnimation(enemyContainer.getX() + rand.nextInt((int) enemyContainer.getWidth()), enemyContainer.getY() + rand.nextInt((int) enemyContainer.getHeight()));
                    return true;
                }
            }));
            exposionAction.setCount(6);
            // Runs 1 s of delay plus the explosions, so the result refresh below starts about 4 s
            // after the spin ends.
            enemyContainer.addAction(Actions.sequence(Actions.delay(1f, exposionAction), new Action() {
                @Override
                public boolean act(float delta) {
                    // Victory points are added to the member entries and the alliance totals
                    // before the labels are rewritten, because the labels read those totals.
                    updateUserVictoryPoints();
                    updateAllianceVictoryPoints();
                    allianceVictoryPointLabel.setText("" + getAllianceWarPoint(userAlliance));
                    eallianceVictoryPointLabel.setText("" + getAllianceWarPoint(enemyAlliance));
                    // The enemy list is cleared and replaced with the result panel from
                    // updateRightContainer; the player list is rebuilt from the re-sorted
                    // userWarDetails so the user's new points and rank appear.
                    enemyContainer.clear();
                    updateRightContainer();
                    updateBattlePowerLabels();
                    playerContainer.clear();
                    updateLeftContainer();
                    enableAttackButton();
                    return true;
                }
            }));
        }
    };
    private Container shieldContainerUser = null;
    private Container shieldContainerEnemy = null;

    /**
     * Each of these static getters returns a fixed region of one UI texture, given by its path and
     * pixel size.
     */
    private static UiAsset getScrollPanelRow() {
        return UiAsset.get("ui/alliancewars/battle_screen/name_tile.png", 0, 0, 250, 76, false);
    }

    private static UiAsset getAlliacneIcon() {
        return UiAsset.get("ui/alliancewars/battle_screen/alliance_icon.png", 0, 0, 55, 54, false);
    }

    protected static UiAsset getBlueOctagonBg() {
        return UiAsset.get("ui/tournament/bgblueoctegon.png", 0, 0, 64, 37, false);
    }

    private static UiAsset getEnemyAlliacneIcon() {
        return UiAsset.get("ui/alliancewars/battle_screen/enemy_icon.png", 0, 0, 53, 53, false);
    }

    private static UiAsset getChicklet() {
        return UiAsset.get("ui/alliancewars/battle_screen/bluebox.png", 0, 0, 32, 31, false);
    }

    private static UiAsset getNameTiLeSelected() {
        return UiAsset.get("ui/alliancewars/battle_screen/name_tile_selected.png", 0, 0, 250, 76, false);
    }

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/alliancewars/battle_screen/popup_base.png", 0, 0, 800, 480, false);
    }

    private static UiAsset getTimeRemaingContainer() {
        return UiAsset.get("ui/alliancewars/battle_screen/timer_base.png", 0, 0, 187, 30, false);
    }

    public static UiAsset getPlayerBattlePowerLabel() {
        return UiAsset.get("ui/alliancewars/battle_screen/battle_power.png", 0, 0, 260, 52, false);
    }

    private static UiAsset getEnemyBattleLabel() {
        return UiAsset.get("ui/alliancewars/battle_screen/benemy_battle_power.png", 0, 0, 260, 52, false);
    }

    private static UiAsset getResultSeparator() {
        return UiAsset.get("ui/alliancewars/victory_screen/result.png", 0, 0, 256, 18, false);
    }

    private static UiAsset getVictoryOverLay() {
        return UiAsset.get("ui/alliancewars/victory_screen/overlay.png", 0, 0, 257, 297, false);
    }

    private static UiAsset getVictoryLabel() {
        return UiAsset.get("ui/alliancewars/victory_screen/victory.png", 0, 0, 192, 40, false);
    }

    private static UiAsset getDefeatLabel() {
        return UiAsset.get("ui/alliancewars/victory_screen/defeat.png", 0, 0, 171, 40, false);
    }

    /**
     * Maps the shield percentage to one of six images in steps of 20: for example 3 of 5 shields
     * gives 60, which falls in the band above 40 and up to 60 and loads shield3; 0 or anything
     * outside 0..100 loads shield0.
     */
    private UiAsset getFortificationShield(int currentShield, boolean isEnemy) {
        int shieldIndex = 0;
        float index = getShieldIndex(currentShield, isEnemy);
        if (index <= 100.f && index > 80) {
            shieldIndex = 5;
        } else if (index <= 80 && index > 60) {
            shieldIndex = 4;
        } else if (index <= 60 && index > 40) {
            shieldIndex = 3;
        } else if (index <= 40 && index > 20) {
            shieldIndex = 2;
        } else if (index <= 20 && index > 0) {
            shieldIndex = 1;
        } else {
            shieldIndex = 0;
        }
        return UiAsset.get("ui/fortification/shield" + shieldIndex + ".png", 0, 0, 284, 330, false);
    }

    /**
     * Returns currentShield as a percentage of the side's total fortification shields, reading the
     * total again from the alliance's project record; addScrollPlayerContainer creates an overlay
     * only when the stored total is non-zero.
     */
    private float getShieldIndex(int currentShield, boolean isEnemy) {
        int totalShield;
        if (isEnemy) {
            totalShield = enemyAlliance.getAllianceProject(fortificationProject).getTotalFortifactionShields();
        } else {
            totalShield = User.getUserAlliance().getAllianceProject(fortificationProject).getTotalFortifactionShields();
        }
        float index = currentShield * 100.0f / totalShield;
        return index;
    }

    /**
     * Reads the pip parameters and the fortification project before initializeAll, because
     * building the layout seeds pips from chickletUpdateTime and numberOfChickletsDefault and
     * initializeShieldPoints needs fortificationProject.
     */
    public AllianceWarMenuPopUp() {
        super(getBgAsset(), WidgetId.ALLIANCE_WAR_MENU_POPUP);
        this.chickletUpdateTime = GameParameter.GameParam.AW_CHICKLET_UPDATE_TIME.getIntValue(0);
        this.numberOfChickletsDefault = GameParameter.GameParam.AW_DEFAULT_CHICKLETS.getIntValue(0);
        this.fortificationProject = Project.getProject(GameParameter.GameParam.CURRENT_FORTIFICATION_PROJECT.getValue());
        initializeAll();
    }

    /**
     * Keeps the parent so that closing after a live-war switch, or the war ending, also closes or
     * updates the global conflict popup.
     */
    public AllianceWarMenuPopUp(GlobalConflictPopUp globalConflictPopUp) {
        this();
        parentPopup = globalConflictPopUp;
    }

    /**
     * Builds the title, close button and an empty bottomContainer that later receives the whole
     * three-column layout.
     */
    protected void initializeAll() {
        setListener(this);
        initTitleAndCloseButton(UiText.ALLIANCE_WAR_TITLE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
        bottomContainer = new Container();
        add(bottomContainer).expand().fill();
        this.currentWarMap = AllianceWarMap.getCurrentMap();
        // With missing data, a loading actor is shown and getAWBattleInfo answers through
        // onGameAsyncServerResponse; act() then builds the layout once dataFetched is set. With
        // cached data, the shields, sorted member details and battle power are prepared and the
        // layout is built at once.
        if (needFreshData()) {
            addLoadingActor();
            ServerApi.getAWBattleInfo(this);
        } else {
            userAlliance = User.getUserAlliance();
            userWarDetails = User.getUserAlliance().getUserWarDetails();
            initializeShieldPoints();
            sort(userWarDetails);
            setUserBattlePowerInit();
            initializeMainContainer();
        }
    }

    /**
     * Copies each side's current and total shields from its fortification project record, or marks
     * the current count -1 when the alliance has no such record; nothing changes when no
     * fortification project is configured.
     */
    private void initializeShieldPoints() {
        if (fortificationProject != null) {
            AllianceProject uAp = User.getUserAlliance().getAllianceProject(fortificationProject);
            if (uAp != null) {
                userFortificationLevelCompleted = uAp.getFortificationShield();
                userTotalFortificationLevelCompleted = uAp.getTotalFortifactionShields();
            } else {
                userFortificationLevelCompleted = -1;
            }
            AllianceProject eAp = enemyAlliance.getAllianceProject(fortificationProject);
            if (eAp != null) {
                enemyFortificationLevelCompleted = eAp.getFortificationShield();
                enemyTotalFortificationLevelCompleted = eAp.getTotalFortifactionShields();
            } else {
                enemyFortificationLevelCompleted = -1;
            }
        }
    }

    /**
     * Fresh data is needed when the user alliance lacks its war detail or per-member war details,
     * or when no enemy alliance is cached from an earlier load.
     */
    public boolean needFreshData() {
        return (User.getUserAlliance().getAllianceWarDetail() == null || User.getUserAlliance().getUserWarDetails() == null || enemyAlliance == null);
    }

    /**
     * Creates chickletCount white pip widgets in a row and registers them under keys
     * 1..chickletCount; addChicklate relies on this map being filled first.
     */
    public void initializeChickletsToContainer(Container mainContainer) {
        Container containerForChicklets = new Container();
        for (int i = 1; i <= chickletCount; i++) {
            Container tempContainer = new Container(getChicklet());
            containerForChicklets.add(tempContainer).expandX();
            indexChickletContainerMap.put(i, tempContainer);
        }
        mainContainer.add(containerForChicklets).expandX().fillX().padTop(-UIProperties.TWENTY_FIVE.getValue()).padLeft(UIProperties.ELEVEN.getValue()).padRight(UIProperties.NINE.getValue());

    }

    /**
     * Starts the countdown label at the full regeneration time in seconds; updateChicklate and
     * updateChickletLabel overwrite it every frame afterwards.
     */
    public void addChickletTimer(Container mainContainer) {
        labelChicklet = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        labelChicklet.setText(chickletUpdateTime + "s\n", true, false, false);
        labelChicklet.setColor(Color.RED);
        labelChicklet.drawShadow(Color.BLACK);
        labelChicklet.setWidth(UIProperties.ONE.getValue());
        mainContainer.add(labelChicklet).padTop(UIProperties.THREE.getValue());
    }

    /**
     * Builds one side's column of the victory row: the alliance insignia, parsed from the flag
     * string as a number, or a default icon when the flag is empty, and then the sub-war victory
     * total. The total labels are kept in fields so the result refresh can rewrite them.
     */
    private void initializeVictoryLabelContainer(Container winContainer, boolean isPlayer) {
        VerticalContainer playerLabelContiner = new VerticalContainer();
        Container imageContainer = new Container();
        if (isPlayer) {
            if (userAlliance.getFlag() != null && !userAlliance.getFlag().equals(""))
                imageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(userAlliance.getFlag()))).size(UIProperties.FIFTY_THREE.getValue(), UIProperties.FIFTY_THREE.getValue());
            else imageContainer = new Container(getAlliacneIcon());
        } else {
            if (enemyAlliance.getFlag() != null && !enemyAlliance.getFlag().equals("")) {
                imageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(enemyAlliance.getFlag()))).size(UIProperties.FIFTY_THREE.getValue(), UIProperties.FIFTY_THREE.getValue());
            } else
                imageContainer = new Container(getEnemyAlliacneIcon());
        }

        playerLabelContiner.add(imageContainer).padBottom(UIProperties.FIVE.getValue());
        playerLabelContiner.row();
        int warPointsPlayer, warPointsEnemy;
        warPointsPlayer = getAllianceWarPoint(userAlliance);
        warPointsEnemy = getAllianceWarPoint(enemyAlliance);
        if (isPlayer) {
            allianceVictoryPointLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            allianceVictoryPointLabel.setText("" + warPointsPlayer, true, true, false);
            allianceVictoryPointLabel.setColor(Color.BLACK);
            allianceVictoryPointLabel.drawShadow(Color.WHITE);
            allianceVictoryPointLabel.setWidth(UIProperties.ONE.getValue());
            playerLabelContiner.add(allianceVictoryPointLabel);
            winContainer.add(playerLabelContiner).align(2);
        } else {

            eallianceVictoryPointLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            eallianceVictoryPointLabel.setText("" + warPointsEnemy, true, true, false);
            eallianceVictoryPointLabel.setColor(Color.BLACK);
            eallianceVictoryPointLabel.drawShadow(Color.WHITE);
            eallianceVictoryPointLabel.setWidth(UIProperties.ONE.getValue());
            playerLabelContiner.add(eallianceVictoryPointLabel);
            winContainer.add(playerLabelContiner).align(2);
        }
    }

    /**
     * Returns the alliance's sub-war victory points, or 0 when it has no war detail yet.
     */
    private int getAllianceWarPoint(UserAlliance userAlliance) {
        AllianceWar.AllianceWarDetail userAllianceWarDetail = userAlliance.getAllianceWarDetail();
        return userAllianceWarDetail != null ? userAllianceWarDetail.getSubwarVictoryPoints() : 0;
    }

    /**
     * Builds the left column: the battle-power banner outside live war, or an empty spacer of the
     * same height in live war, then a scrolling list of members. playerContainer is created only
     * once and reused after the result refresh clears it.
     */
    private void updateLeftContainer() {
        if (playerContainer == null) {
            playerContainer = new VerticalContainer();
            playerContainer.top();
        }
        if (!isLiveWar) {
            userLabelContainer = new Container(getPlayerBattlePowerLabel());
            initializeBattelLabel(userLabelContainer, true);
            playerContainer.add(userLabelContainer).top();
        } else {
            playerContainer.add(new Container()).padTop(UIProperties.FIFTY_TWO.getValue()).top();
        }
        VerticalContainer playerScrollContainer = new VerticalContainer();
        playerScrollContainer.top();
        HashSet<String> usedMembers = new HashSet<>();
        // Members with war details come first, in the order of userWarDetails, which is sorted by
        // sub-war points, highest first; members without an entry follow with 0 points.
        if (userWarDetails != null) {
            for (int i = 0; i < userWarDetails.length; i++) {
                AllianceWar.UserWarDetail userNeightbour = userWarDetails[i];
                UserNeighbour allianceMember = null;
                for (UserNeighbour user : userAlliance.getAllianceMembers()) {
                    // Matches war entries to members by numeric user id; if several members shared
                    // an id, the last one found would win.
                    if (userNeightbour.getUserId() == Integer.parseInt(user.getUserId())) {
                        allianceMember = user;
                    }
                }
                // A war entry with no matching member is skipped, so departed members get no row.
                if (allianceMember == null) continue;
                usedMembers.add(allianceMember.getUserId());
                playerScrollContainer.add(getRowContainerForPlayer(userWarDetails[i], allianceMember)).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.SIXTY.getValue()).padBottom(-UIProperties.TWO.getValue());
                playerScrollContainer.row();
            }
            // Adds every member not already placed, tracked by their string user id in
            // usedMembers.
            UserNeighbour[] allianceMembers = userAlliance.getAllianceMembers();
            for (int i = 0; i < allianceMembers.length; i++) {
                if (!usedMembers.contains(allianceMembers[i].getUserId())) {
                    UserNeighbour eachAllianceMember = allianceMembers[i];
                    playerScrollContainer.add(getRowContainerForPlayer(null, eachAllianceMember)).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.SIXTY.getValue()).padBottom(-UIProperties.TWO.getValue());
                    playerScrollContainer.row();
                }
            }
        } else {
            UserNeighbour[] allianceMembers = userAlliance.getAllianceMembers();
            for (int i = 0; i < allianceMembers.length; i++) {
                UserNeighbour eachAllianceMember = allianceMembers[i];
                playerScrollContainer.add(getRowContainerForPlayer(null, eachAllianceMember)).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.SIXTY.getValue()).padBottom(-UIProperties.TWO.getValue());
                playerScrollContainer.row();
            }
        }
        addScrollPlayerContainer(playerScrollContainer, playerContainer, false);
    }

    /**
     * Builds the right column: the enemy battle-power banner or a spacer, then one row per enemy
     * member inside the circular spin pane.
     */
    private void initializeRightContainer() {
        enemyContainer = new VerticalContainer();
        enemyContainer.top();
        if (!isLiveWar) {
            enemyLabelContainer = new Container(getEnemyBattleLabel());
            initializeBattelLabel(enemyLabelContainer, false);
            enemyContainer.add(enemyLabelContainer).height(UIProperties.FIFTY.getValue());
        } else {
            enemyContainer.add(new Container()).height(UIProperties.FIFTY.getValue());
        }

        // A local list container used here; the row registration inside getRowContainerForEnemy
        // refills the index and name maps used by the random pick.
        UserNeighbour[] listOfEnemyMembers = enemyAlliance.getAllianceMembers();
        VerticalContainer enemyScrollContainer = new VerticalContainer();
        enemyScrollContainer.top();
        for (int i = 0; i < listOfEnemyMembers.length; i++) {
            enemyScrollContainer.add(getRowContainerForEnemy(listOfEnemyMembers[i], i)).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.SIXTY.getValue()).padBottom(-UIProperties.TWO.getValue());
        }
        addScrollPlayerContainer(enemyScrollContainer, enemyContainer, true);
    }

    /**
     * Rebuilds the right column as the battle result panel, after the listener has cleared
     * enemyContainer; the banner is re-added first with the updated enemy power.
     */
    private void updateRightContainer() {
        if (!isLiveWar) {
            enemyLabelContainer.clear();
            initializeBattelLabel(enemyLabelContainer, false);
            enemyContainer.add(enemyLabelContainer);
        }
        Container rewardsContainer;
        VerticalContainer warDetailsContianer = new VerticalContainer(getVictoryOverLay());
        // Looks the enemy's name up by user id, because indexOfEnemyForBattle carries the id taken
        // from the chosen row.
        String enemyAttacked = idNameEnemyMap.get(indexOfEnemyForBattle);
        CustomLabel enemyName = new CustomLabel("vs. " + enemyAttacked, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        CustomLabel powerLost = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        Container battlePowerLost = new Container();
        powerLost.setText("- " + userLostPower);
        // The panel is chosen by userVPs rather than by the power comparison, so a win that earned
        // 0 points takes the defeat layout.
        if (userVPs != 0) {
            warDetailsContianer.addImage(getVictoryLabel()).top().padTop(UIProperties.TEN.getValue());
            warDetailsContianer.row();
            warDetailsContianer.add(enemyName).top().padTop(UIProperties.EIGHTEEN.getValue());
            warDetailsContianer.row();
            Container resultSperator = new Container(getResultSeparator());
            warDetailsContianer.add(resultSperator).top().padTop(UIProperties.FOURTEEN.getValue());
            warDetailsContianer.row();
            Container battleResultsContainer = new Container();
            battleResultsContainer.defaults().expandX().fillX().bottom().padBottom(UIProperties.TEN.getValue()).padTop(UIProperties.FOUR.getValue()).padLeft(UIProperties.FOURTEEN.getValue());
            CustomLabel victoryPoints = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
            victoryPoints.setText("+ " + userVPs);
            victoryPoints.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
            battleResultsContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).right();
            battleResultsContainer.add(victoryPoints);
            battleResultsContainer.row();
            // The streak preference was already incremented by the win, so a value above 1 means
            // this win followed another one; this matches computeAndSendBattleResults, which
            // grants the streak bonus when the streak was at least 1 before the win.
            int currentWinningStreak = User.getServerPreference(User.UserPreferenceName.AW_KILLING_STREAK, 0);
            CustomLabel streakPoints = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
            streakPoints.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
            if (currentWinningStreak > 1) {
                Container streakContainer = new Container();
                int winningStreakPoints = GameParameter.GameParam.AW_VICTORY_POINTS_PER_KILLING_STREAK.getIntValue(1);
                streakPoints.setText("+ " + winningStreakPoints + " ");
                streakContainer.add(streakPoints);
                ((CustomLabel) streakContainer.addLabel("(Killstreak)", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().bottom().left().getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                battleResultsContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).right();
                battleResultsContainer.add(streakContainer);
                battleResultsContainer.row();
            }
            battleResultsContainer.addImage(UiAsset.POPUP_BATTLEPOWER_GLOW_ICON).top().right();
            battleResultsContainer.add(powerLost);
            battleResultsContainer.row();
            battleResultsContainer.add().colspan(2).expand().top();
            warDetailsContianer.add(battleResultsContainer).expand().fill().top();
            enemyContainer.add(warDetailsContianer).top().padTop(UIProperties.TEN.getValue()).expand().fill();
        } else {
            rewardsContainer = new Container();
            Container defeatLabelContaier = new Container(getDefeatLabel());
            warDetailsContianer.add(defeatLabelContaier).padTop(UIProperties.TWENTY.getValue());
            warDetailsContianer.row();
            warDetailsContianer.add(enemyName).padTop(UIProperties.FIFTEEN.getValue());
            warDetailsContianer.row();
            Container resultSperator = new Container(getResultSeparator());
            warDetailsContianer.add(resultSperator).padLeft(-UIProperties.TWENTY_FIVE.getValue()).padTop(UIProperties.FIFTEEN.getValue());
            warDetailsContianer.row();
            battlePowerLost.add(new Container(UiAsset.POPUP_BATTLEPOWER_GLOW_ICON)).padLeft(-UIProperties.TWENTY_FIVE.getValue());
            battlePowerLost.add(powerLost).padLeft(UIProperties.TEN.getValue()).width(UIProperties.FIFTY.getValue());
            rewardsContainer.add(battlePowerLost).expand().top().padTop(UIProperties.TEN.getValue());
            warDetailsContianer.add(rewardsContainer).expand().top().fill();
            enemyContainer.add(warDetailsContianer).padTop(UIProperties.TEN.getValue()).expand().top().fill();
        }
    }

    /**
     * Used before a second or later attack: the listener had replaced the enemy list with the
     * result panel, so the banner and the full list of enemy rows are added again, which also
     * refills the maps that the random pick reads.
     */
    private void updateRightContainerWithEnemyData() {
        if (!isLiveWar) {
            enemyLabelContainer.clear();
            initializeBattelLabel(enemyLabelContainer, false);
            enemyContainer.add(enemyLabelContainer).top();
        }
        VerticalContainer enemyScrollContainer = new VerticalContainer();
        enemyScrollContainer.top();
        UserNeighbour[] listOfEnemyMembers = enemyAlliance.getAllianceMembers();
        for (int i = 0; i < listOfEnemyMembers.length; i++) {
            enemyScrollContainer.add(getRowContainerForEnemy(listOfEnemyMembers[i], i)).width(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).height(UIProperties.FIFTY.getValue());
            enemyScrollContainer.row();
        }
        addScrollPlayerContainer(enemyScrollContainer, enemyContainer, true);
    }

    /**
     * Stops the enemy spin so it lands on its target; the result animation then runs from
     * scrollPaneListener's onSpinEnd.
     */
    private void updateMainContainerUIComponent() {
        scrollPaneEnemy.stopSpin();
    }


    /**
     * Entry point for building the three columns; the title carries the enemy alliance name.
     */
    private void initializeMainContainer() {
        titleLabel.setText(UiText.AW_WAR_MENU_POPUP_TITLE.getTextWithPlaceholders(enemyAlliance.getName()));
        // An alliance without members cannot be shown; the flag makes the next act() show the
        // data-failure popup, and no columns are built.
        if (enemyAlliance.getAllianceMembers().length == 0 || userAlliance.getAllianceMembers().length == 0) {
            serverRequestFailure = true;
            return;
        }
        Container mainContainer = new Container();
        mainContainer.top();

        VerticalContainer middleContainer = new VerticalContainer(this);
        middleContainer.top();
        //left container
        updateLeftContainer();
        mainContainer.add(playerContainer).expand().fill().width(UIProperties.TWO_HUNDRED_SEVENTY_FIVE.getValue()).top().padTop(-UIProperties.FOUR.getValue());
        //middle container
        initializeMiddleContainer(middleContainer);
        mainContainer.add(middleContainer).width(UIProperties.TWO_HUNDRED_TWENTY.getValue()).top();
        //right container
        initializeRightContainer();
        mainContainer.add(enemyContainer).width(UIProperties.TWO_HUNDRED_SEVENTY_FIVE.getValue()).expandY().fillY().top();

        bottomContainer.add(mainContainer).expand().top().padTop(UIProperties.SIX.getValue());
    }

    /**
     * Builds, top to bottom, the victory totals row, the attack button, the pip row, the pip
     * countdown, the war timer and, outside live war, the donate button.
     */
    private void initializeMiddleContainer(VerticalContainer middleContainer) {
        //victory points row
        Container winsContainer = new Container();
        initializeVictoryLabelContainer(winsContainer, true);
        VerticalContainer middleVictoryLabel = new VerticalContainer();
        Container vicotyIconContaier = new Container(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON);
        vicotyIconContaier.bottom();
        middleVictoryLabel.add(new Container()).height(UIProperties.SIXTY.getValue());
        middleVictoryLabel.row();
        middleVictoryLabel.add(vicotyIconContaier);
        winsContainer.add(middleVictoryLabel).width(UIProperties.FOURTY.getValue());
        initializeVictoryLabelContainer(winsContainer, false);
        middleContainer.add(winsContainer).align(2);
        middleContainer.row();

        // The button sits in a container that has this popup as its listener, so presses arrive in
        // click() as ATTACK_ENEMY_BUTTON.
        Container attackButtomContainer = new Container(TournamentPopUp.getButtonShadowBg());
        attackButtomContainer.setListener(this);

        attackButton = (CustomDisablingTextButton) attackButtomContainer.addTextButton(UiAsset.BUTTON_RED_SMALL, WidgetId.ATTACK_ENEMY_BUTTON, UiText.HUD_ATTACK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue()).getWidget();
        attackButton.setPressedImage(attackButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_FIVE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
        attackButton.setPressedImageScale(0.85f, 0.80f);
        attackButton.setDisabledImageScale(1.8f, 1.f);
        middleContainer.add(attackButtomContainer).padTop(UIProperties.EIGHT.getValue());
        middleContainer.row();

        // The pip widgets must exist and attackButton must already be assigned before addChicklate
        // runs, since it recolours pips and may set the button text to "REFILL".
        initializeChickletsToContainer(middleContainer);

        addChicklate();

        middleContainer.row();

        addChickletTimer(middleContainer);

        middleContainer.row();
        //timer bottom
        Container timeLeftContainer = new Container(getTimeRemaingContainer());
        this.timeLeftLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        this.timeLeftLabel.setColor(Color.RED);
        timeLeftContainer.add(this.timeLeftLabel).width(UIProperties.NINETY_FOUR.getValue()).expand().fill().right().padBottom(UIProperties.FOUR.getValue());
        middleContainer.add(timeLeftContainer).padTop(UIProperties.THIRTY_SIX.getValue());
        middleContainer.row();
        // Fills the timer label right away instead of waiting for the first act().
        updateCurrentTimeRemainingForTimer();

        // Donating units affects battle power, which applies only outside live war, so the button
        // is left out there.
        if (!isLiveWar) {
            middleContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, WidgetId.DONATE_ALLIANCE_UNITS, UiText.DONATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).width(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue()).padTop(UIProperties.TEN.getValue());
        }

    }


    /**
     * Puts the list under the column header: a plain vertical-only ScrollPane for the player side,
     * or a circular spin pane wired to scrollPaneListener for the enemy side. The fortification
     * shield is then laid over the column with addActor, so the table layout does not place it.
     */
    private void addScrollPlayerContainer(Container playerScrollContainer, VerticalContainer playerContainer, boolean isEnemy) {
        playerContainer.row();
        if (!isEnemy) {
            scrollPanePlayer = new ScrollPane(playerScrollContainer);
            scrollPanePlayer.setScrollingDisabled(true, false);
            playerContainer.add(scrollPanePlayer).expand().top().padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TEN.getValue()).height(UIProperties.THREE_HUNDRED.getValue());
        } else {
            scrollPaneEnemy = new GenericCircularScrollPane(playerScrollContainer, null, scrollPaneListener, true);
            scrollPaneEnemy.setScrollingDisabled(true, false);
            playerContainer.add(scrollPaneEnemy).expand().top().padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TEN.getValue()).height(UIProperties.THREE_HUNDRED.getValue());
        }
        // An overlay is drawn only when the side has a project record (count not -1) and a
        // non-zero total, which keeps getShieldIndex from dividing by zero here; the "shields
        // left" text is shown only while at least one shield remains.
        if (isEnemy) {
            if (enemyFortificationLevelCompleted != -1 && enemyTotalFortificationLevelCompleted != 0) {
                shieldContainerEnemy = new Container(getFortificationShield(enemyFortificationLevelCompleted, true));
                playerContainer.addActor(shieldContainerEnemy);
                shieldContainerEnemy.activate();
                if (enemyFortificationLevelCompleted != 0) {
                    CustomLabel shieldsLeft = new CustomLabel(UiText.SHIELD_FORTIFICATION_TEXT.getTextWithPlaceholders("" + enemyFortificationLevelCompleted), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                    shieldContainerEnemy.add(shieldsLeft).expand().top().padTop(UIProperties.FIVE.getValue());
                }
                shieldContainerEnemy.setY(-1 * UIProperties.FIVE.getValue());
            }
        } else {
            if (userFortificationLevelCompleted != -1 && userTotalFortificationLevelCompleted != 0) {
                shieldContainerUser = new Container(getFortificationShield(userFortificationLevelCompleted, false));
                playerContainer.addActor(shieldContainerUser);
                if (userFortificationLevelCompleted != 0) {
                    CustomLabel shieldsLeft = new CustomLabel(UiText.SHIELD_FORTIFICATION_TEXT.getTextWithPlaceholders("" + userFortificationLevelCompleted), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                    shieldContainerUser.add(shieldsLeft).expand().top().padTop(UIProperties.FIVE.getValue());
                }
                shieldContainerUser.setY(-1 * UIProperties.FIVE.getValue());
                shieldContainerUser.activate();
            }
        }
    }

    /**
     * Picks a random row position, reads the enemy's user id back from the row's widget suffix
     * into indexOfEnemyForBattle, and spins the enemy pane to that row. If the position has no row
     * in the map, nothing is chosen and the previous id stays.
     */
    private void scrollToTheRandomEnemyInRightScroll() {
        int enemyId = getRandomEnemyId();
        Container enemyUserContainer = enemyContianerMapForScroll.get(enemyId);
        if (enemyUserContainer != null) {
            WidgetId value = WidgetId.getValue(enemyUserContainer.getName());
            indexOfEnemyForBattle = Integer.parseInt(value.getSuffix());
            scrollPaneEnemy.spin(enemyUserContainer);
        }
    }

    /**
     * Queues a one-shot ScrollAction on this popup, so the scroll happens during a later act()
     * call instead of at once.
     */
    private void scrollTo(ScrollPane pane, Container scrollToContainer) {
        addAction(new ScrollAction(pane, scrollToContainer));
    }

    /**
     * Highlights the current user's row and centres the player list on it; users without a row are
     * ignored.
     */
    private void scrollToThePlayerInLeftScroll() {
        int userId = Integer.parseInt(User.getUserId());
        Container playerContainer = playerContianerMapForScroll.get(userId);
        if (playerContainer != null) {
            playerContainer.setBackground(getNameTiLeSelected());
            scrollTo(scrollPanePlayer, playerContainer);
        }
    }

    /**
     * Returns a position from 0 up to one less than the enemy member count, using a new Random on
     * each call; an empty member list makes nextInt throw, but initializeMainContainer stops
     * before building when either side has no members.
     */
    int getRandomEnemyId() {
        int mapIndex = new Random().nextInt(enemyAlliance.getAllianceMembers().length);
        return mapIndex;
    }

    /**
     * Each enemy row is named with its user id as a widget suffix, which is how the random pick
     * recovers the id from the chosen row.
     */
    private Actor getRowContainerForEnemy(UserNeighbour enemyMember, int i) {
        Container rowContainer = new Container(getScrollPanelRow(), WidgetId.SCROLL_ELEMENT_FOR_ENEMY.setSuffix("" + enemyMember.getUserId()));
        if (enemyAlliance.getFlag() != null && !enemyAlliance.getFlag().equals(""))
            rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(enemyAlliance.getFlag()))).size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue());
        else
            rowContainer.addImage(getEnemyAlliacneIcon()).size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue());
        CustomLabel memberName = new CustomLabel(enemyMember.getBaseName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        memberName.setAlignment(8);
        rowContainer.add(memberName).padBottom(UIProperties.TEN.getValue()).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padLeft(UIProperties.FIVE.getValue());
        // Registers the row by list position for the random pick and the name by user id for the
        // result panel; repeated builds overwrite the same keys.
        idNameEnemyMap.put(Integer.parseInt(enemyMember.getUserId()), enemyMember.getBaseName());
        enemyContianerMapForScroll.put(i, rowContainer);
        return rowContainer;
    }

    /**
     * Builds a member row with insignia, name and sub-war points, where the points are 0 when no
     * war entry is given.
     */
    private Container getRowContainerForPlayer(AllianceWar.UserWarDetail userWithVictoryPoints, UserNeighbour allianceMember) {
        Container rowContainer = new Container(getScrollPanelRow(), WidgetId.SCROLL_ELEMENT_FOR_USER.setSuffix("" + allianceMember.getUserId()));
        if (userAlliance.getFlag() != null && !userAlliance.getFlag().equals(""))
            rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(userAlliance.getFlag()))).size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padRight(-UIProperties.TWELVE.getValue());
        else
            rowContainer.addImage(getAlliacneIcon()).size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padRight(-UIProperties.TWELVE.getValue());
        CustomLabel memberName = new CustomLabel(allianceMember.getBaseName() + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        memberName.setAlignment(8);
        memberName.setWrap(true);
        rowContainer.add(memberName).width(UIProperties.ONE_HUNDRED.getValue()).padBottom(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TWELVE.getValue());
        int warCount = 0;
        if (userWithVictoryPoints != null) {
            warCount = userWithVictoryPoints.getSubwarVictoryPoints();
        }
        CustomLabel memberWarCount = new CustomLabel(warCount + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        memberWarCount.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        memberWarCount.setAlignment(16);
        rowContainer.add(memberWarCount).width(UIProperties.FIFTY.getValue()).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.TEN.getValue());
        rowContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).size(UIProperties.THIRTY.getValue(), UIProperties.FOURTY.getValue()).padLeft(-2);

        // Registered by numeric user id so scrollToThePlayerInLeftScroll can find the current
        // user's row.
        playerContianerMapForScroll.put(Integer.parseInt(allianceMember.getUserId()), rowContainer);
        return rowContainer;
    }

    /**
     * Creates a new power label each time it is called and stores it in the field, so later text
     * updates always reach the label most recently placed in a banner.
     */
    void initializeBattelLabel(Container containerToBeAdded, boolean isPlayer) {
        if (isPlayer) {
            userPowerLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
            userPowerLabel.setText("" + userBattlePower, true, false, false);
            userPowerLabel.setColor(Color.WHITE);
            userPowerLabel.setAlignment(1, 1);
            containerToBeAdded.add(userPowerLabel).padBottom(UIProperties.FIVE.getValue()).width(UIProperties.EIGHTY_SIX.getValue()).expand().fill().right().padRight(UIProperties.TWENTY.getValue()).padBottom(UIProperties.SIX.getValue());
        } else {
            enemyPowerLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
            enemyPowerLabel.setText("" + enemyBattlePower, true, false, false);
            enemyPowerLabel.setColor(Color.WHITE);
            enemyPowerLabel.setAlignment(1, 1);
            containerToBeAdded.add(enemyPowerLabel).padBottom(UIProperties.FIVE.getValue()).width(UIProperties.EIGHTY_SIX.getValue()).expand().fill().right().padRight(UIProperties.TWENTY.getValue()).padBottom(UIProperties.SIX.getValue());
        }
    }

    /**
     * Attack checks run in this order: no pips left opens the gold refill offer; a live war
     * without combat assets, or a non-live war where the user's power stat refuses to attack,
     * shows a message; then the shield-attack power check runs. Only when no enemy shield is
     * standing does a battle actually start.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            case ATTACK_ENEMY_BUTTON:
                if (chickletLeft.isEmpty()) {
                    showRefillPopUp();
                } else {
                    if (isLiveWar && !User.initializeAndCheckCombatAssets()) {
                        PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_UNITS_AVAILABLE.getText(), UiText.NO_UNITS_MESSAGE.getText(), WidgetId.INSUFFICIENT_UNITS_FOR_ATTACK_BUTTON));
                        break;
                    }
                    if (!isLiveWar && !User.getUserPowerStat().canAttack()) {
                        showCannotAttackPopUp();
                        break;
                    }
                    if (!canAttackShield()) {
                        showCannotAttackPopUp();
                        break;
                    } else {
                        // A true result means no shield is standing, so a pip is spent and the
                        // spin and battle begin; a false result means the shield request is
                        // already under way with its own pip spent, and no battle follows now.
                        if (deductEnemyFortificationSheild()) {
                            removeChickletOnAttack();
                            afterChikcletRemoveOnAttack();
                            break;
                        }
                    }
                    break;
                }
                break;
            case DONATE_ALLIANCE_UNITS:
                UnitDonationPopUp donatePopup = IntlObjGeneratorFactory.getIntlPopupObj(UnitDonationPopUp.class, new Object[]{this}, PopUp.class);
                PopupGroup.addPopUp(donatePopup);
                break;
            default:
                break;
        }
    }

    /**
     * With no standing enemy shield (count 0 or no record) this returns true and does nothing
     * else. Otherwise it spends a pip, locks the button and sends the current shield count and
     * project id to the server, which answers with refreshed alliances; act() then redraws the
     * shields and re-enables the button.
     */
    private boolean deductEnemyFortificationSheild() {
        if (enemyFortificationLevelCompleted == 0 || enemyFortificationLevelCompleted == -1) {
            return true;
        } else {
            removeChickletOnAttack();
            disableAttackButton();
            ServerApi.updateShieldAndFetchAlliance(enemyAlliance.getAllianceId(), enemyFortificationLevelCompleted, enemyAlliance.getAllianceProject(fortificationProject).getProjectId(), new GameServerNotifier() {
                @Override
                public String updateUserAssetIdInUrl(String url) {
                    return url;
                }

                @Override
                public void onGameServerResponse(GameResponse response) {
                    boolean success = false;
                    if (response != null && response.jsonObject != null) {
                        UserAllianceWrapper wrapper = (UserAllianceWrapper) response.jsonObject;
                        if (wrapper != null) {
                            // Both alliances come from the reply; either one missing counts as
                            // failure, which also clears the static enemy alliance.
                            userAlliance = wrapper.userAlliance;
                            enemyAlliance = wrapper.enemyAlliance;
                            if (userAlliance == null || enemyAlliance == null) {
                                onFailure();
                                return;
                            }
                            User.setUserAlliance(userAlliance);
                            initializeShieldPoints();
                            // Only sets a flag, so the shield images are redrawn during the next
                            // act().
                            isFortificationDataRecieved = true;
                            success = true;
                        }
                    }

                    if (!success) {
                        onFailure();
                    }
                }

                @Override
                public void onGameServerRequestFailure() {
                    onFailure();
                }
            });
            // The attack this turn went into the shield, so the caller must not start a battle.
            return false;
        }
    }

    /**
     * Live wars skip this check; otherwise the user's power stat must allow an attack at the
     * FORTIFICATION_ATTACK_BATTLE_POWER threshold, which defaults to 0.
     */
    public boolean canAttackShield() {
        return isLiveWar ? true : User.getUserPowerStat().canAttack(GameParameter.GameParam.FORTIFICATION_ATTACK_BATTLE_POWER.getIntValue(0));
    }

    /**
     * Redraws each existing shield overlay with the image for the newly loaded shield count and
     * the remaining-shields text while any remain; overlays that were never created stay absent.
     */
    private void updateShieldImagesForContainer() {
        if (shieldContainerEnemy != null) {
            shieldContainerEnemy.clear();
            shieldContainerEnemy.setBackground(getFortificationShield(enemyFortificationLevelCompleted, true));
            if (enemyFortificationLevelCompleted != 0) {
                CustomLabel shieldsLeft = new CustomLabel(UiText.SHIELD_FORTIFICATION_TEXT.getTextWithPlaceholders("" + enemyFortificationLevelCompleted), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                shieldContainerEnemy.add(shieldsLeft).expand().top().padTop(UIProperties.FIVE.getValue());
            }
        }
        if (shieldContainerUser != null) {
            shieldContainerUser.clear();
            shieldContainerUser.setBackground(getFortificationShield(userFortificationLevelCompleted, false));
            if (userFortificationLevelCompleted != 0) {
                CustomLabel shieldsLeft = new CustomLabel(UiText.SHIELD_FORTIFICATION_TEXT.getTextWithPlaceholders("" + userFortificationLevelCompleted), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                shieldContainerUser.add(shieldsLeft).expand().top().padTop(UIProperties.FIVE.getValue());
            }
        }
    }

    private void showCannotAttackPopUp() {
        GenericCharacterMessagePopup donationFailure = new GenericCharacterMessagePopup(UiText.AW_CANNOT_ATTACK_TITLE.getText(), UiText.AW_CANNOT_ATTACK_MESSAGE.getText(), WidgetId.AW_CANNOT_ATTACK_BUTTON);
        PopupGroup.addPopUp(donationFailure);
    }

    /**
     * Opens the gold purchase popup with this popup as the last argument; afterPurchase takes the
     * number of pips bought.
     */
    private void showRefillPopUp() {
        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(BuyUsingGoldPopUp.class, new Object[]{BIEvents.InvestSource.AW_REFILL, UiText.AW_GOLD_RATE_TITLE.getText(), UiText.AW_GOLD_RATE_MESSAGE.getText(), UiText.BUY.getText(), this}, BIEvents.InvestSource.class, String.class, String.class, String.class, PopUp.class));
    }

    /**
     * Spends the highest-numbered available pip and marks it red. Spending from a full set first
     * stamps LAST_ATTACK_TIME, which starts the regeneration clock; otherwise the clock keeps
     * running from its earlier start.
     */
    private void removeChickletOnAttack() {
        int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
        if (chickletLeft.size() == chickletCount) {
            User.setServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, currentTime);
        }
        // Sorts in descending order so index 0 holds the highest pip; for example chickletLeft [1,
        // 2, 3] gives up pip 3 and keeps [2, 1].
        Collections.sort(chickletLeft, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2 - o1;
            }
        });
        int index = chickletLeft.get(0);
        chickletUsed.add(index);
        chickletLeft.remove(0);
        indexChickletContainerMap.get(index).setColor(Color.RED);
        // ATTACK_COUNT stores how many pips remain, not how many attacks were made; addChicklate
        // and afterPurchase read it back that way.
        User.setServerPreference(User.UserPreferenceName.ATTACK_COUNT, chickletLeft.size());
        String time = Utility.getTimeTextFromDuration(chickletUpdateTime * 1000);
        labelChicklet.setText(time + "\n", true, false, false);
        // With the last pip gone, act() is asked to turn the button text into "REFILL".
        if (chickletLeft.size() == 0) {
            isSwitched = false;
            isAttackText = false;
        }
    }

    /**
     * Locks the button, restores the enemy list when a previous battle replaced it with the result
     * panel, highlights the user and spins to a random enemy. Outside live war the enemy-stat
     * request is sent at once and its reply later stops the spin; in live war timed actions take
     * over.
     */
    private void afterChikcletRemoveOnAttack() {
        disableAttackButton();
        if (stateOfPopup != 0) {
            enemyContainer.reset();
            updateRightContainerWithEnemyData();
        }
        scrollToThePlayerInLeftScroll();
        scrollToTheRandomEnemyInRightScroll();
        if (!isLiveWar) {
            onBattleStart(indexOfEnemyForBattle);
        } else {
            // Live war runs in sequence: after 2 s the spin stops, after 2 more seconds the game
            // switches to the chosen enemy's base, then this popup and its parent close.
            addAction(Actions.sequence(Actions.delay(2f, new Action() {
                @Override
                public boolean act(float delta) {
                    scrollPaneEnemy.stopSpin();
                    return true;
                }
            }), Actions.delay(2f, new Action() {
                @Override
                public boolean act(float delta) {
                    navigateToEnemybase = true;
                    attackEnemy("" + indexOfEnemyForBattle, Config.SwitchMode.ENEMY_AW);
                    return true;
                }
            }), new Action() {
                @Override
                public boolean act(float delta) {
                    if (parentPopup != null) {
                        parentPopup.stash();
                    }
                    stash();
                    return true;
                }
            }));
        }
        previousUserScrolled = indexOfEnemyForBattle;
    }

    /**
     * Handles the initial getAWBattleInfo reply: it stores both alliances, sorts the member
     * details by points, updates the shared User alliance, shields and battle power, and sets
     * dataFetched so act() builds the layout. Any missing alliance or power stat is treated as
     * failure.
     */
    @Override
    public void onGameAsyncServerResponse(Object obj) {
        UserAllianceWrapper data = (UserAllianceWrapper) obj;
        if (data != null) {
            this.userAlliance = data.userAlliance;
            enemyAlliance = data.enemyAlliance;
            if (userAlliance != null && enemyAlliance != null && User.getUserPowerStat() != null) {
                userWarDetails = userAlliance.getUserWarDetails();
                if (userWarDetails != null) {
                    // The sorted array is written back so later readers of the alliance see the
                    // same order.
                    sort(userWarDetails);
                    userAlliance.setUserWarDetails(userWarDetails);
                }
                User.setUserAlliance(userAlliance);
                initializeShieldPoints();
                setUserBattlePowerInit();
                dataFetched = true;
            } else {
                User.getUserAlliance();
                onFailure();
            }
        } else {
            onFailure();
        }
    }

    /**
     * Sorts in place by sub-war victory points, highest first.
     */
    private void sort(AllianceWar.UserWarDetail[] userWarDetails) {
        Arrays.sort(userWarDetails, new Comparator<AllianceWar.UserWarDetail>() {
            @Override
            public int compare(AllianceWar.UserWarDetail o1, AllianceWar.UserWarDetail o2) {
                return o2.getSubwarVictoryPoints() - o1.getSubwarVictoryPoints();
            }
        });
    }

    /**
     * The user's battle power is the alliance bonus from getBonusDamage plus the user's own
     * donated power.
     */
    private void setUserBattlePowerInit() {
        int userDonatedPower = User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED);
        int alliancePower = User.getUserAlliance().getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL);
        userBattlePower = getBattlePower(false, alliancePower, userDonatedPower);
    }

    /**
     * Refreshes the timer at most once per server second, using warRemainingTime as the time of
     * the last refresh.
     */
    private void updateProgressBar() {
        int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
        if (currentTime - warRemainingTime >= 1) {
            updateCurrentTimeRemainingForTimer();
            warRemainingTime = currentTime;
        }
    }

    /**
     * Only the WAR status shows a countdown, and only while time remains, so at 0 the previous
     * text stays. Any other status writes "War is over" and sets isTimeOver, so the next act()
     * closes the popup.
     */
    public void updateCurrentTimeRemainingForTimer() {
        if (timeLeftLabel != null) {
            switch (currentWarMap.getCurrentWarStatus()) {
                case WAR:
                    long timeReamining = currentWarMap.getCurrentWarStatus().getRemainingTime();
                    String timerString = Utility.getTimeTextFromDuration(1000L * timeReamining);
                    if (timeReamining > 0) {
                        timeLeftLabel.setText(timerString);
                    }
                    break;
                default:
                    timeLeftLabel.setText("War is over");
                    isTimeOver = true;
                    break;
            }
        }
    }

    @Override
    public void focus() {
        super.focus();

    }

    /**
     * Restores pip state from server preferences. With no stored time this is a first visit and
     * the default count is used. Otherwise the stored remaining count fills pips 1..n, the rest
     * are spent, and whole regeneration periods elapsed since the stored time are credited.
     */
    private void addChicklate() {
        String getStoredServerTime = User.getServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, null);
        if (getStoredServerTime == null) {
            initDefaultChicklets();
        } else {
            int lastChickletUpdatetime = Integer.parseInt(getStoredServerTime);
            int attackCount = Integer.parseInt(User.getServerPreference(User.UserPreferenceName.ATTACK_COUNT, ""));
            int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
            // A full set needs no regeneration, and the clock is left untouched.
            if (attackCount == chickletCount) {
                for (int key : indexChickletContainerMap.keySet())
                    chickletLeft.add(key);
            } else {
                if (attackCount == 0) {
                    for (int key : indexChickletContainerMap.keySet())
                        chickletUsed.add(key);
                } else {
                    // Example: 2 remaining gives chickletLeft [1, 2] and chickletUsed [3, 4, 5].
                    int i = attackCount + 1;
                    for (int j = 1; j <= attackCount; j++)
                        chickletLeft.add(j);

                    for (; i <= chickletCount; i++)
                        chickletUsed.add(i);
                }

                // Integer division credits only whole periods: with a 60 s period, 130 s elapsed
                // gives 2 pips. When any are credited, the clock restarts at now, so the extra 10
                // s do not count toward the next pip.
                int timeDifferenceBetwee = currentTime - lastChickletUpdatetime;
                int countsOfChicklets = timeDifferenceBetwee / chickletUpdateTime;
                addChickletWithGivenCount(countsOfChicklets);
                if (countsOfChicklets != 0) {
                    User.setServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, currentTime);
                    User.setServerPreference(User.UserPreferenceName.ATTACK_COUNT, chickletLeft.size());
                }
            }
        }

        // Spent pips are drawn red here because the widgets start white.
        for (final int indexRed : chickletUsed) {
            indexChickletContainerMap.get(indexRed).setColor(Color.RED);
        }
        // With nothing left the button starts as "REFILL".
        if (chickletLeft.isEmpty()) {
            attackButton.setText("REFILL");
        }

    }

    /**
     * Moves countsOfChicklets of the lowest-numbered spent pips back to available; when the count
     * equals or exceeds the number spent, every spent pip is restored. For example chickletUsed
     * [3, 4, 5] and a count of 2 leaves [5] spent and adds 3 and 4.
     */
    void addChickletWithGivenCount(int countsOfChicklets) {

        if (!(countsOfChicklets > chickletUsed.size() || countsOfChicklets == chickletUsed.size())) {
            Collections.sort(chickletUsed, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1 - o2;
                }
            });
            for (int count = 1; count <= countsOfChicklets; count++) {
                int valueToBeSwitched = chickletUsed.get(0);
                chickletUsed.remove(0);
                chickletLeft.add(valueToBeSwitched);
            }
        } else {
            for (final int indexChicklet : chickletUsed) {
                chickletLeft.add(indexChicklet);
            }
            chickletUsed.clear();
        }
    }

    /**
     * With BLINK_AFTER_TIME at 1 and about two deltas added per frame, the label shows while
     * blinker climbs to 1, hides until 2 and then resets; at 60 frames a second a full cycle takes
     * about 1 s.
     */
    public void blinkTimerLabel(float delta) {
        // blinker advances once more for each condition that gets evaluated
        if ((blinker += delta) > BLINK_AFTER_TIME && (blinker += delta) < BLINK_AFTER_TIME + 1) {
            this.timeLeftLabel.setVisible(false);
        } else {
            this.timeLeftLabel.setVisible(true);
            blinker += delta;
            if (blinker > BLINK_AFTER_TIME + 1) {
                blinker = 0;
            }
        }
    }

    /**
     * Records that an alliance war is active before switching to the enemy base in the given mode,
     * presumably so the switched-to screen can read it.
     */
    public void attackEnemy(String enemyId, Config.SwitchMode switchMode) {
        User.setPreference(Config.IS_ALLIANCE_WAR_ACTIVE, "1");
        User.switchToEnemyBase(enemyId, switchMode);
    }

    /**
     * Polls the flags that callbacks and actions set, so layout changes, popups and button updates
     * all happen inside the frame update.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // Set just before the live-war base switch and cleared again on the next frame.
        if (navigateToEnemybase) {
            navigateToEnemybase = false;
        }
        // Before the first battle reply, fetched data means the initial layout is still to be
        // built; after it, fetched data means a battle result is ready and the spin should stop.
        // Either way the user's row is scrolled into view afterwards.
        if (stateOfPopup == 0) {
            if (dataFetched && !serverRequestFailure) {
                removeLoadingActor();
                initializeMainContainer();
                dataFetched = false;
                doUserScrollAction = true;
            }
        } else {
            if (dataFetched && !serverRequestFailure) {
                updateMainCotainer();
                dataFetched = false;
                doUserScrollAction = true;
            }
        }

        if (isFortificationDataRecieved) {
            updateShieldImagesForContainer();
            isFortificationDataRecieved = false;
            enableAttackButton();
        }

        // Retries each frame until the player list has a scrollable range, because scrolling to
        // the user's row needs the laid-out sizes.
        if (doUserScrollAction) {
            if (scrollPanePlayer != null && scrollPanePlayer.getMaxY() > 0) {
                doUserScrollAction = false;
                scrollToThePlayerInLeftScroll();
            }
        }

        if (timeLeftLabel != null) {
            updateProgressBar();
            blinkTimerLabel(delta);
        }
        // Once the war is over, each frame closes the popup and updates the parent's
        // remaining-time row.
        if (isTimeOver) {
            onWarOver();
        }

        if (labelChicklet != null) {
            updateChicklate();
            updateChickletLabel();
        }
        // Applies the text change requested by pip updates; the guard keeps an "ATTACK" request
        // that follows another "ATTACK" from rewriting the text.
        if (!isSwitched) {
            isSwitched = true;
            if (isAttackText) {
                if (!isAttackButtonAlreadyChanged) {
                    attackButton.setText("ATTACK");
                    isAttackButtonAlreadyChanged = true;
                }
            } else {
                attackButton.setText("REFILL");
                isAttackButtonAlreadyChanged = false;
            }
        }
        // Shows the data-failure message once per failure and then clears the flag.
        if (serverRequestFailure) {
            GenericCharacterMessagePopup donationFailure = new GenericCharacterMessagePopup(UiText.AW_DATA_FAIL_TITLE.getText(), UiText.AW_DATA_FAIL_MESSAGE.getText(), WidgetId.AW_DATA_FAILURE_BUTTON);
            PopupGroup.addPopUp(donationFailure);
            serverRequestFailure = false;
        }
    }

    private void updateMainCotainer() {
        updateMainContainerUIComponent();
    }

    /**
     * Recomputes both battle powers after the battle changed the power stats and writes them to
     * the banners; this needs enemyPowerStat from the battle reply and the banner labels, which
     * exist only outside live war, and it is called only from the non-live listener.
     */
    private void updateBattlePowerLabels() {
        int userDonatedPower = User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED);
        int alliancePower = User.getUserAlliance().getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL);
        int enemyDonatedPower = enemyPowerStat.getPowers().get(AllianceWar.OPower.Power.DONATED);
        int enemyAlliancePower = enemyAlliance.getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL);
        userBattlePower = getBattlePower(false, alliancePower, userDonatedPower);
        enemyBattlePower = getBattlePower(true, enemyAlliancePower, enemyDonatedPower);
        userPowerLabel.setText("" + userBattlePower);
        enemyPowerLabel.setText("" + enemyBattlePower);
    }

    /**
     * parentPopup is only set by the constructor that takes a GlobalConflictPopUp, so the cast
     * matches what was stored.
     */
    private void onWarOver() {
        if (parentPopup != null) {
            ((GlobalConflictPopUp) parentPopup).updateRemainingTimeInBottomRow();
        }
        stash();
    }

    /**
     * Regenerates one pip, the lowest-numbered spent one, whenever a full period has passed since
     * LAST_ATTACK_TIME, and then restarts the clock at now, so several missed periods are restored
     * one per period. While every pip is available the label reads "ATTACK ENERGY FULL".
     */
    private void updateChicklate() {
        if (chickletUsed.isEmpty()) {
            labelChicklet.setText("ATTACK ENERGY FULL");
        } else {
            int lastChickletUpdatetime = Integer.parseInt(User.getServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, ""));
            int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
            if (currentTime - lastChickletUpdatetime >= chickletUpdateTime) {
                // Restoring a pip to an empty set asks act() to switch the button back to
                // "ATTACK".
                if (chickletLeft.isEmpty()) {
                    isSwitched = false;
                    isAttackText = true;
                }

                Collections.sort(chickletUsed, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1 - o2;
                    }
                });
                int index = chickletUsed.get(0);
                chickletUsed.remove(0);
                chickletLeft.add(index);
                indexChickletContainerMap.get(index).setColor(Color.WHITE);
                User.setServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, currentTime);
                User.setServerPreference(User.UserPreferenceName.ATTACK_COUNT, chickletLeft.size());
                labelChicklet.setText(chickletUpdateTime + " s\n", true, false, false);
                if (chickletUsed.isEmpty()) {
                    labelChicklet.setText("ATTACK ENERGY FULL");
                }
            }
        }
    }

    /**
     * While any pip is spent, shows the time left until the next one; for example with a 60 s
     * period and 15 s elapsed it shows 45 s. At 0 elapsed or at a full period the label is left
     * for updateChicklate to set.
     */
    private void updateChickletLabel() {
        int lastChickletUpdatetime = Integer.parseInt(User.getServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, ""));
        if (!chickletUsed.isEmpty()) {
            int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
            int diff = currentTime - lastChickletUpdatetime;
            if (diff <= chickletUpdateTime && diff != chickletUpdateTime && diff >= 1) {
                int elapse = currentTime - lastChickletUpdatetime;
                String time = Utility.getTimeTextFromDuration((chickletUpdateTime - elapse) * 1000);
                labelChicklet.setText(time + "\n", true, false, false);
            }
        }
    }

    /**
     * Sets dataFetched, and onFailure then clears it and raises serverRequestFailure so act()
     * shows the failure popup.
     */
    @Override
    public void onGameAsyncRequestFailure() {
        dataFetched = true;
        onFailure();
    }

    /**
     * First-visit state: pips 1..N are available and the rest spent, where N is
     * AW_DEFAULT_CHICKLETS; for example N = 3 leaves 4 and 5 red. The clock and remaining count
     * are stored at once.
     */
    public void initDefaultChicklets() {
        int countToBeInitialised = numberOfChickletsDefault;
        int j = countToBeInitialised + 1;
        for (int i = 1; i <= countToBeInitialised; i++)
            chickletLeft.add(i);

        for (; j <= chickletCount; j++)
            chickletUsed.add(j);
        int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
        User.setServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, currentTime);
        User.setServerPreference(User.UserPreferenceName.ATTACK_COUNT, chickletLeft.size());
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Adds purchased pips to the stored remaining count; nothing happens when the set is already
     * full or nothing was bought, and the button is asked to read "ATTACK" otherwise.
     */
    public void afterPurchase(int count) {
        int attackCount = Integer.parseInt(User.getServerPreference(User.UserPreferenceName.ATTACK_COUNT, ""));
        if (attackCount >= chickletCount || count == 0)
            return;
        isSwitched = false;
        isAttackText = true;
        // Reaching or exceeding chickletCount restores every pip and restarts the clock.
        if (attackCount + count >= chickletCount) {
            chickletLeft.clear();
            for (int key : indexChickletContainerMap.keySet()) {
                chickletLeft.add(key);
                indexChickletContainerMap.get(key).setColor(Color.WHITE);
            }
            int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
            User.setServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, currentTime);
            User.setServerPreference(User.UserPreferenceName.ATTACK_COUNT, chickletLeft.size());
            chickletUsed.clear();
        } else {
            chickletLeft.clear();
            chickletUsed.clear();
            int countToBeIntiatlised = count + attackCount;
            int j = chickletCount - countToBeIntiatlised + 1;
            for (int i = 1; i <= chickletCount - countToBeIntiatlised; i++) {
                chickletUsed.add(i);
                indexChickletContainerMap.get(i).setColor(Color.RED);
            }
            for (; j <= chickletCount; j++) {
                chickletLeft.add(j);
                indexChickletContainerMap.get(j).setColor(Color.WHITE);
            }

            int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
            User.setServerPreference(User.UserPreferenceName.LAST_ATTACK_TIME, currentTime);
            User.setServerPreference(User.UserPreferenceName.ATTACK_COUNT, chickletLeft.size());

            labelChicklet.setText(chickletUpdateTime + "\n", true, true, false);
        }
    }

    /**
     * Plays one pooled explosion particle effect at the given stage coordinates, starting the
     * explosion sound when the effect begins.
     */
    public void doExplosionAnimation(float x, float y) {
        final String explosionName = "laserdust";
        final SoundName explosionSoundName = CombatSoundName.get("explosion");
        final PooledParticleEffect damageExplosionEffect = PooledParticleEffect.get(Config.ASSET_FOLDER_COMBAT_EXPLOSIONS + explosionName, Config.ASSET_FOLDER_COMBAT_DEFAULT_PARTICLES, new PooledParticleEffect.IPooledParticleEffectListener() {
            @Override
            public void onEffectStart() {
                SharedConfig.soundManager.play(explosionSoundName);
            }

            @Override
            public void onEffectEnd() {
            }
        });
        KiwiGame.uiStage.afterObjectGroup.addEffect(damageExplosionEffect, x, y);
        damageExplosionEffect.onComplete();
    }


    /**
     * Recomputes the user's battle power from current stats and writes it to the user banner
     * label, which exists only outside live war.
     */
    protected void updateBattePowerOnDonation() {
        int userDonatedPower = User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED);
        int alliancePower = User.getUserAlliance().getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL);
        userBattlePower = getBattlePower(false, alliancePower, userDonatedPower);
        userPowerLabel.setText("" + userBattlePower);
    }

    /**
     * Clears the previous battle's figures so the result panel cannot show old values, then asks
     * the server for the enemy's power stats; the reply arrives in onGameServerResponse.
     */
    private void onBattleStart(int enemyId) {
        resetBattleData();
        ServerApi.getAWEnemyStat(enemyId, enemyAlliance.getAllianceId(), this);
    }

    private void resetBattleData() {
        userVPs = 0;
        enemyLostPower = 0;
        userLostPower = 0;
        userWinningStreakVPs = 0;
    }

    /**
     * updateUIOnBattleEnd has an empty body, so this step only computes and sends the results.
     */
    private void onBattlEnd() {
        updateUIOnBattleEnd();
        computeAndSendBattleResults();
    }

    private void updateUIOnBattleEnd() {

    }

    /**
     * Decides the battle locally: the side with higher battle power wins, and a tie counts as a
     * user win. Power losses are drawn from ranges bounded by fixed limits and by percentages of
     * donated power, victory points are clamped, the killing streak is updated, and the power
     * changes are applied locally and sent to the server.
     */
    private void computeAndSendBattleResults() {
        final int userDonatedPower = User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED);
        final int alliancePower = User.getUserAlliance().getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL);

        final int enemyDonatedPower = enemyPowerStat.getPowers().get(AllianceWar.OPower.Power.DONATED);
        final int enemyAlliancePower = enemyAlliance.getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL);

        userBattlePower = getBattlePower(false, alliancePower, userDonatedPower);
        enemyBattlePower = getBattlePower(true, enemyAlliancePower, enemyDonatedPower);

        // Each getIntValue or getFloatValue argument is the fallback used when the parameter is
        // unset.
        final int maxLostPowerWin = GameParameter.GameParam.AW_POWER_LOSS_MAX_PER_BATTLE_WON.getIntValue(20);
        final int maxLostPowerLost = GameParameter.GameParam.AW_POWER_LOSS_MAX_PER_BATTLE_LOST.getIntValue(100);
        final int minLostPowerWin = GameParameter.GameParam.AW_POWER_LOSS_MIN_PER_BATTLE_WON.getIntValue(0);
        final int minLostPowerLost = GameParameter.GameParam.AW_POWER_LOSS_MIN_PER_BATTLE_LOST.getIntValue(20);
        final int winningStreakPoints = GameParameter.GameParam.AW_VICTORY_POINTS_PER_KILLING_STREAK.getIntValue(1);
        final float maxLostPPowerWin = GameParameter.GameParam.AW_POWER_PERCENTAGE_LOSS_MAX_PER_BATTLE_WON.getFloatValue(1f);
        final float maxLostPPowerLost = GameParameter.GameParam.AW_POWER_PERCENTAGE_LOSS_MAX_PER_BATTLE_LOST.getFloatValue(1f);
        final float minLostPPowerWin = GameParameter.GameParam.AW_POWER_PERCENTAGE_LOSS_MIN_PER_BATTLE_WON.getFloatValue(1f);
        final float minLostPPowerLost = GameParameter.GameParam.AW_POWER_PERCENTAGE_LOSS_MIN_PER_BATTLE_LOST.getFloatValue(1f);

        // The winner's loss range comes from the user's donated power and the loser's from the
        // enemy's. With the 1% fallbacks and 1500 donated, both win bounds become min(20, max(0,
        // 15)) = 15 and max(0, min(20, 15)) = 15.
        final int minimumLostPowerWon = (int) Math.min(maxLostPowerWin, Math.max(minLostPowerWin, userDonatedPower * minLostPPowerWin / 100f));
        final int maximumLostPowerWon = (int) Math.max(minLostPowerWin, Math.min(maxLostPowerWin, userDonatedPower * maxLostPPowerWin / 100f));
        final int minimumLostPowerLost = (int) Math.min(maxLostPowerLost, Math.max(minLostPowerLost, enemyDonatedPower * minLostPPowerLost / 100f));
        final int maximumLostPowerLost = (int) Math.max(minLostPowerLost, Math.min(maxLostPowerLost, enemyDonatedPower * maxLostPPowerLost / 100f));

        // Equal or crossed bounds give the minimum; otherwise the draw lies from min+1 to max, so
        // min 10 and max 20 give a value from 11 to 20.
        int powerLostOnWin = maximumLostPowerWon <= minimumLostPowerWon ? minimumLostPowerWon : rand.nextInt(maximumLostPowerWon - minimumLostPowerWon) + minimumLostPowerWon + 1;
        int powerLostOnLoss = maximumLostPowerLost <= minimumLostPowerLost ? minimumLostPowerLost : rand.nextInt(maximumLostPowerLost - minimumLostPowerLost) + minimumLostPowerLost + 1;

        int currentWinningStreak = User.getServerPreference(User.UserPreferenceName.AW_KILLING_STREAK, 0);

        // The user's own donated power decides the victory points on a win; the loser's loss range
        // goes to the user when the user loses.
        if (userBattlePower >= enemyBattlePower) {
            final int minVPs = GameParameter.GameParam.AW_VICTORY_POINTS_MIN.getIntValue(2);
            final int maxVPs = GameParameter.GameParam.AW_VICTORY_POINTS_MAX.getIntValue(2);
            final float vpPercent = GameParameter.GameParam.AW_VICTORY_POINTS_PERCENT_PER_POWER.getFloatValue(1f);

            // Clamped to minVPs..maxVPs: 500 donated at 1% gives 5, limited to 2 by the fallbacks
            // of 2 and 2.
            userVPs = Math.max(minVPs, Math.min(maxVPs, (int) (userDonatedPower * vpPercent / 100f)));
            userLostPower = powerLostOnWin;
            enemyLostPower = powerLostOnLoss;
            // The streak bonus applies only when the streak was already at least 1, so the first
            // win of a run earns none; a loss resets the streak to 0.
            if (currentWinningStreak >= 1)
                userWinningStreakVPs = winningStreakPoints;
            User.setServerPreference(User.UserPreferenceName.AW_KILLING_STREAK, ++currentWinningStreak);
        } else {
            userVPs = 0;
            userWinningStreakVPs = 0;
            userLostPower = powerLostOnLoss;
            enemyLostPower = powerLostOnWin;
            User.setServerPreference(User.UserPreferenceName.AW_KILLING_STREAK, 0);
        }

        final Map<AllianceWar.OPower.Power, Integer> powerDiff = User.getNewPowerDifferenceMap();
        final Map<AllianceWar.OPower.Power, Integer> apowerDiff = User.getNewPowerDifferenceMap();
        final Map<AllianceWar.OPower.Power, Integer> epowerDiff = User.getNewPowerDifferenceMap();
        final Map<AllianceWar.OPower.Power, Integer> eapowerDiff = User.getNewPowerDifferenceMap();

        // Losses are capped at each side's current donated power, so the applied change never
        // takes donated power below 0.
        int deductUPower = Math.min(User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED), userLostPower);
        int deductEPower = Math.min(enemyPowerStat.getPowers().get(AllianceWar.OPower.Power.DONATED), enemyLostPower);

        powerDiff.put(AllianceWar.OPower.Power.DONATED, -deductUPower);
        apowerDiff.put(AllianceWar.OPower.Power.TOTAL, -deductUPower);
        epowerDiff.put(AllianceWar.OPower.Power.DONATED, -deductEPower);
        eapowerDiff.put(AllianceWar.OPower.Power.TOTAL, -deductEPower);
        User.getUserPowerStat().updatePowers(powerDiff);
        User.getUserAlliance().getAlliancePowerStat().updatePowers(apowerDiff);
        enemyPowerStat.updatePowers(epowerDiff);
        enemyAlliance.getAlliancePowerStat().updatePowers(eapowerDiff);

        int allianceVPs = userAlliance.getAllianceWarDetail().getWarVictoryPoints();
        int allianceSVPs = userAlliance.getAllianceWarDetail().getSubwarVictoryPoints();

        BIEvents.addBIPayload("user_power", userDonatedPower + "", "enemy_power", enemyDonatedPower + "", "alliance_power", alliancePower + "", "enemy_alliance_power", enemyAlliancePower + "",
                "user_battle_power", userBattlePower + "", "enemy_battle_power", enemyBattlePower + "", "alliance_war_vps", allianceVPs + "", "alliance_subwar_vps", allianceSVPs + "");
        // The victory points sent include the streak bonus; the BI payload is attached only around
        // this one request and cleared right after.
        ServerApi.sendAWBattleEnd(enemyPowerStat.getUserId(), userVPs + userWinningStreakVPs, powerDiff, apowerDiff, epowerDiff, eapowerDiff);
        BIEvents.clearBIPayload();
    }

    /**
     * Adds this battle's victory and streak points to the current user's member entry and
     * re-sorts, so the rebuilt list shows the new rank.
     */
    private void updateUserVictoryPoints() {
        if (userWarDetails != null) {
            for (AllianceWar.UserWarDetail eachUserWarDetails : userWarDetails) {
                if (eachUserWarDetails.getUserId() == Integer.parseInt(User.getUserId())) {
                    int currentVictoryPoints = eachUserWarDetails.getSubwarVictoryPoints();
                    eachUserWarDetails.setSubwarVictoryPoints(userVPs + currentVictoryPoints + userWinningStreakVPs);
                }
            }
            sort(userWarDetails);
        }
    }


    /**
     * Adds this battle's points to both the alliance's sub-war and overall war totals; an alliance
     * without a war detail is left unchanged.
     */
    private void updateAllianceVictoryPoints() {
        AllianceWar.AllianceWarDetail warDetail = userAlliance.getAllianceWarDetail();
        if (warDetail != null) {
            int alliance_subwar_points = warDetail.getSubwarVictoryPoints();
            int alliance_war_points = warDetail.getWarVictoryPoints();
            userAlliance.getAllianceWarDetail().setSubwarVictoryPoints(userVPs + alliance_subwar_points + userWinningStreakVPs);
            userAlliance.getAllianceWarDetail().setWarVictoryPoints(userVPs + alliance_war_points + userWinningStreakVPs);
        }
    }

    private int getBattlePower(boolean enemy, int alliancePower, int userDonatedPower) {
        return getBonusDamage(alliancePower, enemy) + userDonatedPower;
    }

    /**
     * The alliance bonus scales with the checked-in members in groups of four, capped by
     * AW_MAX_ALLIANCE_BONUS_DONATION. Example: 9 checked in gives ceil(9 / 4) = 3, and with
     * constant 1 and a total power of 5000 the bonus is min(1000, 1 * 5000 * 3 / 100) = 150.
     */
    private int getBonusDamage(int allianceTotalPower, boolean enemy) {
        int checkedInUsers;
        if (enemy) {
            checkedInUsers = enemyAlliance.getCheckedInUsers();
        } else {
            checkedInUsers = User.getUserAlliance().getCheckedInUsers();
        }
        int userBracket = (int) Math.ceil(checkedInUsers / 4f);
        final int constant = GameParameter.GameParam.AW_ALLIANCE_BONUS_DONATION_SCALING_CONSTANT.getIntValue(1);
        final int maxValue = GameParameter.GameParam.AW_MAX_ALLIANCE_BONUS_DONATION.getIntValue(1000);
        return (int) Math.min(maxValue, constant * allianceTotalPower * userBracket / 100f);
    }

    @Override
    public void onGameServerRequestFailure() {
        onFailure();
    }

    /**
     * Handles the enemy-stat reply of a battle. It switches stateOfPopup to the post-battle mode
     * even on failure, replaces the user's power stat, the user alliance, the enemy alliance and
     * the enemy power stat, and fails if any of them is missing.
     */
    @Override
    public void onGameServerResponse(GameResponse response) {
        stateOfPopup = 1;
        boolean success = false;
        if (response != null && response.jsonObject != null) {
            UserAllianceWrapper wrapper = (UserAllianceWrapper) response.jsonObject;
            {
                if (wrapper != null) {
                    // The shared User state is swapped while holding the lock exposed by the
                    // current user alliance.
                    synchronized (User.getUserAlliance().lock) {
                        success = true;
                        if (wrapper.userPowerStat != null) {
                            User.setUserPowerStat(wrapper.userPowerStat);
                        } else {
                            success &= false;
                        }
                        if (wrapper.userAlliance != null) {
                            User.setUserAlliance(wrapper.userAlliance);
                        } else {
                            success &= false;
                        }
                        if (wrapper.enemyAlliance != null) {
                            enemyAlliance = wrapper.enemyAlliance;
                        } else {
                            success &= false;
                        }
                        if (wrapper.enemyPowerStat != null) {
                            enemyPowerStat = wrapper.enemyPowerStat;
                        } else {
                            success &= false;
                        }
                    }
                }
            }
        }
        // A failure raises the popup flag and drops the static enemy alliance, so the next opening
        // reloads it.
        if (!success) {
            onFailure();
        }
        // On success the result is computed and sent before dataFetched is set, so the refresh
        // that act() triggers already sees the new points and powers.
        if (success) {
            initializeShieldPoints();
            userWarDetails = userAlliance.getUserWarDetails();
            onBattlEnd();
            dataFetched = true;
        }
    }

    /**
     * Marks the request as failed for act(), cancels any pending data refresh and clears the
     * static enemy alliance.
     */
    private void onFailure() {
        serverRequestFailure = true;
        dataFetched = false;
        resetEnemyData();
    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }


    /**
     * Blocks further presses while a request or battle is under way; enableAttackButton reverses
     * all three settings.
     */
    private void disableAttackButton() {
        if (attackButton != null) {
            attackButton.setChecked(true);
            attackButton.setDisabled(true);
            attackButton.setTouchable(Touchable.disabled);
        }
    }

    private void enableAttackButton() {
        if (attackButton != null) {
            attackButton.setChecked(false);
            attackButton.setDisabled(false);
            attackButton.setTouchable(Touchable.enabled);
        }
    }

    /**
     * One-shot action that centres the pane on the container's bounds when it runs; act returns
     * true, so it is removed after one call.
     */
    private class ScrollAction extends Action {

        ScrollPane pane;
        Container scrollToContainer;

        ScrollAction(ScrollPane pane, Container scrollToContainer) {
            this.pane = pane;
            this.scrollToContainer = scrollToContainer;
        }

        @Override
        public boolean act(float delta) {
            pane.scrollToCenter(scrollToContainer.getX(), scrollToContainer.getY(), scrollToContainer.getWidth(), scrollToContainer.getHeight());
            return true;
        }

    }

    /**
     * Static cleanup that drops the shared enemy alliance, so the next popup fetches fresh battle
     * info.
     */
    public static void disposeOnFinish() {
        resetEnemyData();
    }

    public static void resetEnemyData() {
        enemyAlliance = null;
    }
}
