/*
 * Static state shared by the font and popup code: LOCALE chooses which TTF paths, glyph list and
 * localized popup class name are produced, and the scale factor chooses the sizes. A font build
 * calls updateParamsForHighRes and getIntlFontFilePath first. It then reads the path getters,
 * getCorrectIntlFontSize and getIntlFontCharacters, which return what those calls left in the
 * static fields. disposeOnFinish resets all of it, including the singleton.
 */
package com.draviria.intl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.intl.IntlFontGenerator.IntlLanguages;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Locale state and font parameters of the international builds: the current locale code, the
 * names of the localized popup classes, the TTF font files and sizes that IntlFontGenerator
 * builds, and the English bitmap font buckets that KiwiSkin scales from.
 */
public class IntlUtils {

	/**
	 * Current locale code; AndroidGame and the language switch keep it equal to Config.LOCALE.
	 */
	public static String LOCALE = "en";

	/**
	 * Localized popups live in this package with the lower-cased locale appended, e.g.
	 * com.draviria.animaltown.ui.popupsja, and are named after the generic class with the
	 * upper-cased locale appended, e.g. ShopJA.
	 */
	public static final String INTL_POPUP_PACKAGE = "com.draviria.animaltown.ui.popups";

	/**
	 * The skin's English bitmap fonts: SKIN_BASE_PATH[_SKIN_HD_EXT]/[weight]-[size]SKIN_FONT_EXT,
	 * e.g. data/skin/bold-32.fnt or data/skin_hd/bold-64.fnt.
	 */
	public static final String SKIN_BASE_PATH = "data/skin";
	public static final String SKIN_HD_EXT = "hd";
	public static final String SKIN_FONT_EXT = ".fnt";

	/**
	 * TTF fonts of a locale: INTL_FONT_BASE_PATH/[locale]/bold.ttf and normal.ttf; extra glyphs
	 * to draw (ideographs, hangul) are listed in characters.txt beside them.
	 */
	public static final String INTL_FONT_BASE_PATH = "data/fonts";
	private static final String INTL_BOLD_FONT_FILE = "bold.ttf";
	private static final String INTL_NORMAL_FONT_FILE = "normal.ttf";
	private static final String INTL_CHARACTERS_FILE = "characters.txt";

	private static final String KEY_BOLD = "_bold";
	private static final String KEY_NORMAL = "_normal";

	/**
	 * Generated font sizes in low resolution, largest first: in high resolution every size is
	 * drawn from the first one and scaled down.
	 */
	private static final int[] BASE_FONT_SIZES = { 52, 44, 32, 22, 16 };

	// English bitmap font buckets in low resolution
	private static final int EN_VERY_SMALL_FONT_SIZE = 14;
	private static final int EN_SMALL_FONT_SIZE = 18;
	private static final int EN_MEDIUM_FONT_SIZE = 24;
	private static final int EN_LARGE_FONT_SIZE = 32;

	/**
	 * Each array starts as its own copy of the base sizes, so changing one never alters
	 * BASE_FONT_SIZES or the other array.
	 */
	public static int[] boldFontSize = BASE_FONT_SIZES.clone();
	public static int[] normalFontSize = BASE_FONT_SIZES.clone();

	private static String intlBoldFontPath = "";
	private static String intlNormalFontPath = "";
	/**
	 * Glyph strings cached by locale code.
	 */
	private static Map<String, String> fontCharacters = new HashMap<String, String>();

	private static IntlUtils intlUtils = null;

	public static IntlUtils getInstance() {
		// Created lazily on first use, and again after disposeOnFinish drops it.
		if (intlUtils == null)
			intlUtils = new IntlUtils();
		return intlUtils;
	}

	public boolean isHighResSupported() {
		return Config.HIGH_RESOLUTION;
	}

	public int getEnVerySmallFontSize() {
		return scale(EN_VERY_SMALL_FONT_SIZE);
	}

	public int getEnSmallFontSize() {
		return scale(EN_SMALL_FONT_SIZE);
	}

	public int getEnMediumFontSize() {
		return scale(EN_MEDIUM_FONT_SIZE);
	}

	public int getEnLargeFontSize() {
		return scale(EN_LARGE_FONT_SIZE);
	}

