/*
 * Floating text bubble placed above a placeable actor that shows the actor's callout text. Mine
 * assets get a mine background whose clicks come back to this callout, and other assets use a grey
 * nine-patch. The callout starts deactivated, and activate shows it only when the actor has text
 * and the game is not in enemy mode. Clicks go to the superclass first and then to the actor.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.WidgetId;

public class TextCallout extends Container implements IClickListener {
	public static final String CALLOUT_TEXT_PROP_NAME = "callouttext";

	MyPlaceableActor actor;
	Label calloutTextLabel;

	public static NinePatch getGreyCalloutBackground() {
		UiAsset submenuPatch = UiAsset.get("callout", "graycallout", 83, 26);
		// Equal insets from UIProperties.SIX on all four sides keep the corners unstretched.
		return submenuPatch.getNinePatch((int)UIProperties.SIX.getValue(), (int)UIProperties.SIX.getValue(),(int)UIProperties.SIX.getValue(), (int)UIProperties.SIX.getValue());
	}
	public static UiAsset getMineCalloutBG() {
		return UiAsset.get("callout", "minecallout", 47,61);
	}

	public TextCallout(MyPlaceableActor actor) {
		this.actor = actor;
		setListener(this);
		Container itemContainer;
		// Only the mine branch registers this callout as the listener of the inner container, so
		// only mine callouts receive clicks from their background.
		if (actor.userAsset.getAsset().isMine()) {
			itemContainer = new Container(getMineCalloutBG(),WidgetId.TEXT_CALLOUT_CONTAINER);
			itemContainer.setListener(this);
			itemContainer.addListener(this.getListener());
		} else {
			itemContainer = new Container(getGreyCalloutBackground());
		}
		calloutTextLabel = new CustomLabel("",KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class), true);
		itemContainer.add(calloutTextLabel).pad(UIProperties.FIVE.getValue()).padTop(UIProperties.TWO.getValue());

		add(itemContainer).expand().fill().center();
		attach(actor);
		// Stays hidden until activate succeeds.
		deactivate();
	}

	@Override
	public boolean activate() {
		
		boolean activate;
		
		// The text is refreshed on each activation, so later changes to the actor's text appear
		// the next time the callout is shown.
		if (actor.getCalloutText() != null && !Config.isEnemyMode()) {
			calloutTextLabel.setText(actor.getCalloutText());			
			activate = super.activate();			
		} else {
			activate = false;
		}
		
		return activate;
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		// The centering in attach depends on this width, so the actor repositions its callouts
		// after every width change.
		actor.repositionCallouts();
	}

	public void attach(MyPlaceableActor actor) {
		// Centres the callout horizontally over the actor: actor x 100, width 80 and callout width
		// 60 give x 110. The callout's bottom sits TEN below the top of the actor's image.
		setX(actor.getX() + (actor.getWidth() - getWidth()) / 2);
		setY(actor.getY() + actor.getImageHeight() - UIProperties.TEN.getValue());
	}

	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		actor.click(widgetId);
	}
}
