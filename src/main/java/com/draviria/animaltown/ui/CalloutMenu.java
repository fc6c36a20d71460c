/*
 * Shows a clickable callout tile above one placed actor and turns clicks on its image into actions
 * on that actor. The constructor nests an image container, built from the actor's own callout
 * asset and widget id, inside a tile-sized container and routes its clicks back to this class. It
 * then starts the menu deactivated. attach positions the tile over the actor. click dispatches on
 * the widget id: it collects resources, or opens the alliance unit popup or the reward inventory
 * popup, depending on the actor's runtime type.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceAcceptUnitPopup;
import com.draviria.animaltown.ui.popups.RewardInventory;
import com.draviria.animaltown.user.User;

public class CalloutMenu extends Container implements IClickListener{
	private Container itemContainer;
	private Container itemImageContainer;
	/**
	 * The actor this callout belongs to; click does nothing while it is null.
	 */
	private MyPlaceableActor myplaceableactor;
	
	public CalloutMenu(Skin skin, MyPlaceableActor placedUserObject){
		super(UiAsset.COLLECT_ITEM_TILE);
		this.setListener(this);
		this.itemContainer = new Container(UiAsset.COLLECT_ITEM_TILE.getWidth(), UiAsset.COLLECT_ITEM_TILE.getHeight());
		itemImageContainer = new Container(placedUserObject.getCalloutUiAsset(),placedUserObject.getCalloutWidgetId());
		itemImageContainer.setListener(this);
		itemImageContainer.addListener(getListener());
		// The negative FOURTY top padding lifts the actor's icon above the top edge of the tile,
		// and EIGHT pads its right side.
		itemContainer.add(itemImageContainer).pad(-UIProperties.FOURTY.getValue(),0,0,UIProperties.EIGHT.getValue());
		this.add(itemContainer).expand().fill().center();
		myplaceableactor=placedUserObject;
		deactivate();	
		// Stops the image's listener from reacting to events that bubble up from its parent.
		itemImageContainer.getListener().setReceiveParentEvents(false);
		// Only children take touches, so the tile background itself never swallows clicks.
		this.setTouchable(Touchable.childrenOnly);
	}
	
	/**
	 * Centres the callout horizontally over the actor and sinks it TWENTY below the top of the
	 * actor's image; for example, an actor at x 100 and width 200 with a 67-wide menu gives x =
	 * 100 + (200 - 67) / 2 = 166.5.
	 */
	public void attach(MyPlaceableActor actor){
		this.setX(actor.getX() + (actor.getWidth() - this.getWidth()) / 2);
		this.setY(actor.getY() + actor.getImageHeight() - UIProperties.TWENTY.getValue());
	}
		
	@Override	
	public void click(WidgetId widgetId) {
		if(myplaceableactor != null){			
			switch(widgetId){
				// Both collect ids fall through to the same branch; if the actor is not
				// resource-generating, nothing happens and the callout stays active.
				case COLLECT_FUEL_ITEM:
				case COLLECT_STEEL_ITEM:
					if(myplaceableactor instanceof ResourceGeneratingActor){
						((ResourceGeneratingActor) myplaceableactor).collectResource();	
						deactivate();			
					}
					break;
				case COLLECT_RECEIVED_UNITS:
					// Opens the accept popup only when the alliance HQ has a pending request, and
					// passes this menu to it alongside the request; the class array gives the
					// parameter types used to pick the popup's constructor.
					if (myplaceableactor instanceof AllianceHQ && User.allianceHQ.getCurrentAcceptableRequest()!=null) {
						AllianceAcceptUnitPopup allianceAcceptPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceAcceptUnitPopup.class, new Object[]{
							User.allianceHQ.getCurrentAcceptableRequest(), this }, new Class<?>[]{ UnitRequest.class,CalloutMenu.class});
						PopupGroup.addPopUp(allianceAcceptPopup);	
					}
					break;
				case CONTEXT_REWARD_INVENTORY_CALLOUT_BUTTON:
					if(myplaceableactor instanceof CommandCenter){
						RewardInventory rewardInventory=IntlObjGeneratorFactory.getIntlPopupObj(RewardInventory.class, null);
						PopupGroup.addPopUp(rewardInventory);
					}
					break;
					// Any other widget id just hides the callout.
					default:
						deactivate();
						break;
			}
		}	
	}
	
	public void updateRedCalloutBackground(){
		this.setBackground(UiAsset.COLLECT_ITEM_TILE_RED);
	}
	
	public void updateNormalCalloutBackground(){
		this.setBackground(UiAsset.COLLECT_ITEM_TILE);	
	}

	@Override public void doubleClick(WidgetId widgetId) { }
	@Override public void unfocus() { }
	@Override public void focus() { }

}
