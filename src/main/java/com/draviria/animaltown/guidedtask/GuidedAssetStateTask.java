/*
 * Walks the player, widget by widget, toward bringing a user's asset into a required state. It
 * goes either through the market (HUD button, category, item panel, placement, confirm) or
 * straight to a placed actor (upgrade, speed-up, start, or the complete-building popup and its
 * collectable). activate looks for an existing target actor before the superclass activates, so
 * getFirstWidgetId can skip the market. getNextWidgetId gives each step's successor, getWidget
 * maps an id to the on-screen actor, and nextWidgetNotVisible and currentWidgetNotVisible choose
 * where to resume when an expected widget is missing. update counts actor state changes against
 * quantity.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AssetStateCollectable;
import com.draviria.animaltown.db.AssetStateRewardCollectable;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.Set;

class GuidedAssetStateTask extends WidgetSequenceTask {
	/**
	 * Set when the target actor's current state has collectables; the guide then goes through the
	 * complete-building popup instead of the upgrade path.
	 */
	private boolean isCollectableTask = false;
	private Collectable requiredCollectable;
	private MyPlaceableActor collectableActor;
	private MyPlaceableActor targetActor;
	/**
	 * Field initializers run after the superclass constructor returns, so this reads guidedTask
	 * only after super(...) has run; a target that is not an Asset throws ClassCastException at
	 * construction.
	 */
	private Asset asset = (Asset)guidedTask.getTarget();
	private AssetState assetState;

	public GuidedAssetStateTask(GuidedTask guidedTask, int quantity) {
		super(guidedTask, quantity);

		AssetStateTask task = (AssetStateTask)this.guidedTask.getActivityTask();
		// The state the asset must reach; checkForExistingActor compares each owned actor's
		// current state against it.
		this.assetState = task.getAssetState();
	}
	
	/**
	 * Tries rewards in list order and takes the first user actor sitting in a state that rewards
	 * the given collectable; if no reward state has an actor, collectableActor keeps its previous
	 * value.
	 */
	private void findCollectableActor(Collectable collectable) {
		List<AssetStateRewardCollectable> rewards = AssetHelper.getAssetStateRewardCollectables(collectable);
		for(AssetStateRewardCollectable reward : rewards) {
			List<MyPlaceableActor> actors = UserAsset.getActors(reward.getState(), 1);
			if(!actors.isEmpty()) {
				collectableActor = actors.get(0);
				break;
			}
		}
	}

	/**
	 * Chooses a target only when the user owns at least quantity actors of the asset, taking the
	 * first one whose current state the required state still comes after. With quantity 2 and one
	 * owned actor nothing is chosen, so getFirstWidgetId falls back to the HUD market button. An
	 * earlier targetActor is kept when no actor matches.
	 */
	private void checkForExistingActor() {
		boolean activityFound = false;
		List<MyPlaceableActor> actors = UserAsset.getActors(asset, false);
		if(actors.size() >= quantity) {
			for(MyPlaceableActor actor : actors) {
				if(assetState.isAfter(actor.userAsset.getState(), true)) {
					activityFound = true;
					targetActor = actor;
					break;
				}
			}

			if(activityFound) {
				AssetState currentState = targetActor.userAsset.getState();
				List<AssetStateCollectable> collectables = currentState.getAllCollectables();
				
				// Only the first collectable of the current state is guided, and its actor is
				// looked up so the collectable step has something to point at.
				isCollectableTask = collectables != null && !collectables.isEmpty();
				if(isCollectableTask) {
					requiredCollectable = collectables.get(0).getCollectable();
					findCollectableActor(requiredCollectable);
				}
			}
		}
	}
	
	@Override
	public boolean activate() {
		boolean success = false;

		// In enemy mode the task never activates and activate returns false.
		if(!Config.isEnemyMode()) {
			// Runs before super.activate so targetActor and isCollectableTask are already set when
			// the first widget is chosen.
			checkForExistingActor();
			success = super.activate();
		}
		
		return success;
	}

	@Override
	public boolean update(int type) {
		Set<Actor> actors = getAllActors();
		for(Actor actor : actors) {
			// Each actor whose state changed uses up one unit of quantity. With quantity 2, the
			// first change leaves 1 and the actor stays tracked (continue). The second reaches 0
			// and removes the actor, unless the asset is stampable: then the pointer moves to the
			// edit cancel button and update returns false with the actor still tracked. Any
			// further change (-1) also removes the actor.
			if(hasStateChanged(actor)) {
				quantity--;

				switch(quantity) {
				case -1:
					break;

				case 0:
					if(asset.isStampable()) {
						setCurrentWidget(WidgetId.EDIT_CANCEL_BUTTON);
						return false;
					}
					break;

				default:
					continue;
				}

				remove(actor);
			}
		}

		// The task counts as finished once no directed pointers remain.
		return directedPointerMap.isEmpty();
	}

	/**
	 * True only when the actor selected on the game stage belongs to this task's asset; false when
	 * nothing is selected.
	 */
	private boolean targetAssetSelected() {
		boolean selected = false;
		
		if(KiwiGame.gameStage.contextSelectedActor != null) {
			Asset purchaseAsset = KiwiGame.gameStage.contextSelectedActor.userAsset.getAsset();
			selected = asset.equals(purchaseAsset);
		}
		
		return selected;
	}
	
	@Override
	protected void setCurrentWidget(Actor widget, WidgetId id) {
		super.setCurrentWidget(widget, id);

		// Scrolls the open shop category to the asset over 0.5f so its item panel can be pointed
		// at.
		if(id == WidgetId.MARKET_ITEM_PANEL) {
			Shop market = KiwiGame.uiStage.market;
			ShopCategory category = market.getSelectedShopCategory();
			category.scrollTo(asset, 0.5f);
		}
	}
	
	@Override
	protected RelativePosition getPointerDirection() {
		RelativePosition direction = null;

		// Market, edit and context buttons get the pointer from the top, and the in-world target
		// and purchase-mode actors get it from the right.
		switch(this.currentWidgetId) {
		case HUD_MARKET_BUTTON:
		case MARKET_CATEGORY_BUTTON:
		case MARKET_ITEM_PANEL:
		case EDIT_CANCEL_BUTTON:
		case EDIT_CONFIRM_BUTTON:
		case CONTEXT_SPEED_UP_BUTTON:
		case CONTEXT_UPGRADE_BUTTON:
			direction = RelativePosition.TOP;
			break;

		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
		case GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR:
			direction = RelativePosition.RIGHT;
			break;

		case BUTTON_START:
			direction = RelativePosition.TOP;
			break;

		default:
			direction = super.getPointerDirection();
		}

		return direction;
	}

	@Override
	protected Group getPointerGroup() {
		Group group = null;

		// HUD-level buttons use the HUD group, popup and market widgets use the popup group, and
		// all other ids use the superclass choice.
		switch(this.currentWidgetId) {
		case HUD_MARKET_BUTTON:
		case CONTEXT_SPEED_UP_BUTTON:
			group = GuidedTaskGroup.hudGroup;
			break;

		case COMPLETE_ASSET_BUTTON:
		case MARKET_CATEGORY_BUTTON:
		case MARKET_ITEM_PANEL:
		case BUTTON_START:
		case RETURN_BUTTON:
		case CLOSE_BUTTON:
			group = GuidedTaskGroup.popupGroup;
			break;

		default:
			group = super.getPointerGroup();
			break;
		}

		return group;
	}

	@Override
	protected RelativePosition getNarrationContainerPosition() {
		RelativePosition position = null;

		switch(this.currentWidgetId) {
		case HUD_MARKET_BUTTON:
		case CONTEXT_SPEED_UP_BUTTON:
		case CONTEXT_UPGRADE_BUTTON:
		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			position = RelativePosition.TOPRIGHT;
			break;

		default:
			position = super.getNarrationContainerPosition();
		}

		return position;
	}

	@Override
	protected Actor getWidget(WidgetId id) {
		Actor widget = null;

		// Edit buttons fall through to the default lookup only while the target asset is selected;
		// otherwise they resolve to null. Cases written after default are still matched by their
		// labels.
		switch(id) {
		case EDIT_CANCEL_BUTTON:
		case EDIT_CONFIRM_BUTTON:
			if(!targetAssetSelected()) {
				break;
			}

		default:
			widget = super.getWidget(id);
			break;

		case GUIDED_ASSET_STATE_TASK_COLLECTABLE_ACTOR:
			widget = collectableActor;
			break;

		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			widget = targetActor;
			break;

		case CLOSE_BUTTON:
		case COMPLETE_ASSET_BUTTON:
			// Close and complete buttons are searched inside the complete-building popup whose id
			// carries the target actor's name, so targetActor must be non-null here.
			widget = super.getWidget(WidgetId.COMPLETE_BUILDING_POPUP.setSuffix(targetActor.getName()));
			if(widget != null) {
				widget = KiwiGame.uiStage.getWidget((Group) widget, id);
			}
			break;

		case GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR:
		case PURCHASE_MODE_CONTEXT_MENU:
			// The purchase-mode actor is the context-selected actor, but only when it is of the
			// task's asset.
			if(targetAssetSelected()) {
				widget = KiwiGame.gameStage.contextSelectedActor;
			}
			break;
		}

		return widget;
	}

	@Override
	protected WidgetId getNextWidgetId() {
		WidgetId id = null;
		DraggableActor actor = KiwiGame.gameStage.contextSelectedActor;

		// Before any widget is current, the superclass chooses the id.
		if(currentWidgetId != null) {
			switch(this.currentWidgetId) {
			case HUD_MARKET_BUTTON:
			case RETURN_BUTTON:
				// Both the HUD market button and the return button lead to the category button
				// suffixed with the asset's market category id.
				id = WidgetId.MARKET_CATEGORY_BUTTON.setSuffix(asset.getMarketAssetCategory().id);
				break;

			case MARKET_CATEGORY_BUTTON:
				id = WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id);
				break;

			case MARKET_ITEM_PANEL:
				id = WidgetId.GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR;
				break;
				
			// These steps name themselves as their successor; the move onward is made in
			// nextWidgetNotVisible, which switches on the same ids.
			case EDIT_CANCEL_BUTTON:
				id = WidgetId.EDIT_CANCEL_BUTTON;
				break;
				
			case EDIT_CONFIRM_BUTTON:
				id = WidgetId.EDIT_CONFIRM_BUTTON;
				break;

			case CONTEXT_SPEED_UP_BUTTON:
				id = this.currentWidgetId;
				break;

			case CONTEXT_UPGRADE_BUTTON:
				// Upgrade leads to the start button only while the active context menu belongs to
				// targetActor; otherwise the pointer goes back to the target actor.
				id = (KiwiGame.uiStage.activeContextMenu.currentActor != targetActor) ? 
						WidgetId.GUIDED_ASSET_STATE_TASK_GAME_ACTOR : WidgetId.BUTTON_START;
				break;

			case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
				// The checks run in order: a collectable task opens the complete-building popup
				// first, an actor under transition goes to speed-up, an open context menu for the
				// target leads to upgrade, and otherwise the target actor is pointed at again.
				if(isCollectableTask) {
					id = WidgetId.COMPLETE_BUILDING_POPUP.setSuffix(targetActor.getName());
				} else if(targetActor.isUnderTransition())  {
					id = WidgetId.CONTEXT_SPEED_UP_BUTTON;
				} else if(KiwiGame.uiStage.activeContextMenu.currentActor == targetActor) {
					id = WidgetId.CONTEXT_UPGRADE_BUTTON;
				} else if(KiwiGame.uiStage.activeContextMenu.currentActor != targetActor) {
					id = WidgetId.GUIDED_ASSET_STATE_TASK_GAME_ACTOR;
				} else {
					id = WidgetId.BUTTON_START;
				}
				break;

			case GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR:
			case PURCHASE_MODE_CONTEXT_MENU:
				// Confirm is offered only once the dragged actor is at a valid spot; until then
				// the pointer stays on the purchase-mode actor.
				if(actor != null && actor.isCurrentDragValid()) {
					id = WidgetId.EDIT_CONFIRM_BUTTON;
				} else {
					id = WidgetId.GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR;
				}
				break;

			case BUTTON_START:
				id = this.currentWidgetId;
				break;
				
			case COMPLETE_ASSET_BUTTON:
			case CLOSE_BUTTON:
				id = this.currentWidgetId;
				break;
				
			case GUIDED_ASSET_STATE_TASK_COLLECTABLE_ACTOR:
			case DOOBER:
				// The doober id carries the required collectable's name when there is one.
				id = (requiredCollectable != null) ? WidgetId.DOOBER.setSuffix(requiredCollectable.getName()) : WidgetId.DOOBER;
				break;
				
			case COMPLETE_BUILDING_POPUP:
				// With insufficient collectables the popup can only be closed, after which
				// nextWidgetNotVisible turns to the collectable actor.
				boolean clickCloseButton = !targetActor.userAsset.getState().areCollectablesSufficient();
				id = (clickCloseButton) ? WidgetId.CLOSE_BUTTON : WidgetId.COMPLETE_ASSET_BUTTON;
				break;

			default:
				id = super.getNextWidgetId();
				break;
			}
		} else {
			id = super.getNextWidgetId();
		}

		return id;
	}

	@Override
	protected void nextWidgetNotVisible() {
		// With a category window open and the pointer not yet on the item panel, the asset's own
		// category leads to its item panel if its container exists, and any other category leads
		// to the return button.
		ShopCategory  shopCategory = (ShopCategory) KiwiGame.uiStage.getWidget(WidgetId.SHOP_CATEGORY_WINDOW);
		Shop market = KiwiGame.uiStage.market;
		
		if(shopCategory != null) {
			if(currentWidgetId != WidgetId.MARKET_ITEM_PANEL) {
				if(asset.getMarketAssetCategory().equals(shopCategory.getAssetCategory())) {
					Actor widget = shopCategory.getAssetItemContainerFromMap(asset);
					if(widget != null) {
						setCurrentWidget(widget, WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
					}
				} else {
					setCurrentWidget(WidgetId.RETURN_BUTTON);
				}
			}
		} else if(!market.isVisible()) {
			// Outside the market and outside purchase mode, the step just left decides. Start,
			// speed-up, complete and doober steps return to the target actor, closing the popup
			// turns to the collectable actor, and cancelling the edit completes the task. Market
			// and actor steps restart the sequence.
			if(!KiwiGame.gameStage.purchaseMode) {
				switch(this.currentWidgetId) {
				case DOOBER:
				case COMPLETE_ASSET_BUTTON:
				case BUTTON_START:
				case CONTEXT_SPEED_UP_BUTTON:
					setCurrentWidget(WidgetId.GUIDED_ASSET_STATE_TASK_GAME_ACTOR);
					break;
					
				case CLOSE_BUTTON:
					setCurrentWidget(WidgetId.GUIDED_ASSET_STATE_TASK_COLLECTABLE_ACTOR);
					break;
					
				case EDIT_CANCEL_BUTTON:
					complete();
					break;
					
				case EDIT_CONFIRM_BUTTON:
					// Right after a placement is confirmed the target may not have been found yet,
					// so the search is repeated before choosing between the target actor and a
					// reset. Forced tasks refocus before resetting.
					if(targetActor == null || !Utility.ActorUtils.isVisible(targetActor)) {
						checkForExistingActor();
					}
					
					if(targetActor != null && Utility.ActorUtils.isVisible(targetActor)) {
						setCurrentWidget(WidgetId.GUIDED_ASSET_STATE_TASK_GAME_ACTOR);
					} else if(guidedTask.isForced) {
						focus();
						reset();
					} else {
						reset();
					}
					break;
					
				case MARKET_CATEGORY_BUTTON:
				case MARKET_ITEM_PANEL:
				case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
				case GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR:
					//Fall through
				case RETURN_BUTTON:
					reset();
					break;
				}
			} else if(!targetAssetSelected()) {
				// In purchase mode the sequence restarts only when the selection is no longer of
				// the task's asset.
				reset();
			}
		} else {
			// The market is visible with no category open, so the category button is pointed at.
			setCurrentWidget(WidgetId.MARKET_CATEGORY_BUTTON.setSuffix(asset.getMarketAssetCategory().id));
		}
	}
	
	@Override
	protected WidgetId getFirstWidgetId() {
		// A visible target actor skips the whole market path.
		return (targetActor != null && Utility.ActorUtils.isVisible(targetActor)) ?
				WidgetId.GUIDED_ASSET_STATE_TASK_GAME_ACTOR : WidgetId.HUD_MARKET_BUTTON;
	}

	@Override
	protected void currentWidgetNotVisible(WidgetId nextWidgetId) {
		// When the current widget vanishes, a step heading for confirm returns to the
		// purchase-mode actor and a step heading for upgrade restarts; other steps are left as
		// they are.
		switch(nextWidgetId) {
		case EDIT_CONFIRM_BUTTON:
			setCurrentWidget(WidgetId.GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR);
			break;

		case CONTEXT_UPGRADE_BUTTON:
			reset();
			break;

		default:
			break;
		}
	}

	@Override
	protected int getNarrationContainerIndex() {
		int index = -1;

		// Upgrade, start and item panel use index -1. The target actor shares index 4 with the
		// speed-up button while under transition and uses 5 otherwise.
		switch(currentWidgetId) {
		case HUD_MARKET_BUTTON:
			index = 0;
			break;

		case MARKET_CATEGORY_BUTTON:
			index = 1;
			break;

		case GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR:
			index = 2;
			break;

		case CONTEXT_UPGRADE_BUTTON:
		case BUTTON_START:
		case MARKET_ITEM_PANEL:
			index = -1;
			break;

		case EDIT_CONFIRM_BUTTON:
			index = 3;
			break;

		case CONTEXT_SPEED_UP_BUTTON:
			index = 4;
			break;

		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			index = targetActor.isUnderTransition() ? 4 : 5;
			break;
			
		default:
			index = super.getNarrationContainerIndex();
		}

		return index;
	}

	@Override
	protected void focus(Actor actor) {
		//Skip focusing when going back to the purchase mode actor after the confirm button
		if(!(currentWidgetId == WidgetId.GUIDED_ASSET_STATE_TASK_PURCHASE_MODE_ACTOR && lastWidgetId == WidgetId.EDIT_CONFIRM_BUTTON)) {
			super.focus(actor);
		}
	}
}
