/*
 * Shows a popup for training units at one generator building: a header with the building's name
 * and level, the player's resource totals, the training queue with a progress bar and a gold
 * speed-up button, and a horizontally scrolling row of unit tiles. Clicking a tile runs
 * addTraining, which checks research level, dependencies, resource cost and the supply cap before
 * asking the UnitGenerator to queue the unit. The generator reports back through the listener
 * callbacks, and the queue tiles and progress bar are redrawn from the generator's state. The
 * static resource labels are shared across instances and are nulled in stash, so
 * updateResourceCount can be called at any time.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetResourceRequirement;
import com.draviria.animaltown.db.AssetStateRequirement;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.user.UserCharge.UserChargeSource;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with its UnitGenerator as a training listener, so the generator drives
 * afterTrainingComplete and afterCompleteTrainingFinish while the popup is open.
 */
public class UnitTrainingMenu extends PopUp implements IClickListener, UnitGenerator.IUnitGeneratorListener {
	protected UnitGenerator generator;
	private Container queueContainer;
	protected Container contentContainer;
	protected Container speedupButtonContainter;
	protected CustomDisablingTextButton speedUpButton;
	private ProgressBar progressBar;
	private Container trainingContainer;
	private Label currentTrainingCounterLabel;
	/**
	 * Total and start time of the current generation, in the generator's own time units, compared
	 * with the server epoch time in updateProgressBarAndTimer.
	 */
	private int totalTrainingTime;
	private int trainingStartTime;
	/**
	 * Remaining time when the speed-up cost label was last refreshed; it lets the cost be re-read
	 * about once per minute of countdown instead of every frame.
	 */
	private int lastTimeGoldValueUpdated =0;
	private Label speedUpCost;
	/**
	 * Static so that updateResourceCount, which is static, can refresh them from anywhere; they
	 * point at the most recently built menu's labels and are nulled by stash.
	 */
	private static Label steelLabel;
	private static Label fuelLabel;
	private static Label supplyLabel; 
	private static CustomLabel crystalLabel;

	/**
	 * One queue tile per queued asset, keyed by the Asset object, so a tile's count can be changed
	 * without rebuilding the whole queue.
	 */
	private Map<Asset, TrainingQueueContainer> queueMap = new HashMap<>();

	/**
	 * The steps must run in this order: initializeLayout creates the containers, speed-up button
	 * and progress bar that addAssetButtons, initializeQueue and initializeProgressBar then fill
	 * in.
	 */
	public UnitTrainingMenu(UnitGenerator generator, Array<Asset> assets){
		super(getBgAsset(), WidgetId.UNIT_TRAINING_POPUP);
		setListener(this);
		this.generator = generator;
		generator.addTrainingListener(this);
		initializeLayout();
		addAssetButtons(assets);
		initializeQueue();
		initializeProgressBar();
	}

	private static CustomNinePatch getBgAsset(){
		return UiAsset.get("ui/training/bg/bgtrainingpopup", 49, 50, 738, 416, 13, 14, false);
	}

	public static UiAsset getTrainingQueueBgAsset(){
		return UiAsset.get("training", "queuebg", 77, 77);
	}

	public static UiAsset getTrainingGoldQueueBgAsset(){
		return new UiAsset("training", "goldqueuebg", 77, 78);
	}
	
	public static UiAsset getTrainingBgAsset(){
		return UiAsset.get("training", "bgunit", 153, 237);
	}

	protected static UiAsset getTrainingLeBgAsset(){
		return UiAsset.get("training", "bgunitle", 153, 237);
	}

	protected static UiAsset getTrainingBgDisabledAsset(){
		return UiAsset.get("training", "bgunitdisabled", 153, 238);
	}

	public static UiAsset getSpeedUpButton(){
		return UiAsset.get("training", "speedup", 233, 57);
	}

	public static UiAsset getCancelButton(){
		return UiAsset.get("training", "queueremove", 34, 30);
	}

	public static UiAsset getCancelButtonH(){
		return UiAsset.get("training", "queueremoveh", 34, 30);
	}

	protected static UiAsset getUnitInfoAsset(){
		return UiAsset.get("training", "btnunitinfo", 16, 16);
	}


	private static UiAsset getProgressBarFill(){
		return UiAsset.get("training", "bgitrainingbarfill1", 1, 12);
	}

	private static UiAsset getProgressBarLeft(){
		return UiAsset.get("training", "bgitrainingbarfill1", 1, 12);
	}

	private static UiAsset getProgressBarRight(){
		return UiAsset.get("training", "bgitrainingbarfill2", 9, 12);
	}

	private static UiAsset getProgressBarBG(){
		return UiAsset.get("training", "bgitrainingbarframe", 149, 16);
	}

	protected static UiAsset getUnitDetailBG(){
		return UiAsset.get("training", "bgunitthumbnaildata", 117, 42);
	}
	
	protected static UiAsset getLeUnitDetailBG(){
		return UiAsset.get("training", "bgunitthumbnaildatale", 117, 42);
	}
	
	
	private static UiAsset getSteelAsset(){
        return UiAsset.POPUP_STEEL_ICON;
	}

	private static UiAsset getFuelAsset(){
		return UiAsset.POPUP_FUEL_ICON;
	}

