/*
 * Thanks the player for a cross-promoted game, using the game's thanks title and thanks text and
 * offering a single OK button. Clicking OK or close only stashes the popup; no server call is
 * made.
 */
package com.draviria.animaltown.ui.xpromo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.util.CrossPromoGame;
import com.kiwiup.promotion.XpromoUtil;

public class XpromoThanksPopUp  extends BaseXpromoPopUp {

	protected int supply;
	protected Label supplyCount;
	
	/**
	 * The supply count is stored after super returns, so it is not yet set while the base
	 * constructor calls getDescText. A null Integer throws when it is unboxed here.
	 */
	public XpromoThanksPopUp(CrossPromoGame game, Integer _supply) {
		super(game,game.thanksTitle, WidgetId.XPROMO_THANKS_POPUP, WidgetId.XPROMO_OKAY_BUTTON);
		this.supply = _supply;
	}

	@Override
	protected void initializeContent() {
		String receiveText = UiText.THANK_YOU.getText();
		// The start message replaces the plain thank-you only when encodedRewards is non-null and
		// not blank after trimming.
		if(game.encodedRewards != null && !"".equals(game.encodedRewards.trim()))
		{
			receiveText = UiText.XPROMO_START_MESSAGE.getText();
		}
		
		Label receive = new CustomLabel(receiveText,
				KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
		receive.setAlignment(1, 1);
		content.add(receive).top().expandX().padTop(10f);
		
		this.supplyCount = new CustomLabel(""+game.thanksText,
				KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_52_WHITE));
		content.add(supplyCount).padRight(150f).padTop(20).padBottom(15);

		TextureAssetImage supplyImage = new TextureAssetImage(new UiAsset(XpromoUtil.getXpromoSubFolder() + "/" + game.resourceImage, 0,0,128,128,false));
		// Centres the resource image horizontally, then shifts it 30 right and places it 55 below
		// the top of the content.
		float x = (content.getWidth() - supplyImage.getWidth())/2 + 30;
		float y = content.getHeight() - supplyImage.getHeight() - 55;
		supplyImage.setX(x);
		supplyImage.setY(y);
		content.addActor(supplyImage);
		
		String misc1Text = "";
		// A null action, or one containing install in any case (for example Install_App), reads as
		// installing; an action such as play reads as playing.
		if (game.action != null && !game.action.trim().toLowerCase().contains("install"))
		{
			misc1Text = "playing";
		}
		else
		{
			misc1Text = "installing";
		}
		
		String misc2Text = game.gameName;
		Label misc1 =  new CustomLabel("for "+ misc1Text+"\n" + misc2Text, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
		misc1.setAlignment(1, 1);
		content.add(misc1);

		Cell<CustomDisablingTextButton> button = content.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.XPROMO_OKAY_BUTTON, UiText.OKAY.getText(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.XPROMO_BUTTON));
		button.bottom().expandY().padBottom(12f).padLeft(10);
		button.getWidget().getCells().get(0).padBottom(5f);
		
	}

	@Override
	public void click(WidgetId widgetId) {
		// CLOSE_BUTTON falls through, so both buttons just stash the popup.
		switch(widgetId) {
		case CLOSE_BUTTON:
		case XPROMO_OKAY_BUTTON:
			stash();
			break;
		default:
			break;
		}

	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	protected String getDescText(){
		String updatedMessage = game.thanksText;
		return updatedMessage;
	}
	
	@Override
	protected String getButtonLabel(){
		// Fixed English label, used by the base layout for the OK button.
		String buttonLabel = "OK";
		return buttonLabel;
	}
}
