/*
 * Static helpers shared across the game: a profanity check against a word map, locale-grouped
 * currency text, device and server-synced clocks, day/hour/minute timer strings and label updates,
 * a shared seeded Random, value-sorted map entries, a stream copy of the game database to external
 * storage, and scene2d actor checks plus tile searches over the tile grid. The only state kept
 * between calls is the Random and the timeValues table, which the static block fills once at class
 * load and updateTimer reads. The server clock also depends on User having recorded the session
 * start first.
 */
package com.draviria.animaltown.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.EventLogger;
import com.draviria.acore.utils.CommonUtils;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.user.User;
import com.draviria.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Text, time, number and file helpers of the game.
 */
public class Utility {

	/**
	 * Unit sizes in seconds that the timer methods divide by; SECONDS_IN_DAY works out to 86400.
	 */
	private static final long SECONDS_IN_MINUTE = 60;
	private static final long SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;
	private static final long SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;

	/**
	 * Seeded once from the clock at class load and shared by nextRandomBoolean and nextRandomInt,
	 * so sequences differ between runs.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Two digit texts of 0..59, so that timeValues[7] is "07"; used to show minutes, seconds and
	 * hours of a day.
	 */
	public static final String[] timeValues = new String[60];
	static {
		for (int i = 0; i < timeValues.length; i++) {
			// Numbers below ten get a leading zero, so entry 5 is "05" and entry 42 stays "42".
			timeValues[i] = (i < 10 ? "0" : "") + i;
		}
	}

	/////////////////////////// Text ///////////////////////////

	public static String toLowerCase(String s) {
		return Utilities.toLowerCase(s);
	}

	public static String toUpperCase(String s) {
		return Utilities.toUpperCase(s);
	}

	/**
	 * Returns "pass" when no word of the text is in the profane word map, otherwise the profane
	 * word that was found. Words are compared ignoring case; an entry of several words matches
	 * when the text contains it.
	 */
	public static String isTextProfane(String text, Map<String, String> profaneWords) {
		// A missing text or an empty map is reported as "pass" rather than failing.
		if (text == null || profaneWords == null || profaneWords.isEmpty()) {
			return "pass";
		}
		String lowerText = toLowerCase(text.trim());
		// Splits on every run of characters that are neither letters nor digits, so "Hi, you!"
		// gives "hi" and "you"; a leading separator yields an empty first word, which matches no
		// entry.
		String[] words = lowerText.split("[^\\p{L}\\p{N}]+");
		// Only the map's values are matched, and the first match in the map's iteration order is
		// returned as stored, untrimmed.
		for (String profaneWord : profaneWords.values()) {
			// Blank entries are skipped, so they never report a match.
			if (profaneWord == null || profaneWord.trim().length() == 0) {
				continue;
			}
			String lowerProfaneWord = toLowerCase(profaneWord.trim());
			// An entry with a space can never equal one split word, so it is matched as a
			// substring of the whole lowered text instead; this also matches inside longer words,
			// e.g. "red cat" is found in "a red cats".
			if (lowerProfaneWord.indexOf(' ') >= 0) {
				if (lowerText.contains(lowerProfaneWord)) {
					return profaneWord;
				}
				continue;
			}
			for (String word : words) {
				// Single-word entries must equal a whole word, so "cat" does not match "cats".
				if (word.equals(lowerProfaneWord)) {
					return profaneWord;
				}
			}
		}
		return "pass";
	}

	/**
	 * Formats a price or cost: whole values without decimals (50 gives "50"), others with two
	 * (4.99 gives "4.99"), grouped in the device locale.
	 */
	public static String getFormattedCurrency(double value) {
		// getInstance uses the default locale, so grouping and the decimal mark follow the device,
		// e.g. 1234.5 gives "1,234.50" in English and "1.234,50" in German.
		NumberFormat format = NumberFormat.getInstance();
		// value % 1 is zero only for whole doubles, so 50.0 takes the no-decimal branch and 50.5
		// is shown as "50.50".
		if (value % 1 == 0) {
			format.setMaximumFractionDigits(0);
		} else {
			format.setMinimumFractionDigits(2);
			format.setMaximumFractionDigits(2);
		}
		return format.format(value);
	}

