/*
 * A popup that shows one alliance project and lets the player start it or donate a resource to it.
 * The layout shows the target asset or skin image, the name, the description, a time label, an
 * optional level bar and a resource bar, and then a start button or a row of donation buttons. A
 * donation deducts the resource locally, sends it to the server and shows a loading actor. The
 * server callbacks only set flags, and act() reads them each frame to rebuild the layout, show a
 * failure popup and refresh the timer. The three static flags are shared by every instance and are
 * reset by disposeOnFinish.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.esotericsoftware.tablelayout.Cell;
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
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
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
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.text.NumberFormat;
import java.util.Map;

public class ProjectDonationPopUp extends PopUp implements IClickListener, GameServerNotifier, IAfterResourcePurchaseActionListener {

	/**
	 * Set by onDonate and cleared by a server reply or failure; while it is true, a newly built
	 * popup shows a loading actor instead of the layout.
	 */
	public static boolean donationInProgress = false;
	/**
	 * Set when a server reply or failure arrives; act() rebuilds the layout once it is true and
	 * donationInProgress is false.
	 */
	public static boolean donationDone = false;
	/**
	 * Makes the next act() call rebuild the layout and clear donationDone; set after a start
	 * confirmation and after any server reply.
	 */
	public static boolean reloadData = false;
	ProgressBar donationProgressBar;
	Label donationProgressLabel;
	
	ProgressBar levelProgressBar;
	Label levelProgressLabel;
	private GenericCharacterMessagePopup messagepopup;
	
	Container detailContainer = new Container();
	/**
	 * Amount chosen in click for the current donation; onDonate deducts it and revertResources
	 * gives it back.
	 */
	private int resourceDonated = 0;
	
	/**
	 * Filled by initializeProgressLayout; click uses requiredQuanity minus currentQuantity to cap
	 * a donation at what is still missing.
	 */
	private int currentQuantity = 0;
	private int requiredQuanity = 0;
	Label timeLeftLabel;
	/**
	 * Server time of the last timer refresh, compared in updateTime.
	 */
	private long lastUpdateTime = Utility.getCurrentEpochTimeOnServer();
	/**
	 * Highest level already shown to the player; reloadData compares it with the project's level
	 * to detect a new unlock.
	 */
	private int lastUnlockedLevel = 0;

	/**
	 * Set by onFailure and consumed in act(), where the failure popup is shown once.
	 */
	private boolean serverRequestFailure = false;
	
    public static CustomNinePatch getBgAsset() {
        return UiAsset.getNonFullScreenBg("ui/training_unitinfo/bg/bgtrainingunitinfo01", 48, 49, 635, 329, 25, 25, false);            
    }
	/**
	 * Builds the path folder/assetId/assetId-l<level>.png; for example, level 3 gives "-l3.png".
	 */
	private static GameAssetManager.TextureAsset getUnitIcon(String assetId, int level) {
        return GameAssetManager.TextureAsset.get(
                        Config.ASSET_FOLDER_COMBAT + "/" + assetId + "/" + assetId + "-l" + level + ".png",
                        0, 0, (int)UIProperties.TWO_HUNDRED_FIFTY.getValue(), (int)UIProperties.ONE_HUNDRED_AND_EIGHTY_NINE.getValue(), false);
    }
    private static GameAssetManager.TextureAsset getFallBackUnitIcon(String assetId) {
        return GameAssetManager.TextureAsset.get(
                        Config.ASSET_FOLDER_COMBAT + "/" + assetId + "/" + assetId + "-l1.png",
                        0, 0, (int)UIProperties.TWO_HUNDRED_FIFTY.getValue(), (int)UIProperties.ONE_HUNDRED_AND_EIGHTY_NINE.getValue(), false);
    }
    public static UiAsset getProgressBarBg() {
        return UiAsset.get("ui/donation/progressbarborder.png", 0, 0, 336, 15, false);
    }
    public static UiAsset getGridBarBg() {
        return UiAsset.get("ui/donation/gridbar.png", 0, 0, 360, 15, false);
    }
    public static UiAsset getProgressBarFill() {
        return UiAsset.get("ui/donation/progressbarfill.png", 0, 0, 328, 15, false);
    }
    /**
     * A fallback to the level 1 icon is only created for higher levels, because at level 1 it
     * would be the same file as the main icon.
     */
    public static TextureAssetImage getUnitTextureIcon(String assetId, int level) {
       GameAssetManager.TextureAsset fallBackAsset = null; 
       if(level > 1) {
    	   fallBackAsset = getFallBackUnitIcon(assetId); 
       }
       TextureAssetImage unitIconImage = new TextureAssetImage(getUnitIcon( assetId,  level), fallBackAsset, true);
       return unitIconImage;
    }
	private Project project;
	private AllianceProject allianceProject;
	/**
	 * Read once at construction and null when the user has no alliance; the server reply writes
	 * new project data into it.
	 */
	private UserAlliance alliance = User.getUserAlliance(); 
	
	public ProjectDonationPopUp(Project project){
		super(getBgAsset(), WidgetId.PROJECT_DONATION_POPUP);
		this.project = project;
		// allianceProject stays null when there is no alliance or the project has not been
		// started, and the layout then offers a start button.
		if(alliance != null)
			allianceProject = alliance.getAllianceProject(this.project);
		if(allianceProject != null)
			lastUnlockedLevel = allianceProject.getLevel();
		this.initTitleAndCloseButton(UiText.ALLIANCE_PROJECTS.getText(), LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(),	(int)UIProperties.TEN.getValue(), (int)UIProperties.TEN.getValue(), (int)UIProperties.TWENTY.getValue());
		// A donation still pending from an earlier popup shows a loading actor; act() builds the
		// layout once that donation's flags arrive.
		if(!donationInProgress)
			initializeLayout();
		else
			addLoadingActor();
	}
	
	protected void initializeLayout() {
		// Cleared first because reloadData calls this method again on the same container.
		detailContainer.clear();
		detailContainer.setListener(this);
		initilizeProjectDetailLayout(detailContainer);
		this.add(detailContainer).expand().fill().padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue()).padLeft(UIProperties.EIGHT.getValue());
	}
	protected void addAssetImage(VerticalContainer imageContainer) {
		// Only asset and skin projects get an image; buildings always use their level 1 texture,
		// while units use their current researched level.
		switch(Project.ProjectType.getType(project.getType())) {
		case ASSET:
			int currentLevel = 1;
			Asset asset = AssetHelper.getAsset(project.getTarget());
			if (asset.isUnit()) {						
				currentLevel = ResearchCenter.getCurrentActorLevel(asset);
				imageContainer.addImage(getUnitTextureIcon(asset.id, currentLevel)); 
			}
			else imageContainer.addImage(ShopItemInfo.getTextureAssetBuilding(asset, currentLevel));
			break;
		case SKIN:
			AssetSkin skin = AssetHelper.getAssetSkin(project.getTarget());
			asset = skin.getAsset();
			imageContainer.addImage(new TextureAssetImage(asset.getSkinMarketTextureAsset(skin)));
			break;
		}
	}
	/**
	 * Left column holds the image and an info button; right column holds the texts, progress bars
	 * and donation buttons, in that order from top to bottom.
	 */
	protected void initilizeProjectDetailLayout(Container detailContainer) {
		VerticalContainer imageContainer = new VerticalContainer(this);
		addAssetImage(imageContainer);
		
		imageContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.PROJECT_RULES_BUTTON, 
				UiText.INFO_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).bottom().padBottom(- UIProperties.SIXTY.getValue());
		detailContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue());
		
		VerticalContainer rightContainer = new VerticalContainer();
		rightContainer.setListener(this);
		
		Label nameLabel = new CustomLabel(project.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
		nameLabel.setColor(Color.CYAN);
		rightContainer.add(nameLabel).expand().center().top();
		
		Label descLabel = new CustomLabel(project.getDescription(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
		Cell<Label> labelCell = rightContainer.add(descLabel).expand().center().top().width(UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue());
		labelCell.getWidget().setWrap(true);
		
		long timeDuration;
		String timeLeft;
		Label contriLabel;
		// An active project shows its remaining time, while a project that has not started shows
		// its full duration as the time limit.
		if(allianceProject != null) {
			timeDuration = allianceProject.getTimeLeft();
			timeLeft= UiText.TIME_LEFT.getText()+":"+Utility.getTimerString(timeDuration);
		}
		else {
			timeDuration = project.getDuration();
			timeLeft= UiText.TIME_LIMIT.getText()+":"+Utility.getTimerString(timeDuration);
		}
		timeLeftLabel = new CustomLabel(timeLeft, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMRED));
		rightContainer.add(timeLeftLabel).expand().center().top();
		
		// Multi-level projects also get the level bar and the requirement text for the next level,
		// which is lastUnlockedLevel + 1.
		if(project.getMaxLevel() > 1) {
			contriLabel = new CustomLabel(UiText.LEVELS_UNLOCKED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
			rightContainer.add(contriLabel).expand().center().top();
			rightContainer.add(initializeLevelProgressLayout()).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expand().center().top();
			Label levelLabel = new CustomLabel(UiText.LEVEL_REQUIREMENTS_TEXT.getTextWithPlaceholders(""+(lastUnlockedLevel+1)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
			rightContainer.add(levelLabel).expand().center().top().padTop(-UIProperties.EIGHT.getValue());
			
		}
		else {
			contriLabel = new CustomLabel(UiText.ALLIANCE_CONTRIBUTIONS.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
			rightContainer.add(contriLabel).expand().center().top();
		}
		rightContainer.add(initializeProgressLayout()).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expand().center().top();
		Label contributeLabel = new CustomLabel(UiText.CONTRIBUTE_NOW.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		contributeLabel.setColor(Color.CYAN);
		rightContainer.add(contributeLabel).expand().center().top().padTop(-UIProperties.EIGHT.getValue());
		rightContainer.add(initializeDonationButtons()).expand().left().top();
		
		detailContainer.add(rightContainer).expand().center().padRight(UIProperties.FOURTY.getValue()).padTop(-(UIProperties.TWENTY.getValue()));
	}
	private Container initializeDonationButtons() {
		Container buttonsContainer = new Container(this);

		// With no active alliance project, only the start button is offered, and donations are
		// impossible.
		if(allianceProject == null) {
			Container buttonContainer = new Container(this);
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.PROJECT_START_BUTTON, 
					UiText.START.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget();
			buttonsContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
		}
		else {
			UiAsset resourceAsset = getResourceAsset();
			String [] percentageGroups = project.getPercentageGroups().split(",");
			DbResource.Resource resource = project.getResource();
			for(int i=0; i<percentageGroups.length; i++) {
				Container buttonContainer = new Container(this);
				// The quantity is a percentage of the resource's max limit; for example, group
				// "10" with a limit of 500000 gives 50000, shown below as "50K". Integer division
				// makes any amount under 1000 show as "0K".
				int quantity = (Integer.parseInt(percentageGroups[i])*resource.getMaxLimit())/100;
				// The quantity is attached as the widget id suffix, and click parses it back to
				// know which amount was chosen.
				CustomDisablingTextButton donateButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.PROJECT_DONATION_BUTTON.setSuffix(""+quantity),"" ,KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget();
				
				CustomLabel resourceQuantityLabel = new CustomLabel((quantity/1000)+"K", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
				TextureAssetImage resourceImage = new TextureAssetImage(resourceAsset);
				
				donateButton.add(resourceImage).left().size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.FIVE.getValue());
				donateButton.add(resourceQuantityLabel).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
				buttonsContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.TEN.getValue());
				
			}
		}
		return buttonsContainer;
	}
	/**
	 * Falls back to the crystal icon when the project has no resource or the resource has no
	 * matching case.
	 */
	private UiAsset getResourceAsset() {
		UiAsset resourceAsset = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
		if(project.getResource() != null) {
			switch (project.getResource()) {
			case CRYSTAL:
				resourceAsset = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
				break;
			case FUEL:
				resourceAsset = UiAsset.POPUP_FUEL_GLOW_ICON;
				break;
			case GOLD:
				resourceAsset = UiAsset.POPUP_GOLD_GLOW_ICON;
				break;
			case STEEL:
				resourceAsset = UiAsset.POPUP_STEEL_GLOW_ICON;
				break;
			}
		}
		return resourceAsset;
	}
	private Container initializeLevelProgressLayout(){
		Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
		Stack progressBarStack = new Stack();
		Container progressBar = new Container();
		
		
		// Percentage of levels unlocked, using integer division; for example, 2 of 4 levels gives
		// 50 on the 0 to 100 bar.
		int currentProgress = (lastUnlockedLevel*100)/project.getMaxLevel();
		levelProgressBar = new ProgressBar(getGridBarBg(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarLeft(), 0, 100, currentProgress, UIProperties.ONE.getValue(), 0, false);
		
		Container progessContainer = new Container();
		Container levelTextContainer = new Container();
		// One label per level, so the labels spread evenly across the grid bar.
		for(int i=0; i<project.getMaxLevel(); i++) {
			levelProgressLabel = new CustomLabel(UiText.PROJECT_LEVEL.getText()+(i+1), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			levelProgressLabel.setColor(Color.WHITE);
			levelProgressLabel.setAlignment(2, 8);
			levelTextContainer.add(levelProgressLabel).padLeft(UIProperties.TWENTY_FIVE.getValue());
		}
		
		
		
		progessContainer.add(levelTextContainer).left().expand().padTop(-UIProperties.TWO.getValue()).padLeft(-UIProperties.TEN.getValue());
		progressBar.add(levelProgressBar).padRight(UIProperties.FIVE.getValue());
		progressBarStack.add(progressBar);
		progressBarStack.add(progessContainer);
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue());
		return progressBarContainer;
	}
	private Container initializeProgressLayout(){
		Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
		UiAsset resourceAsset = getResourceAsset();
		
		progressBarContainer.addImage(resourceAsset).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		
		Stack progressBarStack = new Stack();
		Container progressBar = new Container();
		
		// The bar spans from the total needed for the level already reached to the total needed
		// for the next level. A project that has not started runs from 0 to the level 1 amount.
		int initialQuantity = 0; 
		requiredQuanity = project.getQuantityforLevel(1);
		if(allianceProject != null) {
			currentQuantity = allianceProject.getCurrentQuantity();
			requiredQuanity = project.getQuantityforLevel(allianceProject.getLevel()+1);
			lastUnlockedLevel = allianceProject.getLevel();
			if(allianceProject.getLevel() > 0)
				initialQuantity = project.getQuantityforLevel(allianceProject.getLevel());
		}
		// The value is raised to at least required / (fill width − 3), so a tiny amount still
		// draws a visible fill; with the 328 wide fill and 65000 required, the minimum value is
		// 200.
		donationProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), initialQuantity, requiredQuanity, Math.max(currentQuantity, requiredQuanity/(getProgressBarFill().getWidth()-3)), UIProperties.ONE.getValue(), 0, false);
		
		Container progessContainer = new Container();
		// Shows the real amounts, not the raised bar value, with locale digit grouping, for
		// example "1,500/2,000".
		donationProgressLabel = new CustomLabel(NumberFormat.getInstance().format(currentQuantity) + "/" + NumberFormat.getInstance().format(requiredQuanity), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		donationProgressLabel.setColor(Color.WHITE);
		donationProgressLabel.setAlignment(2, 1);
		progessContainer.add(donationProgressLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
		progressBar.add(donationProgressBar).padRight(UIProperties.FIVE.getValue());
		progressBarStack.add(progressBar);
		progressBarStack.add(progessContainer);
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue());
		return progressBarContainer;
	}
	@Override
	protected void pushRequiredTextureAssets() {

	}
	
	@Override
	public void click(WidgetId widgetId) {
		// The superclass handling runs first, and then only the project-specific widgets are
		// handled here.
		super.click(widgetId);
		switch (widgetId) {
		case PROJECT_RULES_BUTTON:
			RulesPopUp rulesPopup = new RulesPopUp(this.project.rules);
			PopupGroup.addPopUp(rulesPopup);
			break;
		case PROJECT_START_BUTTON:
			// The checks run in order: no alliance, then not the leader, then a confirmation. Each
			// path returns early and leaves its popup open.
			if(!User.hasAlliance()){
				messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_REQUIRED_TITLE.getText(), UiText.PROJECT_ALLIANCE_REQUIRED_MESSAGE.getText(), WidgetId.PROJECT_CANNOT_START_BUTTON);
				PopupGroup.addPopUp(messagepopup);
				return;
			}
			else if(!UserAlliance.isLeader()){
				messagepopup = new GenericCharacterMessagePopup(UiText.HIGH_CLEARANCE_NEEDED_TITLE.getText(), UiText.NOT_AUTHORISED_TO_START_PROJECT_MESSAGE.getText(), WidgetId.PROJECT_CANNOT_START_BUTTON);
				PopupGroup.addPopUp(messagepopup);
				return;
			}
			else{
				// This popup is passed as the listener, so the confirm press comes back to click
				// as PROJECT_START_CONFIRM_BUTTON.
				messagepopup = new GenericCharacterMessagePopup(UiText.PROJECT_START_CONFIRM_TITLE.getText(), UiText.PROJECT_START_CONFIRM_MESSAGE.getText(), WidgetId.PROJECT_START_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
				PopupGroup.addPopUp(messagepopup);
				return;
			}
		case PROJECT_START_CONFIRM_BUTTON:
			// Starts the project and picks up its new alliance record, then flags a rebuild so the
			// start button is replaced by donation buttons.
			User.getUserAlliance().startProject(project);
			allianceProject = User.getUserAlliance().getAllianceProject(project);
			reloadData = true;
			break;
		case PROJECT_DONATION_BUTTON:
			// Upcoming projects refuse donations with a message, before any resource is touched.
			if(project.isUpComing()) {
				GenericCharacterMessagePopup upcomingProject = new GenericCharacterMessagePopup(UiText.PROJECT_UPCOMING_TITLE.getText(), UiText.PROJECT_UPCOMING_MESSAGE.getText(), WidgetId.PROJECT_NOT_STARTED_BUTTON);
				PopupGroup.addPopUp(upcomingProject);
				return;
			}
			// The amount is capped by the resource limit when that resource is limited, and then
			// by what is still missing. It is never negative: with 2000 required and 1700 given, a
			// 500 button donates 300, and a finished bar gives 0.
			int amount = Integer.parseInt(widgetId.getSuffix());
			if(project.getResource().isLimited()){
				amount = Math.min(amount, project.getResource().getMaxLimit());
			}
			resourceDonated = Math.max(0, Math.min(amount, requiredQuanity-currentQuantity));
			Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
			resourceMap.put(project.getResource(), resourceDonated);
			// JamPopup gets the positive amount; when show returns false the donation goes ahead
			// at once, otherwise afterResourcePurchaseFinish calls onDonate later.
			boolean jam = JamPopup.show(AssetHelper.getAsset(UserAlliance.ASSET_ID), resourceMap, JamPopup.JamPopupSource.ALLIANCE_PROJECTS, "", "", this);
			if(!jam)
				onDonate();
			break;

		default:
			break;
		}
		// Closes the message popup this instance last opened, such as the start confirmation after
		// it is accepted.
		if(messagepopup != null)
			messagepopup.stash();
	}		
	
	/**
	 * The negative map deducts the resources locally before the server answers, and
	 * revertResources undoes this on failure. The layout is replaced by a loading actor until
	 * act() sees the reply flags.
	 */
	public void onDonate() {
		//deduct the resources from user
		Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
		resourceMap.put(project.getResource(), -resourceDonated);
		User.updateResourceCount(resourceMap);
		//call server
		alliance.donateToProject(project, currentQuantity, resourceMap, this);
		detailContainer.clear();
		removeActor(detailContainer);
		addLoadingActor();
		
		// Set last so that any popup opened during the request shows the loading actor.
		donationInProgress = true;
	}
	public void revertResources(){
		//revert the resources to user
		Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
		// The refund is capped so the user's count does not exceed the resource limit; for
		// example, a 500 donation with 9800 of 10000 held gives back 200.
		int resourceReverted = Math.min(resourceDonated, project.getResource().getMaxLimit() - User.getUserResourceCount(project.getResource()));
		resourceMap.put(project.getResource(), resourceReverted);
		User.updateResourceCount(resourceMap);
	}
	@Override
	public void onGameServerRequestFailure() {
		onFailure();
	}
	@Override
	public void onGameServerResponse(GameResponse response) {
		// Success requires an itemId of "success". Any alliance projects sent back are copied to
		// this popup's alliance and to the user's alliance, under that alliance's lock.
		boolean success = false;
		if(response != null) {
			if(response.itemId.equals("success"))
				success = true;
			if(response.jsonObject != null){
				UserAllianceWrapper wrapper = (UserAllianceWrapper)response.jsonObject;
				if(wrapper != null && wrapper.allianceProjects!=null){
					alliance.allianceProjects = wrapper.allianceProjects;
					if(User.hasAlliance()) {
						synchronized(User.getUserAlliance().lock){
							User.getUserAlliance().allianceProjects = wrapper.allianceProjects;
						}
					}
				}
				
			}
		}
		// A failed reply still applies the returned project data, but the resources are refunded
		// and the failure popup is raised.
		if(!success) {
			onFailure();
		}
		// Only flags are set here, and act() does the visible work on its next frame.
		reloadData = true;
		donationInProgress = false;
		donationDone = true;
	}
	
	public void onFailure(){
		revertResources();
		reloadData = true;
		serverRequestFailure = true;
		donationInProgress = false;
		donationDone = true;
	}
	/**
	 * Announces a new level only for multi-level projects that are not yet complete; the message
	 * shows the project's current level.
	 */
	public boolean onProjectUnlock() {
		boolean isunLocked = alliance.isProjectUnlocked(project);
		if(isunLocked && project.getMaxLevel() > 1 && !alliance.isProjectComplete(project)) {
			GenericCharacterMessagePopup unlocked = new GenericCharacterMessagePopup(UiText.PROJECT_UNLOCKED_TITLE.getText(), UiText.PROJECT_UNLOCKED_MESSAGE.getTextWithPlaceholders(""+allianceProject.getLevel()), WidgetId.PROJECT_UNLOCKED_BUTTON);
			PopupGroup.addPopUp(unlocked);
			allianceProject.unlock();
		}
		return isunLocked;
	}
	/**
	 * A complete project shows the completion popup and closes this popup instead of rebuilding
	 * it.
	 */
	private boolean isProjectComplete() {
		boolean isComplete = alliance.isProjectComplete(project);
		if(isComplete) {
			GenericCharacterMessagePopup unlocked = new GenericCharacterMessagePopup(UiText.PROJECT_COMPLETE_TITLE.getText(), UiText.PROJECT_COMPLETE_MESSAGE.getText(), WidgetId.PROJECT_COMPLETE_BUTTON);
			PopupGroup.addPopUp(unlocked);
			stash();
			allianceProject.unlock();
		}
		return isComplete;
	}
	/**
	 * Rebuilds the whole popup: clear() also removes the title, so the title and close button are
	 * rebuilt before the layout. A level rise is announced once and lastUnlockedLevel advances by
	 * one per call.
	 */
	public void reloadData() {
		if(!isProjectComplete()){
			allianceProject = alliance.getAllianceProject(project);
			if( lastUnlockedLevel < allianceProject.getLevel()) {
				onProjectUnlock();
				lastUnlockedLevel++;
			}
			removeLoadingActor();
			clear();
			initTitleAndCloseButton(UiText.ALLIANCE_PROJECTS.getText(), LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), (int)UIProperties.TEN.getValue(), (int)UIProperties.TEN.getValue(), (int)UIProperties.TWENTY.getValue());
			initializeLayout();
		}
	}
	
	/**
	 * Called every frame from act(); when the project expires it shows the timeout popup and
	 * closes this one.
	 */
	public void updateData() {
		updateTime();
		if(allianceProject != null && allianceProject.isExpired()) {
			GenericCharacterMessagePopup timedOut = new GenericCharacterMessagePopup(UiText.PROJECT_TIMED_OUT_TITLE.getText(), UiText.PROJECT_TIMED_OUT_MESSAGE.getTextWithPlaceholders(project.getName()), WidgetId.PROJECT_DONATION_TIMED_OUT_BUTTON);
			PopupGroup.addPopUp(timedOut);
			stash();
		}
	}
	/**
	 * Upcoming projects count down to their start date and active ones count down their remaining
	 * time. At 60 seconds or less, the text switches to a duration text built from milliseconds
	 * (seconds × 1000). A project that is neither upcoming nor active keeps its label as built.
	 */
	public void updateTime() {
		if(timeLeftLabel != null && lastUpdateTime < Utility.getCurrentEpochTimeOnServer()+1) {
			if(project.isUpComing()) {
				if(project.getStartDate()-Utility.getCurrentEpochTimeOnServer() > 60) {
					if(lastUpdateTime < Utility.getCurrentEpochTimeOnServer()+60)
						timeLeftLabel.setText(UiText.STARTING_IN.getText()+" : "+Utility.getTimerString((long)project.getStartDate()-Utility.getCurrentEpochTimeOnServer()));
				}
				else
					timeLeftLabel.setText(UiText.STARTING_IN.getText()+" : "+Utility.getTimeTextFromDuration((project.getStartDate()-Utility.getCurrentEpochTimeOnServer())*1000));
			}
			else if(allianceProject != null){
				if(allianceProject.getTimeLeft() > 60){
					if(lastUpdateTime < Utility.getCurrentEpochTimeOnServer()+60)
						timeLeftLabel.setText(UiText.TIME_LEFT.getText()+" : "+Utility.getTimerString(allianceProject.getTimeLeft()));
				}
				else
					timeLeftLabel.setText(UiText.TIME_LEFT.getText()+" : "+Utility.getTimeTextFromDuration(allianceProject.getTimeLeft()*1000));
			}
			lastUpdateTime = Utility.getCurrentEpochTimeOnServer();
		}
	}
	/**
	 * The order matters: a pending reload runs first and also clears donationDone so the same
	 * reply is not rebuilt twice. A failure popup is shown once, and the timer updates on every
	 * frame. Because the flags are static, any open instance reacts to them.
	 */
	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		
		if(reloadData){
			reloadData();
			reloadData = false;
			donationDone = false;
		}
		
		if(!donationInProgress && donationDone) {
			reloadData();
			donationDone = false;
		}
		
		if(serverRequestFailure){
			GenericCharacterMessagePopup donationFailure = new GenericCharacterMessagePopup(UiText.DONATION_FAILED_TITLE.getText(), UiText.DONATION_FAILED_MESSAGE.getText(), WidgetId.PROJECT_DONATION_FAILURE_BUTTON);
			PopupGroup.addPopUp(donationFailure);
			serverRequestFailure = false;
		}
		
		updateData();
	}
	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}
	/**
	 * Resets the shared static flags so that a popup opened later does not inherit a pending
	 * donation or reload.
	 */
	public static void disposeOnFinish(){
		donationDone = false;
	    donationInProgress = false;
	    reloadData = false;
	}
	@Override
	public void afterResourcePurchaseFinish() {
        onDonate();
		
	}
}
