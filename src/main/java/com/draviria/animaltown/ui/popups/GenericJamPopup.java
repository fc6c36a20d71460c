/*
 * Shows a titled message popup with a single button on the daily-bonus background, built after
 * clearing the base content. The button and the back key both route through click. The close id
 * only stashes; any other id is first forwarded to the given listener, unless that listener is
 * this popup, and then stashes.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class GenericJamPopup extends PopUp implements IClickListener{

	private VerticalContainer messagePopup;
	private WidgetId widgetId;
	
	public GenericJamPopup(String title, String message, String buttonText, WidgetId widgetid, IClickListener listener) {
		super(DailyBonusPopup.getBgAsset(), widgetid);
		// A null widget id is stored as CLOSE_BUTTON, which both the back key and the button
		// use.
		this.widgetId = widgetid == null?WidgetId.CLOSE_BUTTON:widgetid;
		// Removes any children the base constructor added, before the title and layout are built.
		this.clear();
		if(listener != null)
			this.setListener(listener);
		else
			this.setListener(this);
		initTitle(title, titleLabelStyle, UIProperties.TEN.getValue());
		initializeLayout(message, buttonText , this.widgetId);
	}
	
	public void initializeLayout(String message, String buttonText, WidgetId widgetid) {
		messagePopup = new VerticalContainer();
		// Registers the popup itself as the column's listener.
		messagePopup.setListener(this);
		
		Label messageLabel = new CustomLabel(message , KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class));
		messageLabel.setAlignment(1);
		messagePopup.add(messageLabel).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).height(UIProperties.TWO_HUNDRED_THIRTY.getValue()).top().padTop(UIProperties.SIXTEEN.getValue()); 
		messagePopup.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, widgetid, buttonText, 
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).padTop(UIProperties.SIXTEEN.getValue());
		add(messagePopup).expand().top();
		
	}
	@Override
	protected void pushRequiredTextureAssets() {
		//Do not push anything
	}

	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
			case CLOSE_BUTTON:
				stash();
				break;
			default:
				// Skipping the forward when the listener is this popup keeps click from calling
				// itself again.
				if(getListener() != null && getListener().getClickListener() != this)
					getListener().getClickListener().click(widgetId);
				stash();
		}
	}
	/**
	 * Focus and double-click events need no handling here.
	 */
	@Override
	public void unfocus() {
		
	}
	@Override
	public void focus() {
		
	}
	@Override
	public void doubleClick(WidgetId widgetId) {
		
	}
	@Override
	public void onBackPressed() {
		// Back acts as a press of the button, so a non-close id also notifies the outer listener.
		click(this.widgetId);
	}
}
