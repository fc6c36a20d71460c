/*
 * Follows one asset download through the game's services. A misc download is queued the way the
 * database loader queues it, DownloadManager fetches it from the folder the server serves, and
 * ATStorageManager either copies the result into game storage or records the failure. Robolectric
 * only records started services, so each test finds the intent for each service and runs it by
 * hand, in order. The server and the temporary folder last for the whole class.
 */
package com.draviria.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.downloads.ATStorageManager;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static final long TIMEOUT_MS = 20000;
	/**
	 * The folder the server serves assets from. Its path reaches the server through the
	 * gameserver.assets system property.
	 */
	private static final TemporaryFolder cdn = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		cdn.create();
		// The property is set before the server starts, so the server can pick up the folder path.
		System.setProperty("gameserver.assets", cdn.getRoot().getPath());
		GameFixture.startServer();
	}

	@AfterClass
	public static void stopServer() {
		GameServerStandIn.stop();
		// The property is cleared after the stop, so later test classes don't inherit the path.
		System.clearProperty("gameserver.assets");
		cdn.delete();
	}

	/**
	 * The game as started (its settings point the asset server at the stand-in); the download
	 * listener is the one the town stage hands to the common library.
	 */
	private static void launch() throws Exception {
		GameFixture.launch();
		// The handler is set after the launch, so downloads report to a MissingAssetHandler as
		// they do once the town stage runs.
		com.draviria.util.Config.downloadListener = new MissingAssetHandler();
	}

	/** Queues a misc download as the database loader does, then starts the pending ones. */
	private static void queue(String subFolder, String fileName) {
		MiscDownload download = new MiscDownload();
		download.subFolderName = subFolder;
		download.finalFileName = fileName;
		// The URL tail is the path relative to the server, matching the subfolder and name the
		// file was written under in the folder.
		download.urlTail = subFolder + "/" + fileName;
		UserDownloads.checkAndInitMiscDownloads(new MiscDownload[] { download }, false);
		// Starting the pending batch is what starts the DownloadManager service that the tests
		// look for next.
		UserDownloads.initPendingDownloads(Config.DOWNLOAD_BATCH_SIZE);
	}

	private static Intent nextStartedService(Class<?> service) throws InterruptedException {
		// Polls the recorded started services for up to TIMEOUT_MS. Intents for other services are
		// taken off and dropped, so a later search cannot find them.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null) {
				// Nothing has started yet, so it waits 20 ms and looks again.
				Thread.sleep(20);
			} else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		// Returns null once the timeout has passed; every caller asserts the result is non-null.
		return null;
	}

	@Test
	public void queuedAssetArrivesInTheGameStorage() throws Exception {
		launch();
		// These exact bytes are written to the folder and compared whole with the stored file at
		// the end.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		new File(cdn.getRoot(), "ui/testflags").mkdirs();
		Files.write(new File(cdn.getRoot(), "ui/testflags/flag.png").toPath(), image);

		queue("ui/testflags", "flag.png");

		Intent download = nextStartedService(DownloadManager.class);
		assertNotNull("download task started", download);
		Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
		Intent copy = nextStartedService(ATStorageManager.class);
		assertNotNull("storage task started", copy);
		// A successful download starts the storage service with COPY_OP.
		assertEquals(StorageTask.STORAGE_OPERATION.COPY_OP.name(), copy.getStringExtra(StorageTask.OPERATION_NAME));
		Robolectric.buildService(ATStorageManager.class, copy).create().startCommand(0, 1);

		// The stored path is the storage's absolute path for the subfolder, trailing slash
		// included, plus the file name.
		File stored = new File(Config.assetStorage.getAbsoluteAssetPath("ui/testflags/") + "flag.png");
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// The check waits for the pending entry to disappear, polling for up to TIMEOUT_MS before
		// it looks at the file.
		while (PendingDownload.getEntry("ui/testflags/flag.png") != null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(stored.getPath(), stored.isFile());
		assertArrayEquals(image, Files.readAllBytes(stored.toPath()));
		assertNull(PendingDownload.getEntry("ui/testflags/flag.png"));
	}

	@Test
	public void assetTheServerLacksEndsAsFailedAndStaysPending() throws Exception {
		launch();
		queue("ui/testflags", "missing.png");

		Intent download = nextStartedService(DownloadManager.class);
		assertNotNull(download);
		Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
		// A file the server lacks starts the storage service with FAILED_DOWNLOAD instead of a
		// copy.
		Intent failed = nextStartedService(ATStorageManager.class);
		assertNotNull(failed);
		assertEquals(StorageTask.STORAGE_OPERATION.FAILED_DOWNLOAD.name(), failed.getStringExtra(StorageTask.OPERATION_NAME));
		assertFalse(new File(Config.assetStorage.getAbsoluteAssetPath("ui/testflags/") + "missing.png").exists());
		// A failed download leaves no file behind and keeps its pending entry.
		assertNotNull(PendingDownload.getEntry("ui/testflags/missing.png"));
	}
}
