/*
 * Shows a popup where the player picks units to send in answer to an alliance member's unit
 * request, and then sends them. The left scrolling grid shows the units still available, taken
 * from totalUnitCountMap. The right panel shows a supply bar and the picked units, taken from
 * shareUnitMap. Each tile click moves one unit between the two maps, changes currentSupplyCount,
 * and makes the popup rebuild both panels. When the request has no id, it is fetched first; the
 * async callback only sets requestLoaded, and act builds the layout on a later frame. Send deletes
 * the picked user assets through ServerApi and reports the share.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.PendingUnitRequest;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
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
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllianceSendUnitPopup extends PopUp implements IClickListener, IStateTransitionListener, GameServerNotifier, GameAsyncTaskNotifier {
	protected VerticalContainer allianceSendUnitContainer;
	private Container unitsCanSendContainer;
	private VerticalContainer userSendUnitsContainer;
	/**
	 * Units the player can still pick, as asset to count; addUnitsToSend removes an entry when its
	 * last unit is picked, so the left grid never shows a zero tile.
	 */
	Map<Asset, Integer> totalUnitCountMap = new HashMap<Asset, Integer>();
	/**
	 * Units picked for sending, as asset to count; removeUnitsToSend drops an entry when its count
	 * falls to zero, so a non-empty map means at least one unit is picked.
	 */
	Map<Asset, Integer> shareUnitMap = new HashMap<Asset, Integer>();
	/**
	 * Starts at the request's already shared supply and grows with each pick; it is never allowed
	 * to exceed totalSupplyShared.
	 */
	protected int currentSupplyCount;
	/**
	 * The supply cap for this request, copied from requestedSupplyCount; it is also the maximum of
	 * the supply progress bar.
	 */
	protected int totalSupplyShared;
	private UnitRequest unitsRequest;
	/**
	 * Set by the async callback and consumed once in act, which then builds the layout.
	 */
	private boolean requestLoaded = false;
	
	private static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/alliancesendunit/bg/bgalliancesendunit", 49, 50, 738, 416, 13, 14,false);
	}

	private static UiAsset getArrowImage() {
		return UiAsset.get("ui/alliancesendunit/btnarrowtrans.png", 0, 0, 25, 49, false);
	}
	
	private static UiAsset getProgressBarBg() {
		return UiAsset.get("ui/alliancesendunit/bgsendunitbarborder.png", 0, 0, 240, 17, false);
	}

	private static UiAsset getBarBg() {
		return UiAsset.get("ui/alliancesendunit/bgsendunitbar.png", 0, 0, 279, 31, false);
	}

	public static UiAsset getBarFill() {
		return UiAsset.get("ui/alliancesendunit/bgtournamentbarfill1.png", 0, 0, 231, 15, false);
	}

	public static UiAsset getBarLeft() {
		return UiAsset.get("ui/alliancesendunit/bgtournamentbarfill0.png", 0, 0, 1, 15, false);
	}

	public static UiAsset getBarRight() {
		return UiAsset.get("ui/alliancesendunit/bgtournamentbarfill2.png", 0, 0, 7, 15, false);
	}
	
	public AllianceSendUnitPopup(UnitRequest unitsRequest) {
		super(getBgAsset(), WidgetId.ALLIANCE_SEND_UNIT_POPUP);
		initializeAll(unitsRequest);
	}

	protected void initializeAll(UnitRequest unitsRequest) {
		initTitleBackAndCloseButton(UiText.ALLIANCE_SEND_UNITS.getText(), titleLabelStyle, this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H,UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE,UIProperties.EIGHTEEN.getValue(),UIProperties.EIGHT.getValue(),UIProperties.EIGHTEEN.getValue(), UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());
		allianceSendUnitContainer = new VerticalContainer(this);
		// Without an id the request has to be fetched from the server first
		if(unitsRequest.id==null){
			// The loading actor keeps the popup filled while the request is fetched; this popup is
			// the notifier, so the result arrives in onGameAsyncServerResponse.
			addLoadingActor(allianceSendUnitContainer);
			ServerApi.getPendingUnitRequests(unitsRequest.fromUserId,this);
		}else{
			updateUnitRequest(unitsRequest);
			initializeLayout();
		}

		// The container is added in both branches, so the loading actor and the later layout both
		// appear in the same cell.
		add(allianceSendUnitContainer).expand().fill().top();
	
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// The layout is built here rather than in the callback; the container is cleared first so
		// that the loading content is not left beside the new rows. The flag is then reset so the
		// layout is built only once. After a failed fetch the maps are empty and the supply values
		// are zero, so the layout shows no units.
		if(requestLoaded ) {
			removeLoadingActor(allianceSendUnitContainer);
			allianceSendUnitContainer.clear();
			initializeLayout();
			requestLoaded = false;
		}
	}
	

	
	/**
	 * Must run before initializeLayout, because the layout reads both supply values and
	 * totalUnitCountMap.
	 */
	protected void updateUnitRequest(UnitRequest unitsRequest){
		this.unitsRequest = unitsRequest;
		currentSupplyCount = unitsRequest.sharedSupplyCount;
		totalSupplyShared =  unitsRequest.requestedSupplyCount;
		addUnitsRequested(unitsRequest);
	}
	private void addUnitsRequested(UnitRequest unitsRequested) {
		// validUnits is a comma-separated list of asset ids; each id is trimmed, so "a, b" gives
		// "a" and "b".
		String[] unitStrings = unitsRequested.validUnits.split(",");
		for(String assetId : unitStrings){
			Asset asset = AssetHelper.getAsset(assetId.trim());
			// Skips assets that are LE, dependent, or have no fully healthy instances. The count
			// is keyed by the asset's last state, and a repeated id just writes the same count
			// again.
			if (!asset.isLE() && !asset.isDependent() && UserAsset.getCompleteHealthAssetStateCount(asset.getLastState())>0) {
				totalUnitCountMap.put(asset, UserAsset.getCompleteHealthAssetStateCount(asset.getLastState()));
			}
		}
	}
	
	protected void addSendTroopMessage(){
		Label memberLabel = new CustomLabel(UiText.SEND_TROOP_MESSAGE.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
		// The negative top pad pulls the message up toward the title bar.
		allianceSendUnitContainer.add(memberLabel).height(UIProperties.FOURTY.getValue()).expand().top().padTop(-UIProperties.SIX.getValue());

	}
	
	/**
	 * Builds, top to bottom, the message, the row holding the available-units scroll pane, arrow
	 * and picked-units panel, and then the Send button. The two panel containers are kept in
	 * fields so that click can clear and refill them.
	 */
	protected void initializeLayout() {
		addSendTroopMessage();
		Container unitDetailsContainer = new Container();
		
		unitsCanSendContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(unitsCanSendContainer);
		scrollPane.setFadeScrollBars(false);
		// Disables horizontal scrolling only, so the grid scrolls vertically.
		scrollPane.setScrollingDisabled(true, false);
		initializeCanSendUnitContainer(unitsCanSendContainer);
		unitDetailsContainer.add(scrollPane).width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue())
		.height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().top().left().padLeft(UIProperties.SEVENTEEN.getValue()).padTop(UIProperties.TWO.getValue());
		unitDetailsContainer.addImage(getArrowImage()).expandY().padLeft(UIProperties.FIVE.getValue());

		userSendUnitsContainer = new VerticalContainer();
		initilizeSendUnitDetailContainer(userSendUnitsContainer);
		unitDetailsContainer.add(userSendUnitsContainer).width(UIProperties.TWO_HUNDRED_NINETY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().top().left();
		allianceSendUnitContainer.add(unitDetailsContainer).width(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand();
		allianceSendUnitContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H,WidgetId.SHARE_UNITS_BUTTON, UiText.SEND.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(
				UIProperties.SIXTY.getValue()).padBottom(UIProperties.TWENTY.getValue()).expand().right().padRight(UIProperties.FOURTY.getValue());

	}
	
	protected  Container addremainingTimeLabel(){
		Container timerContainer = new Container();
		// Fills the SUPPLY_COUNT template, putting the current supply in place of "#" and the cap
		// in place of "?". The "?" is escaped because replaceAll takes a regex. For example, a
		// template "# / ?" with 12 and 30 gives "12 / 30".
		Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", "" + currentSupplyCount).replaceAll("\\?", "" + totalSupplyShared), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		// In libGDX Align, 2 is top and 1 is center.
		remainingTimeLabel.setAlignment(2, 1);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
		return timerContainer;

	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case SHARE_UNITS_BUTTON:
				// With nothing picked, a message popup is shown instead of sending.
				if(shareUnitMap.size()>0){
					shareUnits(unitsRequest);
					// The popup is stashed right after the delete and share calls are issued,
					// without waiting for their responses.
					stash();
				} else{
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_UNIT_TO_SHARE_TITLE.getText(), UiText.NO_UNIT_TO_SHARE_MESSAGE.getText(), WidgetId.ALLIANCE_NO_UNIT_SELECTED_TO_SHARE_BUTTON));
				}
			break;
		// Both ids arrive here forwarded from a ShareUnitMenuContainer after it has already
		// changed the maps and supply. Rebuilding both panels shows the new counts, and the
		// clicked tile is replaced in the process.
		case TROOP_SELECTION_BUTTON:
			userSendUnitsContainer.clear();
			initilizeSendUnitDetailContainer(userSendUnitsContainer);
			unitsCanSendContainer.clear();
			initializeCanSendUnitContainer(unitsCanSendContainer);
			break;
		case TRAINING_CANCEL_BUTTON:
			userSendUnitsContainer.clear();
			initilizeSendUnitDetailContainer(userSendUnitsContainer);
			unitsCanSendContainer.clear();
			initializeCanSendUnitContainer(unitsCanSendContainer);
			break;
		case BACK_BUTTON:
			stash();
			break;

		default:
			break;
		}
		// The parent still receives every id, including those handled above.
		super.click(widgetId);

	}

	/**
	 * For each picked asset, caps the count at the number of sharable instances and deletes that
	 * many. Each deletion returns the unit's supply and adds it to the request's shared supply.
	 * For example, with 3 picked, 2 sharable and a supply of 5, the map entry becomes 2, two
	 * deletes are sent, and 10 supply is added.
	 */
	private void shareUnits(UnitRequest unitrequest) {
		// This local shadows the field and holds only the supply shared in this call.
		int totalSupplyShared = 0;
		for (Asset asset : shareUnitMap.keySet()) {
			int supply = asset.getIntProperty("supply");
			List<UserAsset> uAssets = asset.getAllSharableUserAssets();
			List<UserAsset> uAssetTobeRemoved = new ArrayList<UserAsset>();
			int maxLimit = shareUnitMap.get(asset);
			int assetLimit = uAssets.size();
			// Replacing the value of an existing key does not change the key set, so iteration
			// over it goes on.
			shareUnitMap.put(asset, Math.min(maxLimit, assetLimit));
			for (int i = 0; i < Math.min(maxLimit, assetLimit); i++) {
				UserAsset uAsset = uAssets.get(i);
				uAssetTobeRemoved.add(uAsset);
				Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
				// Units received from the alliance don't give back their supply
				if(!uAsset.isUnitFromAlliance())
					resourceMap.put(DbResource.Resource.SUPPLY, -supply);
				// The payload is added just before the delete and cleared just after, so it
				// applies only to that call.
				if(unitrequest != null)
					BIEvents.addBIPayload("alliance_member_id", "" + unitrequest.fromUserId);
				ServerApi.deleteAsset(uAsset,this, resourceMap,BIEvents.DeleteSource.ALLIANCE);
				BIEvents.clearBIPayload();
				User.updateResourceCount(resourceMap);
				this.unitsRequest.sharedSupplyCount  += supply;
				totalSupplyShared +=supply;
			}
			// Actors are taken off the stage only after all deletions for this asset have been
			// issued.
			for(UserAsset uAssetRemove : uAssetTobeRemoved){
				KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
			}
		}
		// The map sent to the server holds the counts actually deleted, which can be lower than
		// the picked counts when fewer instances were sharable.
		Map<String,Integer>sharedUnitassetidMap =new HashMap<String,Integer>();
		for (Asset asset : shareUnitMap.keySet()) {
			sharedUnitassetidMap.put(asset.id, shareUnitMap.get(asset));
		}
		
		// If nothing could be deleted, the share call is not sent.
		if(totalSupplyShared>0)
			ServerApi.shareUnits(unitsRequest, sharedUnitassetidMap, totalSupplyShared, this);
		// Cleared so that the same picks cannot be sent again.
		shareUnitMap.clear();

	}
	
	@Override
	protected void pushRequiredTextureAssets() {

	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor myActor) {

	}
	
	/**
	 * Builds the right panel. At the top is a bar whose progress runs from 0 to totalSupplyShared
	 * at currentSupplyCount, with the supply text stacked over it. Below it is a scroll pane of
	 * picked units.
	 */
	private void initilizeSendUnitDetailContainer(VerticalContainer userSendUnitsContainer){
		Container allySupplyBar = new Container();
		Container progressBarStack = new Container(getBarBg());
		Container progressBarContainer = new Container();
		ProgressBar allySupplyProgressBar = new ProgressBar(getProgressBarBg(), getBarFill(), getBarLeft(), getBarRight(), 0, totalSupplyShared,currentSupplyCount, 0f, 0f, false);
		TextureAssetImage supplyIcon = new TextureAssetImage(UiAsset.POPUP_STORAGE_ICON);
		progressBarStack.addImage(supplyIcon).size(UIProperties.TWENTY_EIGHT.getValue(), UIProperties.TWENTY_FOUR.getValue()).padLeft(UIProperties.FOUR.getValue()).padBottom(UIProperties.FOUR.getValue());
		progressBarContainer.add(allySupplyProgressBar);
		// stack overlays the supply text on the progress bar.
		progressBarStack.stack(progressBarContainer, addremainingTimeLabel()).expand().left().padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWO.getValue());
		allySupplyBar.add(progressBarStack).padLeft(-UIProperties.FOUR.getValue());
		userSendUnitsContainer.add(allySupplyBar).height(UIProperties.THIRTY.getValue()).expand().top();

		Container unitSendContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(unitSendContainer);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		int countUnits = 0;

		for (Map.Entry<Asset, Integer> sendUnit : shareUnitMap.entrySet()) {
			// Picked tiles show the remove button and ignore clicks on the tile itself, so tapping
			// one does not pick another unit.
			unitSendContainer.add(new ShareUnitMenuContainer(sendUnit.getKey(), sendUnit.getValue(),true,this,false)).top()
					.padLeft(UIProperties.TWELVE.getValue()).padTop(UIProperties.TWELVE.getValue());
			countUnits++;
			// Each row holds three tiles and an expanding spacer, four columns in all.
			if (countUnits % 3 == 0) {
				countUnits = 0;
				unitSendContainer.add(new Container()).expand().top().left();
				unitSendContainer.row();
			}
		}
		// The filler spans the columns left in the last row. For example, 4 picked units give one
		// full row, then 1 tile with a filler of colspan 3. With none picked, the filler spans 4.
		unitSendContainer.add(new Container()).colspan(4 - countUnits).expand().top();
		userSendUnitsContainer.add(scrollPane).expand().fill().top().width(UIProperties.TWO_HUNDRED_SEVENTY_FOUR.getValue()).height(UIProperties.ONE_HUNDRED_AND_EIGHTY_TWO.getValue())
				.padLeft(-UIProperties.EIGHT.getValue()).padTop(-UIProperties.FOURTY_SEVEN.getValue());
	}
	
	/**
	 * Builds the available-units grid five tiles per row. These tiles handle tile clicks and have
	 * no remove button.
	 */
	private void initializeCanSendUnitContainer(Container unitsCanSendContainer){
		int countUnits=0;
		for(Map.Entry<Asset,Integer> userUnit: totalUnitCountMap.entrySet()){
			unitsCanSendContainer.add(new ShareUnitMenuContainer(userUnit.getKey(),userUnit.getValue(),false,this,true)).top().padTop(UIProperties.FIVE.getValue());
			countUnits++;
			if(countUnits%5==0)
				unitsCanSendContainer.row();
		}
		// With fewer than five units, the filler spans the rest of the single row, so 3 units give
		// colspan 2. Otherwise the filler goes on its own five-column row.
		if(countUnits<5){
			unitsCanSendContainer.add(new Container()).colspan(5-countUnits).expand().top(); 
		} else{
			unitsCanSendContainer.row();
			unitsCanSendContainer.add(new Container()).colspan(5).expand().top();
		}
	}
	/**
	 * A tile showing one asset's icon and count. Its own click handler updates the popup's maps
	 * and supply, then forwards the id to the popup so both panels are rebuilt.
	 */
	private class ShareUnitMenuContainer extends Container implements IClickListener {
		private Label countLabel;
		private int count = 0;
		private Asset asset;
		/**
		 * True for available-unit tiles, where tapping picks one unit; false for picked tiles.
		 */
		private boolean bHandleContainerClick;
		IClickListener listner;

		public ShareUnitMenuContainer(Asset asset, int initialCount,boolean isRemoveButtonShow,IClickListener listner,boolean bHandleContainerClick) {
			super(UnitTrainingMenu.getTrainingQueueBgAsset(), WidgetId.TROOP_SELECTION_BUTTON);
			// The tile listens to itself, so a tap on it reaches this class's click with
			// TROOP_SELECTION_BUTTON.
			setListener(this);
			addListener(getListener());
			this.asset = asset;
			this.bHandleContainerClick = bHandleContainerClick;
			count = initialCount;
			this.listner =listner;
			initializeLayout(isRemoveButtonShow);
		}

		private void initializeLayout(boolean isRemoveButtonShow) {
			Stack stack = new Stack();

			Container bgContainer = new Container(this);
			TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, Asset.getAssetCurrentLevel(asset));
			bgContainer.addImage(unitImage,false);

			stack.addActor(bgContainer);
			VerticalContainer contentContainer = new VerticalContainer();
			Container upperContainer = new Container();
			countLabel = new CustomLabel("" + count, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
			upperContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(UIProperties.TWO.getValue());
			
			if(isRemoveButtonShow){
				// The remove area carries TRAINING_CANCEL_BUTTON and is routed to this tile's
				// click.
				Container moreInfoContainer = new Container(WidgetId.TRAINING_CANCEL_BUTTON);
				moreInfoContainer.addListener(getListener());
				moreInfoContainer.addImageButton(UnitTrainingMenu.getCancelButton(), UnitTrainingMenu.getCancelButtonH(), WidgetId.BUTTON_NO).expand().top().right();
				upperContainer.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expand().top().right();
			}
			upperContainer.setListener(this);
		
			contentContainer.add(upperContainer).expand().fill().top().padTop(-UIProperties.THREE.getValue());
	
			stack.addActor(contentContainer);
			add(stack).expand().fill();
		}
		
		/**
		 * Moves one unit of the asset from available to picked. It reads totalUnitCountMap without
		 * a containment check, since an available tile exists only for an asset with an entry of 1
		 * or more. A count of 1 removes the entry, so the tile is gone after the rebuild.
		 */
		public void addUnitsToSend(Asset asset){
			if(shareUnitMap.containsKey(asset)){
				int count= shareUnitMap.get(asset);
				shareUnitMap.put(asset, count +1);
			}else{
				shareUnitMap.put(asset, 1);
			}
			if(AllianceSendUnitPopup.this.totalUnitCountMap.get(asset)>1){
				int count = AllianceSendUnitPopup.this.totalUnitCountMap.get(asset);
				AllianceSendUnitPopup.this.totalUnitCountMap.put(asset, count-1);
			}else{
				AllianceSendUnitPopup.this.totalUnitCountMap.remove(asset);
			}
		}
		
		/**
		 * Moves one unit back from picked to available, creating the available entry at 1 if it
		 * was removed earlier.
		 */
		public void removeUnitsToSend(Asset asset){
			if(shareUnitMap.containsKey(asset)){
				int count= shareUnitMap.get(asset);
				if(count==1){
					shareUnitMap.remove(asset);
				}else {
					shareUnitMap.put(asset, count -1);
				}
			}
			if(AllianceSendUnitPopup.this.totalUnitCountMap.containsKey(asset)) {
				int count = AllianceSendUnitPopup.this.totalUnitCountMap.get(asset);
				AllianceSendUnitPopup.this.totalUnitCountMap.put(asset, count + 1);
			}else {
				AllianceSendUnitPopup.this.totalUnitCountMap.put(asset, 1);
			}
		}

		@Override
		public void click(WidgetId widgetId) {
			switch (widgetId) {
			case TROOP_SELECTION_BUTTON:
				if(bHandleContainerClick){
				// A pick is accepted only if it keeps supply within the cap. For example, with 25
				// current, a unit supply of 5 and a cap of 30, 30 ≤ 30 is accepted. The next such
				// pick would reach 35 and shows the limit popup instead.
				if(AllianceSendUnitPopup.this.currentSupplyCount + asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()))<=AllianceSendUnitPopup.this.totalSupplyShared) 	{	AllianceSendUnitPopup.this.currentSupplyCount+=asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()));
					addUnitsToSend(asset);
					if(listner!=null){
						listner.click(widgetId);
					}
					} else {
						PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.SHARE_UNIT_LIMIT_REACHED_TITLE.getText(), UiText.SHARE_UNIT_LIMIT_REACHED_MESSAGE.getText(), WidgetId.ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_BUTTON));
					}
				}
				break;
			case TRAINING_CANCEL_BUTTON:
				removeUnitsToSend(asset);
				// Gives back the supply that the pick had added.
				AllianceSendUnitPopup.this.currentSupplyCount-=asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()));
				if(listner!=null){
					listner.click(widgetId);
				}
				break;
		
		
			default:
				break;
			}
		}

		@Override
		public void unfocus() {
		}

		@Override
		public void focus() {
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
			
		}
	}


	/**
	 * Responses to the delete and share calls arrive here and are not acted on.
	 */
	@Override
	public void onGameServerResponse(GameResponse response) {
	}

	@Override
	public void onGameServerRequestFailure() {
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		// Leaves request urls unchanged.
		return url;
	}

	@Override
	public void onGameAsyncServerResponse(Object response) {
		// On success the request replaces the current values. Both branches set requestLoaded, so
		// act removes the loading actor and builds the layout either way.
		PendingUnitRequest request = (PendingUnitRequest) response;
		if(request != null && request.getUnitRequest() != null) {
			UnitRequest unitsRequest = request.getUnitRequest();
			updateUnitRequest(unitsRequest);
			requestLoaded = true;
		}
		else{
			GenericCharacterMessagePopup requestfail = new GenericCharacterMessagePopup(UiText.ALLIANCE_CANNOT_SEND_UNITS_TITLE.getText(), UiText.ALLIANCE_CANNOT_SEND_UNITS_DESCRIPTION.getText(), WidgetId.ALLIANCE_CANNOT_SEND_UNITS_BUTTON);
			PopupGroup.addPopUp(requestfail);
			requestLoaded = true;
		}
		
	}

	@Override
	public void onGameAsyncRequestFailure() {
	}

}
