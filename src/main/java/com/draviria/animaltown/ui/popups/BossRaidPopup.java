/*
 * Builds and runs the boss-raid screen. It is a popup that shows the current boss's name, a
 * tournament countdown, a scrollable list of win-count rewards, the top three leaderboard damage
 * values, the player's total damage and a row of five attack-energy tokens. The constructor reads
 * game parameters and user preferences. initializeLayout then builds the top, middle and bottom
 * rows and either asks the server for leaderboard data or uses the cached list. On every frame,
 * act refreshes the timers, regenerates spent tokens from time stamps kept as server preferences,
 * applies a leaderboard response flagged by the async callback, and scrolls the reward list once.
 * Pressing battle spends the highest-numbered token, saves the new count and switches the game to
 * the boss's base.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.User.UserPreferenceName;
import com.draviria.animaltown.user.UserBossRaidDetail;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BossRaidPopup extends PopUp implements IClickListener, GameAsyncTaskNotifier {

    /**
     * Start of the current war, read from a user preference only when the show flag is set,
     * otherwise -1. The value is compared with getCurrentEpochTimeOnServer, and remaining values
     * are multiplied by 1000 before formatting, so they are treated as seconds.
     */
    private long bossWarStartTime = -1;
    /**
     * Length of a war, from the BOSS_RAID_WAR_TIME parameter. updateBossWarMessage compares
     * elapsed time against it.
     */
    private long bossWarDuration = -1;

    /**
     * Holds the arrow and the tappable leaderboard mini-menu built by showActiveWarSmallMenu.
     */
    public Group mapGroup = null;
    public Group chickletGroup = null;

    /**
     * Positioned group that holds labelChicklet, the text under the token row that shows the
     * regeneration countdown or the full-energy message.
     */
    private Group chickletLabelGroup = null;
    private CustomLabel labelChicklet;

    /**
     * Target of the next base switch. attackEnemyBoss sets both fields and attackEnemy reads them,
     * so attackEnemy on its own reuses whatever was last set.
     */
    private String userid;
    private Config.SwitchMode switchmode;
    
    /**
     * Maps a boss level to its reward row. getRowContainerForRewards fills it and
     * scrollToTheReward looks up the row to centre.
     */
    private HashMap<Integer, Container> scrollContainerMap = new HashMap<Integer, Container>();
    
    // Top
    private VerticalContainer menuLearderboardContainer = null;

    // Rows
    private Container topContiner = null;
    private Container bottomContainer = null;

    private Container middleContainer = null;

    private Container leftRewardsContainer = null;

    // UI Elements
    private Label messageOfBossRaid = null;
    private Label bossTournamentTimeLeftLabel = null; // to hold time string value
    private CustomDisablingTextButton battleButton = null;

    /**
     * Number of energy tokens; the token indexes run from 1 to this value.
     */
    private static final int chickletCount = 5;

    private Label tournamentLeftMessageString = null; // to hold text string
    /**
     * Boss levels whose rows get the silver and gold rank backgrounds; both stay -1 until the
     * setIndex methods find a rewarded level.
     */
    int levelForSilverRankContainer = -1;
    int levelForGoldRankContainer = -1;
    /**
     * Set by the async server callback and cleared in act, so the leaderboard labels are rebuilt
     * during the frame update and not inside the callback.
     */
    private boolean leaderBoardDataFetched = false;
    /**
     * Whether attacking is allowed. It starts from a user preference, and the timer updates turn
     * it off when the war or tournament ends or has not begun.
     */
    public boolean isBossWarOn = false;

    private CustomLabel damageLabel;
    /**
     * chickletUsed and chickletLeft split the token indexes 1 to chickletCount into spent and
     * available. The map links each index to its image container, which is tinted red when spent
     * and white when available again.
     */
    private ArrayList<Integer> chickletUsed = new ArrayList<Integer>();
    private ArrayList<Integer> chickletLeft = new ArrayList<Integer>();
    private HashMap<Integer, Container> indexChickletContainerMap = new HashMap<Integer, Container>();

    Container chickletContainer = null;
	/**
	 * Ensures the reward list auto-scrolls only once, after its scroll pane first has room to
	 * scroll.
	 */
	private boolean isAlreadyScroll = false;
	/**
	 * Boss level of the reward row to centre, or -1 when no row qualifies.
	 */
	private int indexForToScrollItem = -1;
	private int lastUpdateTime = 0;
	/**
	 * Seconds needed to regenerate one token, from BOSS_CHICKLET_UPDATE_TIME with 0 as the
	 * fallback passed to getIntValue.
	 */
	private int chickletUpdateTime = -1;
	private BossDetail currentBossDetail;
	private ScrollPane rewardDetailsScrollPane = null;
    /**
     * The order matters: chickletUpdateTime and currentBossDetail must be set before
     * initializeLayout, because building the token row and the middle row reads both.
     * initializeBossWarStatus also fills bossWarStartTime as a side effect.
     */
    public BossRaidPopup() {
        super(new TextureAssetImage(getBossRaigLEbg().getAsset(),
                getBossRaigbg().getAsset(), true),
                WidgetId.BOSS_WAR_POPUP_DETAILS);
        this.chickletUpdateTime = GameParameter.GameParam.BOSS_CHICKLET_UPDATE_TIME.getIntValue(0);
        this.isBossWarOn = initializeBossWarStatus();
        this.currentBossDetail = BossDetail.getCurrentBoss();
        this.bossWarDuration = GameParameter.GameParam.BOSS_RAID_WAR_TIME.getIntValue();
        initializeLayout();
    }
    
    private static UiAsset getTopBarBgAsset () {
        return UiAsset.get("ui/alliancewars/top_base.png", 0, 0, 800, 66, false);
    }

    private static UiAsset getChicklet () {
        return UiAsset.get("ui/alliancewars/battle_screen/bluebox.png", 0, 0, 32, 31, false);
    }    

    private static UiAsset getCollectedStamp () {
        return UiAsset.get("ui/bossraid/stamp.png", 0, 0, 177, 40, false);
    }    
    

    private static UiAsset getBottomBarBgAsset () {
        return UiAsset.get("ui/alliancewars/bottom_base.png", 0, 0, 800, 76, false);
    }
    
    public static UiAsset getTinyMenuAsset () {
        return UiAsset.get("ui/alliancewars/rank_overlay.png", 0, 0, 123, 135, false);
    }


    public static UiAsset getBlueBgText () {
        return UiAsset.get("ui/alliancewars/bluebg_text.png", 0, 0, 123, 135, false);
    }
    
    public static UiAsset getMarkerAsset () {
        return UiAsset.get("ui/alliancewars/icon_alliance_white.png", 0, 0, 22, 22, false);
    }
    
    private static UiAsset getBossRaigbg () {
        return UiAsset.get("ui/bossraid/bossraids_bg.png", 0, 0, 800, 480, false);
    }
    
    /**
     * Uses the BOSS_RAID_TILE parameter as a file name under ui/bossraid/ when it is non-null and
     * not empty. Otherwise it falls back to the default background, so both constructor images are
     * then the same asset.
     */
    private static UiAsset getBossRaigLEbg () {
    	if(GameParameter.GameParam.BOSS_RAID_TILE.getValue() != null
    			&& !GameParameter.GameParam.BOSS_RAID_TILE.getValue().equals("")) {
        return UiAsset.get("ui/bossraid/" + GameParameter.GameParam.BOSS_RAID_TILE.getValue(), 0, 0, 800, 480, false);
    	}
    	return getBossRaigbg();
    }
    
    
    private UiAsset getPointerAsset() {
        return UiAsset.get("ui/alliancewars/arrow.png", 0, 0, 28, 39, false);
    }

  
    protected static UiAsset getBlueOctagonBg () {
        return UiAsset.get("ui/tournament/bgrankright.png", 0, 0, 195, 50, false);
    }

    /**
     * i picks the rank background file; getRowContainerForRewards passes 1 for gold, 2 for silver
     * and 3 for any other row, so 2 loads bgrank2.png.
     */
    public static UiAsset getRankBg (int i) {
        return UiAsset.get("ui/tournament/bgrank" + i + ".png", 0, 0, 65, 50, false);
    }
    
    /**
     * The flag preference must hold an integer; any nonzero value turns the war on. In that case
     * the start-time preference must also hold a number, since Long.parseLong throws
     * NumberFormatException on null or non-numeric text.
     */
    private boolean initializeBossWarStatus () {
        boolean isBossWarOn = false;
        String preference = User.getPreference(Config.BOSS_IS_BOSS_RAID_SHOW);
        if (preference != null && Integer.parseInt(preference) != 0) {
            isBossWarOn = true;
            bossWarStartTime = Long.parseLong(User.getPreference(Config.BOSS_WAR_START_TIME));
        }
        return isBossWarOn;
    }
    
    /**
     * The parent class sees every click first; this switch then handles only the rules,
     * leaderboard and battle widgets.
     */
    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {
            case BOSS_WAR_RULES: {
                showRules();
                break;
            }

            case GLOBAL_CONFLICT_TOP_LEADERBOARD: {
                // Passes this popup to the leaderboard popup it opens.
                PopupGroup.addPopUp(new BossRaidLeaderBoardPopup(this));
                break;
            }
            // Battle goes through three checks in order: a war must be on, combat units must be
            // available, and only then is the energy checked and a token spent.
            case BOSS_RAID_BATTLE_BUTTON: {
                if (!isBossWarOn) {
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(
                            UiText.BOSS_WAR_NO_BOSS_WAR_ON.getText(), UiText.BOSS_WAR_NO_WAR_MESSAGE.getText(), null));
                    break;
                }
                if (!User.initializeAndCheckCombatAssets()) {
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_UNITS_AVAILABLE.getText(), UiText.NO_UNITS_MESSAGE.getText(), WidgetId.INSUFFICIENT_UNITS_FOR_ATTACK_BUTTON));
                    break;
                }
                isChickletAvailable();
                break;
            }
            
            default: {

            }
        }
    }
    /**
     * Sends the player to the gold refill offer when no token is left; otherwise it spends one and
     * starts the attack.
     */
    private void isChickletAvailable () {
		if (chickletLeft.isEmpty()) {
			showRefillPopUp();
		} else {
			attackBoss();

		}
		
	}

    /**
     * The refill popup is created through IntlObjGeneratorFactory from an argument array plus a
     * matching array of parameter types. The two must stay the same length and in the same order.
     * This popup is passed as the last, PopUp-typed argument.
     */
    private void showRefillPopUp() {
		PopupGroup
				.addPopUp(IntlObjGeneratorFactory
						.getIntlPopupObj(
								BuyUsingGoldPopUp.class,
								new Object[] {
										BIEvents.InvestSource.BOSS_WAR_ENERGY_REFILL,
										UiText.AW_GOLD_RATE_TITLE.getText(),
										UiText.AW_GOLD_RATE_MESSAGE.getText(),
										UiText.BUY.getText(), BossRaidPopup.this },
								BIEvents.InvestSource.class, String.class,
								String.class,
								String.class, PopUp.class));
		
	}

	/**
	 * Spends one token. When all five were full, it first stamps the regeneration clock with the
	 * current time. Without that, an old stamp would make updateChicklate refill the token on the
	 * next frame, because its elapsed-time test would already pass.
	 */
	private void removeChickletOnAttack() {
		long currentTime = getCurrentEpochTimeOnServer();
		if (chickletLeft.size() == chickletCount) {
			User.setServerPreference(
					UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME, ""
							+ currentTime);

		}

		// Sorting in descending order puts the highest index first. For example, available [1,2,3]
		// becomes [3,2,1], token 3 is spent and [2,1] remains.
		Collections.sort(chickletLeft, new Comparator<Integer>() {

			@Override
			public int compare(Integer o1, Integer o2) {

				return o2.intValue() - o1.intValue();
			}
		});
		int index = chickletLeft.get(0).intValue();

		chickletUsed.add(index);
		chickletLeft.remove(0);

		// Tints the spent token red, saves the new available count, and shows a full regeneration
		// period as the countdown; for example, 300 s is formatted from 300000 ms.
		indexChickletContainerMap.get(index).setColor(Color.RED);
		User.setServerPreference(UserPreferenceName.BOSS_CHICKLET_COUNT,
				chickletLeft.size());
		String time = Utility
				.getTimeTextFromDuration(chickletUpdateTime * 1000);
		labelChicklet.setText(time + "\n", true, false, false);
	}

	/**
	 * The token and its preferences are written before switching to the boss base, and the popup
	 * is stashed last.
	 */
	private void determineFlagsAndKickOffBossWar() {
		removeChickletOnAttack();
		attackEnemyBoss();
		this.stash();
	}

	/**
	 * Builds the boss's base id from its current id; boss id 7, for example, gives
	 * "faction_boss_7", which is switched to in ENEMY_KNOWN mode.
	 */
	public void attackEnemyBoss() {
		userid = "faction_boss_"
				+ BossDetail.getCurrentBoss().getId();

		switchmode = Config.SwitchMode.ENEMY_KNOWN;

		attackEnemy();
	}

	public void attackEnemy() {
		User.switchToEnemyBase(userid, switchmode);
	}
	

    private void attackBoss() {
        determineFlagsAndKickOffBossWar(); 
    }

	/**
	 * Runs once during layout, after the bottom row has created messageOfBossRaid and
	 * battleButton. With no war on, the message text is replaced only when the boss is not
	 * upcoming, but the button is disabled in both cases.
	 */
	private void showBossRaidMessage() {
        if (!isBossWarOn) {
             // check for any upcomming bossWar
             if(!currentBossDetail.isUpcoming()){
            	 messageOfBossRaid.setText(UiText.BOSS_WAR_NO_WAR_MESSAGE.getText());
             }
             disableAttackButton();
        } else {
            enableAttackButton();
        }
    }

    private void showRules() {
        RulesPopUp rulesPopup = new RulesPopUp(BossDetail.getCurrentBoss().getRules());
        PopupGroup.addPopUp(rulesPopup);
    }

    /**
     * The order of the builders matters. The bottom row must exist before showBossRaidMessage, and
     * the left rewards container must exist before the middle row adds it. The middle row must
     * exist before updatePamasOnFetch, which needs the leaderboard menu. An empty cached
     * leaderboard triggers a server request answered through onGameAsyncServerResponse; otherwise
     * the cached list is drawn at once.
     */
    private void initializeLayout() {
        topContiner = new Container();
        bottomContainer = new Container();
        middleContainer = new Container();
        leftRewardsContainer = new VerticalContainer();
        initiallizeTopRow(UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H);
        initiallizeBottomRow();
       
        initiallizeLeftRewardsContainer();
        initiallizeMiddleRow();
        showBossRaidMessage();

        // The three rows stack top to bottom; the top and middle rows align to the top of their
        // cells and the bottom row to the bottom.
        add(topContiner).expand().top();
        add(middleContainer).expand().top();
        add(bottomContainer).expand().bottom();

        if (User.userBossRaidLeaderboardList.size() == 0) {
            ServerApi.getBossRaidLeaderboard(this);
        } else {
            updatePamasOnFetch();
        }
    }

    private void initiallizeTopRow (UiAsset closeButtonAsset, UiAsset closeButtonAsset_H) {
        Container labelAndCloseButtonContainer = new Container(getTopBarBgAsset());
        labelAndCloseButtonContainer.setListener(this);
        Label titleLabel = new Label("Boss Raid : " + BossDetail.getCurrentBoss().getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        // Left padding equal to the close button's width offsets the button on the right, which
        // keeps the title centred across the bar.
        labelAndCloseButtonContainer.add(titleLabel).expand().padLeft(closeButtonAsset.getWidth());
        labelAndCloseButtonContainer.addImageButton(closeButtonAsset, closeButtonAsset_H, WidgetId.CLOSE_BUTTON).right();
        topContiner.add(labelAndCloseButtonContainer).top();
    }

    private void initiallizeBottomRow () {
        Container botttomRowContainer = new Container(getBottomBarBgAsset());
        botttomRowContainer.setListener(this);
        botttomRowContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, 
                WidgetId.BOSS_WAR_RULES, UiText.RULES.getText(), 
                KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().left();
        messageOfBossRaid = new Label("Boss Raid", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        messageOfBossRaid.setColor(Color.RED);
        botttomRowContainer.add(messageOfBossRaid).expand().center();
        
        this.battleButton = (CustomDisablingTextButton)botttomRowContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, 
                WidgetId.BOSS_RAID_BATTLE_BUTTON, UiText.BATTLE_NOW.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().right().getWidget();
        
        bottomContainer.add(botttomRowContainer).expand().top();
    }

    private void initiallizeMiddleRow () {
    	// Builds the 800-by-338 middle panel. It holds the timer header, the leaderboard mini-menu
    	// and the reward list, which is pulled upward by a negative top pad. The damage label and
    	// the token groups are then added as free actors at absolute positions.
    	VerticalContainer bossBackGroundContainer = new VerticalContainer();
    	// Picks the upcoming or time-left heading when the popup is built;
    	// updateTournamentTimeLeftLabel overwrites it later for expired and active bosses.
    	tournamentLeftMessageString = new Label(currentBossDetail.isUpcoming() ?UiText.BOSS_WAR_TOURNAMENT_UPCOMING_TIME_LEFT_MESSAGE.getText(): UiText.BOSS_WAR_TOURNAMENT_TIME_LEFT_MESSAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
    	bossTournamentTimeLeftLabel = new Label("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        bossTournamentTimeLeftLabel.setColor(Color.RED);
        tournamentLeftMessageString.setColor(Color.RED);
        bossBackGroundContainer.add(tournamentLeftMessageString);
        bossBackGroundContainer.add(bossTournamentTimeLeftLabel);
        bossBackGroundContainer.row();
    	mapGroup = new Group();
    	bossBackGroundContainer.add(mapGroup);
        showActiveWarSmallMenu();

    	bossBackGroundContainer.add(leftRewardsContainer).top().expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-1 * UIProperties.FOURTY_FIVE.getValue());
        
        middleContainer.add(bossBackGroundContainer).width(UIProperties.EIGHT_HUNDRED.getValue()).height(UIProperties.THREE_HUNDRED_THIRTY_EIGHT.getValue()).top();

        // Shows the player's total boss damage as stored in the user's raid detail when the popup
        // is built.
        damageLabel = new CustomLabel(
                "Total Dmg: " + User.getUserBossRaidDetail().getDamageDone(),
                KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));

        // 1 = centered
        damageLabel.setAlignment(1);
        damageLabel.setWrap(true);

        Container damage = new VerticalContainer();
        damage.add(damageLabel);
        // Absolute coordinates are needed because this container is added with addActor, which
        // bypasses the table layout.
        damage.setX(UIProperties.SIX_HUNDRED_AND_SIXTY_FIVE.getValue());
        damage.setY(UIProperties.THREE_HUNDRED_AND_EIGHTEEN.getValue());
        
        initChicklets();
        // Adds the token row and its countdown label as loose actors of the middle container, so
        // their fixed coordinates decide where they appear.
        middleContainer.addActor(chickletGroup);
        middleContainer.addActor(chickletLabelGroup);

        middleContainer.addActor(damage);

       
    }

    /**
     * The scroll is queued as an Action so it runs during act, once layout has given the target
     * row its position.
     */
    private void scrollTo(ScrollPane pane, Container scrollToContainer) {
    	addAction(new ScrollAction(pane, scrollToContainer));
	}



	/**
	 * One-shot scene2d action. act centres the pane on the target's bounds, and returning true
	 * tells scene2d the action is finished, so it is removed after one run. The target's x and y
	 * are relative to the list table that the pane scrolls.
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
    	pane.scrollToCenter(scrollToContainer.getX(), scrollToContainer.getY(),
				scrollToContainer.getWidth(), scrollToContainer.getHeight());
      return true;
    }
  }

	/**
	 * Gold is computed before silver, because the silver search is bounded by the gold level. The
	 * scroll target is computed before the rows are built, and the rows are registered in
	 * scrollContainerMap as they are built. Only levels up to the gold level get a row, blank
	 * rewards yield null and are skipped, and levels below the user's current level are stamped as
	 * collected.
	 */
	private void initiallizeLeftRewardsContainer() {
    	VerticalContainer rewardItemDetailsContainer = new VerticalContainer();
    	UserBossRaidDetail currentUserBossRaidDetail = User.getUserBossRaidDetail();
    	int currentBossLevelForUser = currentUserBossRaidDetail.getBossLevel();
        List<BossLevel> allBossLevelDetails = BossLevel.getAllBossLevels();
        // Check for gold and silver for the respective level and set index.
        int maxLevelForRewards = GameParameter.GameParam.BOSS_RAID_MAX_LEVEL.getIntValue(10);
        setIndexForGoldContainer(allBossLevelDetails, maxLevelForRewards);
        setIndexForSilverWinContainer(allBossLevelDetails);
        setIndexForScrollToItem(allBossLevelDetails,currentBossLevelForUser);
        for(int i = 0; i < allBossLevelDetails.size(); i++) {
        	
        	// Rows above the gold level are left out, so the gold row is the last one in the list.
        	if(allBossLevelDetails.get(i).getLevel() > levelForGoldRankContainer) {
        		continue;
        	}
        	BossLevel eachBossLevel = allBossLevelDetails.get(i);
        	String rewardString = eachBossLevel.getReward();
        	int bossLevel = eachBossLevel.getLevel();
        	
        	// A level counts as collected when it is below the player's current boss level; at
        	// level 4, for example, the rows for levels 1 to 3 get the stamp.
        	Container rowContainerForBossLebvels = getRowContainerForRewards(bossLevel < currentBossLevelForUser, rewardString, bossLevel);
        	if(rowContainerForBossLebvels != null) {
        		if(i != 0) {
            rewardItemDetailsContainer.add(rowContainerForBossLebvels).padTop(UIProperties.TEN.getValue()).height(UIProperties.FIFTY.getValue()).padRight(UIProperties.TWENTY_FIVE.getValue());
        		} else {
        			rewardItemDetailsContainer.add(rowContainerForBossLebvels).height(UIProperties.FIFTY.getValue()).padRight(UIProperties.TWENTY_FIVE.getValue());
        		}
        		rewardItemDetailsContainer.row();
        	}
        }
        
        // The pane scrolls only vertically, and its scroll bars stay visible instead of fading.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(rewardItemDetailsContainer), SettingsPopUp.getScrollBarBody(rewardItemDetailsContainer));
        rewardDetailsScrollPane = new ScrollPane(rewardItemDetailsContainer, scrollStyle);
        rewardDetailsScrollPane.setScrollingDisabled(true, false);
        rewardDetailsScrollPane.setFadeScrollBars(false);
        // The user's boss level is the next fight, so wins are that level minus one; level 4 shows
        // "Total Wins: 3".
        String winsString = "" + (User.getUserBossRaidDetail().getBossLevel() - 1);
    	Label totalWinLabel = new Label("Total Wins: " + winsString ,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
    	totalWinLabel.setAlignment(1);
        leftRewardsContainer.add(totalWinLabel).height(UIProperties.THIRTY.getValue()).width(UIProperties.TWO_HUNDRED_EIGHTY.getValue()).padRight(UIProperties.TWENTY_FIVE.getValue());
        leftRewardsContainer.row();
        leftRewardsContainer.add(rewardDetailsScrollPane).padTop(UIProperties.SEVEN.getValue());
        

    }

	/**
	 * Chooses the first level, in list order, that has a non-blank reward, lies at or below the
	 * gold level and is at least the user's level. For example, with rewards at 2, 5 and 8 and
	 * user level 4, it chooses 5. It stays -1 when nothing qualifies, and scrollToTheReward
	 * scrolls only when the map holds that key.
	 */
	private void setIndexForScrollToItem(List<BossLevel> allBossLevelDetails, int currentBossLevelForUser) {
		int currentIndex = -1;
		
		for(BossLevel eachBossLevel : allBossLevelDetails) {
			String reward = eachBossLevel.getReward();
        	int currentLevel = eachBossLevel.getLevel();
			// check for reward and the level.
			if(!reward.trim().equals("") && currentLevel <= levelForGoldRankContainer) {
				if(currentLevel >= currentBossLevelForUser) {
					currentIndex = currentLevel;
					break;
				}
			}
		}
		indexForToScrollItem = currentIndex;
	}

	/**
	 * Creates one container per token index 1 to chickletCount and registers each in
	 * indexChickletContainerMap. It adds the "Attack Energy" caption and the countdown label
	 * group. addChicklate runs last, because restoring the saved state tints containers through
	 * that map.
	 */
	private void initChicklets () {

        chickletGroup = new Group();
        Label attackEnergy = new CustomLabel("Attack Energy", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        attackEnergy.setX(UIProperties.SIX_HUNDRED_AND_TEN.getValue());
        attackEnergy.setY(UIProperties.SEVENTY_FIVE.getValue());
        
        chickletContainer = new Container();
        chickletContainer.setX(UIProperties.FIVE_HUNDRED_SIXTY_EIGHT.getValue());
        chickletContainer.setY(UIProperties.THIRTY_SIX.getValue());
        
        Container containerForChicklets = new Container();
        for (int i = 1; i <= chickletCount; i++) {
            Container tempContainer = new Container(getChicklet());
            containerForChicklets.add(tempContainer).expandX();
            indexChickletContainerMap.put(i, tempContainer);
        }
        
        // The token row is squeezed into a fixed width of 200, and expandX spreads the five token
        // images evenly across it.
        chickletContainer.add(containerForChicklets).width(UIProperties.TWO_HUNDRED.getValue());
        chickletGroup.addActor(chickletContainer);
        chickletGroup.addActor(attackEnergy);
        
        chickletLabelGroup = new Group();
        chickletLabelGroup.setX(UIProperties.FIVE_HUNDRED_SIXTY_SIX.getValue());
        chickletLabelGroup.setY(UIProperties.SEVEN.getValue());

        labelChicklet = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        labelChicklet.drawShadow(Color.BLACK);
        labelChicklet.setWidth(UIProperties.ONE.getValue());
        labelChicklet.setAlignment(1);
        
        Container chickletLabelContainer = new Container();
        chickletLabelContainer.add(labelChicklet).expand().center()
		        .width(UIProperties.TWO_HUNDRED.getValue());
        chickletLabelGroup.addActor(chickletLabelContainer);

        addChicklate();
    }

    /**
     * Keeps the last qualifying level in list order that has a non-blank reward and does not
     * exceed the max. With rewards at 3, 6, 9 and 12 and max 10, it yields 9. If none qualifies it
     * stays -1, and with non-negative levels the row filter in initiallizeLeftRewardsContainer
     * then skips every row.
     */
    private void setIndexForGoldContainer(List<BossLevel> allBossLevelDetails, int maxLevelForRewards) {
    	for(BossLevel eachBossLevel : allBossLevelDetails) {
    		String reward = eachBossLevel.getReward();
    		int currentLevel = eachBossLevel.getLevel();
    		// check for reward and the level.
    		if(!reward.trim().equals("") && currentLevel <= maxLevelForRewards) {
    			levelForGoldRankContainer = currentLevel;
    		}    		
    	}
	}
    

    /**
     * Keeps the largest rewarded level below the gold level. For the example rewards 3, 6 and 9
     * with gold at 9, silver becomes 6.
     */
    private void setIndexForSilverWinContainer(List<BossLevel> bossLevelRewards) {
    	
    	for(BossLevel eachBossLevel : bossLevelRewards) {
        	String reward = eachBossLevel.getReward();	
        	int currentLevel = eachBossLevel.getLevel();
        	// check for reward and the level.
        	if(!reward.trim().equals("") && currentLevel > levelForSilverRankContainer
        			&& currentLevel < levelForGoldRankContainer
        			&& currentLevel <= levelForGoldRankContainer) {
        		levelForSilverRankContainer = currentLevel;
        	}    		
    	}
	}

	@Override
    protected void pushRequiredTextureAssets () {
    }

    /**
     * Returns null for a blank reward string, so the caller adds no row. Otherwise it builds the
     * rank badge ("N\nWin") next to one icon and quantity pair per reward entry, and registers the
     * row under its level for auto-scrolling.
     */
    private Container getRowContainerForRewards (boolean isStampNeeded, String rewardString, int currentBossLevel) {
		Container rewardDetails;
    	if(rewardString.trim().equals("")){
    		return null;
    	} else {
    		
    
	        int indexForRankContainerType;
	        // Gold takes precedence over silver; every other rewarded level gets the third
	        // background.
	        if(currentBossLevel == levelForGoldRankContainer) {
	            indexForRankContainerType = 1; // 1, 2, 3 are the asset names.
	        } else {
	            if(currentBossLevel == levelForSilverRankContainer) {
	                indexForRankContainerType  = 2;
	            } else {
	                indexForRankContainerType = 3;
	            }
	        }
	        
	        rewardDetails = new Container();
	        Container rowContainer = new Container(getBlueOctagonBg());
	        Container rowContainerRank = new Container(getRankBg(indexForRankContainerType));
	        Label winRequiredForReward = new CustomLabel(currentBossLevel + "\nWin", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
	        rowContainerRank.add(winRequiredForReward);
	        
	        // Entries are comma separated, and each must hold at least three colon-separated
	        // fields: type, asset id and quantity. An entry with fewer fields throws when indexed.
	        String[] rewards = rewardString.split(",");
	        if (rewards != null && rewards.length != 0) {
	            for(int i = 0; i < rewards.length; i++) {
	            	 	String eachReward = rewards[i];
	             		String[] parsedRewards = eachReward.split(":");
	             		String rewardType = parsedRewards[0];
	             		String rewardAsset = parsedRewards[1];
	             		String quantity = parsedRewards[2];
	                    TextureAssetImage imageForAsset;
	                    GenericReward.RewardType reward = GenericReward.RewardType.getRewardType(rewardType);
	                    switch (reward) {

	                    // Asset rewards use the unit icon scaled to 0.63; only the first entry
	                    // gets an extra left pad of 5 to clear the row's edge.
	                    case ASSET:
	                        imageForAsset = ResearchBuildingPopUp.getTextureUnitIcon(rewardAsset, 1);
	                        float scalingFactor = 0.63f;
	                        if (i == 0) {
	                        	rowContainer.addImage(imageForAsset, scalingFactor, scalingFactor).width(UIProperties.FIFTY.getValue()).padLeft(UIProperties.FIVE.getValue());
	                        } else {
	                        	rowContainer.addImage(imageForAsset, scalingFactor, scalingFactor).width(UIProperties.FIFTY.getValue());
	                        }
	                           

	                        break;
	                    // Resource rewards draw the resource's own UI asset, looked up by id,
	                    // scaled to 0.9.
	                    case RESOURCE:
	                        float scalingFactorForRewrd = 0.9f;
	                        UiAsset assetForTheReward = UiAsset.getResourceAsset(DbResource.findByID(rewardAsset) );
	                        
	                       imageForAsset =  ResearchBuildingPopUp.getTextureUnitIcon(rewardAsset, 1);
	                        if (i == 0) {
	                        	rowContainer.addImage(assetForTheReward, scalingFactorForRewrd, scalingFactorForRewrd).width(UIProperties.FIFTY.getValue()).padLeft(UIProperties.FIVE.getValue());
	                        } else {
	                        	rowContainer.addImage(assetForTheReward, scalingFactorForRewrd, scalingFactorForRewrd).width(UIProperties.FIFTY.getValue());
	                        }
	                       
	                        break;
	                    }
	                    // The quantity label follows its icon, 25 units wide and left-aligned in
	                    // its cell.
	                    if(reward!= null && rewardAsset!= null && quantity != null) {
	                    	
	                    	CustomLabel resourceValue = new CustomLabel(quantity + "" , KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
	                    	if(i == 0) {
	                	        rowContainer.add(resourceValue).expand().left().width(UIProperties.TWENTY_FIVE.getValue());
	                	        
	                    	} else {
	                    		rowContainer.add(resourceValue).expand().left().width(UIProperties.TWENTY_FIVE.getValue());
	                    		
	                    	}
	                    	
	                    }
	                }
	            rewardDetails.add(rowContainerRank);
	            rewardDetails.add(rowContainer).padLeft(UIProperties.FIVE.getValue());
	            if(isStampNeeded){
	            	Container stamp = new Container(getCollectedStamp());
	            	Label messageRewars = new Label("Collected!",KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)); 
	            	messageRewars.setColor(Color.GREEN);
	            	stamp.add(messageRewars);
	            	// Half grey at half alpha dims a collected row, and the green "Collected!"
	            	// stamp is placed over it at a fixed offset.
	            	rowContainerRank.setColor(.5f, .5f, .5f, .5f);
	            	rowContainer.setColor(.5f, .5f, .5f, .5f);
	            	stamp.setX(UIProperties.FIFTY_FIVE.getValue());
	            	stamp.setY(UIProperties.FIVE.getValue());
	            	rewardDetails.addActor(stamp);
	            }
	            scrollContainerMap.put(currentBossLevel, rewardDetails);
	        } else {
	        	return null;
	        }
    	}
        return rewardDetails;
    }
    
    /**
     * The mini-menu carries the GLOBAL_CONFLICT_TOP_LEADERBOARD widget id and uses the popup's
     * listener, so tapping it reaches click and opens the full leaderboard. The whole
     * arrow-and-menu unit sits at a fixed offset inside mapGroup, with a negative y.
     */
    private void showActiveWarSmallMenu () {
        Container arrowPointer = new Container(getPointerAsset());
        menuLearderboardContainer = new VerticalContainer(getTinyMenuAsset(), WidgetId.GLOBAL_CONFLICT_TOP_LEADERBOARD);
        menuLearderboardContainer.addListener(getListener());
        // 2 = top
        menuLearderboardContainer.align(2);
        Container containerArrowAndLeaderBoard = new Container();
        Container arrowContainer = new Container();
        arrowContainer.setTransform(true);
        arrowContainer.add(arrowPointer);
        containerArrowAndLeaderBoard.add(arrowContainer);
        containerArrowAndLeaderBoard.add(menuLearderboardContainer);
        mapGroup.addActor(containerArrowAndLeaderBoard);
        containerArrowAndLeaderBoard.setX(UIProperties.ONE_HUNDRED_AND_NINETY_NINE.getValue());
        containerArrowAndLeaderBoard.setY(-UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
    }
    
    /**
     * Does nothing until the mini-menu exists. It then rebuilds exactly three labels from the
     * first three leaderboard entries, showing each entry's damage. A missing entry gets an empty
     * label, so a list of two leaves the third slot blank. The first label has a smaller top pad
     * than the others.
     */
    public void updatePamasOnFetch () {
        if (menuLearderboardContainer != null) {
            menuLearderboardContainer.clearChildren();
            List<UserBossRaidDetail> leaderboardData = User.userBossRaidLeaderboardList;
            for (int i = 0; i < 3; i++) {
                String leaderName = "";

                if (leaderboardData.size() >= (i + 1)) {
                    leaderName = "" + leaderboardData.get(i).getDamageDone();
                }
                menuLearderboardContainer.add(new CustomLabel(leaderName, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14))).padLeft(UIProperties.FOURTY_FIVE.getValue()).padTop(i == 0 ? UIProperties.FIFTEEN.getValue() : UIProperties.EIGHTEEN.getValue());
            }
        }
    }
    
    @Override
    public void onGameAsyncServerResponse (Object obj) {
        // A null response still sets the flag, so the menu is redrawn from whatever the cached
        // list holds.
        LeaderBoardData data = (LeaderBoardData) obj;
        if (data != null) {
            data.updateBossLeaderBoard();
            // Replaces the user's raid detail only when the response carries one.
            if(data.userBossRaidDetail != null) {
                // if raid detail is not null update User.
                User.setUserBossRaidDetail(data.userBossRaidDetail);
            }
        }
        leaderBoardDataFetched = true;
    }

    /**
     * On failure the flag stays false, so the menu keeps its current labels.
     */
    @Override
    public void onGameAsyncRequestFailure() {
    }
    
    /**
     * The null check covers calls made before the bottom row has created the button. The button is
     * marked checked and disabled, and also stops receiving touches.
     */
    private void disableAttackButton () {
        if (this.battleButton != null) {
        	this.battleButton.setChecked(true);
        	this.battleButton.setDisabled(true);
        	this.battleButton.setTouchable(Touchable.disabled);
        }
    }

    private void enableAttackButton () {
        if (this.battleButton != null) {
        	this.battleButton.setChecked(false);
           	this.battleButton.setDisabled(false);
        	this.battleButton.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Per-frame order: pending leaderboard redraw, tournament timer, war countdown, token
     * regeneration and countdown, then the one-time scroll.
     */
    @Override
    public void act (float delta) {
        super.act(delta);

        if(leaderBoardDataFetched) {
            //getting response from the server Asynchronously
            updatePamasOnFetch();
            leaderBoardDataFetched = false;
        }

        if (bossTournamentTimeLeftLabel != null) {
            updateTournamentTimeLeftLabel();
        }
        
        if (messageOfBossRaid != null && isBossWarOn) {
            updateBossWarMessage();
        }
        
        // Tokens neither regenerate nor show a countdown while the boss is still upcoming.
        if (labelChicklet != null && !currentBossDetail.isUpcoming()) {
            updateChicklate();
            updateChickletLabel();
        }
        
        // getMaxY is positive only after layout, and only when the list is taller than its pane; a
        // list that fits is never scrolled, and the flag is only set once a scroll has been
        // attempted.
        if(!isAlreadyScroll && rewardDetailsScrollPane != null && rewardDetailsScrollPane.getMaxY() > 0 ) {
        	scrollToTheReward();
        	isAlreadyScroll = true;
        }
    }

    private void scrollToTheReward() {
		if(scrollContainerMap.containsKey(indexForToScrollItem)) {
			Container scrollItem = scrollContainerMap.get(indexForToScrollItem);
			scrollTo(rewardDetailsScrollPane, scrollItem);
		}
		
		
	}

	/**
	 * While elapsed time is below the war length, it shows what remains. For example, start 1000,
	 * length 3600 and now 1600 leave 3000 s, passed as 3000000 ms. Once the war is over, it turns
	 * the war off, disables the button and clears the token label; act then stops calling this
	 * method.
	 */
	private void updateBossWarMessage() {
		long currentTime = getCurrentEpochTimeOnServer();
        if (currentTime - bossWarStartTime < bossWarDuration) {
            long remainingTime = (bossWarDuration - (currentTime - bossWarStartTime));
            String timeRemaining = Utility.getTimeTextFromDuration(remainingTime*1000);
            messageOfBossRaid.setText(UiText.BOSS_WAR_TIME_LEFT_MESSAGE.getTextWithPlaceholders("<>", timeRemaining));
        } else {
            isBossWarOn = false;
            disableAttackButton();
            messageOfBossRaid.setText(UiText.BOSS_WAR_NO_WAR_MESSAGE.getText());
            labelChicklet.setText("");

        }
		
	}

	/**
	 * Handles three states from the boss detail. An upcoming boss counts down to its start, an
	 * expired one clears the timer and locks the attack, and otherwise the timer counts down to
	 * the end. The upcoming and expired branches force isBossWarOn off on every frame; the active
	 * branch never turns it back on.
	 */
	private void updateTournamentTimeLeftLabel() {
        long currentTime = getCurrentEpochTimeOnServer();
        long tournamentEndTime = currentBossDetail.getEndTime();
        long	tournamentStartTime = currentBossDetail.getStartTime();
        if (currentBossDetail.isUpcoming()) {
        	disableAttackButton();
            isBossWarOn = false;
        	labelChicklet.setText("");
        	long remainingTime = (tournamentStartTime- (currentTime));
        	String timerString = Utility.getTimerString(remainingTime);
        	// Below 60 s the duration formatter replaces the timer format for the last minute.
        	if(remainingTime < 60) {
        		// less than 1 minute left
        		timerString = Utility.getTimeTextFromDuration(remainingTime*1000);
        	}
        	bossTournamentTimeLeftLabel.setText(timerString);
        } else if (currentBossDetail.isExpired()) {
            bossTournamentTimeLeftLabel.setText("");
            tournamentLeftMessageString.setText(UiText.BOSS_WAR_TOURNAMENT_TIME_ENDED.getText());
            disableAttackButton();
            isBossWarOn = false;
            labelChicklet.setText("");
            messageOfBossRaid.setText(UiText.BOSS_WAR_NO_WAR_MESSAGE.getText());
            
        } else {
        	long remainingTime = (tournamentEndTime- (currentTime));
        	String timerString = Utility.getTimerString(remainingTime);
        	if(remainingTime < 60) {
        		// less than 1 minute left
        		timerString = Utility.getTimeTextFromDuration(remainingTime*1000);

        	}
        	
            bossTournamentTimeLeftLabel.setText(timerString);
            tournamentLeftMessageString.setText(UiText.BOSS_WAR_TOURNAMENT_TIME_LEFT_MESSAGE.getText());
        }
	}

	/**
	 * Refills at most one token per frame. When something is spent and a full interval has passed
	 * since the stamp, the lowest-numbered spent token returns, turns white, and the stamp and
	 * count are saved. With interval 300, stamp 1000 and now 1300, one token returns and the stamp
	 * becomes 1300, so the next one needs another full interval. A missing stamp reads as 0, which
	 * counts as long expired.
	 */
	private void updateChicklate() {
        

        if(chickletUsed.isEmpty()){
        	labelChicklet.setText(UiText.BOSS_CHICKLET_FULL_MESSAGE.getText());
        } else {
        	 long lastChickletUpdatetime = Long.parseLong(User
                     .getServerPreference(
                             UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME,
                             "0"));
             long currentTime = getCurrentEpochTimeOnServer();
             if (currentTime - lastChickletUpdatetime >= chickletUpdateTime) {
            	 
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
                     
                     User.setServerPreference(
                             UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME, ""
                                     + currentTime);
                     User.setServerPreference(UserPreferenceName.BOSS_CHICKLET_COUNT,
                             chickletLeft.size());

                     labelChicklet.setText(chickletUpdateTime + " s\n", true, false,false);
                     if(chickletUsed.isEmpty()) {
                         labelChicklet.setText(UiText.BOSS_CHICKLET_FULL_MESSAGE.getText());
                     }
             }
        }
		
	}

    /**
     * With at least one token spent, it shows the time left until the next refill while 1 ≤
     * elapsed < interval; with interval 300 and elapsed 120, it shows 180 s. At 0 elapsed, or at a
     * full interval or more, the label keeps its current text.
     */
    private void updateChickletLabel() {
        long lastChickletUpdatetime = Long.parseLong(User
                .getServerPreference(
                        UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME,
                        "0"));
        // if energy is full
        if (chickletUsed.isEmpty()) {

        } else {
            long currentTime = getCurrentEpochTimeOnServer();
            long diff = (currentTime - lastChickletUpdatetime);
            // when time is updated
            if (diff <= chickletUpdateTime && diff !=  chickletUpdateTime && diff >= 1 ) {
                long elapse = currentTime - lastChickletUpdatetime;
                String time = Utility.getTimeTextFromDuration((chickletUpdateTime - (elapse)) * 1000);
                labelChicklet.setText("" + time, true, false, false);
            }
        }
    }
    
	/**
	 * Resets to full energy: indexes 1 to 5 become available, and the stamp and a count of 5 are
	 * saved, so later launches restore this state from preferences.
	 */
	public void initDefaultChicklets() {
		int countToBeInitialised = 5;
		int j = countToBeInitialised + 1;
		for (int i = 1; i <= countToBeInitialised; i++) {
			this.chickletLeft.add(i);
		}
		for (; j <= chickletCount; j++) {
			this.chickletUsed.add(j);
			indexChickletContainerMap.get(j).setColor(Color.RED);
		}
		long currentTime = getCurrentEpochTimeOnServer();
		User.setServerPreference(
				UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME, "" + currentTime);
		User.setServerPreference(UserPreferenceName.BOSS_CHICKLET_COUNT,
				this.chickletLeft.size());
	}
	
    /**
     * Restores token state from preferences. A nonzero stamp with a non-upcoming boss means saved
     * state exists; otherwise the defaults apply. The saved count is the number of available
     * tokens. Full puts every index in available and skips catch-up. Zero marks every index spent.
     * Any other count N makes 1 to N available and the rest spent. Catch-up then refills whole
     * intervals elapsed since the stamp.
     */
    private void addChicklate() {
        String isBossChickletUpdateTime = User.getServerPreference(UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME,"0");
        long lastChickletUpdatedTime = -1;
        Config.BOSS_CHICKLET bossChickletStatus;
        if (isBossChickletUpdateTime != null && Integer.parseInt(isBossChickletUpdateTime) != 0 && !currentBossDetail.isUpcoming() ) {
        	bossChickletStatus = Config.BOSS_CHICKLET.ACTIVATED;
        	lastChickletUpdatedTime = Long.parseLong(isBossChickletUpdateTime);
        } else {
            bossChickletStatus = Config.BOSS_CHICKLET.DEACTIVATED;
        }
        switch (bossChickletStatus) {

        case ACTIVATED:
            int attackCount = User.getServerPreference( UserPreferenceName.BOSS_CHICKLET_COUNT,0);
            long currentTime = getCurrentEpochTimeOnServer();
			if (attackCount == chickletCount) {
				for (int key : indexChickletContainerMap.keySet()) {
					int index = key;
					this.chickletLeft.add(index);
				}
				break;
			} 
			if(attackCount == 0) {
        		for (int key : indexChickletContainerMap.keySet()) {
					int index = key;
					this.chickletUsed.add(index);
				}
        	} else {
        		int i= 1;
        		int temp = attackCount + 1;
        		for (; i<=attackCount; i++) {
        			this.chickletLeft.add(i);
        		} i = temp;
        		for (; i<=chickletCount; i++) {
        			this.chickletUsed.add(i);
        		}
        	}
			
			long timeElapsed = currentTime - lastChickletUpdatedTime;
			// iterate and add the chicklate based on the time elapsed
        	int countsOfChicklets = (int) (timeElapsed/this.chickletUpdateTime);
        	
        	addChickletWithGivenCount(countsOfChicklets);
        	// The stamp and count are rewritten only when at least one token came back, and the
        	// new stamp is the current time.
        	if(countsOfChicklets != 0) {
        		User.setServerPreference(UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME, currentTime+"");
            
        		User.setServerPreference(UserPreferenceName.BOSS_CHICKLET_COUNT,
        				this.chickletLeft.size());
        	}
        	
            break;
        case DEACTIVATED:
        	initDefaultChicklets();
            break;
        }
        
        // Tints every spent index red once the lists are built; available tokens keep their
        // default colour.
        for (int indexRed : this.chickletUsed) {
           
            indexChickletContainerMap.get(indexRed).setColor(Color.RED);
        }

        if (this.chickletLeft.isEmpty()) {
        }
    }

	/**
	 * When the count reaches or exceeds the number spent, every spent token returns. Otherwise the
	 * spent list is sorted ascending and the lowest indexes return first: spent [5,3,4] with count
	 * 2 sorts to [3,4,5] and returns 3 and 4. A count of zero moves nothing.
	 */
	void addChickletWithGivenCount(int countsOfChicklets) {
		if (countsOfChicklets > this.chickletUsed.size() || countsOfChicklets == this.chickletUsed.size()) {
			// add all chicklets
			for (int indexChicklet : this.chickletUsed) {
				this.chickletLeft.add(indexChicklet);
			}
			this.chickletUsed.clear();
		} else {
			Collections.sort(this.chickletUsed, new Comparator<Integer>() {

				@Override
				public int compare(Integer o1, Integer o2) {
					return o1 - o2;
				}
			});
			// refill the lowest indexes first
			for (int count = 1; count <= countsOfChicklets; count++) {
				int valueToBeSwitched = this.chickletUsed.get(0);
				this.chickletUsed.remove(0);
				this.chickletLeft.add(valueToBeSwitched);
			}
		}
	}

	/**
	 * Runs only when the saved count is below 5. It marks every token index available and white,
	 * clears the spent list, and saves a fresh stamp with a count of 5. It then attacks at once,
	 * which spends one token straight away.
	 */
	public void afterPurchase(int count) {
		int attackCount = User.getServerPreference(
				UserPreferenceName.BOSS_CHICKLET_COUNT, 0);
		if (attackCount < 5) {
			for ( int key : indexChickletContainerMap.keySet()) {
				int index = key;
				
				indexChickletContainerMap.get(key);
				this.chickletLeft.add(index);
				indexChickletContainerMap.get(key).setColor(Color.WHITE);
			}
			this.chickletUsed.clear();
			long currentTime = getCurrentEpochTimeOnServer();
			User.setServerPreference(
					UserPreferenceName.BOSS_LAST_CHICKLET_UPDATED_TIME, ""
							+ currentTime);
			User.setServerPreference(UserPreferenceName.BOSS_CHICKLET_COUNT,
					5);
			attackBoss();

	}

	}

	/**
	 * Every time comparison in this popup goes through this single server-based clock, so the
	 * stamps saved in preferences and the current time share one time base.
	 */
	public long getCurrentEpochTimeOnServer() {
		return Utility.getCurrentEpochTimeOnServer();
	}

}
