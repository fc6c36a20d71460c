package com.draviria.animaltown.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
		popup.getChildren().peek().setRotation(-48);

		assertSame(close, popup.hit(655, 361, true));
	}

	/** A UiTimer's countdown, a second a tick, goes below a minute and an hour as a clock does. */
	@Test
	public void aCountdownGoesBelowAMinuteAndAnHourAsAClockDoes() throws Exception {
		GameFixture.launch();
		UiTimer timer = timer(0, 1, 0);
		tick(timer);
		assertEquals("00:00:59", text(timer));
		timer = timer(1, 0, 0);
		tick(timer);
		assertEquals("00:59:59", text(timer));
		for (int i = 0; i < 59; i++) tick(timer);
		assertEquals("00:59:00", text(timer));
	}

	/**
	 * A UiTimer's labels, drawn on the render thread, are not changed by its task on the timer thread:
	 * the change is left for the render thread (Gdx.app.postRunnable).
	 */
	@Test
	public void aCountdownsLabelsChangeOnTheRenderThread() throws Exception {
		GameFixture.launch();
		UiTimer timer = timer(0, 0, 2);
		int posted = postedRunnables().size;
		timer.task.run();
		assertEquals("00:00:00", text(timer));
		postedRunnables().removeIndex(posted).run();
		assertEquals("00:00:01", text(timer));
	}

	/**
	 * A spin's items that all fit its pane (ChargeSpinPopup's CircularScrollPane), so its scroll is held
	 * at 0: the spin ends on its next frame, though the item under the pane's centre lies off the centre.
	 */
	@Test
	public void aSpinWhoseScrollIsHeldAtItsEdgeEnds() throws Exception {
		GameFixture.launch();
		final List<Actor> ended = new ArrayList<Actor>();
		CircularScrollPane pane = new CircularScrollPane(new CircularScrollPane.CircularScrollPaneListener() {
			@Override public void onSpinEnd(Actor targetedItem) { ended.add(targetedItem); }
			@Override public void onSpinStart() { }
		});
		for (int i = 0; i < 4; i++) {
			Actor item = new Actor();
			item.setSize(100, 100);
			pane.getItemContainer().add(item);
		}
		pane.setSize(400, 100);
		pane.validate();
		// on a stage whose camera is never updated, drawn by a sprite batch that draws nothing (natives)
		Stage stage = GameFixture.unbuilt(Stage.class);
		stage.setCamera(new OrthographicCamera());
		GameFixture.set(Actor.class, pane, "stage", stage);
		SpriteBatch batch = GameFixture.unbuilt(SpriteBatch.class);
		GameFixture.set(SpriteBatch.class, batch, "transformMatrix", new Matrix4());
		GameFixture.set(Stage.class, stage, "batch", batch);
		GameFixture.set(CircularScrollPane.class, pane, "isSpinning", true);
		pane.draw(batch, 1f);
		pane.draw(batch, 1f);
		assertEquals(1, ended.size());
	}

	/**
	 * A UiTimer at the given time left, its labels at 00 until a tick sets them, in the stand-in skin's
	 * style (fonts need GL); not run by the shared game timer, but a tick at a time.
	 */
	private static UiTimer timer(int hours, int mins, int seconds) throws Exception {
		UiTimer timer = new UiTimer(null, 0, 0, 0, GameFixture.unbuilt(StartingTownTest.UiSkin.class).get("", Label.LabelStyle.class));
		timer.task.cancel();
		timer.hours = hours;
		timer.mins = mins;
		timer.seconds = seconds;
		return timer;
	}

	/** A second of the timer: its task run as the game timer runs it, then what it left for the render thread. */
	private static void tick(UiTimer timer) throws Exception {
		Array<Runnable> runnables = postedRunnables();
		int posted = runnables.size;
		timer.task.run();
		while (runnables.size > posted) runnables.removeIndex(posted).run();
	}

	/** What the game left for the render thread to run (Gdx.app.postRunnable). */
	@SuppressWarnings("unchecked")
	private static Array<Runnable> postedRunnables() throws Exception {
		Field runnables = AndroidApplication.class.getDeclaredField("runnables");
		runnables.setAccessible(true);
		return (Array<Runnable>) runnables.get(Gdx.app);
	}

	private static String text(UiTimer timer) {
		return timer.hoursLabel.getText() + ":" + timer.minsLabel.getText() + ":" + timer.secondsLabel.getText();
	}
}
