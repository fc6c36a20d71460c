/*
 * Builds a container the size of QuestComplete's popup, places a close-button actor in its
 * top-right corner, adds the rotating flare through PopUp.addRotatingImage and turns it by 48
 * degrees, then hit-tests a point inside the button. The texture and UI assets are initialized
 * first because addRotatingImage draws on UiAsset.
 */
package com.draviria.animaltown.ui.common;

import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopUpTest {

	@After
	public void stop() {
		GameServerStandIn.stop();
	}

	/**
	 * QuestComplete spins its flare (512x512) over the popup's top edge, where its close button sits
	 * (as laid out on x86): turned by 48 degrees the flare covers it, and a tap there still reaches the button.
	 */
	@Test
	public void aTapOnTheCloseButtonReachesItThroughTheSpinningFlare() throws Exception {
		GameFixture.launch();
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		UiAsset.initialize();
		Container popup = new Container(708, 403);
		Actor close = new Actor();
		close.setBounds(625, 331, 61, 61);
		popup.addActor(close);
		PopUp.addRotatingImage(popup, 1f, 354, 363);
		// peek is the last child, the flare just added; -48 turns it 48 degrees clockwise.
		popup.getChildren().peek().setRotation(-48);

		// (655, 361) lies inside the button, whose bounds run from 625 to 686 across and from 331
		// to 392 up, at a spot the flare covers.
		assertSame(close, popup.hit(655, 361, true));
	}
}
