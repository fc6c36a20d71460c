/*
 * Base popup for cross-promotion: it draws a titled panel with a close button, an offer text
 * beside a resource image, a game-name image, one action button, and a character image hung off
 * the left edge. Subclasses supply the description and button text by overriding getDescText and
 * getButtonLabel. Both methods are called from initialize while the constructor is still running,
 * so overrides may rely on the game field but not on fields the subclass assigns after super
 * returns.
 */
package com.draviria.animaltown.ui.xpromo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.util.CrossPromoGame;
import com.kiwiup.promotion.XpromoUtil;

public class BaseXpromoPopUp  extends PopUp {

	protected VerticalContainer content;
	protected CrossPromoGame game;

	/**
	 * The order matters: game must be assigned before initialize runs, because initialize reads
	 * game.resourceImage and game.gameNameImage.
	 */
	public BaseXpromoPopUp(CrossPromoGame _game, String title, WidgetId widgetId, WidgetId buttonWidgetId) {
		super(GenericCharacterMessagePopup.getBgAsset(), widgetId);
	    initTitleAndCloseButton(title,  titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY.getValue(),UIProperties.SIXTEEN.getValue(),  UIProperties.TWENTY_THREE.getValue());

		game = _game;
		initialize(buttonWidgetId);
		addCharacterImage();
	}

	public void addCharacterImage(){

		TextureAssetImage characterImage = new TextureAssetImage(GenericCharacterMessagePopup.getCharacter("averyneutral"));

		// The negative x places the character image to the left of the popup's own origin, so it
		// overhangs the panel.
		characterImage.setX(-UIProperties.SIXTY.getValue());
		characterImage.setY(UIProperties.THIRTY_ONE.getValue());
		addActor(characterImage);
	}

	/**
	 * The layout nests the text-and-resource row and the game-name image inside a bordered
	 * vertical container, which sits inside a black-background container. The button is then added
	 * to the popup and shifted with negative top padding so it overlaps that block.
	 */
	protected void initialize(WidgetId buttonWidgetId) {
		
		Container xPromoMainContainer = new Container(GenericCharacterMessagePopup.getBlackBgAsset());
		VerticalContainer xPromoContainer = new VerticalContainer(GenericCharacterMessagePopup.getmessageBorder());
		Container textAndImageContainer = new Container();
		Label missionNumerLabel = new Label(getDescText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
		// 1 = centre alignment
		missionNumerLabel.setAlignment(1);
		textAndImageContainer.add(missionNumerLabel).expandX().center();
		// The resource image is loaded from the cross-promo sub folder as a 66 by 48 region
		// starting at 0,0.
		TextureAssetImage supplyImage = new TextureAssetImage(GameAssetManager.TextureAsset.get(XpromoUtil.getXpromoSubFolder() + "/" + game.resourceImage, 0,0,(int)UIProperties.SIXTY_SIX.getValue(),(int)UIProperties.FOURTY_EIGHT.getValue(),false));
		textAndImageContainer.addImage(supplyImage, false);
		xPromoContainer.add(textAndImageContainer).padTop(-UIProperties.TEN.getValue()).padLeft(UIProperties.FIVE.getValue());
		// The game-name texture is read as a 512 by 256 region and then drawn at 200 by 100 by the
		// size call below.
		GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get(XpromoUtil.getXpromoSubFolder() +"/" + game.gameNameImage, 0, 0, (int)UIProperties.FIVE_HUNDRED_TWELVE.getValue(),(int)UIProperties.TWO_HUNDRED_FIFTY_SIX.getValue(), false);
		TextureAssetImage gameImage = new TextureAssetImage(asset);
		xPromoContainer.addImage(gameImage, false).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED.getValue());
		xPromoMainContainer.add(xPromoContainer).expand().right().padTop(-UIProperties.SEVEN.getValue());
		add(xPromoMainContainer);
			// Padding the top by minus one hundred and the left by two hundred twenty pulls the
			// button up and to the right, over the lower right of the container.
			addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,buttonWidgetId, getButtonLabel(),
					KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padTop(-UIProperties.ONE_HUNDRED.getValue()).padLeft(UIProperties.TWO_HUNDRED_TWENTY.getValue());
		
	}

	protected void initializeContent() {

	}

	/**
	 * Returns empty text unless a subclass overrides it, which leaves the description label blank.
	 */
	protected String getDescText(){
		String updatedMessage = "";
		return updatedMessage;
	}
	
	protected String getButtonLabel(){
		String buttonLabel = "";
		return buttonLabel;
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
	}
}