	/////////////////////////// Time ///////////////////////////

	/**
	 * @return the device's epoch time in milliseconds
	 */
	public static long getCurrentEpochTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * @return the device's epoch time in seconds
	 */
	public static long getCurrentEpochTime() {
		// Truncating division drops the milliseconds rather than rounding.
		return getCurrentEpochTimeMillis() / 1000;
	}

	/**
	 * The server's epoch time in milliseconds: the server time sent at session start plus the
	 * device's elapsed time since then, so changing the device clock does not change it. Before
	 * the server time is known, or when the game does not sync with the server, the device clock
	 * is used.
	 */
	public static long getCurrentEpochTimeMillisOnServer() {
		// The device clock is used when market updates are off or no device app is set yet.
		if (!ServerConfig.UPDATE_MARKET || KiwiGame.deviceApp == null) {
			return getCurrentEpochTimeMillis();
		}
		long sessionStartEpochTime = User.getSessionStartEpochTimeOnServer();
		// Zero or negative means no session start time has been received from the server.
		if (sessionStartEpochTime <= 0) {
			return getCurrentEpochTimeMillis();
		}
		// The difference of two readings of the device app's elapsed-time counter; it is added to
		// milliseconds below, so it is taken as milliseconds.
		long elapsedSinceSessionStart = KiwiGame.deviceApp.getElapsedTime() - User.getElapsedTimeAtSessionStart();
		// The stored server start is in seconds, hence * 1000; a start of 1000000 s with 2500
		// elapsed gives 1000002500.
		return sessionStartEpochTime * 1000 + elapsedSinceSessionStart;
	}

	/**
	 * @return the server's epoch time in seconds, see {@link #getCurrentEpochTimeMillisOnServer()}
	 */
	public static long getCurrentEpochTimeOnServer() {
		return getCurrentEpochTimeMillisOnServer() / 1000;
	}

	/**
	 * Timer text of the given seconds in days, hours and minutes, e.g. 93784 gives "1d 2h 3m".
	 * Units that are zero are left out, so less than a minute gives "".
	 */
	public static String getTimerString(long timeInSeconds) {
		return getTimerString(timeInSeconds, true, 3);
	}