	/**
	 * A low-resolution font size in the current resolution: multiplied by the UI scale factor
	 * when high-resolution assets are in use.
	 */
	public static int scale(int fontSize) {
		// With a UI_SCALE_FACTOR of 2, EN_LARGE_FONT_SIZE 32 gives 64; with 1.5, a size of 22
		// gives 33 after rounding.
		if (getInstance().isHighResSupported())
			return Math.round(fontSize * Config.UI_SCALE_FACTOR);
		return fontSize;
	}

	/**
	 * Sets the generated font sizes for the current resolution. Always computed from the base
	 * sizes, so it can run before every font build.
	 */
	public static void updateParamsForHighRes() {
		// Built from BASE_FONT_SIZES every time rather than from the current arrays, so calling it
		// twice does not scale twice.
		int[] sizes = new int[BASE_FONT_SIZES.length];
		for (int i = 0; i < sizes.length; i++)
			sizes[i] = scale(BASE_FONT_SIZES[i]);
		boldFontSize = sizes;
		// normalFontSize gets its own copy, so the two arrays never share storage.
		normalFontSize = sizes.clone();
	}

	/**
	 * Picks the TTF files of a locale and returns the bold one. Locales drawn with the skin's
	 * bitmap fonts get empty paths, so no font is generated for them; the normal weight is used
	 * only where its file ships.
	 */
	public static String getIntlFontFilePath(String locale) {
		// Both paths are reset first, so a locale without TTF fonts keeps no stale paths from the
		// previous locale.
		intlBoldFontPath = "";
		intlNormalFontPath = "";
		IntlLanguages language = IntlLanguages.getIntlMap().get(locale);
		// A locale missing from the IntlLanguages map is treated like one drawn with bitmap fonts.
		if (language != null && language.getTTFFont()) {
			String dir = INTL_FONT_BASE_PATH + "/" + locale + "/";
			intlBoldFontPath = dir + INTL_BOLD_FONT_FILE;
			// The bold file is not checked for existence; only the normal file is tested.
			if (internalFileExists(dir + INTL_NORMAL_FONT_FILE))
				intlNormalFontPath = dir + INTL_NORMAL_FONT_FILE;
		}
		return intlBoldFontPath;
	}

	public static String getIntlBoldFontPath() {
		return intlBoldFontPath;
	}

	public static String getIntlNormalFontPath() {
		return intlNormalFontPath;
	}

	public static boolean isNormalFontSupported() {
		// Reads the result of the last getIntlFontFilePath call, so it is false before that call.
		return !intlNormalFontPath.equals("");
	}

	public static String getKeyBold() {
		return KEY_BOLD;
	}

	public static String getKeyNormal() {
		return KEY_NORMAL;
	}

	/**
	 * The smallest generated size that is at least the required size; a larger request gets the
	 * largest generated size.
	 */
	public static int getCorrectIntlFontSize(int requiredSize) {
		// -1 marks that no size has been found yet, and the loop does not rely on the array's
		// order; for the base sizes {52, 44, 32, 22, 16}, 30 gives 32, 10 gives 16 and 60 gives
		// 52.
		int correctSize = -1;
		int largestSize = -1;
		// Only the bold sizes are searched, so normal fonts are matched against the same list.
		for (int size : boldFontSize) {
			if (size >= requiredSize && (correctSize == -1 || size < correctSize))
				correctSize = size;
			if (size > largestSize)
				largestSize = size;
		}
		return correctSize != -1 ? correctSize : largestSize;
	}

