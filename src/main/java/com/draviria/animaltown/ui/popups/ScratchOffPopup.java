/*
 * Shows a popup with four scratch-off ticket slots beside a panel for buying tickets. Each slot
 * gets a reward drawn from the asset's reward group by a weighted probability model. Tapping a
 * slot spends a ticket through click(TICKET_SLOT). It then hides the live foreground, renders that
 * foreground into a frame buffer and uncovers the reward underneath. Panning scratches that image
 * and records spread-out points until collecting is unlocked. The static currentTicketSlot and
 * currentSlotIndex are shared by slots and popup instances, so a slot being scratched is reused
 * when the popup is rebuilt, and other slots stay untouchable until its reward is collected.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.acore.ui.ScratchImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.FloatingText;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.util.DistributedProbabilityModel;

import java.util.List;

public class ScratchOffPopup extends PopUp {
	
	/**
	 * One scratchable cell: a hidden reward container stacked under a foreground overlay, with a
	 * ScratchImage that draws the scratched foreground from a frame buffer.
	 */
	private static class TicketSlot extends Container {
		private int index;
		private ProbabilityReward reward;
		private ActorGestureListener tapListener;
		private Container rewardContainer;
		private Container foregroundContainer;
		private IClickListener parentListener;
        private ScratchImage image = null;

		/**
		 * Distinct scratch positions, each at least 25 units from the others; reward collection is
		 * enabled once more than 11 are stored.
		 */
		private Array<Vector2> coveredPoints = new Array<Vector2>();
		private String text;
		/**
		 * Set after a slot is rerolled following collection, so the next tap on it only clears the
		 * flag instead of starting a new, paid scratch.
		 */
		private boolean isFresh = false;

		public TicketSlot(ProbabilityReward reward, String text, int index) {
			super(ScratchOffPopup.getScratchBoxBg(), WidgetId.TICKET_SLOT
					.setSuffix(index + ""));
			initialize(reward, index, text);
		}
		
		public void setFresh(boolean isFresh){
			this.isFresh = isFresh;
		}

		/**
		 * Used by the constructor and again on collection to reroll the slot in place, so it must
		 * reset children, listener and scratch points before rebuilding.
		 */
		private void initialize(ProbabilityReward reward, int index,
				String text) {
			clear();
			// getTapListener caches one instance, so removing it here and re-adding it below keeps
			// the slot from holding it twice.
			removeListener(tapListener);
			coveredPoints.clear();
			this.reward = reward;
			this.index = index;
			this.text = text;
			// Both textures are loaded before the ScratchImage below is built from the mask and
			// the overlay's 173x170 size.
			getMaskAsset().getAsset().load();
			getGreenImage().getAsset().load();
			getGreenImage().getAsset().setAsInDisposableAsset();
			foregroundContainer = new Container(ScratchOffPopup.getScratchBoxBg());
			Label valueLabel = new CustomLabel(text,
					KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, CustomSkin.FontColor.GOLDYELLOW));
			Container labelContainer = new Container();
			labelContainer.add(valueLabel).padLeft(-UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padBottom(UIProperties.TWENTY.getValue());
			Container labelContainer1 = new Container();
			// The label backing spans 0.89 of the 178-wide slot background, about 158 units.
			labelContainer1.stack(new Container(ActiveContextMenu.getSubMenuPatch()), labelContainer).width(ScratchOffPopup.getScratchBoxBg().getWidth()*0.89f);
			valueLabel.setWrap(true);
			foregroundContainer.stack(new TextureAssetImage(getGreenImage()), labelContainer1);
			image = new ScratchImage(getMaskAsset().getAsset(), foregroundContainer, getGreenImage().getWidth(), getGreenImage().getHeight());
			image.setForeGroundPosition(0, 0); 
			rewardContainer = getRewardContainer();
			// Kept hidden until a paid tap starts this slot.
			rewardContainer.setVisible(false);
			// Stack order puts the reward underneath and the foreground on top.
			stack(rewardContainer, foregroundContainer);
			addListener(getTapListener());
		}

		/**
		 * Picks the reward image and label colour by reward type; rewardImage stays null for other
		 * types or when no skin row is found.
		 */
		private Container getRewardContainer() {
			Container rewardContainer = new VerticalContainer(
					WidgetId.COLLECT_TICKET_REWARD);
            
			CustomSkin.FontColor labelColor = CustomSkin.FontColor.WHITE;
			TextureAssetImage rewardImage = null;
			switch (reward.getRewardType()) {
			case RESOURCE:
				DbResource.Resource resource = DbResource.findByID(reward.getReward());
				labelColor = resource.getColor();
				rewardImage = new TextureAssetImage(
						ShopCategory.getResourceTapjoyTextureAsset(resource));
				break;
			case ASSET:
				Asset asset = AssetHelper.getAsset(reward.getReward());
				if(asset.isUnit())
                    rewardImage = ResearchBuildingPopUp.getTextureUnitIcon(reward.getReward(), 1);
				else
				    rewardImage = new TextureAssetImage(asset.getMarketTextureAsset());
				break;
			case SKIN:
				AssetSkin assetSkin = AssetHelper.getInstance(AssetSkin.class,
						reward.getReward());
				if (assetSkin != null) {
					asset = AssetHelper.getAsset(assetSkin.assetid);
					rewardImage = new TextureAssetImage(
							asset.getSkinMarketTextureAsset(assetSkin));
				}
				break;
            default:
                break;
			}
			Label.LabelStyle labelStyle = KiwiGame.getSkin().getHybrea18LabelStyle(labelColor);
			// Label reads quantity, a space, the reward value and "!", e.g. 5 and "gold" give "5
			// gold!".
			rewardContainer.addLabel(reward.getQuantity() + " "
					+ reward.getReward() + "!", labelStyle);
			rewardContainer.addLabel(UiText.TAP_TO_COLLECT.getText(), labelStyle);
			rewardContainer.addImage(rewardImage)
					.width(UIProperties.ONE_HUNDRED_AND_TWENTY_EIGHT.getValue())
					.height(UIProperties.ONE_HUNDRED_AND_TWENTY_EIGHT.getValue()).padBottom(-UIProperties.TWENTY_FIVE.getValue());
			// Tapping the revealed reward grants it with the TICKET context, floats a notice 50
			// units above the slot, then asks the parent to reroll this slot via
			// COLLECT_TICKET_REWARD.
			rewardContainer.addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count,
						int button) {
					super.tap(event, x, y, count, button);
					reward.giveReward(UserInboxReward.RewardContextType.TICKET);
					FloatingText dropRewardText = new FloatingText(KiwiGame.getSkin(), "", UiText.COLLECT_REWARD_FROM_DROPZONE.getText(),
							0l);
					dropRewardText.setX(getX());
					dropRewardText.setY(getY()+UIProperties.FIFTY.getValue());
					dropRewardText.setStyle(KiwiGame
							.getSkin().getHybrea18LabelStyle(
									CustomSkin.FontColor.CUSTOMRED));
					GuidedTaskGroup.popupGroup.addActor(dropRewardText);
					dropRewardText.setAnimationDuration(5);
					dropRewardText.startMovingAnimation();
					if (parentListener != null)
						parentListener.click(WidgetId.COLLECT_TICKET_REWARD);
				}
			});
			// Stays untouchable until addPoint has recorded enough scratch points.
			rewardContainer.setDefaultTouchable(Touchable.disabled);
			
			return rewardContainer;
		}

		/**
		 * After normal children are drawn, the frame buffer region is drawn over the slot at its
		 * position whenever ScratchImage has one.
		 */
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			if(image.getFBORegion()!=null){
				batch.draw(image.getFBORegion(), getX(), getY());
			}
		}

		private UiAsset getMaskAsset() {
			return UiAsset.get("ui/tickets/circle.png", 0, 0, 56, 56, false);
		}

		/**
		 * Created lazily once and reused so initialize can remove and re-add the same instance.
		 */
		public EventListener getTapListener() {
			if(tapListener == null){
			tapListener = new ActorGestureListener() {
				@Override
				public void pan(InputEvent event, float xPos, float yPos,
						float deltaX, float deltaY) {
					super.pan(event, xPos, yPos, deltaX, deltaY);
					// Panning over a slot that is not current is treated as a tap, which may start
					// it; -1 stands in for the button.
					if(currentTicketSlot != TicketSlot.this){
						tap(event, xPos, yPos, 1, -1); //sending button as -1 it is anyway unused
					}
					// Checked again because the tap above may have just made this slot current;
					// with no tickets it stays non-current and nothing is scratched.
					if(currentTicketSlot == TicketSlot.this){
						image.drawPattern((int) xPos - 28,(int) yPos - 28);
						addPoint(xPos, yPos);
					}
				}
				
				@Override
				public void tap(InputEvent event, float x, float y, int count,
						int button) {
					super.tap(event, x, y, count, button);
					// A freshly rerolled slot absorbs one tap without spending a ticket or
					// scratching.
					if(isFresh){
						isFresh = false;
					}else{
						if (ScratchOffPopup.currentTicketSlot != TicketSlot.this) {
							// Ticket count is parsed from the server preference, defaulting to
							// "0"; a non-numeric value would throw NumberFormatException.
							int ticketCount = Integer.parseInt(User
									.getServerPreference(User.UserPreferenceName.TICKETS_COUNT,
											"0"));
							if (ticketCount < 1) {
								// Only one buy-tickets prompt is shown at a time; the tap then
								// returns without scratching.
								if (PopupGroup.findPopUp(WidgetId.BUY_TICKETS) == null) {
									GenericCharacterMessagePopup buyTicketPopup = new GenericCharacterMessagePopup(
											UiText.BUY_TICKETS.getText(),
											UiText.BUY_TICKETS_DESC.getText(),
											WidgetId.OK_BUTTON, null, null,
											WidgetId.BUY_TICKETS, true, false);
									PopupGroup.addPopUp(buyTicketPopup);
								}
								return;
							}
							// Hides the live foreground and renders it into a freshly reset frame
							// buffer, so from here on draw shows the scratchable copy.
							foregroundContainer.setVisible(false);
							foregroundContainer.setDefaultTouchable(Touchable.disabled);
							ScratchImage.resetFbo();
							image.initializeFrameBuffer();
							image.renderForeGroundActor();
							rewardContainer.setVisible(true);
							//Event for minus tickets
							if (parentListener != null)
								parentListener.click(WidgetId.TICKET_SLOT
										.setSuffix(index + ""));
							// Stored statically so a rebuilt popup reuses this slot at the same
							// index.
							currentSlotIndex = index;
							currentTicketSlot = TicketSlot.this;
						}
						// Runs for taps on the already-current slot too. 28 is half of the
						// 56-pixel mask, so the pattern is offset that far left and down from the
						// touch.
						image.drawPattern((int) x - 28,(int) y - 28);
					}
				}
			};
			}
			return tapListener;
		}

		/**
		 * Ignores a point within 25 units of any stored one (squared distance at most 625). With
		 * (0,0) stored, (15,20) gives 225+400=625 and is dropped, while (15,21) gives 666 and is
		 * added. The twelfth stored point enables the reward.
		 */
		protected void addPoint(float x, float y) {
			for (Vector2 point : coveredPoints) {
				if (((point.x - x) * (point.x - x))
						+ ((point.y - y) * (point.y - y)) <= 625.0f) {
					return;
				}
			}
			coveredPoints.add(new Vector2(x, y));
			if(coveredPoints.size>11){
				rewardContainer.setDefaultTouchable(Touchable.enabled);
			}
		}
		
		private UiAsset getGreenImage(){
			return UiAsset.get("ui/tickets/chip_board_overlay.png", 0, 0, 173, 170, false);
		}

		public void setParentListener(IClickListener parentListener) {
			this.parentListener = parentListener;
		}

		public int getIndex() {
			return index;
		}

		public String geText() {
			return text;
		}
	}

	private Asset asset = null;
	/**
	 * Slot being scratched, shared across popup instances until collected or disposeOnFinish
	 * clears it.
	 */
	public static TicketSlot currentTicketSlot = null;
	public static int currentSlotIndex = -1;
	private List<ProbabilityReward> rewards;
	private DistributedProbabilityModel model;
	private Container ticketSlotContainer;
	private Container mainContainer;
	private CustomLabel ticketsRemaining;
	
	// For communication with buy ticket popups
	private Plan boughtPlan;
	private GenericCharacterMessagePopup confirmThresholdPopup;
	
	//Confirm scratch off popup
	private GenericCharacterMessagePopup confirmationPopup;

	public static UiAsset getScratchBoxBg() {
		return UiAsset.get("ui/tickets/slot.png", 0, 0, 178, 180, false);
	}

	private static UiAsset getTicketBuyBg() {
		return UiAsset.get("ui/tickets/slot_big.png", 0, 0, 375, 371, false);
	}

	public ScratchOffPopup(Asset asset) {
		super(getBgAsset(), WidgetId.SCRATCH_OFF_POPUP);
		this.asset = asset; 
		initializeAll();
	}

	private void initializeAll() {
		initTitleAndCloseButton(UiText.SCRATCH_OFF_TICKET.getText(), titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
				(int) UIProperties.EIGHTEEN.getValue(),
				(int) UIProperties.SIXTEEN.getValue(),
				(int) UIProperties.TWELVE.getValue());
		mainContainer = new Container();
		addSlotsForTickets();
		addTicketBuyContainer();
		add(mainContainer).expand().fill();
	}

	private  void addSlotsForTickets() {
		ticketSlotContainer = new Container();
		// Probabilities are collected in the same order as rewards, so an index from the model
		// selects the matching reward.
		rewards = ProbabilityReward.getRewards(asset.getProperty("rewardgroup"));
		FloatArray itemProbabilties = new FloatArray();
		for (int i = 0; i < rewards.size(); i++) {
			itemProbabilties.add(rewards.get(i).getProbability());
		}
		model = new DistributedProbabilityModel(itemProbabilties, true);
		// Builds a 2x2 grid: odd indices get left padding, indices 2 and 3 get top padding, and a
		// row break follows index 1.
		for (int i = 0; i < 4; i++) {
			TicketSlot newSlot = null;
			// The in-progress slot is reused at its saved index to keep its scratch state; every
			// other slot gets a fresh random reward and a 1-based number in its text.
			if (currentTicketSlot != null && currentSlotIndex == i) {
				newSlot = currentTicketSlot;
			} else {
				newSlot = new TicketSlot(
						rewards.get(model.getNextIndex()), UiText.ENEMY_DATA
								.getText() + (i + 1), i);
			}
			newSlot.setParentListener(this);
			// While a slot is in progress every other slot is made untouchable.
			if(currentTicketSlot!=null && newSlot!= currentTicketSlot){
				newSlot.setDefaultTouchable(Touchable.disabled);
			}
			Cell in = ticketSlotContainer.add(newSlot);
			if ((i % 2) != 0) {
				in.padLeft(UIProperties.TEN.getValue());
			}

			if (i >= 2) {
				in.padTop(UIProperties.TEN.getValue());
			}

			if (i == 1) {
				in.row();
			}
		}
		mainContainer.add(ticketSlotContainer);
	}

	private void addTicketBuyContainer() {
		Container ticketBuyContainer = new VerticalContainer(
				getTicketBuyBg());
		Container tickets = new Container();
		tickets.addLabel(UiText.TICKETS_REMAINING.getText()+": ",
				skin.getStyle(LabelStyleName.HYBREA_18));
		Container chipBoardAsset = new Container(getChipBoardBgAsset());
		// Initial count comes from the ticket preference; this label is refreshed after purchases
		// and ticket use.
		ticketsRemaining = (CustomLabel) chipBoardAsset.addLabel(User.getServerPreference(User.UserPreferenceName.TICKETS_COUNT, "0"),
				skin.getStyle(LabelStyleName.HYBREA_18)).padLeft(UIProperties.THIRTY.getValue()).getWidget();
		tickets.add(chipBoardAsset).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue());
		TextureAssetImage tenImage = new TextureAssetImage(UiAsset.get("ui/tickets/chip_board.png", 0, 0, 74, 55, false));
		tenImage.setX(-UIProperties.TEN.getValue());
		tenImage.setY(-UIProperties.TEN.getValue());
		chipBoardAsset.addActor(tenImage);
		ticketBuyContainer.add(tickets).top().align(2);
		ticketBuyContainer.add(
				new TextureAssetImage(UiAsset.get("ui/tickets/div_line.png", 0, 0, 359, 2, false))).width(getTicketBuyBg()
						.getWidth()).padTop(UIProperties.TWENTY.getValue());
		Label ticketTextLabel = (Label) ticketBuyContainer.addLabel(UiText.TICKET_POPUP_DESC_TEXT.getText(),
				skin.getStyle(LabelStyleName.HYBREA_18)).
				width(0.75f*getTicketBuyBg()
				.getWidth()).getWidget();
		ticketTextLabel.setWrap(true);
		// One button per ticket plan, whose widget suffix carries the plan id parsed back in
		// click.
		for (Plan plan : AssetHelper.getAllPlansForItemType("ticket")) {
			Container b = new Container(UiAsset.BUTTON_BLUE_LONG, WidgetId.BUY_TICKET.setSuffix(plan.id + ""));
			b.setListener(this);
			b.addListener(ScratchOffPopup.this.getListener());
			// Quantity comes from the plan's first item, with "s" appended when above 1, and the
			// cost shown is rounded.
			int ticketCount = plan.getPlanItems().get(0).quantity;
			b.addLabel(
					ticketCount
							+ " "
							+ UiText.TICKET.getText()
							+ ((ticketCount > 1) ? "s" : ""), skin
							.getStyle(LabelStyleName.HYBREA_18)).padRight(
							UIProperties.TWENTY.getValue());
			b.addImage(UiAsset.POPUP_GOLD_ICON);
			b.addLabel("" + Math.round(plan.getCost()),skin.getStyle(LabelStyleName.HYBREA_18)).padLeft(
							UIProperties.THIRTY.getValue());
			ticketBuyContainer.add(b)
					.width(0.8f * UiAsset.BUTTON_BLUE_LONG.getWidth())
					.padTop(UIProperties.TEN.getValue());
		};
		// Countdown to the asset's end date; any "#" is stripped from the expires-in text.
		ticketBuyContainer.addTimerLabel(asset.getEndDate(),
				UiText.TICKET.getText()+"s  " +UiText.EXPIRES_IN.getText().replace("#", "")+": ", true,
				skin.getHybrea18LabelStyle(CustomSkin.FontColor.WHITE));
		mainContainer.add(ticketBuyContainer).top().padLeft(UIProperties.TEN.getValue());
		mainContainer.setColor(Color.BLACK);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		// OK only acts while the close warning is open, and then closes both the warning and this
		// popup.
		case OK_BUTTON:
			if (confirmationPopup != null) {
				confirmationPopup.stash();
				stash();
				confirmationPopup = null;
			}
			break;
		// Dismisses the cost confirmation if it is open; otherwise toggles the close warning on or
		// off.
		case CLOSE_BUTTON:
			if (confirmThresholdPopup != null) {
				confirmThresholdPopup.stash();
				confirmThresholdPopup = null;
			}else{
				if(confirmationPopup==null){
					confirmationPopup = new GenericCharacterMessagePopup(UiText.WARNING.getText(), UiText.TICKET_SCRATCH_WARNING_DESC.getText(), WidgetId.OK_BUTTON, null, this, WidgetId.BUY_TICKETS, true, false);
					PopupGroup.addPopUp(confirmationPopup);
				}else{
					confirmationPopup.stash();
					confirmationPopup = null;
				}
			}
			break;
		case BUY_TICKET:
			String planIdString = widgetId.getSuffix();
			Plan plan = AssetHelper.getPlanById(Integer.parseInt(planIdString));
			// Currency id is the text after the last underscore, e.g. "x_gold" gives "gold"; with
			// no underscore, lastIndexOf returns -1 and the whole string is used.
			String currencyString = plan.currency.substring(plan.currency.lastIndexOf("_")+1);
			DbResource.Resource currency = DbResource.findByID(currencyString);
			// Too little currency opens JamPopup with the cost truncated to int. A cost at or
			// above the threshold asks for confirmation and keeps the plan in boughtPlan. Cheaper
			// plans are bought at once.
			if (plan.getCost() > User.getResourceCount(currency)) {
				JamPopup.showPopup(currency, (int)plan.getCost() , JamPopup.JamPopupSource.TICKET_POPUP, null, null, null);
			} else {
				 if(plan.getCost() >= AssetHelper.getConfirmThresholdSpeedupCost()){
					 confirmThresholdPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(), WidgetId.THRESHOLD_GOLD_COST, null, ScratchOffPopup.this, WidgetId.GENERIC_POPUP, true, false);
				     boughtPlan = plan;
				     PopupGroup.addPopUp(confirmThresholdPopup);
				 }else{
					plan.completeItemPurchase("ticketpopup");
					ticketsRemaining.setText(User.getServerPreference(
							User.UserPreferenceName.TICKETS_COUNT, "0"));
				 }
			}
			break;
		// Confirmation of a costly purchase completes the stored plan and refreshes the ticket
		// label.
		case THRESHOLD_GOLD_COST:
			if(confirmThresholdPopup != null){
				 confirmThresholdPopup.stash();
				 confirmThresholdPopup = null;
				 boughtPlan.completeItemPurchase("ticketPopup");
				 ticketsRemaining.setText(User.getServerPreference(User.UserPreferenceName.TICKETS_COUNT,"0"));
			     boughtPlan = null;
				 confirmThresholdPopup = null;
			}
			break;
		case TICKET_SLOT:
			// Spends one ticket, e.g. a stored "3" becomes 2, then disables every slot whose index
			// differs from the suffix.
			int newTicketCount = Integer.parseInt(User.getServerPreference(
					User.UserPreferenceName.TICKETS_COUNT, "0")) - 1;
			User.setServerPreference(User.UserPreferenceName.TICKETS_COUNT,
					newTicketCount);
			ticketsRemaining.setText(newTicketCount + "");
			int index = Integer.parseInt(widgetId.getSuffix());
			for (Actor child : ticketSlotContainer.getChildren()) {
				if (child instanceof TicketSlot) {
					TicketSlot slot = ((TicketSlot) child);
					if (index != slot.getIndex()) {
						slot.setDefaultTouchable(Touchable.disabled);
					}
				}
			}
			break;
		// Rerolls the current slot in place with a new reward, keeping its index and text. It is
		// marked fresh so its next tap is free, all slots are re-enabled and the shared state is
		// cleared.
		case COLLECT_TICKET_REWARD:
			if (currentTicketSlot != null) {
				currentTicketSlot.clear();
				currentTicketSlot.setFresh(true);
				currentTicketSlot.initialize(
						rewards.get(model.getNextIndex()), currentSlotIndex,
						currentTicketSlot.geText());
				for (Actor child : ticketSlotContainer.getChildren()) {
					if (child instanceof TicketSlot) {
						TicketSlot slot = ((TicketSlot) child);
						slot.setDefaultTouchable(Touchable.enabled);
					}
				}
				currentTicketSlot = null;
				currentSlotIndex = -1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the shared slot state so the next popup builds four new slots.
	 */
	public static void disposeOnFinish() {
		currentTicketSlot = null;
		currentSlotIndex = -1;
	}

	private UiAsset getChipBoardBgAsset() {
		return UiAsset.get("ui/tickets/text_field.png", false);
	}

	private static CustomNinePatch getBgAsset() {
		return NewAttackPreperationPopup.getBgAsset();
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
}
