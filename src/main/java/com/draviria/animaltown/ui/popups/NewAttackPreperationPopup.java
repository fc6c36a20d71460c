/*
 * Builds the attack preparation popup: a campaign tile, an LE challenge tile and a multiplayer
 * tile, then a supply bar, then a horizontally scrolling strip of the player's combat units, with
 * alliance units on gold tiles. The constructor runs initializeAll, which sets the title, builds
 * the layout and reads the LE mission end or start time. After that, act refreshes the challenge
 * countdown label at times chosen by updateTimer. Unit counts come from getCombatAssetMap, which
 * tallies user assets per Asset and orders them by count; getCombatAssetSupply turns those counts
 * into a supply total. Clicks arrive in click, which opens follow-up popups, warns about
 * protection before a multiplayer attack, or switches to the enemy base.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.BaseClickListener;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.CustomProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class NewAttackPreperationPopup extends PopUp implements IClickListener, IStateTransitionListener

{
    
    public static CustomNinePatch getBgAsset()
    {
        return UiAsset.getPlayerProfileBg("ui/attackpreperation/bg/bgpreattack", 55, 52, 733, 418, 12, 10, false);
    }
    
    public static UiAsset getAttackPrepBg ()
    {
        return UiAsset.get("ui/attackpreperation/bgattackprepbar.png", 0, 0, 438, 36, false);
    }
    
    public static UiAsset getPveAttackBg()
    {
        return UiAsset.get("ui/attackpreperation/bgcamppve01.png", 0, 0, 283, 272, false);
    }
    
    public static UiAsset getLeAttackBg()
    {
        return UiAsset.get("ui/attackpreperation/bgcample.png", 0, 0, 433, 264, true);
    }
    
    public static UiAsset getPvpAttackBg()
    {
        return UiAsset.get("ui/attackpreperation/bgcamppvp01.png", 0, 0, 289, 282, false);
    }
    
    public static UiAsset getProgressBarBg ()
    {
        return UiAsset.get("ui/attackpreperation/progressbarborder.png", 0, 0, 396, 19, false);
    }
    
    public static UiAsset getProgressBarFill ()
    {
        return UiAsset.get("ui/attackpreperation/bgtournamentbarfill1.png", 0, 0, 385, 15, false);
    }

    public static UiAsset getUnitListBg()
    {
        return UiAsset.get("ui/attackpreperation/bglowerscroll.png", 0, 0, 774, 102, false);
    } 
    
    public static UiAsset getUnitListShadowBg()
    {
        return UiAsset.get("ui/attackpreperation/bglowerscrollpatch.png", 0, 0, 769, 97, false);
    }    

    private static UiAsset getWarningBg()
    {
        return UiAsset.get("ui/attackpreperation/bgwarning.png", 0, 0, 274, 44, false);
    }    
    

    /**
     * Target user and switch mode handed to User.switchToEnemyBase by attackEnemy; switchmode also
     * decides whether a protected user is warned first.
     */
    private String userid;
    private Config.SwitchMode switchmode;     

    protected VerticalContainer attackPrepContainer;
    /**
     * Non-null only while the protection warning is on screen; click uses this both to show the
     * warning once and to close it after any later click.
     */
    protected GenericCharacterMessagePopup shieldDeactivationWarningPopup = null;
    /**
     * Server epoch seconds at which the LE mission ends; 0 means there is no such time, and the
     * countdown then targets lEMissionStartTime instead.
     */
    protected long lEMissionEndTime = 0;    
    private TextureAssetImage leImage;
    protected CustomLabel timerLabel = null;
    private boolean updateChallengeTimer = true;
    /**
     * Server epoch time of the next label refresh; starting at 0 makes the first act call refresh
     * immediately.
     */
    private long timeToUpdateTimer = 0;
    private long lEMissionStartTime = 0;
    
    public NewAttackPreperationPopup(String userid, Config.SwitchMode switchmode){
        super(getBgAsset(), WidgetId.ATTACK_PREPERATION_POPUP);
        this.userid = userid;
        this.switchmode = switchmode;        
        initializeAll();
    }


    /**
     * Refreshes the challenge label only when the scheduled time has passed, so the text is
     * rebuilt at most once a minute or once an hour rather than every frame; after expiry
     * updateChallengeTimer stops it for good.
     */
    @Override
    public void act(float delta)
    {
        super.act(delta);
        if(updateChallengeTimer && (timeToUpdateTimer < Utility.getCurrentEpochTimeOnServer())){
            updateTimer();
        }
    }

    protected void initializeAll(int titlePadding, int titlePaddingWithClose)
    {
        // With a forced guided task active, the title is shown without a close button, so the
        // popup cannot be dismissed that way while the task runs.
        if (KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask())
        {
            initTitle(UiText.ATTACK.getText(), titleLabelStyle, titlePadding);   
        }
        else
        {
            initTitleAndCloseButton(UiText.ATTACK.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titlePaddingWithClose, (int)UIProperties.SIXTEEN.getValue(), (int)UIProperties.TWELVE.getValue());
        }
        // The container must exist before initializeLayout, which adds every section to it.
        attackPrepContainer = new VerticalContainer();
        initializeLayout();  
        lEMissionEndTime = Mission.getLastLeMissionTime();
        // With no LE end time, the start time is loaded; a positive start time later makes
        // updateTimer count down to the start and show the "starts in" text.
        if(lEMissionEndTime == 0){
            lEMissionStartTime = AssetHelper.getStartTimeForLE();
        }
        add(attackPrepContainer).expand().top();
    }

    protected void initializeAll()
    {
        initializeAll((int)UIProperties.EIGHTEEN.getValue(), (int)UIProperties.EIGHTEEN.getValue());
    }

    protected Container getProgressBarContainer ( Map<Asset, Integer> combatAssetMap )
    {
        return getProgressBarContainer(combatAssetMap, -UIProperties.TWO.getValue());
    }
    
    /**
     * Draws the supply bar from 0 to the SUPPLY maximum. The first level is the supply needed by
     * the units in combatAssetMap, and the second level is the user's SUPPLY resource count.
     * supplyPadding shifts the overlaid text vertically.
     */
    protected Container getProgressBarContainer ( Map<Asset, Integer> combatAssetMap, float supplyPadding )
    {
        Container progressBarContainer = new Container(getAttackPrepBg());     
        
        progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();        
        
        int currentSupply = getCombatAssetSupply(combatAssetMap);
        CustomProgressBar tournamentTimerProgressBar = new CustomProgressBar(getProgressBarBg(), getProgressBarFill(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), 0, DbResource.Resource.SUPPLY.getMaxLimit(), currentSupply, User.getResourceCount(DbResource.Resource.SUPPLY).intValue());
        // When the units' supply differs from the stored resource count, the second level is drawn
        // at half alpha, so both values stay visible.
        if(currentSupply != User.getResourceCount(DbResource.Resource.SUPPLY).intValue())
            tournamentTimerProgressBar.setSecondMidLevelAplha(0.5f);
        Container timerContainer = new Container();
        // "#" in the text becomes the current supply and "?" becomes the maximum; "?" is escaped
        // because replaceAll treats its pattern as a regular expression.
        Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", ""+currentSupply).replaceAll("\\?", ""+DbResource.Resource.SUPPLY.getMaxLimit()), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill().padTop(supplyPadding);
        progressBar.add(tournamentTimerProgressBar);
        
        progressBarStack.add(progressBar);
        progressBarStack.add(timerContainer);
        
        progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
        return progressBarContainer;
    }
    
    /**
     * Computes the seconds left until the LE end time, or until the start time when no end time is
     * set, and writes a days/hours or hours/minutes text. Example: 90000 seconds left gives 1 day,
     * and the leftover 3600 seconds index timeValues at 1 for the hours; the next refresh comes in
     * 3600 seconds. 5400 seconds left gives hours 1 and a leftover of 1800 seconds, so minutes
     * index 30; the next refresh comes in 60 seconds.
     */
    private void updateTimer()
    {
        long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
        long timeLeft = lEMissionEndTime - currentEpochTime;        
        if(lEMissionEndTime == 0){
            timeLeft = lEMissionStartTime - currentEpochTime;
        }
        if(timeLeft > 0)
        {                            
            String text = "";
            // Exactly 86400 seconds is not greater than 86400, so it takes the hours branch and
            // shows 24 hours.
            if (timeLeft > 86400)
            {
                int days = (int) (timeLeft / 86400);
                text += days + " Days  ";
                // Despite its name, this holds the seconds left after whole days are removed;
                // dividing by 3600 below gives the hour index.
                int hours = (int) (timeLeft - (days * 24 * 60 * 60));
                text += Utility.timeValues[hours / 3600] + " hours";
                timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + 3600;
            } 
            else
            {
                int hours = (int) (timeLeft / 3600);
                text += Utility.timeValues[hours] + " hours";
                int minutes = (int) (timeLeft - (hours * 3600));
                text += Utility.timeValues[minutes / 60] + " min";
                timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + 60;
            }
            timerLabel.setText(UiText.ENDS_IN.getText() + "\n" + text);
            // A start-time countdown overwrites the "ends in" text set just above with the "starts
            // in" wording.
            if(lEMissionStartTime > 0){
                timerLabel.setText(UiText.STARTS_IN.getText().replace("?", "") + "\n " + text);
            }
        }
        else if(timerLabel != null)
        {
            // Once the time has run out, the tile is greyed and the timer flag is cleared, so act
            // never calls updateTimer again for this popup.
            timerLabel.setText(UiText.EXPIRED.getText().replace("?", ""));
            leImage.setColor(Color.DARK_GRAY);
            updateChallengeTimer = false;
        }        
    }

    /**
     * Lays out the three attack tiles in one row. The LE tile sits in the middle and overlaps its
     * neighbours through negative left padding. This method also creates timerLabel and leImage,
     * which updateTimer later writes to; both exist before any act call because the constructor
     * builds the layout.
     */
    private Container getPvpAndPveDetailContainer()
    {       
        Container pvpAndpveAttackContainer = new Container(this); 
        Container pveAttackContainer = new Container(this);        
        CustomDisablingTextButton pve = pveAttackContainer.addTextButton(getPveAttackBg(), WidgetId.COMBAT_CAMPAIGN_ATTACK_BUTTON, UiText.CAMPAIGN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).getWidget();
        pve.getLabelCell().padTop(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());        
        
        Container leContainer = new Container();
        Container leAttackContainer = new Container(this);         
        // The LE tile texture file name comes from the LE_CHALLENGE_TILE game parameter, so the
        // image can change without a code change.
        GameAssetManager.TextureAsset leTextureAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/attackpreperation/" + GameParameter.GameParam.LE_CHALLENGE_TILE.getValue(), true);
        leImage = new TextureAssetImage(leTextureAsset, getLeAttackBg().getAsset(), true); 
        leImage.addListener(new BaseClickListener(this));
        // The image is named with the same widget id that click handles for the LE attack.
        leImage.setName(WidgetId.COMBAT_CAMPAIGN_LE_ATTACK_BUTTON.toString());  
        leAttackContainer.addImage(leImage);
        
        timerLabel = new CustomLabel("", skin.getStyle(LabelStyleName.HYBREA_21, CustomSkin.FontColor.CUSTOMBLUE));
        timerLabel.setAlignment(1);
        
        Container timerContainer = new Container();
        timerContainer.setBackground(ActiveContextMenu.getSubMenuPatch());
        Container labelContainer = new Container(this);   
        timerContainer.add(timerLabel);
        
        labelContainer.add(timerContainer).padTop(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).height(UIProperties.FIFTY_FIVE.getValue());
        labelContainer.row();
        
        labelContainer.addClickLabel(UiText.CHALLENGE.getText(), KiwiGame.getSkin().getStyle( LabelStyleName.HYBREA_24), WidgetId.CHALLENGE_INFO_TEXT).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.FIFTEEN.getValue()).getWidget(); 
        // The label column is stacked over the LE image, so the timer and the challenge text
        // appear on top of the tile.
        leContainer.stack(leAttackContainer, labelContainer);
        
        Container moreInfoContainer = new Container(WidgetId.SHOW_REWARDS_BUTTON);    
        moreInfoContainer.addListener(getListener());
        moreInfoContainer.addImage(UnitTrainingMenu.getUnitInfoAsset()).expand().top().right();
        // The info icon is placed with explicit coordinates inside labelContainer through addActor
        // instead of a table cell, so it floats over the label column. A tap on it is routed by
        // SHOW_REWARDS_BUTTON in click.
        moreInfoContainer.setX(UIProperties.THREE_HUNDRED.getValue());
        moreInfoContainer.setY(UIProperties.FIFTY.getValue());
        labelContainer.addActor(moreInfoContainer);
        
        Container pvpAttackContainer = new Container(this);                                
        CustomDisablingTextButton pvp = pvpAttackContainer.addTextButton(getPvpAttackBg(), WidgetId.COMBAT_MULTIPLAYER_ATTACK_BUTTON, UiText.MULTIPLAYER.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).getWidget();        
        pvp.getLabelCell().padTop(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
        
        pvpAndpveAttackContainer.add(pveAttackContainer).padLeft(UIProperties.TEN.getValue());
        pvpAndpveAttackContainer.add(leContainer).padLeft(-UIProperties.ONE_HUNDRED_AND_FIVE.getValue()).padTop(-UIProperties.FIFTEEN.getValue());
        pvpAndpveAttackContainer.add(pvpAttackContainer).padLeft(-UIProperties.ONE_HUNDRED_AND_FIVE.getValue());
        
        return pvpAndpveAttackContainer;
    }

    

    /**
     * Builds the popup body top to bottom: the attack tiles, then the supply bar, then the unit
     * strip. Only non-alliance units feed the supply bar; alliance units are listed after them on
     * gold tiles.
     */
    protected void initializeLayout()
    {        
        Map<Asset, Integer> combatAssetMap = getCombatAssetMap(User.getNonAllianceAssets(User.combatAssets));
        attackPrepContainer.add(getPvpAndPveDetailContainer());
        
        // The negative top padding pulls the supply bar up under the attack tiles.
        attackPrepContainer.add(getProgressBarContainer(combatAssetMap)).height(UIProperties.FOURTY.getValue()).padTop(-UIProperties.TWENTY.getValue());
        Container userTotalUnitsContainer = new Container(getUnitListBg());
        Container userTotalUnitsShadowContainer = new Container(getUnitListShadowBg());
        ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
        scrollPane.setFadeScrollBars(false);
        // Disables vertical scrolling only, so the unit strip scrolls sideways.
        scrollPane.setScrollingDisabled(false, true);
        // Your asset Details 
        boolean firstElement = false;
        for(Map.Entry<Asset, Integer> entry : combatAssetMap.entrySet()){
          if(!firstElement){
              userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), false)).center().padLeft(UIProperties.FIFTEEN.getValue());
              firstElement = true;   
          }
          else{
              userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), false)).center();
          }
         }
        
        
        // Alliance Assets
        Map<Asset, Integer> combatAllianceAssetMap = getCombatAssetMap(User.getAllianceAssets(User.combatAssets));
        for(Map.Entry<Asset, Integer> entry : combatAllianceAssetMap.entrySet()){
            if(!firstElement){
                userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), true)).center().padLeft(UIProperties.FIFTEEN.getValue());
                firstElement = true;   
            }
            else{
                userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), true)).center();
            }
           }
        
        // A trailing empty cell that expands takes the spare width, which keeps a short row of
        // tiles at the left.
        userTotalUnitsContainer.add(new Container()).expand().left();
        // The shadow image is stacked over the scroll pane, so it is drawn on top of the unit
        // tiles.
        attackPrepContainer.stack(scrollPane, userTotalUnitsShadowContainer).center();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        
    }

    

    /**
     * Tallies the list by Asset, one count per UserAsset entry; for example X, X, Y gives X=2 and
     * Y=1. The result comes back ordered by count through sortHashMap. An empty list gives an
     * empty map.
     */
    public static Map<Asset, Integer> getCombatAssetMap(List<UserAsset> combatAssets)
    {
        Map<Asset, Integer> combatAssetMap = new HashMap<Asset, Integer>();   
        for(UserAsset combatAsset : combatAssets){
           if(combatAssetMap.containsKey(combatAsset.getAsset()))
           {
               int count = combatAssetMap.get(combatAsset.getAsset()).intValue();
               combatAssetMap.put(combatAsset.getAsset(), count+1);
           }
           else
           {
               combatAssetMap.put(combatAsset.getAsset(), 1);
           }
       }   
       return sortHashMap(combatAssetMap);
    }
    
    /**
     * Adds each asset's "supply" property times its count, with a missing property counted as 0;
     * for example X with supply 3 and count 2 plus Y with supply 5 and count 1 gives 11. A null
     * map gives 0.
     */
    public int getCombatAssetSupply(Map<Asset, Integer> combatAssetMap)
    {
       int totalSupply = 0;     
       if(combatAssetMap != null)
      {
          for(Map.Entry<Asset, Integer> combatAsset : combatAssetMap.entrySet())
          {
              int intValue = combatAsset.getValue().intValue();
              totalSupply = totalSupply + combatAsset.getKey().getIntProperty("supply", 0) * intValue;
          }
      }
      return totalSupply;
    }
    
    /**
     * Returns a LinkedHashMap with entries ordered by count, highest first; for example A=3, B=1,
     * C=2 comes out as A, C, B. Collections.sort is stable, so equal counts keep the HashMap's
     * iteration order.
     */
    private static Map<Asset, Integer> sortHashMap ( Map<Asset, Integer> combatAssetMap )
    {
        List<Map.Entry<Asset, Integer>> combatAssetList = new ArrayList<Map.Entry<Asset, Integer>>(combatAssetMap.entrySet());
          Collections.sort(combatAssetList, new Comparator<Object>() {
              @SuppressWarnings("unchecked")
              public int compare(Object obj1, Object obj2) {
                  // The minus sign reverses Integer's ascending order to give a descending sort.
                  return -((Comparable<Integer>) ((Map.Entry<Asset, Integer>) (obj1)).getValue()).compareTo(((Map.Entry<Asset, Integer>) (obj2)).getValue());
              }
          });
        
          Map<Asset, Integer> sortedCombatAssetMap = new LinkedHashMap<Asset, Integer>();
          for (Iterator<Map.Entry<Asset, Integer>> combatAsset = combatAssetList.iterator(); combatAsset.hasNext();) {
              Map.Entry<Asset, Integer> entry = combatAsset.next();
              sortedCombatAssetMap.put(entry.getKey(), entry.getValue());
          }
        
          return sortedCombatAssetMap;
    }
    
    @Override
    public void afterStateTransition ( AssetState prevState, MyPlaceableActor actor )
    {                
    }

    @Override
    protected void pushRequiredTextureAssets()
    {      

    }  
    
    /**
     * Builds one unit tile: the unit icon with its count at the top left, on the normal queue
     * background, or on the gold one for alliance units.
     */
    protected Container initializeUnitDetailLayout(Asset asset, int count, boolean isGoldTileNeeded){
        Container unitDetail;
        if(!isGoldTileNeeded)
            unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
        else 
            unitDetail = new Container(UnitTrainingMenu.getTrainingGoldQueueBgAsset());
        Stack stack = new Stack();
        Container bgContainer = new Container();
        
        // The level defaults to 1. If the user owns this asset, the first actor in the asset's
        // last state supplies the level used to pick the icon.
        int currentLevel = 1;
        if(UserAsset.getAssetCount(asset) > 0){
          List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
          if(actor.size() > 0){
              currentLevel = actor.get(0).userAsset.getLevel();
           }
        }
        
        
        TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, currentLevel);        
        bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
        stack.addActor(bgContainer);
        VerticalContainer contentContainer = new VerticalContainer();
        Label countLabel = new CustomLabel(""+count, KiwiGame.getSkin().getStyle( LabelStyleName.HYBREA_18, true));
        contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.ONE.getValue());
        stack.addActor(contentContainer);
        unitDetail.add(stack).expand().fill();
        return unitDetail;
    }
    
    
    
    
    /**
     * After the switch, any open protection warning is closed. Only the first multiplayer click
     * returns early, so that the warning it has just opened stays up.
     */
    @Override
    public void click ( WidgetId widgetId )
    {
        switch (widgetId)
        {
            case COMBAT_MULTIPLAYER_ATTACK_BUTTON: 
                // When the user does not have enough experience, nothing happens and the popup
                // stays open.
                if(User.isUserExperienceEnough())
                {
                    // A user under auto protection gets the warning when this switch mode removes
                    // protection; the attack then goes ahead only through
                    // ATTACK_ENEMY_CONFIRM_BUTTON. If the warning is already open, a repeat click
                    // just breaks, and the block after the switch closes the warning.
                    if (User.isUnderAutoProtection() && switchmode.isRemoveProtection())
                    {
                        if(shieldDeactivationWarningPopup == null)
                        {
                            shieldDeactivationWarningPopup = new GenericCharacterMessagePopup(UiText.PROTECTION_WARNING_TITLE.getText(), UiText.PROTECTION_WARNING_DESC.getText(), WidgetId.ATTACK_ENEMY_CONFIRM_BUTTON, 
                                                                                              UiText.ATTACK.getText(), this, true);
                            PopupGroup.addPopUp(shieldDeactivationWarningPopup);     
                            return;
                        } 
                        break;
                    } 
                    attackEnemy();
                    stash();
                }                
                break;
            case ATTACK_ENEMY_CONFIRM_BUTTON:
                attackEnemy();
                stash();
                break;
            case COMBAT_CAMPAIGN_ATTACK_BUTTON: 
                stash();
                PopupGroup.addPopUp(new CampaignMissionPopup(false));
                break;
            case COMBAT_CAMPAIGN_LE_ATTACK_BUTTON:
                // The LE mission list opens only at or above the MIN_LE_USER_LEVEL XP level; below
                // it a message shows the required level in place of "?".
                if(User.getLevel(DbResource.Resource.XP) >= GameParameter.GameParam.MIN_LE_USER_LEVEL.getIntValue()){
                    stash();
                    PopupGroup.addPopUp(new CampaignMissionPopup(true));
                }
                else
                {
                    int level = GameParameter.GameParam.MIN_LE_USER_LEVEL.getIntValue();
                    PopUp popup = new GenericCharacterMessagePopup(UiText.CHALLENGE_MISSION.getText(),                                                                   
                            UiText.CHALLENGE_MISSION_DESC.getText().replace("?", "" + level), WidgetId.OK_BUTTON);
                    PopupGroup.addPopUp(popup);
                }
                
                break;
            case SHOW_REWARDS_BUTTON:    
            case CHALLENGE_INFO_TEXT:
                // While the LE mission is still running, the info controls show the rewards of the
                // quest named by CURRENT_LE_QUEST_ID, and nothing opens if that quest is not
                // found. After the end time, they behave like the LE tile but leave this popup
                // open.
                if(lEMissionEndTime > Utility.getCurrentEpochTimeOnServer()){
                    String questId = GameParameter.GameParam.CURRENT_LE_QUEST_ID.getValue();
                    Quest quest  = AssetHelper.getQuest(questId);
                    if(quest != null){
                       PopupGroup.addPopUp(new LEQuestRewardsPopup(quest));
                    }
                    
                }
                else if(User.getLevel(DbResource.Resource.XP) >= GameParameter.GameParam.MIN_LE_USER_LEVEL.getIntValue())
                {
                    PopupGroup.addPopUp(new CampaignMissionPopup(true));
                }
                else
                {
                    int level = GameParameter.GameParam.MIN_LE_USER_LEVEL.getIntValue();
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.CHALLENGE_MISSION.getText(),
                            UiText.CHALLENGE_MISSION_DESC.getText().replace("?", "" + level), WidgetId.OK_BUTTON));
                }
                break;                
            case CLOSE_BUTTON:
                // Closing while the warning is up closes only the warning; otherwise the popup
                // itself closes.
                if(shieldDeactivationWarningPopup != null)
                {
                    shieldDeactivationWarningPopup.stash();
                    shieldDeactivationWarningPopup = null;
                }
                else
                {
                    stash();
                }
                break;
            // Every other widget id closes the popup.
            default: 
                stash();
                break;
        }
        if(shieldDeactivationWarningPopup != null)
        {
            shieldDeactivationWarningPopup.stash();
            shieldDeactivationWarningPopup = null;
        }
    }
    
    
    public void attackEnemy()
    {
        User.switchToEnemyBase(userid, switchmode);
    }


    public static void disposeOnFinish ()
     {}

 }
