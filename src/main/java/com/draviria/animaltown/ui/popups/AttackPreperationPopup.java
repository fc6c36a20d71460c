/*
 * Builds the pre-attack popup and handles its buttons. The popup shows three things: a bar with
 * the user's current supply against its maximum; a five-column scrolling grid of the user's combat
 * units, grouped by asset with counts, non-alliance units first on plain tiles and alliance units
 * after on gold tiles; and a description beside an attack button. The constructor stores the
 * target user id and switch mode, then builds the whole layout once, so every count shown is read
 * at construction. An attack click checks experience and may show a protection warning whose
 * confirm button comes back into click; otherwise it switches to the enemy base and stashes this
 * popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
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
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own attack button and for the protection warning popup it
 * creates.
 */
public class AttackPreperationPopup extends PopUp implements IClickListener, IStateTransitionListener {

    private static long diffRequestTime = 0;
    private static final long DIFF_EXPIRED_TIME = 2 * 60;
    /**
     * Kept so a repeated attack click does not open a second warning, and so the close button can
     * dismiss just the warning.
     */
    protected GenericCharacterMessagePopup shieldDeactivationWarningPopup = null;
    protected VerticalContainer attackPrepContainer;
    public static UiAsset getAttackPrepBg(){
        return UiAsset.get("ui/attackpreperation/bgattackprepbar.png", 0, 0, 438, 36, false);
    }
    public static UiAsset getProgressBarBg(){
        return UiAsset.get("ui/attackpreperation/progressbarborder.png", 0, 0, 396, 19, false);
    }
    public static UiAsset getProgressBarFill(){
        // Fill region is 385 by 15, against the 396 by 19 border region above.
        return UiAsset.get("ui/attackpreperation/bgtournamentbarfill1.png", 0, 0, 390 - 5, 15, false);
    }

    /**
     * Text for the label beside the attack button, read when initializeLayout runs.
     */
    protected UiText description = UiText.ATTACK_REVIEW_TEXT;
    private String userId;
    private Config.SwitchMode switchMode;
    /**
     * Stores the target and switch mode that attackEnemy uses later, then builds the content;
     * supply and unit counts are not refreshed after this.
     */
    public AttackPreperationPopup(String userId, Config.SwitchMode switchMode) {
        super(UnitRepairPopup.getBgAsset(), WidgetId.ATTACK_PREPERATION_POPUP);
        this.userId = userId;
        this.switchMode = switchMode;
        initializeAll();
    }

