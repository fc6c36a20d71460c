/*
 * Offers a cross-promoted game to the player: the title, offer text, images and button text all
 * come from the given CrossPromoGame. The static showPopup defers creating the popup through
 * PopupGroup and shows it only if a current game exists, the app is in base mode, and no popup
 * with the same widget id is open. The close and install buttons both report the choice to
 * XpromoServerApi, stash the popup and send an XPROMO_SOURCE_UPDATE server action. Install also
 * opens the game or its install link. initialiseCrossPromo passes the user's id, email and device
 * id to CrossPromoGame, and processXPromoCampaign hands it a new level.
 */
package com.draviria.animaltown.ui.xpromo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;
import com.draviria.util.CrossPromoGame;
import com.kiwiup.promotion.XpromoServerApi;
import com.kiwiup.promotion.XpromoUtil;

import java.util.HashMap;

public class LaunchXpromoPopUp extends BaseXpromoPopUp {

	public LaunchXpromoPopUp(CrossPromoGame game) {
		super(game,game.popupTitle, WidgetId.XPROMO_NEW_GAME_POPUP, WidgetId.XPROMO_INSTALL_BUTTON);
	}

	@Override
	protected void initializeContent() {

		String desc = game.offerText;
		Label descLabel =  new CustomLabel(desc, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_WHITE));
		descLabel.setAlignment(1, 1);
		this.content.add(descLabel).top().expandX().padTop(5);
		
		TextureAssetImage supplyImage = new TextureAssetImage(new UiAsset(XpromoUtil.getXpromoSubFolder() + "/" + game.resourceImage, 0,0,128,128,false));
		float x = content.getWidth() - supplyImage.getWidth() - 37;
		float y = content.getHeight() - supplyImage.getHeight();
		supplyImage.setX(x);
		supplyImage.setY(y);
		content.addActor(supplyImage);
		
		GameAssetManager.TextureAsset gameImageAsset = GameAssetManager.TextureAsset.get(XpromoUtil.getXpromoSubFolder() + "/" + game.gameNameImage, 0,0,421,161,false);
		TextureAssetImage gameImage = new TextureAssetImage(gameImageAsset);
		x = (content.getWidth() - gameImage.getWidth()) / 2;
		y = 69;
		gameImage.setX(x);
		gameImage.setY(y);
		content.addActor(gameImage);
		
		String buttonText = UiText.INSTALL.getText();
		// The button reads INSTALL only in the UNINSTALLED state; every other state shows GO.
		if(game.gameState != CrossPromoGame.XpromoGameState.UNINSTALLED)
		{
			buttonText = UiText.GO.getText();
		}
		Cell<CustomDisablingTextButton> button = content.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.XPROMO_INSTALL_BUTTON, buttonText,
				KiwiGame.getSkin().getStyle(TextButtonStyleName.XPROMO_BUTTON));
		button.bottom().expandY().padBottom(12f).padLeft(10);
		button.getWidget().getCells().get(0).padBottom(5f);
	}

	public static void showPopup() {
		PopupGroup.getInstance().schedulePopup(new PopupGroup.ScheduledPopup(2000L){
			@Override
			public void showPopup() {
				// These checks run when the scheduled popup fires, not when it is queued, so a
				// game cleared or a popup opened in the meantime is taken into account.
				if (CrossPromoGame.game != null) {
					if(Config.isBaseMode() && PopupGroup.findPopUp(WidgetId.XPROMO_NEW_GAME_POPUP) == null) {
						PopupGroup.addPopUp(new LaunchXpromoPopUp(CrossPromoGame.game));
					}
				}
			}
		});

	}

	@Override
	public void click(WidgetId widgetId) {
		// A missing preference counts as payer flag 0. A non-numeric value makes Integer.parseInt
		// throw before the switch, so neither button then does anything.
		int payerFlag = User.getPreference("kiwi_payer_flag_007")==null ?
				0 : Integer.parseInt(User.getPreference("kiwi_payer_flag_007"));
		System.out.println("CentralXpromo:widgetId - " +widgetId.toString());
		switch(widgetId) {
		case CLOSE_BUTTON:
			// Both branches send the same report and differ only in the boolean before the last
			// argument: false for close, true for install.
			XpromoServerApi.xpromoAfterPopupShown(Config.GAME_ID, game,
					User.getUserId(), User.userPreferences.getPrimaryEmail(),
					User.userPreferences.getDeviceId(), (long) User.getLevel(DbResource.Resource.XP),
	    			payerFlag, "en", false,
	    			!ServerConfig.isProduction());
			stash();
			// Closing sends the source update directly. In the install branch, launchXpromoGame
			// sends it first, so each path sends it exactly once.
			updateSourceInfo();
			break;
		case XPROMO_INSTALL_BUTTON:
			XpromoServerApi.xpromoAfterPopupShown(Config.GAME_ID, game,
					User.getUserId(), User.userPreferences.getPrimaryEmail(),
					User.userPreferences.getDeviceId(), (long) User.getLevel(DbResource.Resource.XP),
	    			payerFlag, "en", true,
	    			!ServerConfig.isProduction());
			stash();
			launchXpromoGame();
			break;
		default:
			break;
		}
		
	}

	private void launchXpromoGame() {
		updateSourceInfo();
		// Only the INSTALLED state opens the package by name. Any other state, including one that
		// shows GO, opens game.installLink.
		if(game.gameState == CrossPromoGame.XpromoGameState.INSTALLED)
		{
			KiwiGame.intentSender.launchPackage(game.packageName);
		}
		else
		{
			KiwiGame.intentSender.launchUri(game.installLink);
		}
	}

	private void updateSourceInfo(){
		String email = User.userPreferences.getPrimaryEmail();
		String deviceId = User.userPreferences.getDeviceId();
		// Sends the user's email and device id together with the game's id, action and encoded
		// rewards.
		ServerApi.takeAction(ServerAction.XPROMO_SOURCE_UPDATE, email, deviceId, game.id, game.action, game.encodedRewards);
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	public static void initialiseCrossPromo()
	{
		// The user details are keyed by names taken from XpromoUtil, so the keys match what
		// CrossPromoGame.initialize reads.
		HashMap<String, String> userDetails = new HashMap<String, String>();
		userDetails.put(XpromoUtil.getXpromoUserIdKey(),User.getUserId());
		userDetails.put(XpromoUtil.getXpromoEmailIdKey(), User.userPreferences.getPrimaryEmail());
		userDetails.put(XpromoUtil.getXpromoDeviceIdKey(), User.userPreferences.getDeviceId());
		CrossPromoGame.initialize(User.userPreferences, KiwiGame.deviceApp.getContextObject(), Config.GAME_ID, "en", !ServerConfig.isProduction(), userDetails, ServerConfig.SERVER_BASE_URL);
	}
	
	public static void processXPromoCampaign(Level newLevel)
	{
		// Passes the new level number and the flag true, along with the device context, so
		// CrossPromoGame can decide whether a campaign applies.
		CrossPromoGame.checkAndgetXPromoGame(newLevel.level, KiwiGame.deviceApp.getContextObject(), true);
	}
	
	@Override
	protected String getDescText(){
		String updatedMessage = game.offerText;
		return updatedMessage;
	}
	
	@Override
	protected String getButtonLabel(){
		// Uses fixed English text instead of UiText, with the same state rule as the button in
		// initializeContent: INSTALL for UNINSTALLED, GO otherwise.
		String buttonText = "INSTALL";
		if (game.gameState != CrossPromoGame.XpromoGameState.UNINSTALLED)
		{
			buttonText = "GO";
		}
		return buttonText;
	}
}
