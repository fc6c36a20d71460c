/*
 * Checks the md5_hash check on market rows: a shipped row reads normally, while a row edited in
 * the database file makes AssetHelper's read switch server calls off and take
 * KiwiGame.onSecurityError. The test edits the copied file with plain SQLite after emptying
 * AssetHelper's caches, so the next read comes from disk.
 */
package com.draviria.animaltown.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.enemylines.AndroidGame;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market rows' md5_hash: checked on every read through AssetHelper. */
@RunWith(RobolectricTestRunner.class)
public class RowIntegrityTest {

	/**
	 * Runs even when the test throws, so ServerConfig.enableServerCalls is on again for the next
	 * test.
	 */
	@After
	public void stop() {
		// the game's exit hook: caches dropped, server calls back on
		AssetHelper.onExit();
		GameServerStandIn.stop();
	}

	@Test
	public void aTamperedRowSwitchesServerCallsOffAndRaisesTheSecurityError() throws Exception {
		AndroidGame game = GameFixture.launch();
		// Empties the caches left by launch, so both reads below go to the file.
		AssetHelper.onExit();

		// a row as shipped passes
		assertEquals(4, AssetHelper.getAsset("commandcenter").numTilesX);
		// Server calls are still on after a read that verifies.
		assertTrue(ServerConfig.enableServerCalls);

		// a player lowers the level a building needs, in the copied database
		File dbFile = new File(game.getDatabasePath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Changes min_level but leaves md5_hash as it was, so the row's hash no longer fits.
		db.execSQL("UPDATE assets SET min_level = ? WHERE asset_id = ?", new Object[] { 1, "supplies" });
		db.close();

		// the game's read path: verify fails, server calls go off and the security error is raised
		// (its popup needs the skin's fonts, natives here, so the popup build is where it stops)
		RuntimeException securityError = null;
		// The error is caught rather than expected, so the test can still check the server flag
		// and which path threw.
		try {
			AssetHelper.getAsset("supplies");
		} catch (RuntimeException e) {
			securityError = e;
		}
		assertFalse(ServerConfig.enableServerCalls);
		assertNotNull(securityError);
		assertTrue(tookSecurityErrorPath(securityError));
	}

	private static boolean tookSecurityErrorPath(Throwable t) {
		// Walks the whole cause chain, because onSecurityError may be a few wrappers below the
		// exception that reached the test.
		for (; t != null; t = t.getCause())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals(KiwiGame.class.getName()) && e.getMethodName().equals("onSecurityError"))
					return true;
		// False also when nothing was thrown.
		return false;
	}
}
