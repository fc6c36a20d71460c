/*
 * Builds the base tile grid by calling UserAssetInitializer.createTiles reflectively, marks tiles
 * unwalkable and runs PathFinder searches. Results arrive through a listener, so each search waits
 * on a latch. walk follows getNextTile from start to goal and checks that each step moves one
 * tile, lands on a walkable tile or the goal, and does not loop. Static state (TiledAsset's tile
 * size, TileActor.freeTiles, KiwiGame.gameStage) is set before each test and cleared after it, so
 * the tests can run in any order.
 */
package com.draviria.animaltown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.TileGroup;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The path search units and citizens walk by (ActionActor.resetPath), on the base tiles that
 * UserAssetInitializer.createTiles lays out. An obstacle is a tile whose isWalkable flag is off, as
 * TileActor.lock leaves it under a building (the buildings themselves need Box2D's natives).
 */
@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {

	@Before
	public void baseTiles() throws Exception {
		GameFixture.launch();
		// The tile size the base tile's texture gives (decoding it is native): the low-resolution build's
		GameFixture.set(TiledAsset.class, null, "tileWidth", Config.sdTileWidth);
		GameFixture.set(TiledAsset.class, null, "tileHeight", Config.sdTileHeight);
		// An ATFluidStage from GameFixture.unbuilt; the only stage field given is the base tile
		// group the tiles go into.
		KiwiGame.gameStage = GameFixture.unbuilt(ATFluidStage.class);
		KiwiGame.gameStage.baseTileGroup = new TileGroup(SharedConfig.GROUP_TILES_NAME);
		// createTiles is not accessible from here, so it is called by reflection on an initializer
		// that GameFixture.unbuilt provides.
		Method createTiles = UserAssetInitializer.class.getDeclaredMethod("createTiles");
		createTiles.setAccessible(true);
		createTiles.invoke(GameFixture.unbuilt(UserAssetInitializer.class));
	}

	@After
	public void dispose() {
		// freeTiles is static, so without clearing it would carry this test's tiles into the next
		// one.
		TileActor.freeTiles.clear();
		KiwiGame.gameStage = null;
		GameServerStandIn.stop();
	}

	@Test
	public void aUnitWalksAroundAWallAndMayEndOnAnOccupiedTile() throws Exception {
		// This builds a wall along x = 0 from y = -3 to 3. The goal 3,0 is also made unwalkable,
		// which walk allows only on the last step.
		for (int y = -3; y <= 3; y++) {
			tile(0, y).isWalkable = false;
		}
		tile(3, 0).isWalkable = false;

		// The straight distance is 6 along x, but the wall forces the path out to y = 4 or -4 and
		// back.
		Search there = search(tile(-3, 0), tile(3, 0), false);
		assertTrue(there.finder.isPathFound());
		int steps = walk(there.finder, tile(-3, 0), tile(3, 0));
		// around the wall's end at y = +-4: 4 diagonal steps and a few straight ones
		assertTrue("steps " + steps, steps >= 8 && steps <= 12);

		// the way back over the same tiles: the first search left no tile closed
		Search back = search(tile(2, 1), tile(-3, 0), false);
		assertTrue(back.finder.isPathFound());
		walk(back.finder, tile(2, 1), tile(-3, 0));
	}

	@Test
	public void aWalledInTileFailsAndTheOwnTileIsReachedAtOnce() throws Exception {
		// The ring where x or y is 4 or 8, over 4..8, encloses 5,5 to 7,7, with 6,6 in the middle,
		// so no path can reach it.
		for (int x = 4; x <= 8; x++) {
			for (int y = 4; y <= 8; y++) {
				if (x == 4 || x == 8 || y == 4 || y == 8) {
					tile(x, y).isWalkable = false;
				}
			}
		}
		Search walledIn = search(tile(-2, -2), tile(6, 6), false);
		// Failure shows up both in the listener's flag and in the finder's own state.
		assertTrue(walledIn.failed);
		assertTrue(walledIn.finder.isPathFailed());

		// When the start equals the goal the search succeeds at once with no next tile, so a
		// caller's walk loop never runs.
		Search here = search(tile(1, 1), tile(1, 1), false);
		assertTrue(here.finder.isPathFound());
		assertNull(here.finder.getNextTile(tile(1, 1)));
	}

	@Test
	public void aStraightLineGoesAlongOneAxisAndStopsAtTheFirstObstacle() throws Exception {
		// Going from y = 3 to y = -2 along x = 2 takes five steps, each lowering y by one, and
		// each is checked below.
		Search down = search(tile(2, 3), tile(2, -2), true);
		assertTrue(down.finder.isPathFound());
		TileActor t = tile(2, 3);
		for (int y = 2; y >= -2; y--) {
			t = down.finder.getNextTile(t);
			assertEquals(tile(2, y), t);
		}

		// With -1,5 blocked, a straight line from -4,5 to 1,5 must cross it. In straight-line mode
		// no detour is taken, so the search fails.
		tile(-1, 5).isWalkable = false;
		assertTrue(search(tile(-4, 5), tile(1, 5), true).failed);
		// the destination itself must be free on a straight line
		assertTrue(search(tile(-1, 2), tile(-1, 5), true).failed);
		// a diagonal is no straight line
		assertTrue(search(tile(0, 0), tile(3, 3), true).failed);
	}

	private static MyTileActor tile(int isoX, int isoY) {
		// A coordinate outside the grid fails the test here instead of later with a
		// NullPointerException.
		MyTileActor tile = MyTileActor.getTileActorAt(isoX, isoY);
		assertNotNull(tile);
		return tile;
	}

	/** Follows the path as ActionActor does, checking each step; returns the number of steps. */
	private static int walk(PathFinder finder, TileActor from, TileActor to) {
		int steps = 0;
		// steps counts moves, so a walk whose start is already the goal returns 0.
		for (TileActor t = from; t != to; steps++) {
			// More than 100 moves on this grid can only mean the path cycles.
			assertTrue("no loop", steps < 100);
			TileActor next = finder.getNextTile(t);
			assertNotNull("path goes on from " + t, next);
			// Each iso coordinate may change by at most 1, so a diagonal move counts as one step.
			assertTrue("one step", Math.abs(next.isoX - t.isoX) <= 1 && Math.abs(next.isoY - t.isoY) <= 1);
			// The goal itself may be unwalkable, as 3,0 is in the first test.
			assertTrue("walkable " + next, next.isWalkable || next == to);
			t = next;
		}
		return steps;
	}

	private static final class Search implements PathFinder.PathFinderListener {
		/**
		 * Either callback counts it down once; search waits on it.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		PathFinder finder;
		/**
		 * volatile because the callback may run on a thread other than the test's.
		 */
		volatile boolean failed;

		public void onPathFinderSuccess(PathFinder finder) {
			done.countDown();
		}

		public void onPathFinderFailure(PathFinder finder) {
			failed = true;
			done.countDown();
		}
	}

	private static Search search(TileActor from, TileActor to, boolean straightLine) throws Exception {
		Search s = new Search();
		// finder is assigned only after findPath returns, possibly after a callback has fired; the
		// callbacks touch only the latch and the flag, so that order is harmless.
		s.finder = PathFinder.findPath(from, to, s, straightLine);
		// A search that never reports fails the test after 10 seconds instead of hanging it.
		assertTrue("search ended", s.done.await(10, TimeUnit.SECONDS));
		return s;
	}
}
