/*
 * A popup where the player pays a resource to spin a reel of charge rewards, raising a timed,
 * decaying percent bonus on one unit. The constructor loads the reward group from the asset,
 * reuses or creates the CHARGECRATE UserCharge, restores already-won rewards from its sourceInfo,
 * and then builds the layout. Pressing energize picks the spin target and checks the cost, then
 * spins. The reel's onSpinEnd callback calls giveReward, which deducts the cost, raises and stores
 * the charge, and refreshes every label. Collecting every reward in the group overcharges: decay
 * drops to zero, the cap rises, the expiry restarts and the energize button stays disabled.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.TimerLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter.GameParam;
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.CircularScrollPane;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.CustomProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChargeSpinPopup extends PopUp {

    /**
     * 7 * 24 * 3600 = 604800 seconds, used only when CHARGE_TIME has no value; the overcharge info
     * text divides it by 86400 and shows 7 days.
     */
    private static final int DEFAULT_CHARGE_TOTAL_DURATION = 7 * 24 * 3600;//7days

    private CircularScrollPane scrollPane;
    private Label decayLabel;
    /**
     * Holds the energize button, which is disabled while the reel spins and, once overcharged, for
     * the rest of the popup's life.
     */
    private Cell<CustomDisablingTextButton> energizeCell;
    private CustomProgressBar chargeProgressBar;
    private Label progressBarLabel;
    private Label rightChargeLabel;
    /**
     * The expiry countdown; setUnitChargeTimeLabel hides it and drops it from layout while the
     * charge is zero.
     */
    private Cell<TimerLabel> timerLabelCell;
    private Label unitChargeLabel;
    /**
     * Bottom row with one child per reward, named after the reward string, so giveReward can find
     * a child by name and brighten it.
     */
    private Container currentChargeContainer;

    /**
     * Rewards landed so far in the current charge cycle; when its size equals the size of rewards,
     * the charge is overcharged. A reward already present does not grow the set.
     */
    private Set<ProbabilityReward> recievedRewards = new HashSet<ProbabilityReward>(1);
    private boolean isOvercharged = false;

    /**
     * onSpinEnd re-enables the button before giveReward runs, so that onOvercharge, reached inside
     * giveReward, can disable it again; the reverse order would leave an overcharged popup
     * spinnable.
     */
    private CircularScrollPane.CircularScrollPaneListener listener = new CircularScrollPane.CircularScrollPaneListener() {
        @Override
        public void onSpinStart() {
        }

        @Override
        public void onSpinEnd(Actor hit) {
            energizeCell.getWidget().setTouchable(Touchable.enabled);
            energizeCell.getWidget().setDisabled(false);
            giveReward();
            SoundList.EventSoundList.RAFLE_LOCK.play();
        }
    };

    private static CustomNinePatch getBgAsset() {
        return UiAsset.get("ui/chargespin/bg/bgplain", 49, 50, 738, 416, 13, 14, false);
    }

    private static UiAsset getTopSpinnerBgAsset() {
        return UiAsset.get("ui/chargespin/bgtop.png", 0, 0, 775, 164, false);
    }

    private static UiAsset getBottomBgAsset() {
        return UiAsset.get("ui/chargespin/bgbottom.png", 0, 0, 562, 123, false);
    }

    private static UiAsset getItemBg() {
        return UiAsset.get("ui/raflespin/dailybonusbox.png", 0, 0, 150, 129, false);
    }

    private static UiAsset getEqualAsset() {
        return UiAsset.get("ui/chargespin/equal.png", 0, 0, 19, 12, false);
    }

    private static UiAsset getPlusAsset() {
        return UiAsset.get("ui/chargespin/plus.png", 0, 0, 17, 18, false);
    }

    /**
     * Builds the image path from a reward's name; the same image appears in the bottom row and on
     * the reel items.
     */
    private static UiAsset getChargeAsset(String name) {
        return UiAsset.get("ui/chargespin/charges/" + name + ".png", 0, 0, 79, 95, false);
    }

    public static UiAsset getSelectionAsset() {
        return UiAsset.get("ui/chargespin/bluehighlight.png", 0, 0, 139, 154, false);
    }

    public static UiAsset getProgressBarBg() {
        return UiAsset.get("ui/chargespin/progressbarborder.png", 0, 0, 418, 19, false);
    }

    private List<ProbabilityReward> rewards;
	private UserCharge userCharge;
    /**
     * cost and resource are taken in initializeLayout from the first reward after shuffling;
     * checkCost tests against them and giveReward deducts them.
     */
    private int cost = 0;
    private DbResource.Resource resource = DbResource.Resource.GOLD;
    /**
     * Set by the energize click before the spin starts; checkCost and giveReward both read it, so
     * a spin must end only after that click.
     */
    private ChargeItem nextCharge = null;
	private Asset asset;

    /**
     * Builds the popup for the asset whose rewardgroup property lists the charge rewards; asset is
     * replaced further down by the charged unit's asset.
     */
    public ChargeSpinPopup(Asset asset) {
        super(getBgAsset(), WidgetId.CHARGESPIN_POPUP);
        setListener(this);
        this.asset = asset;
        Label.LabelStyle titleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
        initTitleAndCloseButton("", titleStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FIVE.getValue(), UIProperties.TEN.getValue(), UIProperties.TEN.getValue());
        rewards = ProbabilityReward.getRewards(asset.getProperty("rewardgroup"));
        // With no rewards the popup deactivates and returns before the layout is built, so fields
        // such as energizeCell stay null.
        if (rewards == null || rewards.isEmpty()) {
            deactivate();
            return;
        }
        // Reuses a stored CHARGECRATE charge if one exists. Otherwise a new charge takes target
        // and property from the first reward's type split on ':', so "a:b" gives target a and
        // property b, with a max of 40 and a decay of 1 unless game parameters say otherwise.
        if(UserCharge.UserChargeSource.CHARGECRATE.getCharge() == null){
            userCharge = new UserCharge();
            userCharge.setSource(UserCharge.UserChargeSource.CHARGECRATE);
            if (rewards != null && !rewards.isEmpty()) {
                String[] typeVals = rewards.get(0).getType().split(":");
                userCharge.setTarget(typeVals[0]);
                userCharge.setProperty(typeVals[1]);
                userCharge.setMaxCharge(GameParam.CHARGE_MAX.getIntValue(40));
                userCharge.setDecayRate(GameParam.CHARGE_DECAY_UNIT.getIntValue(1));
                userCharge.setExpiryDuration(getChargeTotalDuration());
            }
        }else{
            userCharge = UserCharge.UserChargeSource.CHARGECRATE.getCharge();
        }
        // From here on, asset is the charge target's asset, so the title and unit icon show the
        // charged unit rather than the crate asset passed in.
        this.asset = AssetHelper.getAsset(userCharge.getTarget());
        // sourceInfo is written by giveReward. A decay rate of 0 or less means an earlier
        // overcharge. Otherwise the string is a comma list of won reward names: with rewards a, b,
        // c and sourceInfo "a,b,", the set becomes {a, b}, 2 ≠ 3, so there is no overcharge.
        String sourceInfo = userCharge.getSourceInfo();
        if (sourceInfo != null) {
            isOvercharged = userCharge.getDecayRate() <= 0;
            if(!isOvercharged) {
                for (int i = 0; i < rewards.size(); i++) {
                    if (sourceInfo.contains(rewards.get(i).getReward())) {
                        recievedRewards.add(rewards.get(i));
                    }
                }
                isOvercharged = recievedRewards.size() == rewards.size();
            }
        }
        // Must run after the received set and isOvercharged are known, because the layout dims
        // unwon rewards; onOvercharge comes after it because it touches energizeCell.
        initializeLayout();
        titleLabel.setText(Utility.toUpperCase(IntlTranslation.getTranslation(UiText.CHARGESPIN_TITLE.getText() + " : " + IntlTranslation.getTranslation(this.asset.id))));
        if (isOvercharged) {
            onOvercharge();
        }
    }

	private int getChargeTotalDuration() {
		return GameParam.CHARGE_TIME.getIntValue(DEFAULT_CHARGE_TOTAL_DURATION);
	}

    /**
     * Builds the reel with its highlight overlay on top, then below it the cost button, reward
     * row, progress bar, decay text and unit panel.
     */
    private void initializeLayout() {
        Stack stack = new Stack();
        Container topScrollContainer = new Container(getTopSpinnerBgAsset());
        currentChargeContainer = new Container(getBottomBgAsset());
        // Adds one box per reward, faded to alpha 0.3 unless already won or overcharged, with a
        // plus icon between neighbours, so three rewards give box + box + box.
        if (rewards != null && !rewards.isEmpty()) {
            for (int i = 0; i < rewards.size(); i++) {
                ProbabilityReward reward = rewards.get(i);
                Container chargeContainer = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
                chargeContainer.addImage(new TextureAssetImage(getChargeAsset(reward.getReward())), 0.6f, 0.6f);
                if (!isOvercharged && !recievedRewards.contains(reward)) {
                    chargeContainer.getColor().a = 0.3f;
                }
                chargeContainer.setName(reward.getReward());
                currentChargeContainer.add(chargeContainer).padTop(UIProperties.TEN.getValue());
                if (i < rewards.size() - 1) {
                    currentChargeContainer.addImage(new TextureAssetImage(getPlusAsset())).padRight(UIProperties.TEN.getValue()).padLeft(UIProperties.TEN.getValue());
                }
            }
        }
        scrollPane = new CircularScrollPane(listener);
        // Collections.shuffle reorders the rewards list in place after the bottom row was built,
        // so only the reel order is random. Only rewards whose cost in the first reward's resource
        // equals that first cost go on the reel, each weighted by its probability.
        if (rewards != null && !rewards.isEmpty()) {
            Collections.shuffle(rewards);
            resource = rewards.get(0).getResource();
            cost = rewards.get(0).getCost(resource);
            for (int i = 0; i < rewards.size(); i++) {
                ProbabilityReward reward = rewards.get(i);
                if(reward.getCost(resource) == cost) {
                    ChargeItem item = new ChargeItem(reward);
                    scrollPane.addItem(item, reward.getProbability(), UIProperties.FIVE, null, UIProperties.TEN, null);
                }
            }
        }
        topScrollContainer.add(scrollPane);
        stack.add(topScrollContainer);
        // The edge shades are the reel background's height minus the ten-unit padding, so they sit
        // inside its frame.
        float shadeHeight = getTopSpinnerBgAsset().getHeight() - UIProperties.TEN.getValue();
        //Scrollane highlighter
        Container shadeContainer = new Container();
        Cell<TextureAssetImage> leftCell = shadeContainer.addImage(RafleSpinPopup.getEdgeAsset(), true);
        leftCell.height(shadeHeight);
        leftCell.expandX().left();
        leftCell.getWidget().setTouchable(Touchable.disabled);
        Cell<TextureAssetImage> selectionCell = shadeContainer.addImage(getSelectionAsset());
        selectionCell.getWidget().setTouchable(Touchable.disabled);
        selectionCell.padTop(UIProperties.THREE.getValue()).padRight(UIProperties.TWELVE.getValue());
        Cell<TextureAssetImage> imageCell = shadeContainer.addImage(RafleSpinPopup.getEdgeAsset(), true);
        imageCell.height(shadeHeight);
        imageCell.expandX().right();
        TextureAssetImage rightImage = imageCell.getWidget();
        rightImage.flip();
        rightImage.setTouchable(Touchable.disabled);
        stack.add(shadeContainer);
        add(stack).expandY().padLeft(UIProperties.TWELVE.getValue()).padRight(UIProperties.TWELVE.getValue());
        // Initialize bottom section.
        Container bottomContainer = new Container();
        Container currentContainer = new VerticalContainer();
        currentContainer.setListener(this);
        Container buttonContainer = new Container(this);
        // The days figure is integer division of the total duration by 86400, so 604800 gives "7"
        // and 100000 gives "1".
        String overChargeInfo = UiText.CHARGESPIN_OVERCHARGE_INFO.getTextWithPlaceholders(GameParam.CHARGE_OVERCHARGE.getValue() + "%", ""+getChargeTotalDuration() / 86400);
        Cell<Label> labelCell = buttonContainer.addLabel(overChargeInfo, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).width(UIProperties.TWO_HUNDRED_FIFTY.getValue());
        labelCell.getWidget().setWrap(true);
        labelCell.getWidget().setWidth(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue());
        // The energize button; its clicks arrive at click as CHARGESPIN_POPUP_ENERGIZE_BUTTON.
        energizeCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.CHARGESPIN_POPUP_ENERGIZE_BUTTON, UiText.CHARGESPIN_ENERGIZE_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21));
        energizeCell.padTop(UIProperties.TEN.getValue()).expand().padRight(UIProperties.FOURTY.getValue());
        CustomDisablingTextButton energizeButton = energizeCell.getWidget();
        energizeButton.getLabel().setAlignment(8);
        energizeButton.getLabelCell().padLeft(UIProperties.TWENTY.getValue());
        // The cost text and gold icon are placed at fixed coordinates inside the button rather
        // than through its table layout.
        CustomLabel spinCost = new CustomLabel("" + cost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        spinCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        spinCost.setAlignment(8);
        spinCost.setX(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
        spinCost.setY(UIProperties.ELEVEN.getValue());
        TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
        goldImage.setX(UIProperties.ONE_HUNDRED_AND_THIRTY_FIVE.getValue());
        goldImage.setY(UIProperties.SEVEN.getValue());
        goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
        energizeButton.addActor(goldImage);
        energizeButton.addActor(spinCost);
        currentContainer.add(buttonContainer).expand().fill();
        currentContainer.add(currentChargeContainer);
        Stack progressBarStack = new Stack();
        Container progressBarContainer = new Container(NewAttackPreperationPopup.getAttackPrepBg());
        // The bar runs from 0 to the overcharge value (100 by default) with the current charge as
        // its value, so a normal cap of 40 fills only part of it.
        chargeProgressBar = new CustomProgressBar(getProgressBarBg(), NewAttackPreperationPopup.getProgressBarFill(),
                NewAttackPreperationPopup.getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(),
                0, GameParam.CHARGE_OVERCHARGE.getIntValue(100), userCharge.getCharge(), userCharge.getCharge() );
        progressBarContainer.add(chargeProgressBar).padBottom(UIProperties.TEN.getValue());
        progressBarStack.add(progressBarContainer);
        Container labelContainer = new Container();
        progressBarLabel = new CustomLabel("", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        labelContainer.add(progressBarLabel).expand().padBottom(UIProperties.TWELVE.getValue());
        setProgressBarLabel();
        progressBarStack.add(labelContainer);
        currentContainer.add(progressBarStack);
        decayLabel = new CustomLabel("", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        setDecayLabel();
        currentContainer.add(decayLabel);
        bottomContainer.add(currentContainer).padBottom(UIProperties.TWENTY.getValue());
        bottomContainer.addImage(new TextureAssetImage(getEqualAsset())).padBottom(UIProperties.TWENTY.getValue());
        Container unitContainer = new VerticalContainer(UnitTrainingMenu.getTrainingBgAsset());
        Cell<Label> unitLabelCell = unitContainer.addLabel(UiText.CHARGESPIN_NOT_CHARGED.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        unitChargeLabel = unitLabelCell.getWidget();
        unitLabelCell.padTop(UIProperties.TWENTY.getValue());
        // Counts down to the charge's expiry time; created before setUnitChargeTimeLabel, which
        // shows or hides it.
        timerLabelCell = unitContainer.addTimerLabel(userCharge.getExpiryTime(), "Time Left : ", true, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        setUnitChargeTimeLabel();
        // Shows the charged unit at its current research level, using the asset reassigned in the
        // constructor.
        unitContainer.addImage(UnitTrainingInfo.getUnitTextureIcon(asset.id, ResearchCenter.getCurrentActorLevel(asset)), 0.5F, 0.5F).expand();
        unitLabelCell = unitContainer.addLabel(getChargeDescription(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        rightChargeLabel = unitLabelCell.getWidget();
        unitLabelCell.padBottom(UIProperties.TWENTY.getValue());
        bottomContainer.add(unitContainer).padBottom(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TEN.getValue());
        add(bottomContainer);
    }

    /**
     * Overcharged shows no decay. Otherwise the hours are the decay interval divided by 3600 in
     * whole hours: 7200 gives "1%/2 hr", while 3600 or any interval under 7200 gives "1%/hr". The
     * first placeholder is one less than the reward count.
     */
    private void setDecayLabel() {
        if (isOvercharged) {
            decayLabel.setText("Decay Rate : " + UiText.CHARGESPIN_NO_DECAY.getText());
        } else {
            int hours = GameParam.CHARGE_DECAY_INTERVAL.getIntValue(3600) / 3600;
            String decayRateStr = userCharge.getDecayRate() + "%/hr";
            if (hours > 1) {
                decayRateStr = userCharge.getDecayRate() + "%/" + hours + " hr";
            }
            decayLabel.setText(UiText.CHARGESPIN_DECAY_INFO.getTextWithPlaceholders(""+(rewards.size() - 1), userCharge.getMaxCharge() + "%", decayRateStr));
        }
    }

    /**
     * Zero charge shows the not-charged text and ignores the timer cell so layout skips it. Any
     * other charge restores the timer, and the overcharge text then takes precedence over the
     * charged text.
     */
    private void setUnitChargeTimeLabel() {
        UiText text = UiText.CHARGESPIN_CHARGED;
        if (userCharge.getCharge() == 0) {
            text = UiText.CHARGESPIN_NOT_CHARGED;
            timerLabelCell.ignore();
            timerLabelCell.getWidget().setVisible(false);
        } else {
            timerLabelCell.ignore(false);
            timerLabelCell.getWidget().setVisible(true);
            if (isOvercharged) {
                text = UiText.CHARGESPIN_OVERCHARGE;
            }
        }
        unitChargeLabel.setText(text.getText());
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * The close button opens a confirmation and returns without closing; its CHARGESPIN_CLOSE
     * reply forwards CLOSE_BUTTON to the parent to close the popup for real. Energize falls
     * through to super.click after its own handling.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON: {
                GenericCharacterMessagePopup confirmationPopup = new GenericCharacterMessagePopup(UiText.CHARGESPIN_CLOSE_TITLE.getText(), UiText.CHARGESPIN_CLOSE_MSG.getText(), WidgetId.CHARGESPIN_CLOSE);
                confirmationPopup.setWidgetIdListener(this);
                PopupGroup.addPopUp(confirmationPopup);
                return;
            }
            case CHARGESPIN_CLOSE: {
                super.click(WidgetId.CLOSE_BUTTON);
                return;
            }
            case CHARGESPIN_POPUP_ENERGIZE_BUTTON: {
                // The target is picked before the cost check because checkCost names its reward in
                // the shortage popup. When the cost is met, the button stays disabled until
                // onSpinEnd; when it is not, nextCharge is cleared.
                nextCharge = (ChargeItem)scrollPane.setNextSpinTarget();
                if (checkCost()) {
                    EventLogger.GENERAL.debug("Current Charge Spin target : ", nextCharge);
                    scrollPane.spin();
                    energizeCell.getWidget().setTouchable(Touchable.disabled);
                    energizeCell.getWidget().setDisabled(true);
                    SoundList.EventSoundList.RAFLE_SPIN.play();
                } else {
                    nextCharge = null;
                }
                break;
            }
            default: {
                break;
            }
        }
        super.click(widgetId);
    }

    /**
     * For a charge of 15 this reads "+15% " followed by the property's display name.
     */
    private String getChargeDescription() {
        return "+" + userCharge.getCharge() + "% " + userCharge.getProperty().getDisplayName();
    }

    private void setProgressBarLabel() {
        // The max-charged suffix appears only when the charge exactly equals the current max,
        // which onOvercharge may have raised.
        if (userCharge.getCharge() == userCharge.getMaxCharge()) {
            progressBarLabel.setText(getChargeDescription() + " - " + UiText.CHARGESPIN_MAX_CHARGED.getText());
        } else {
            progressBarLabel.setText(getChargeDescription());
        }
    }

    /**
     * Returns false and opens a JamPopup for the missing amount when the player holds less than
     * cost of resource; nextCharge must already be set.
     */
    private boolean checkCost() {
        boolean ok = true;
        if (User.getResourceCount(resource) < cost) {
            Gdx.app.debug(SpeedUpPopup.class.getName(), "\n Don't have enough resources");
            ok = false;
            JamPopup.show(null,resource, cost, JamPopup.JamPopupSource.CHARGESPIN, "", nextCharge.getProbabilityReward().getReward());
        }
        return ok;
    }

    /**
     * Runs when a spin ends and the cost is charged only now, so no cost is taken before the spin
     * finishes.
     */
    private void giveReward() {
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        // Deducts the spin cost in the resource taken from the reward, the one checkCost tested.
        resourcesDifference.put(resource, -cost);
        User.updateResourceCount(resourcesDifference);
        // Adds the landed quantity and clamps to the max: a charge of 35 plus 10 against a max of
        // 40 stores 40.
        int charge = userCharge.getCharge() + nextCharge.getProbabilityReward().getQuantity();
        if (charge > userCharge.getMaxCharge()) {
            charge = userCharge.getMaxCharge();
        }
        recievedRewards.add(nextCharge.getProbabilityReward());
        // Completing the set for the first time restarts the expiry at the full duration and
        // resets the countdown to it.
        if (!isOvercharged) {
            isOvercharged = recievedRewards.size() == rewards.size();
            if(isOvercharged) {
                userCharge.setExpiryDuration(getChargeTotalDuration());
                timerLabelCell.getWidget().resetTimer(userCharge.getExpiryTime());
            }
        }
        // Overcharge stores decay 0 and an empty sourceInfo, which the constructor later reads as
        // overcharged. Otherwise sourceInfo lists every won reward with trailing commas, such as
        // "a,b,".
        String sourceInfo = "";
        if (isOvercharged) {
            userCharge.setDecayRate(0);
        } else {
            for (ProbabilityReward pReward : recievedRewards) {
                sourceInfo += pReward.getReward() + ",";
            }
        }
        // onOvercharge raises the max before update, so an overcharged charge is stored at the
        // overcharge value (100 by default) rather than the clamped sum.
        if (isOvercharged) {
            onOvercharge();
        }
        userCharge.update(isOvercharged? userCharge.getMaxCharge() : charge, sourceInfo, resourcesDifference);
        setUnitChargeTimeLabel();
        String reward = nextCharge.getProbabilityReward().getReward();
        // Finds the bottom-row box named after the landed reward and shows it at full opacity.
        Actor chargeStatusContainer = currentChargeContainer.findActor(reward);
        chargeStatusContainer.getColor().a = 1;
        // The bar and labels read the charge back after update instead of using the local sum.
        chargeProgressBar.updateProgress(userCharge.getCharge(), userCharge.getCharge());
        setProgressBarLabel();
        rightChargeLabel.setText(getChargeDescription());
        setDecayLabel();
    }

    /**
     * Raises the cap to the overcharge value (100 by default) and locks the energize button;
     * called from both the constructor and giveReward.
     */
    private void onOvercharge() {
        userCharge.setMaxCharge(GameParam.CHARGE_OVERCHARGE.getIntValue(100));
        energizeCell.getWidget().setDisabled(true);
        energizeCell.getWidget().setTouchable(Touchable.disabled);
    }

    /**
     * Reel item for one reward, drawn with the charge image over the daily bonus box; getDuplicate
     * gives the pane a new item for the same reward, and addQuantity adds nothing.
     */
    private class ChargeItem extends CircularScrollPane.CircularScrollPaneItem {

        private ChargeItem(ProbabilityReward reward) {
            super(reward, getItemBg());
        }

        @Override
        protected TextureAssetImage getRewardImage() {
            return new TextureAssetImage(getChargeAsset(getProbabilityReward().getReward()));
        }

        @Override
        protected CircularScrollPane.CircularScrollPaneItem getDuplicate() {
            return new ChargeItem(getProbabilityReward());
        }

        @Override
        protected void addQuantity() {
        }
    }
}