	/**
	 * Timer text of the given seconds with at most maxUnits units, largest first; units that are
	 * zero are left out. For example 93784 with (false, 2) gives "1d 2h" and 3725 with
	 * (false, 2) gives "1h 2m".
	 * 
	 * @param skipSeconds if true seconds are never shown, so less than a minute gives ""
	 */
	public static String getTimerString(long timeInSeconds, boolean skipSeconds, int maxUnits) {
		// Negative input is clamped to zero, so the text is empty rather than showing negative
		// units.
		if (timeInSeconds < 0) {
			timeInSeconds = 0;
		}
		// Days, hours within the day, minutes within the hour and seconds within the minute; for
		// 3725 that is {0, 1, 2, 5}.
		long[] values = { timeInSeconds / SECONDS_IN_DAY, (timeInSeconds % SECONDS_IN_DAY) / SECONDS_IN_HOUR,
				(timeInSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE, timeInSeconds % SECONDS_IN_MINUTE };
		String[] units = { "d", "h", "m", "s" };
		// Index of the last unit considered: 2 stops at minutes, 3 includes seconds.
		int lastUnit = skipSeconds ? 2 : 3;

		StringBuilder text = new StringBuilder();
		int unitsShown = 0;
		// Leading zero units are skipped without counting toward maxUnits, so with (false, 2) an
		// input of 65 passes over days and hours and gives "1m 5s".
		for (int i = 0; i <= lastUnit && unitsShown < maxUnits; i++) {
			if (values[i] > 0) {
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(values[i]).append(units[i]);
				unitsShown++;
			} else if (unitsShown > 0) {
				// a zero unit after the first shown one still counts, so 1d 0h 5m shows as "1d"
				unitsShown++;
			}
		}
		return text.toString();
	}

	/**
	 * Text of a duration in milliseconds with its two largest units, e.g. 5400000 gives
	 * "1h 30m" and 45000 gives "45s"; less than a second gives "0s".
	 */
	public static String getTimeTextFromDuration(long durationInMillis) {
		// Milliseconds are truncated, so 1999 gives 1 second and "1s"; negative durations also end
		// in "0s".
		long seconds = durationInMillis / 1000;
		if (seconds <= 0) {
			return "0s";
		}
		// For example 3661000 ms is 3661 s, or 1h 1m 1s, which the two-unit limit cuts to "1h 1m".
		return getTimerString(seconds, false, 2);
	}

	/**
	 * Shows the given seconds as two digit hours, minutes and seconds on three labels.
	 */
	public static void updateTimer(long timeInSeconds, Label hourLabel, Label minLabel, Label secLabel) {
		if (timeInSeconds < 0) {
			timeInSeconds = 0;
		}
		// Hours are not wrapped at a day, so they can go past 59.
		long hours = timeInSeconds / SECONDS_IN_HOUR;
		int minutes = (int) ((timeInSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE);
		int seconds = (int) (timeInSeconds % SECONDS_IN_MINUTE);
		// timeValues covers only 0..59, so 60 or more hours are printed plainly, e.g. 75 gives
		// "75"; minutes and seconds are always below 60 and index the table directly.
		hourLabel.setText(hours < timeValues.length ? timeValues[(int) hours] : String.valueOf(hours));
		minLabel.setText(timeValues[minutes]);
		secLabel.setText(timeValues[seconds]);
	}

	/////////////////////////// Numbers and collections ///////////////////////////

	public static boolean nextRandomBoolean() {
		return random.nextBoolean();
	}

	/**
	 * @return a random int from 0 (inclusive) to n (exclusive)
	 */
	public static int nextRandomInt(int n) {
		// Random.nextInt throws IllegalArgumentException when n is not positive.
		return random.nextInt(n);
	}

	/**
	 * @return the entries of the map sorted by value, smallest first; entries of equal value keep
	 *         the map's order
	 */
	public static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
		// Sorts a new list built from the entry set, so the map itself is not reordered.
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		// Collections.sort is stable, which keeps equal values in the map's iteration order; a
		// null value makes compareTo throw NullPointerException.
		Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
			@Override
			public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
				return e1.getValue().compareTo(e2.getValue());
			}
		});
		return entries;
	}

	/**
	 * Integer map whose values are stored masked, see {@link com.draviria.backend.Utility.ObfuscatedIntegerMap}.
	 */
	public static class ObfuscatedIntegerMap<T> extends com.draviria.backend.Utility.ObfuscatedIntegerMap<T> {
	}

	/////////////////////////// Files ///////////////////////////

	/**
	 * Copies the file at one absolute path to another absolute path, replacing it.
	 */
	public static void copyDataBaseAbsoluteToAbsolute(String fromPath, String toPath) throws IOException {
		// Input is opened first and closed in the outer finally, so it is closed even if creating
		// the output fails; a missing source throws FileNotFoundException before anything is
		// created.
		InputStream input = new FileInputStream(fromPath);
		try {
			File toFile = new File(toPath);
			// Creates missing parent directories; a bare file name has no parent and is written
			// relative to the working directory.
			if (toFile.getParentFile() != null) {
				toFile.getParentFile().mkdirs();
			}
			OutputStream output = new FileOutputStream(toFile);
			try {
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read returns -1 at end of file; FileOutputStream has
				// already truncated any existing destination.
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Copies the game database in use to the external storage (sd card) under the name of the
	 * database the apk ships, so that a packed database can be taken from the device.
	 */
	public static void copyDataBaseDBToSDCard() {
		try {
			String fromPath = KiwiGame.deviceApp.getDatabasePath();
			// The copy is named after getDatabaseName() in the external storage root that
			// Gdx.files.external resolves.
			String toPath = Gdx.files.external(KiwiGame.deviceApp.getDatabaseName()).file().getAbsolutePath();
			copyDataBaseAbsoluteToAbsolute(fromPath, toPath);
			EventLogger.DATABASE.info("Database " + fromPath + " copied to " + toPath);
		} catch (Exception e) {
			EventLogger.DATABASE.error("Failed to copy the database to the sd card", e);
		}
	}

	/////////////////////////// Actors ///////////////////////////

	public static class ActorUtils {

		/**
		 * Converts the actor's local coordinates to stage coordinates, in place.
		 * 
		 * @return coords
		 */
		public static Vector2 localToStageCoordinates(Actor actor, Vector2 coords) {
			// CommonUtils returns a separate vector; its values are copied back so the caller's
			// vector holds the result.
			Vector2 stageCoords = CommonUtils.toStageCoordinates(actor, coords.x, coords.y);
			coords.set(stageCoords.x, stageCoords.y);
			return coords;
		}

		/**
		 * @return true if the actor and all its parents are visible and it is on a stage
		 */
		public static boolean isVisible(Actor actor) {
			// An actor that is not on a stage counts as invisible even if its visible flag is set.
			if (actor == null || actor.getStage() == null) {
				return false;
			}
			// Walks up to the root, so any hidden ancestor hides the actor.
			for (Actor current = actor; current != null; current = current.getParent()) {
				if (!current.isVisible()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * @return true if the actor is visible (see {@link #isVisible(Actor)}) and neither it nor
		 *         a parent has touch disabled (a group that passes touches to its children counts
		 *         as touchable)
		 */
		public static boolean isTouchable(Actor actor) {
			// The visibility check comes first and also rejects null and actors off the stage.
			if (!isVisible(actor)) {
				return false;
			}
			for (Actor current = actor; current != null; current = current.getParent()) {
				// Only Touchable.disabled stops the walk; an ancestor set to
				// Touchable.childrenOnly is accepted.
				if (current.getTouchable() == Touchable.disabled) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Looks for a tile where a footprint of tilesX by tilesY tiles can be placed, on the ring of
		 * tiles that bounds the area from (minX, minY) to (maxX, maxY), both inclusive.
		 * 
		 * @param isBaseArea if true the footprint must lie inside the base area
		 * @return the first free tile found, or null
		 */
		public static MyTileActor scanForAvailableTile(int tilesX, int tilesY, int minX, int maxX, int minY, int maxY,
				boolean isBaseArea) {
			// Walks the whole rectangle, x then y, and skips interior cells, so only the border is
			// tested; for 0..2 by 0..2 that is the eight cells around (1,1). When minX equals
			// maxX, every cell of that column lies on the border.
			for (int x = minX; x <= maxX; x++) {
				for (int y = minY; y <= maxY; y++) {
					if (x != minX && x != maxX && y != minY && y != maxY) {
						continue;
					}
					MyTileActor tile = MyTileActor.getTileActorAt(x, y);
					// Positions with no tile give null and are skipped.
					if (tile != null && tile.isAvailable(tilesX, tilesY, isBaseArea)) {
						return tile;
					}
				}
			}
			return null;
		}

		/**
		 * Adds walkable tiles around (isoX, isoY) to freeTiles, nearest rings first, until count
		 * tiles were found or the rings up to maxRadius were searched.
		 */
		public static void scanForWalkableTiles(int isoX, int isoY, List<MyTileActor> freeTiles, int count, int maxRadius) {
			// Ring r holds the cells at Chebyshev distance r: r 0 is the centre alone, r 1 the
			// eight neighbours, r 2 sixteen cells. Every loop also stops once freeTiles holds
			// count entries, so a list that already holds count tiles gets nothing added. Tiles
			// already in the list are not checked for duplicates.
			for (int r = 0; r <= maxRadius && freeTiles.size() < count; r++) {
				for (int x = isoX - r; x <= isoX + r && freeTiles.size() < count; x++) {
					for (int y = isoY - r; y <= isoY + r && freeTiles.size() < count; y++) {
						// Skips cells nearer than r, which earlier rings already covered.
						if (Math.abs(x - isoX) != r && Math.abs(y - isoY) != r) {
							continue;
						}
						MyTileActor tile = MyTileActor.getTileActorAt(x, y);
						if (tile != null && tile.isWalkable()) {
							freeTiles.add(tile);
						}
					}
				}
			}
		}
	}
}