	private static UiAsset getStorageAsset(){
        return UiAsset.POPUP_STORAGE_ICON;
	}
	
	private UiAsset getCrystalAsset(){
        return UiAsset.POPUP_CRYSTAL_GLOW_ICON;
	}

	/**
	 * Rebuilds the queue strip from the generator's queue, walking it from last to first. Only the
	 * first cell added expands and aligns right, which pushes the whole group to the right edge.
	 * For a queue [A, B, C] the cells read C, B, A from left to right, so the head of the queue
	 * sits at the far right.
	 */
	private void initializeQueue(){
		queueContainer.clear();
		queueMap.clear();
		Array<Asset> queue = generator.getQueue();
		for(int i = queue.size - 1; i >= 0; i--){
			Asset queuedAsset = queue.get(i);
			TrainingQueueContainer container = new TrainingQueueContainer(queuedAsset, generator.getQueueCount(queuedAsset));
			queueMap.put(queuedAsset, container);
			if(i == queue.size - 1)
				queueContainer.add(container).expand().right();
			else
				queueContainer.add(container).right();
		}
		// With an empty queue there is nothing to speed up, so the button is shown checked and
		// disabled. Any non-empty queue re-enables it.
		if(queue.size > 0){
			speedUpButton.setChecked(false);
			speedUpButton.setDisabled(false);
		}else{
			speedUpButton.setChecked(true);
			speedUpButton.setDisabled(true);
		}
	}

	/**
	 * Called by the generator when one unit finishes. The tile's count drops by one, and the whole
	 * strip is rebuilt only when that count reaches zero, which removes the tile and may disable
	 * the speed-up button.
	 */
	@Override
	public void afterTrainingComplete(Asset asset){
		if(queueMap.containsKey(asset)){
			TrainingQueueContainer container = queueMap.get(asset);
			int count = container.decrement();
			if(count <= 0)
				initializeQueue();
		}
		// The cost is refreshed even when the asset has no tile here, because the generator's
		// total speed-up cost changes whenever any unit finishes.
		speedUpCost.setText("" + generator.getTotalSpeedUpcost());
	}

	/**
	 * The close button's id carries the building asset's id as a suffix, so its clicks can be told
	 * apart from those of other popups.
	 */
	public void initHeader(Container mainContainer, String title, String styleName){
		Container headerTable = new Container();
		headerTable.setListener(this);
		Label titleLabel = new CustomLabel(title, KiwiGame.getSkin().get(styleName, LabelStyle.class));
		titleLabel.setAlignment(Align.bottom, Align.center);
		headerTable.add(titleLabel).width(UIProperties.SIX_HUNDRED_TWENTY.getValue()).center().padLeft(UIProperties.SEVENTY_SIX.getValue()).padTop(UIProperties.FIFTEEN.getValue());
		UiAsset closeButtonAsset = UiAsset.CLOSE_BUTTON_BLUE;
		headerTable.addImageButton(closeButtonAsset, UiAsset.CLOSE_BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON.setSuffix(generator.userAsset.getAsset().id)).width(closeButtonAsset.getWidth()).height(closeButtonAsset.getHeight()).padTop(UIProperties.FIFTEEN.getValue()).padLeft(UIProperties.EIGHTEEN.getValue());
		titleLabel.setText(title);
		mainContainer.add(headerTable);
	}