	/**
	 * The glyphs to draw for the current locale: the FreeType defaults (latin), the letters of the
	 * locale's alphabet, and whatever the locale's characters file lists. Built once per locale.
	 */
	public static String getIntlFontCharacters() {
		String characters = fontCharacters.get(LOCALE);
		// Built only on the first request per locale; the cache is cleared only by
		// disposeOnFinish.
		if (characters == null) {
			StringBuilder builder = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
			IntlLanguages language = IntlLanguages.getIntlMap().get(LOCALE);
			if (language != null) {
				// Locales not listed here get no extra ranges, only the defaults plus the
				// characters file.
				switch (language) {
				case RUSSIAN:
					appendRange(builder, 0x0410, 0x044F);
					builder.append('\u0401').append('\u0451');
					break;
				case ARABIC:
					appendRange(builder, 0x0600, 0x06FF);
					break;
				case JAPANESE:
					// hiragana and katakana; kanji come from the characters file
					appendRange(builder, 0x3041, 0x30FF);
					appendRange(builder, 0x3000, 0x301F);
					break;
				case KOREAN:
					// compatibility jamo; syllables come from the characters file
					appendRange(builder, 0x3131, 0x318E);
					break;
				default:
					break;
				}
			}
			String fileName = INTL_FONT_BASE_PATH + "/" + LOCALE + "/" + INTL_CHARACTERS_FILE;
			if (internalFileExists(fileName)) {
				// Read as UTF-8; whitespace and characters already present are skipped, so line
				// breaks and repeats in the list do not reach the glyph set.
				String listed = Gdx.files.internal(fileName).readString("UTF-8");
				for (int i = 0; i < listed.length(); i++) {
					char c = listed.charAt(i);
					if (!Character.isWhitespace(c) && builder.indexOf(String.valueOf(c)) < 0)
						builder.append(c);
				}
			}
			characters = builder.toString();
			fontCharacters.put(LOCALE, characters);
		}
		return characters;
	}

	/**
	 * Query part naming the locale, e.g. "locale_code=fr", for URLs that append further
	 * parameters with '&'.
	 */
	public static String getLocaleExt() {
		return Constants.LOCALE_CODE + "=" + LOCALE;
	}

	/**
	 * The localized subclass of a popup for the current locale, e.g. for
	 * com.draviria.animaltown.ui.popups.Shop and "ja":
	 * com.draviria.animaltown.ui.popupsja.ShopJA. Only the simple name of the given class is used.
	 */
	public static String getIntlClassName(String clsName) {
		// lastIndexOf gives -1 when there is no dot, so a bare name is used whole; e.g. "Shop"
		// with "fr" gives com.draviria.animaltown.ui.popupsfr.ShopFR.
		String simpleName = clsName.substring(clsName.lastIndexOf(".") + 1);
		return INTL_POPUP_PACKAGE + StringUtility.toLowerCase(LOCALE) + "." + simpleName + StringUtility.toUpperCase(LOCALE);
	}

	/**
	 * Drops the cached font parameters and glyph lists; they are built again for the locale in use
	 * the next time fonts are made.
	 */
	public static void disposeOnFinish() {
		fontCharacters.clear();
		intlBoldFontPath = "";
		intlNormalFontPath = "";
		boldFontSize = BASE_FONT_SIZES.clone();
		normalFontSize = BASE_FONT_SIZES.clone();
		// Dropping the singleton lets the next getInstance build a fresh one.
		intlUtils = null;
	}

	private static void appendRange(StringBuilder builder, int first, int last) {
		// Both ends are inclusive; each code point is cast to one char.
		for (int c = first; c <= last; c++)
			builder.append((char) c);
	}

	private static boolean internalFileExists(String fileName) {
		// Gdx.files is null until the libGDX backend has started, so the check answers false
		// instead of throwing.
		if (Gdx.files == null)
			return false;
		FileHandle handle = Gdx.files.internal(fileName);
		return handle.exists();
	}

	/**
	 * Locale-independent string helpers: case changes use English rules, so the device locale
	 * (e.g. Turkish dotted i) never changes a key or a name.
	 */
	public static class StringUtility {

		public static String toLowerCase(String s) {
			return Utilities.toLowerCase(s);
		}

		public static String toUpperCase(String s) {
			return Utilities.toUpperCase(s);
		}

		/**
		 * "ENGLISH" gives "English", "BOLD_RED" gives "Bold Red".
		 */
		public static String getCamelName(String name) {
			if (name == null)
				return null;
			StringBuilder camelName = new StringBuilder();
			// Splits on runs of underscores and spaces; the empty piece from a leading separator
			// is skipped, so "_RED" gives "Red" and "" gives "".
			for (String word : name.split("[_ ]+")) {
				if (word.length() == 0)
					continue;
				if (camelName.length() > 0)
					camelName.append(' ');
				// Each word's first letter is upper-cased and the rest lower-cased.
				camelName.append(toUpperCase(word.substring(0, 1))).append(toLowerCase(word.substring(1)));
			}
			return camelName.toString();
		}
	}
}