    protected void initializeAll() {
        // While a guided task is forced, only the title is shown and no close button is added, so
        // the popup cannot be dismissed from here.
        if(KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()){
            initTitle(UiText.ATTACK.getText(), titleLabelStyle, (int)UIProperties.EIGHTEEN.getValue());
        } else {
            initTitleAndCloseButton(UiText.ATTACK.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int)UIProperties.EIGHTEEN.getValue(), (int)UIProperties.SIXTEEN.getValue(), (int)UIProperties.TWELVE.getValue());
        }
        attackPrepContainer = new VerticalContainer();
        initializeLayout();
        add(attackPrepContainer).expand().top();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void initializeLayout() {
        Container progressBarContainer = new Container(getAttackPrepBg());
        progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON)
                .size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue())
                .padBottom(UIProperties.EIGHT.getValue());
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();
        ProgressBar tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(),  0, DbResource.Resource.SUPPLY.getMaxLimit(), User.getResourceCount(DbResource.Resource.SUPPLY).intValue(), UIProperties.ONE.getValue(), 0, false);
        Container gemsCountContainer = new Container();
        // The template's "#" is replaced by the current supply and "?" by the supply maximum, e.g.
        // supply 40 with maximum 100 turns "#/?" into "40/100". replaceAll takes a regex, so "?"
        // must be escaped while "#" needs no escaping.
        Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", "" + User.getResourceCount(DbResource.Resource.SUPPLY)).replaceAll("\\?", DbResource.Resource.SUPPLY.getMaxLimit() + ""), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        remainingTimeLabel.setAlignment(Align.top, Align.center);
        // Negative top padding lifts the text two units over the bar.
        gemsCountContainer.add(remainingTimeLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
        progressBar.add(tournamentTimerProgressBar);
        // Stack draws children in add order, so the count text is drawn on top of the bar.
        progressBarStack.add(progressBar);
        progressBarStack.add(gemsCountContainer);
        progressBarContainer.add(progressBarStack)
                .expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
        attackPrepContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());

        Container userTotalUnitsContainer = new Container();
        ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is off and scroll bars stay visible; the grid scrolls vertically
        // only.
        scrollPane.setScrollingDisabled(true, false);
        // Counts tiles across both loops below, not per row, so the row break falls after every
        // fifth tile overall.
        int countUnitsInRow = 0;
        Iterator<Map.Entry<Asset, Integer>> entryIterator = getCombatAssetMap(User.getNonAllianceAssets(User.combatAssets)).entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Asset, Integer> entry = entryIterator.next();
            userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), false)).top().padTop(UIProperties.THREE.getValue());
            countUnitsInRow++;
            // After the 5th, 10th, 15th tile and so on, a new table row starts.
            if(countUnitsInRow % 5 == 0)
                userTotalUnitsContainer.row();
        }
        // Alliance units continue the same count, so they follow straight on in the same grid
        // rather than starting a new row.
        entryIterator = getCombatAssetMap(User.getAllianceAssets(User.combatAssets)).entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Asset, Integer> entry = entryIterator.next();
            userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), true)).top().padTop(UIProperties.THREE.getValue());
            countUnitsInRow++;
            if(countUnitsInRow % 5 == 0)
                userTotalUnitsContainer.row();
        }
        // With fewer than five tiles, an empty cell spans the rest of the first row, e.g. 3 tiles
        // gives colspan 2. Otherwise a full-width empty row is added below. In both cases the cell
        // expands so the tiles stay at the top.
        if(countUnitsInRow < 5) {
            userTotalUnitsContainer.add(new Container()).colspan(5 - countUnitsInRow).expand().top();
        } else {
            userTotalUnitsContainer.row();
            userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
        }

        attackPrepContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());

        Container textAndButtonContainer = new Container();
        Label memberLabel = new CustomLabel(description.getText(),  KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        memberLabel.setAlignment(Align.left);
        memberLabel.setWrap(true);
        Container diffAttackContainer = new Container(TournamentPopUp.getButtonShadowBg());
        // Routes the button's widget id to click below.
        diffAttackContainer.setListener(this);
        CustomDisablingTextButton diffAttackButton = diffAttackContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON, UiText.ATTACK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
        // Pressed look is a plain white image 205 by 57.
        diffAttackButton.setPressedImage(diffAttackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
        textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
        textAndButtonContainer.add(diffAttackContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
        attackPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());
    }

    /**
     * Counts units per asset and returns them in descending order of count, e.g. three units of A
     * and one of B give {A=3, B=1}. An empty list gives an empty map. Grouping relies on Asset's
     * equals and hashCode.
     */
    public static Map<Asset, Integer> getCombatAssetMap(List<UserAsset> combatAssets) {
        Map<Asset, Integer> combatAssetMap = new HashMap<Asset, Integer>();
        for(UserAsset combatAsset : combatAssets) {
            // When the asset is already present its count is read and stored back plus one; a new
            // asset starts at 1.
            if(combatAssetMap.containsKey(combatAsset.getAsset())) {
                int count = combatAssetMap.get(combatAsset.getAsset());
                combatAssetMap.put(combatAsset.getAsset(), ++count);
            } else {
                combatAssetMap.put(combatAsset.getAsset(), 1);
            }
        }
        return sortHashMap(combatAssetMap);
    }

    /**
     * Sorts the map's entries by count and copies them into a LinkedHashMap, which keeps that
     * order when iterated. Collections.sort is stable, so assets with equal counts keep the
     * HashMap's iteration order, which has no defined order.
     */
    private static Map<Asset, Integer> sortHashMap(Map<Asset, Integer> combatAssetMap) {
        List combatAssetList = new ArrayList(combatAssetMap.entrySet());
        Collections.sort(combatAssetList, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Negating the Integer comparison reverses it, giving largest count first.
                return -((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });
        Map<Asset, Integer> sortedCombatAssetMap = new LinkedHashMap<Asset, Integer>();
        Iterator entryIterator = combatAssetList.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            sortedCombatAssetMap.put((Asset)entry.getKey(), (Integer) entry.getValue());
        }
        return sortedCombatAssetMap;
    }

    /**
     * State transitions are received but need no action here.
     */
    @Override
    public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {

    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * Builds one grid tile. The tile uses a plain background or, for alliance units, a gold one.
     * It shows the unit icon at 0.9 scale with the count stacked at its top left. The icon level
     * defaults to 1 and is taken from the first actor returned for the asset's last state when the
     * user owns at least one.
     */
    protected Container initializeUnitDetailLayout(Asset asset, int count, boolean isGoldTileNeeded){
        Container unitDetail;
        if(!isGoldTileNeeded)
            unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
        else
            unitDetail = new Container(UnitTrainingMenu.getTrainingGoldQueueBgAsset());
        Stack stack = new Stack();
        Container bgContainer = new Container();
        int currentLevel = 1;
        if(UserAsset.getAssetCount(asset) > 0) {
            List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
            if(actor.size() > 0)
                currentLevel = actor.get(0).userAsset.getLevel();
        }
        TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, currentLevel);
        bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
        stack.addActor(bgContainer);
        VerticalContainer contentContainer = new VerticalContainer();
        Label countLabel = new CustomLabel("" + count, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.ONE.getValue());
        stack.addActor(contentContainer);
        unitDetail.add(stack).expand().fill();
        return unitDetail;
    }

    /**
     * Attack flow: an attack click either shows the warning and returns, or attacks. A confirm
     * click attacks. A close click dismisses the warning if one is open, else this popup. Every
     * path except the early return then stashes any open warning and passes the id to PopUp.click.
     */
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case ATTACK_ENEMY_BUTTON:
                // When experience is not enough nothing is attacked, and the code after the switch
                // still runs.
                if(User.isUserExperienceEnough()){
                    if(User.isUnderAutoProtection() && switchMode.isRemoveProtection()) {
                        // If the warning is already open this check fails and control reaches the
                        // cleanup after the switch, so a second attack click closes the warning.
                        if(shieldDeactivationWarningPopup == null) {
                            shieldDeactivationWarningPopup = new GenericCharacterMessagePopup(UiText.PROTECTION_WARNING_TITLE.getText(), UiText.PROTECTION_WARNING_DESC.getText(), WidgetId.ATTACK_ENEMY_CONFIRM_BUTTON, UiText.ATTACK.getText(), this, true);
                            PopupGroup.addPopUp(shieldDeactivationWarningPopup);
                            // Returning skips the cleanup below, which would otherwise stash the
                            // warning that was just added.
                            return;
                        }
                    } else {
                        attackEnemy();
                        stash();
                    }
                }
                break;
            // Comes from the warning's confirm button; the cleanup after the switch then stashes
            // the warning too.
            case ATTACK_ENEMY_CONFIRM_BUTTON:
                attackEnemy();
                stash();
                break;
            case CLOSE_BUTTON:
                // With a warning open, close dismisses only the warning and this popup stays;
                // otherwise control falls through to default and stashes this popup.
                if(shieldDeactivationWarningPopup != null){
                    shieldDeactivationWarningPopup.stash();
                    shieldDeactivationWarningPopup = null;
                    break;
                }
            default:
                stash();
                break;
        }
        if (shieldDeactivationWarningPopup != null) {
            shieldDeactivationWarningPopup.stash();
            shieldDeactivationWarningPopup = null;
        }
        super.click(widgetId);
    }

    /**
     * Switches to the base of the user id and mode given at construction.
     */
    public void attackEnemy(){
        User.switchToEnemyBase(userId, switchMode);
    }

    /**
     * Static, so the reset affects all instances.
     */
    public static void disposeOnFinish() {
        diffRequestTime = 0;
    }
}