	/**
	 * Protected, so a subclass can supply a different speed-up button; initializeLayout expects
	 * speedUpButton to be set once this returns.
	 */
	protected void getSpeedupButton(){
		speedUpButton = speedupButtonContainter.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.TRAINING_SPEED_UP_BUTTON.setSuffix(generator.userAsset.getAsset().id), UiText.SPEED_UP.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).getWidget();
	}

	private void initializeLayout(){
		VerticalContainer mainContainer = new VerticalContainer();
		add(mainContainer).expand().fillX().center().top();
		// The title is the translated building name plus the level text and the generator's level,
		// upper-cased as one string.
		String title = Utility.toUpperCase( IntlTranslation.getTranslation(generator.userAsset.getAsset().name)+ ": " + UiText.LEVEL.getText() + generator.getLevel());
		initHeader(mainContainer, title, LabelStyleName.POPUP_TITLE.getName());

		Container resourceDetails = new Container();
		resourceDetails.addImage(getSteelAsset());
		// Each total is formatted with the default locale's NumberFormat, so grouping separators
		// follow the device locale.
		steelLabel = new CustomLabel(""+NumberFormat.getInstance().format(User.getResourceCount(Resource.STEEL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		resourceDetails.add(steelLabel).padRight(UIProperties.THIRTY.getValue()).padLeft(UIProperties.THREE.getValue());

		resourceDetails.addImage(getFuelAsset());
		fuelLabel = new CustomLabel(""+NumberFormat.getInstance().format(User.getResourceCount(Resource.FUEL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        fuelLabel.setColor(KiwiGame.getSkin().getColor(FontColor.OILORANGE));
		resourceDetails.add(fuelLabel).padRight(UIProperties.THIRTY.getValue()).padLeft(UIProperties.THREE.getValue());

		resourceDetails.addImage(getStorageAsset());
		// Supply is shown as current over maximum, for example 40/100, matching the cap that
		// addTraining enforces.
		supplyLabel = new CustomLabel(NumberFormat.getInstance().format(User.getResourceCount(Resource.SUPPLY))+"/"+NumberFormat.getInstance().format(Resource.SUPPLY.getMaxLimit()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        supplyLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
		resourceDetails.add(supplyLabel).padRight(UIProperties.THIRTY.getValue()).padLeft(UIProperties.THREE.getValue());

		resourceDetails.addImage(getCrystalAsset());
		crystalLabel = new CustomLabel(""+NumberFormat.getInstance().format(User.getResourceCount(Resource.CRYSTAL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        crystalLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CRYSTALGREEN));
		resourceDetails.add(crystalLabel).padLeft(UIProperties.THREE.getValue());
		
		
		mainContainer.add(resourceDetails).padTop(UIProperties.TEN.getValue());

		trainingContainer = new Container();
		queueContainer = new Container();

		trainingContainer.add(queueContainer).width(UIProperties.FIVE_HUNDRED_SIXTY.getValue()).expand().right().padLeft(UIProperties.FIVE.getValue()).padRight(UIProperties.FIVE.getValue()).padTop(UIProperties.TEN.getValue());
		VerticalContainer currentTrainingContainer = new VerticalContainer();
		Container progressBarContainer = new Container();
		currentTrainingContainer.setListener(this);
		// The bar starts with a range of 0 to 100 and a value of 0; initializeProgressBar later
		// resets its range to 0 through the generator's total generation time.
		progressBar = new ProgressBar(getProgressBarBG(), getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(), 0, 100, 0, UIProperties.ONE.getValue(), 0f, true);
		progressBarContainer.add(progressBar).left().padLeft(UIProperties.FIVE.getValue());
		currentTrainingCounterLabel = new CustomLabel("0", KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE, true));
		progressBarContainer.add(currentTrainingCounterLabel).expandX().left().padLeft(UIProperties.SIX.getValue());
		currentTrainingContainer.add(progressBarContainer).expandX().fillX().padTop(UIProperties.SIX.getValue());

		// The speed-up button goes in its own container built with this popup as listener, so its
		// clicks reach click below.
		speedupButtonContainter = new Container(this);
		getSpeedupButton();

		speedUpButton.setPressedImage(speedUpButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
		speedUpButton.getLabel().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
		speedUpButton.getLabel().setAlignment(Align.left);
		speedUpButton.getLabelCell().padLeft(UIProperties.TWENTY_SIX.getValue());

		speedUpCost = new CustomLabel(generator.getTotalSpeedUpcost() + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		speedUpCost.setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
		speedUpCost.setAlignment(Align.left);
		speedUpCost.setX(UIProperties.ONE_HUNDRED_AND_SEVENTY_SIX.getValue());
		speedUpCost.setY(UIProperties.EIGHTEEN.getValue());

		// The gold icon and the cost label are placed by absolute x and y inside the button
		// instead of through a table cell, so they sit on top of the button's own text label.
		TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
		goldImage.setX(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
		goldImage.setY(UIProperties.TEN.getValue());
		goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());

		speedUpButton.addActor(goldImage);
		speedUpButton.addActor(speedUpCost);
		currentTrainingContainer.add(speedupButtonContainter).padTop(UIProperties.FOUR.getValue());
		trainingContainer.add(currentTrainingContainer).right().padTop(UIProperties.THREE.getValue()).padRight(UIProperties.TEN.getValue());

		mainContainer.add(trainingContainer).expandX().fillX().top().padTop(UIProperties.SIX.getValue());

		contentContainer = new Container();
		ScrollPane innerPane = new ScrollPane(contentContainer);
		// Horizontal scrolling is left on and vertical scrolling is turned off, so the unit tiles
		// scroll only sideways.
		innerPane.setScrollingDisabled(false, true);
		mainContainer.add(innerPane).prefWidth(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).prefHeight(UIProperties.TWO_HUNDRED_FOURTY_FIVE.getValue()).padTop(UIProperties.SEVEN.getValue());
	}

	/**
	 * Each label is checked for null because stash clears them, and callers such as the click
	 * handlers may run after the popup has been stashed.
	 */
	public static void updateResourceCount(){
		if(steelLabel != null)
			steelLabel.setText(""+NumberFormat.getInstance().format(User.getResourceCount(Resource.STEEL)));

		if(fuelLabel != null)
			fuelLabel.setText(""+NumberFormat.getInstance().format(User.getResourceCount(Resource.FUEL)));

		if(supplyLabel != null)
			supplyLabel.setText(NumberFormat.getInstance().format(User.getResourceCount(Resource.SUPPLY))+"/"+NumberFormat.getInstance().format(Resource.SUPPLY.getMaxLimit()));
		
		if(crystalLabel != null)
			crystalLabel.setText(""+NumberFormat.getInstance().format(User.getResourceCount(Resource.CRYSTAL)));
	}

	/**
	 * Assets whose dependency is not complete get no tile at all. Limited-edition assets get a
	 * tile only while unexpired and while no guided task has focus. All other assets always get
	 * one.
	 */
	public void addAssetButtons(Array<Asset> assets){
		for(Asset asset : assets){
			if(!asset.hasCompletedDependency())
				continue;

			if (asset.isLE())
			{
				if (!asset.isExpired())
				{
					//add only if no guided task is focused
					if(!KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask()){
						TrainingContainer container = new TrainingContainer(asset);
						// Each tile attaches its own listener to itself, so touches on the tile
						// reach the tile's click method rather than the popup's.
						container.addListener(container.getListener());
						contentContainer.add(container);
					}
				}
			}
			else
			{
				TrainingContainer container = new TrainingContainer(asset);
				container.addListener(container.getListener());
				contentContainer.add(container);
			}
		}
	}

	/**
	 * Speed-up clicks are handled here and every id is then passed on to PopUp.click. The resource
	 * labels are refreshed afterwards because a speed-up may have spent currency.
	 */
	@Override
	public void click(WidgetId widgetId){
		switch(widgetId){
		case TRAINING_SPEED_UP_BUTTON:
			generator.speedUpUnitGeneration();
			break;
		}
		super.click(widgetId);
		updateResourceCount();
	}

	private void useBasePowerup(Asset asset){
		if(asset.isBasePowerup()){
		}
	}

	private void showProperties(Asset asset){
		// The info popup is created through the localisation factory, which takes the asset as its
		// only constructor argument, with Asset.class as that argument's type.
		UnitTrainingInfo trainingInfoPopUp = IntlObjGeneratorFactory.getIntlPopupObj(UnitTrainingInfo.class, new Object[] { asset}, Asset.class);
		PopupGroup.addPopUp(trainingInfoPopUp);
	}

	@Override
	public void doubleClick(WidgetId widgetId){
	}

	@Override
	public void unfocus(){
	}

	/**
	 * Re-reads the generation time and start time from the generator and resets the bar's range.
	 * It must run after any queue change, before updateProgressBarAndTimer, or elapsed time would
	 * be measured against stale values.
	 */
	public void initializeProgressBar(){
		totalTrainingTime = generator.getTotalGenerationTime();
		trainingStartTime = (int)generator.getActorUnderTrainActivityStartTime();
		progressBar.initialize(0, totalTrainingTime);
	}

	@Override
	public void focus(){
	}

	/**
	 * Runs several checks in turn: the asset must be non-null, its first state's dependencies must
	 * be met at the research-adjusted level, and AssetResourceRequirement must allow the purchase.
	 * If either of the last two checks fails, the method returns without any message.
	 */
	private void addTraining(IAfterResourcePurchaseActionListener listener, Asset asset){
		if(asset != null){
			int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
			if(asset.getFirstState().dependenciesMet((level)) && AssetResourceRequirement.canBuy(asset)){
				// Supply cap check: current supply plus the unit's supply property (0 if absent)
				// must not exceed the maximum. With 95 current, a unit costing 10 and a maximum of
				// 100, 105 exceeds the cap and the limited-resource popup is shown instead.
				if(User.getResourceCount(Resource.SUPPLY)+asset.getIntProperty(Resource.SUPPLY.getAbsoluteName(), 0) <= Resource.SUPPLY.getMaxLimit()){
					// Existing boosts are expired before the new unit is queued.
					generator.expireExistingBoosts();
					// Only a successful queueing updates the UI. An existing tile just gets its
					// count raised, while a new asset needs a full rebuild so that its tile is
					// created.
					if(generator.queueForTraining(listener, asset)){
						if(queueMap.containsKey(asset)){
							queueMap.get(asset).increment();
						}else
							initializeQueue();
						initializeProgressBar();
						updateProgressBarAndTimer();
						speedUpCost.setText(""+generator.getTotalSpeedUpcost());
					}
				}else{
					GenericCharacterMessagePopup insufficientResourcePopup= new GenericCharacterMessagePopup(UiText.LIMITED_RESOURCE.getText(), UiText.LIMITED_RESOURCE_MESSAGE.getText() + UiText.CURRENT_SUPPLY.getText() + " : " + User.getResourceCount(Resource.SUPPLY.getLocationResource()) + "\n " + UiText.MAX_SUPPLY_LIMIT.getText() + " : " + Resource.SUPPLY.getMaxLimit(), WidgetId.INSUFFICIENT_SUPPLIES_BUTTON);
					PopupGroup.addPopUp(insufficientResourcePopup);
				}
			}
		}
	}

	/**
	 * Lists the textures the popup needs before it is drawn: the queue background, cancel button
	 * states and progress bar pieces.
	 */
	@Override
	protected void pushRequiredTextureAssets(){
		setRequiredAsset(
				getTrainingQueueBgAsset().getAsset(),
				getCancelButton().getAsset(),
				getCancelButtonH().getAsset(),
				getProgressBarFill().getAsset(),
				getProgressBarBG().getAsset(),
				getProgressBarLeft().getAsset(),
				getProgressBarRight().getAsset());
	}

	/**
	 * Clears every listener on the generator, not only this popup, and drops the static labels so
	 * later updateResourceCount calls do nothing.
	 */
	@Override
	public void stash(){
		super.stash();
		generator.clearListeners();
		steelLabel = null;
		fuelLabel = null;
		supplyLabel = null;
		crystalLabel = null;
	}

	/**
	 * One tile in the queue strip: the unit icon scaled to 0.8, a count in the top-left, a cancel
	 * button in the top-right and a countdown at the bottom.
	 */
	private class TrainingQueueContainer extends Container implements IClickListener{
		private Label countLabel;
		private Label timerLabel;
		private int count = 0;
		private Asset asset;

		public TrainingQueueContainer(Asset asset, int initialCount){
			super(getTrainingQueueBgAsset());
			this.asset = asset;
			count = initialCount;
			initializeLayout();
		}

		/**
		 * Both counters update the label at once and return the new count, so callers can tell
		 * when the count reaches zero and the strip must be rebuilt.
		 */
		private int increment(){
			count++;
			countLabel.setText("" + count);
			return count;
		}

		private int decrement(){
			count--;
			countLabel.setText("" + count);
			return count;
		}

		private void initializeLayout(){
			Stack stack = new Stack();
			Container bgContainer = new Container();
			TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, Asset.getAssetCurrentLevel(asset));
			bgContainer.addImage(unitImage, (float)0.8, (float)0.8, false);  
			stack.addActor(bgContainer);

			// The content container and the cancel-button container both carry the
			// TRAINING_CANCEL_BUTTON id, so a touch on either reaches click as a cancel.
			VerticalContainer contentContainer = new VerticalContainer(WidgetId.TRAINING_CANCEL_BUTTON);
			contentContainer.addListener(getListener());
			Container upperContainer = new Container();
			countLabel = new CustomLabel("" + count, KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE, true));
			countLabel.setAlignment(Align.top);
			upperContainer.add(countLabel).fillY().left().padLeft(UIProperties.FIVE.getValue()).padTop(UIProperties.TWO.getValue());

			Container moreInfoContainer = new Container(WidgetId.TRAINING_CANCEL_BUTTON);
			moreInfoContainer.addListener(getListener());
			moreInfoContainer.addImageButton(getCancelButton(), getCancelButtonH(), WidgetId.BUTTON_NO).expand().top().right();
			upperContainer.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expand().top().right();
			upperContainer.setListener(this);
			contentContainer.add(upperContainer).expandX().fillX().top().padTop(-UIProperties.THREE.getValue());
			LabelStyle timerTextStyle = KiwiGame.getSkin().getHybrea11LabelStyle(FontColor.WHITE, true);
			Cell<Label> timerLabelCell = contentContainer.addLabel("", timerTextStyle).expand().bottom().padBottom(UIProperties.SIX.getValue()).padRight(UIProperties.SIX.getValue());
			timerLabel = timerLabelCell.getWidget();
			stack.addActor(contentContainer);
			add(stack).expand().fill();
		}

		@Override
		public void act(float delta){
			super.act(delta);

			MyPlaceableActor actor = generator.getActorUnderTraining();
			if(actor != null && actor.userAsset.getAsset() == asset){
				int totalTime = (int)actor.getCurrentStateTransitionDuration();
				int timeElapsed = (int)actor.getElapsedTime();
				// Remaining time is the transition duration minus elapsed time, in seconds, then
				// scaled to milliseconds for the formatter. A 60 s duration with 45 s elapsed
				// shows 15000 ms.
				int remainingTime = totalTime - timeElapsed;
				timerLabel.setText(Utility.getTimeTextFromDuration(remainingTime*1000));
			}else
				timerLabel.setText("");
		}

		@Override
		public void click(WidgetId widgetId){
			switch(widgetId){
			case TRAINING_CANCEL_BUTTON:
				// After the dequeue the generator's count decides what happens. At zero the whole
				// strip is rebuilt to drop this tile; otherwise only this tile's label is lowered.
				generator.dequeue(asset);
				if(generator.getQueueCount(asset) <= 0)
					initializeQueue();
				else
					decrement();
				// The progress bar and the cost are reset because cancelling can change both the
				// total generation time and the gold needed.
				initializeProgressBar();
				updateProgressBarAndTimer();
				speedUpCost.setText(""+generator.getTotalSpeedUpcost());
				break;
			}
			updateResourceCount();
		}

		@Override
		public void doubleClick(WidgetId widgetId){
		}

		@Override
		public void unfocus(){
		}

		@Override
		public void focus(){
		}
	}

	/**
	 * One selectable unit tile in the scrolling row. It also acts as the after-purchase listener
	 * passed to the generator, so a resource purchase can resume queueing through
	 * afterResourcePurchaseFinish.
	 */
	public class TrainingContainer extends Container implements IClickListener, IAfterResourcePurchaseActionListener{
		protected Asset asset;
		private Label leTimerLabel;

		public TrainingContainer(Asset asset){
			// The id carries the asset id as a suffix, and the tile is sized to the normal
			// background asset whatever background it finally uses.
			super(WidgetId.TRAINING_UNIT_BUTTON.setSuffix(asset.id), getTrainingBgAsset().getWidth(), getTrainingBgAsset().getHeight());
			setListener(this);
			this.asset = asset;
			initializeLayout();
		}

		@Override
		public Actor hit(float x, float y, boolean touchable){
			return super.hit(x, y, touchable);
		}

		/**
		 * Server epoch second after which the limited-edition timer label is refreshed again;
		 * starting at 0 makes the first act refresh it at once.
		 */
		private long timeToUpdateTimer = 0;
		@Override
		public void act(float deltaTime) {
			super.act(deltaTime);
			// Only limited-edition assets have a timer label, and it is rewritten only once the
			// scheduled refresh time has passed.
			if(asset != null && asset.isLE() && timeToUpdateTimer < Utility.getCurrentEpochTimeOnServer()){
				updateTimer();
			}
		}

		/**
		 * Time left is in seconds until the asset's end date. Over one day it shows days and hours
		 * and is refreshed hourly. Otherwise it shows hours and minutes and is refreshed every
		 * minute. When the time left is negative, the label keeps its last text.
		 */
		private void updateTimer(){
			
			long timeLeft = asset.getEndDate() - Utility.getCurrentEpochTimeOnServer();
			if(timeLeft >= 0)
			{
				String text  = "";
				// Example: 90000 s left gives 1 day with 3600 s remaining, so hour index 1. For
				// 5400 s left, the else branch gives hours 1 and minutes (5400-3600)/60 = 30.
				if(timeLeft > 86400L){
					int days = (int)(timeLeft / 86400L);
					text += days + " Days ";
					text += Utility.timeValues[(int)(timeLeft-days*24*60*60)/3600] + " hours";
					timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + (60*60);
				}else{
					int hours = (int)(timeLeft / 3600L);
					text +=  Utility.timeValues[hours] + " hours";
					text +=  Utility.timeValues[(int)(timeLeft-hours*60*60)/60] + " min";
					timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + (60);
				}
				leTimerLabel.setText(text);
	
			}


		}

		@Override
		public String toString(){
			return super.toString() + "asset -- " + asset.id;
		}

		/**
		 * The base cost at the given level is scaled by one plus the generator's discount rate and
		 * truncated to an int. For example, a base of 1000 with a rate of 0.1 shows 1100.
		 */
		private int getActualCost(Resource resource, int level, Asset asset){
			return (int)(asset.getCost(resource, level).getQuantity()*(1 + generator.getCostDiscountedRate()));
		}
		/**
		 * Protected, so a subclass can change how the unit name is placed; the name sits over the
		 * background with a negative top pad.
		 */
		protected void addUnitLabel(VerticalContainer contentContainer)
		{
			Label unitLabel = new CustomLabel(asset.name , KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class), true);
			unitLabel.setAlignment(Align.bottom);
			contentContainer.add(unitLabel).top().padTop(-UIProperties.THIRTY_SIX.getValue());
		}
		
		/**
		 * Builds the tile's content. Costs and dependency checks use the research-adjusted level,
		 * while the icon and training time use Asset.getAssetCurrentLevel.
		 */
		protected void initializeLayout(){
			UiAsset bgAsset;
			int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
			if (asset.isLE() ){ 
				bgAsset =  getTrainingLeBgAsset();
			}else {
				bgAsset =  getTrainingBgAsset();
			}
			
			VerticalContainer contentContainer = new VerticalContainer(bgAsset, WidgetId.TRAINING_UNIT_BUTTON.setSuffix(asset.id));
			
			
			WidgetId infoButtonId = WidgetId.TRAINING_UNIT_PROP_BUTTON;
			Container moreInfoContainer = new Container(infoButtonId);
			moreInfoContainer.addListener(this.getListener());
			moreInfoContainer.addImage(getUnitInfoAsset()).expand().top().right();

			contentContainer.add(moreInfoContainer).width(UIProperties.FIFTY.getValue()).height(UIProperties.FOURTY_FIVE.getValue()).top().right().padTop(UIProperties.FOUR.getValue()).padRight(UIProperties.EIGHT.getValue());
		
			addUnitLabel(contentContainer);
			
			TextureAssetImage iconImage = UnitTrainingInfo.getUnitTextureIcon(asset.id, Asset.getAssetCurrentLevel(asset));
			contentContainer.addImage(iconImage, 0, 0).size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(), UIProperties.NINETY_FIVE.getValue()).padTop(-UIProperties.SIXTEEN.getValue());
			
			//For LE show a label with the time left until expiry
			if (asset.isLE() ){ 
				leTimerLabel = (Label)contentContainer.addLabel("", UnitTrainingMenu.this.skin.getHybrea14LabelStyle(FontColor.CUSTOMBLUE)).padBottom(UIProperties.THREE.getValue()).getWidget();
			}
			
			VerticalContainer resourceContainer = new VerticalContainer();

			UiAsset uiAsset;
			if (asset.isLE() ){ 
				 uiAsset =  getLeUnitDetailBG();
			}else {
				 uiAsset =  getUnitDetailBG();
			}
			Container resourceTimerContainer = new Container(uiAsset);
			Container resourceSteelContainer = new Container(uiAsset);
			Container resourceFuelContainer = new Container(uiAsset);
			Container resourceSupplyContainer = new Container(uiAsset);
			Container resourceCrystalContainer = new Container(uiAsset);

			// The base training time is the first state's activitytime property at the current
			// level, converted to milliseconds. Each generation-timer boost on the building adds
			// its charge as a percentage: 60000 ms with a charge of 50 adds 30000, for 90000 ms.
			long activityTime = asset.getFirstState().getLongProperty("activitytime", 0L, Asset.getAssetCurrentLevel(asset))*1000L;
			Array<UserCharge> charges = UserChargeSource.BOOSTS.getChargeForTargetAndProperty(generator.userAsset, UserAssetPropertyName.GENERATIONTIMER);
			long consolationTime = 0;
			if(charges != null){
				for(UserCharge charge : charges){
					consolationTime += (int)(activityTime*(charge.getCharge()/100f));
				}
			}
			activityTime = activityTime + consolationTime;

			String timeTextFromDuration = Utility.getTimeTextFromDuration(activityTime);
			Label.LabelStyle hybrea14LabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.TIMERBLUE, true);
			Label timerLabel = new CustomLabel(timeTextFromDuration, hybrea14LabelStyle);
			Label steelLabel = null;
			Label fuelLabel = null;
			String label;
			LabelStyle labelStyle;
			// A steel or fuel label is created only when that cost exists for the level; otherwise
			// it stays null.
			if(asset.getCost(Resource.STEEL, level) != null){
				label = NumberFormat.getInstance().format(getActualCost(Resource.STEEL, level, asset));
				labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE, true);
				steelLabel = new CustomLabel(label, labelStyle);
			}
			if(asset.getCost(Resource.FUEL, level) != null){
				label = NumberFormat.getInstance().format(getActualCost(Resource.FUEL, level, asset));
				labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.OILORANGE, true);
				fuelLabel = new CustomLabel(label, labelStyle);
			}
			Label crystalLabel = null;
			// Crystal counts only when its quantity is above zero. In that case the crystal row
			// replaces both the steel and fuel rows below.
			IAssetCost crystalCost = asset.getCost(Resource.CRYSTAL, level); 
			if(crystalCost != null && crystalCost.getQuantity() > 0){
				label = NumberFormat.getInstance().format(getActualCost(Resource.CRYSTAL, level, asset));
				labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.CRYSTALGREEN, true);
				crystalLabel = new CustomLabel(label, labelStyle); 
			}
			// Supply is shown from the asset's raw supply property string, not through a
			// formatter.
			String property = asset.getProperty("supply");
			LabelStyle supplyLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.CUSTOMBLUE, true);
			Label  supplyLabel = new CustomLabel(property, supplyLabelStyle);
			
			resourceTimerContainer.addImage(UiAsset.POPUP_TIME_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceTimerContainer.add(timerLabel).padRight(UIProperties.FIFTEEN.getValue());

            resourceSteelContainer.addImage(UiAsset.POPUP_STEEL_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceSteelContainer.add(steelLabel).padRight(UIProperties.FIFTEEN.getValue());

            resourceFuelContainer.addImage(UiAsset.POPUP_FUEL_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceFuelContainer.add(fuelLabel).padRight(UIProperties.FIFTEEN.getValue());

            resourceSupplyContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
			resourceSupplyContainer.add(supplyLabel).padRight(UIProperties.FIFTEEN.getValue());
			
			
			if(crystalCost != null &&  crystalCost.getQuantity() > 0){
	            resourceCrystalContainer.addImage(UiAsset.POPUP_CRYSTAL_GLOW_SMALL_ICON).expandX().left().padLeft(UIProperties.FIFTEEN.getValue());
				resourceCrystalContainer.add(crystalLabel).padRight(UIProperties.FIFTEEN.getValue());
			}

			resourceContainer.add(resourceTimerContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
			
			
			if(crystalCost != null &&  crystalCost.getQuantity() > 0){ //If crystal is requirement dont show the other two resources
				resourceContainer.add(resourceCrystalContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());	
			}else{
				resourceContainer.add(resourceSteelContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
				resourceContainer.add(resourceFuelContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
			}
			 
			
			//for powerups dont show the resource supply profile.
			if(!asset.isPowerup()){
				resourceContainer.add(resourceSupplyContainer).height(UIProperties.THIRTY_FIVE.getValue()).padTop(-UIProperties.TEN.getValue());
				contentContainer.add(resourceContainer).expand().top().padTop(UIProperties.TWO.getValue()).right().padRight(UIProperties.TWENTY.getValue());
			}else{
				contentContainer.add(resourceContainer).expand().top().padTop(UIProperties.FOURTEEN.getValue()).right().padRight(UIProperties.TWENTY.getValue());
			}



			contentContainer.setListener(this);
			// Locked tiles have their content made untouchable and are overlaid with a disabled
			// background that carries UNIT_TRAINING_INFO_BUTTON. Tapping a locked tile therefore
			// opens the info popup instead of starting training.
			if(!asset.getFirstState().dependenciesMet((level))){
				contentContainer.setTouchable(Touchable.disabled);
				UiAsset disabledButton = getTrainingBgDisabledAsset();
				WidgetId id = WidgetId.UNIT_TRAINING_INFO_BUTTON;
				VerticalContainer disablingContainer = new VerticalContainer(disabledButton, id);
				disablingContainer.setListener(this);
				disablingContainer.addListener(this.getListener());
				// The overlay's listener ignores events from parents, so touches on the tile
				// itself are not handled a second time by the overlay.
				disablingContainer.getListener().setReceiveParentEvents(false);
				// Each unmet requirement is listed as the level text, the required level, and the
				// name of the asset it depends on.
				List<AssetStateRequirement> reqs = asset.getFirstState().getDependencies(level);
				if(reqs != null && !reqs.isEmpty()){
					label = UiText.REQUIRES.getText();
					labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE);
					Label requiresLabel = new CustomLabel(label, labelStyle);
					disablingContainer.add(requiresLabel).padTop(-UIProperties.FOUR.getValue());
					for(AssetStateRequirement req: reqs){
						label = UiText.LEVEL.getText() +req.dependsonLevel+ " " + req.getDependsOnState().getAsset().name;
						labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE);
						Label depLabel = new CustomLabel(label, labelStyle);
						addDepLabel(disablingContainer, depLabel);
					}
				}
				stack(contentContainer, disablingContainer).expand().fill().top();
			}else if(!AssetResourceRequirement.canBuy(asset)){
				contentContainer.setTouchable(Touchable.disabled);
				UiAsset disabledButton = getTrainingBgDisabledAsset();
				WidgetId id = WidgetId.UNIT_TRAINING_INFO_BUTTON;
				VerticalContainer disablingContainer = new VerticalContainer(disabledButton, id);
				disablingContainer.setListener(this);
				disablingContainer.addListener(this.getListener());
				disablingContainer.getListener().setReceiveParentEvents(false);
				label = AssetResourceRequirement.getRequirement(asset).getText();
				labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE);
				Label requiresLabel = new CustomLabel(label, labelStyle);
				requiresLabel.setAlignment(Align.center);
				requiresLabel.setWrap(true);
				disablingContainer.add(requiresLabel).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).left();
				stack(contentContainer, disablingContainer).expand().fill().top();
			}else
				add(contentContainer).expand().fill().top();
		}

		/**
		 * Info and properties ids open the info popup, while the use id is passed to
		 * useBasePowerup. Any other id, including the tile's own suffixed id, tries to queue the
		 * unit. Resource totals are refreshed after every click.
		 */
		@Override
		public void click(WidgetId widgetId){
			switch(widgetId){
			case TRAINING_UNIT_USE_BUTTON:
				useBasePowerup(asset);
				break;
			case TRAINING_UNIT_PROP_BUTTON:
				showProperties(asset);
				break;
			case UNIT_TRAINING_INFO_BUTTON:
				showProperties(asset);
				break;
			default:
				addTraining(this, asset);
				break;
			}
			updateResourceCount();
		}

		@Override
		public void doubleClick(WidgetId widgetId){
		}

		@Override
		public void unfocus(){
		}

		@Override
		public void focus(){
		}
		
		/**
		 * Protected, so a subclass can change how each dependency line is laid out in the locked
		 * overlay.
		 */
		protected void addDepLabel(Container disablingContainer, Label depLabel) {
			disablingContainer.add(depLabel).expandX().padTop(-UIProperties.FOUR.getValue());
		}

		/**
		 * Called after the player buys the missing resources, and it retries the same queueing
		 * checks for this tile's asset.
		 */
		@Override
		public void afterResourcePurchaseFinish(){
			addTraining(this, asset);
		}
	}


	/**
	 * Elapsed time is server time minus the start time, and remaining time is the total minus
	 * elapsed, floored at zero. The bar is given the unclamped elapsed value.
	 */
	private void updateProgressBarAndTimer()
	{
		int currentTime = (int)Utility.getCurrentEpochTimeOnServer();
		int timeElapsed = currentTime - trainingStartTime;
		int remainingTime = totalTrainingTime - timeElapsed;
		remainingTime = Math.max(0, remainingTime);
		
		progressBar.updateProgress(timeElapsed);
		// A rise in remaining time means a new or longer training, so it is only recorded. A drop
		// into a lower whole minute re-reads the gold cost: going from 125 to 119 crosses from
		// minute 2 to minute 1 and refreshes the label.
		if ( remainingTime > lastTimeGoldValueUpdated )
		{
			lastTimeGoldValueUpdated = remainingTime;
		}
		else if ( (remainingTime/60) < (lastTimeGoldValueUpdated/60) )
		{
			speedUpCost.setText(""+generator.getTotalSpeedUpcost());
			lastTimeGoldValueUpdated = remainingTime;
		}
		// With no generation time the bar is forced to empty and the tracker is cleared, so the
		// next training starts a fresh minute count.
		if ( totalTrainingTime == 0)
		{
			progressBar.updateProgress(0);
			lastTimeGoldValueUpdated = 0;
		}
		currentTrainingCounterLabel.setText(Utility.getTimeTextFromDuration(remainingTime*1000));
		
		
	}
	
	/**
	 * Called by the generator once the whole queue is done; it resets the bar, the countdown and
	 * the cost to zero.
	 */
	@Override
	public void afterCompleteTrainingFinish()
	{
		progressBar.updateProgress(0);
		currentTrainingCounterLabel.setText("0");
		speedUpCost.setText("0");
	}


	/**
	 * The bar and the countdown are only driven while the generator has an actor in training, so
	 * they keep their last values between trainings.
	 */
	@Override
	public void act(float delta) 
	{
		super.act(delta);
		Actor actor = generator.getActorUnderTraining();
		if(actor != null)
		{
			updateProgressBarAndTimer();
		}
	}

}
