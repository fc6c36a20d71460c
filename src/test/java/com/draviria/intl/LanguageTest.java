/*
 * Tests how a language choice spreads through the game's static locale state: Config.LOCALE,
 * IntlUtils.LOCALE, the URLs ServerConfig builds, and the per-language popup classes found by
 * name. switchLanguage repeats the settings popup's confirmation steps. Every test that changes
 * the locale puts English or the old value back in a finally block, because these statics are
 * shared by all tests in the class and the server rule lasts for the whole class.
 */
package com.draviria.intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.intl.IntlFontGenerator.IntlLanguages;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.xpromo.XpromoThanksPopUp;
import com.draviria.enemylines.AndroidGame;
import com.draviria.testing.GameFixture;
import com.draviria.util.CrossPromoGame;

import java.io.File;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	/**
	 * Locales whose popups package is looked for on the test classpath. Each one must also be a
	 * supported language.
	 */
	private static final String[] POPUP_LOCALES = { "de", "es", "fr", "ja", "ko", "ru" };

	@ClassRule
	public static final TestRule server = GameFixture.serverPerClass();

	/** The steps of LanguageSettingsPopUp's confirmation (all but the restart). */
	private static void switchLanguage(int rowIndex) {
		// The choice is stored first, so a later launch's setLocaleCode can read it back. Then the
		// statics are set in the popup's order: the server URLs are reset after Config.LOCALE
		// changes, and before IntlUtils takes the new value.
		KiwiGame.deviceApp.setLanguagePreferences(IntlLanguages.getNewLanguage(rowIndex), "true");
		Config.OLD_LOCALE = Config.LOCALE;
		Config.LOCALE = IntlLanguages.getNewLanguage(rowIndex);
		ServerConfig.ServerUrl.resetServerUrls();
		IntlUtils.LOCALE = Config.LOCALE;
	}

	@Test
	public void chosenLanguageReachesServerUrlsPopupsAndNextLaunch() throws Exception {
		AndroidGame game = GameFixture.launch();
		assertEquals("en", Config.LOCALE);
		assertTrue(IntlLanguages.FRENCH.isSupported());
		try {
			// the settings row of a language carries its ordinal
			switchLanguage(IntlLanguages.FRENCH.ordinal());
			assertEquals("fr", IntlUtils.LOCALE);
			// The URL doubles as the failure message, so a failure shows what the URL held.
			assertTrue(ServerConfig.ServerUrl.SECURITY_KEY_VERIFY_URL.getURL(), ServerConfig.ServerUrl.SECURITY_KEY_VERIFY_URL.getURL().contains("locale_code=fr"));
			// The localized name appends the locale to the package and its upper-case form to the
			// class: popups becomes popupsfr, and Shop becomes ShopFR.
			assertEquals("com.draviria.animaltown.ui.popupsfr.ShopFR",
					IntlObjGeneratorFactory.getIntlClassName(Shop.class.getName()));
			// The class is loaded without being initialised, which proves it exists and is a Shop
			// without running its static code.
			assertTrue(Shop.class.isAssignableFrom(load(IntlObjGeneratorFactory.getIntlClassName(Shop.class.getName()))));

			// the next launch keeps the stored choice
			Config.LOCALE = "en";
			// Config.LOCALE was just set back to en, so setLocaleCode can only return to fr by
			// reading the stored choice.
			game.setLocaleCode();
			assertEquals("fr", Config.LOCALE);
			assertEquals("fr", IntlUtils.LOCALE);
		} finally {
			// English is stored and set again even when an assert fails, so later tests start from
			// en.
			switchLanguage(IntlLanguages.ENGLISH.ordinal());
		}
		assertEquals("en", Config.LOCALE);
		assertTrue(ServerConfig.ServerUrl.SECURITY_KEY_VERIFY_URL.getURL().contains("locale_code=en"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "fr")
	public void aFrenchDeviceAndAGermanChoiceStartAndLoadTheTownInTheirLanguage() throws Exception {
		try {
			// the device's language, with its own database copied from the assets
			GameFixture.launch();
			assertEquals("fr", Config.LOCALE);
			GameFixture.loadTown();
			// The user URL built by the database loader carries the device's locale.
			assertTrue(DatabaseLoader.getServerUrlBySwitchMode(Config.SwitchMode.USER, "").contains("locale_code=fr"));

			// German confirmed in the settings, then the relaunch
			switchLanguage(IntlLanguages.GERMAN.ordinal());
			// The relaunch must take the stored German choice over the French device.
			GameFixture.launch();
			assertEquals("de", Config.LOCALE);
			GameFixture.loadTown();
			assertTrue(DatabaseLoader.getServerUrlBySwitchMode(Config.SwitchMode.USER, "").contains("locale_code=de"));
		} finally {
			switchLanguage(IntlLanguages.ENGLISH.ordinal());
		}
	}

	@Test
	public void everySupportedLanguageMapsItsRowAndItsPopupsByName() throws Exception {
		GameFixture.launch();
		// languages without a localized database stay off
		assertFalse(IntlLanguages.ARABIC.isSupported());
		assertFalse(IntlLanguages.PORTUGUESE.isSupported());
		for (IntlLanguages language : IntlLanguages.values()) {
			if (language.isSupported()) {
				// For each supported language, its settings row (its ordinal) gives back its own
				// locale code.
				assertEquals(language.getLocaleCode(), IntlLanguages.getNewLanguage(language.ordinal()));
			}
		}

		// The loop overwrites both locale statics, so the old value is saved here for the finally
		// block.
		String oldLocale = Config.LOCALE;
		try {
			for (String locale : POPUP_LOCALES) {
				assertTrue(locale, IntlLanguages.getIntlMap().get(locale).isSupported());
				Config.LOCALE = locale;
				IntlUtils.LOCALE = locale;
				String suffix = locale.toUpperCase();
				// The package is opened as a directory of compiled classes through a file URI.
				// This works only when the classes sit on disk and not inside a jar.
				URL dir = getClass().getClassLoader().getResource("com/draviria/animaltown/ui/popups" + locale);
				assertNotNull(locale, dir);
				String[] names = new File(dir.toURI()).list();
				int popups = 0;
				for (String name : names) {
					// Skips nested classes (any name holding $) and every name that lacks the
					// locale suffix.
					if (name.indexOf('$') >= 0 || !name.endsWith(suffix + ".class")) {
						continue;
					}
					// Worked example: ShopFR.class is 12 characters; dropping 2 for FR and 6 for
					// .class leaves Shop.
					String simple = name.substring(0, name.length() - suffix.length() - ".class".length());
					String generic = "com.draviria.animaltown.ui.popups." + simple;
					// both lookups name the same class, and it stands in for the generic one
					String byName = IntlObjGeneratorFactory.getIntlClassName(generic);
					assertEquals(byName, IntlUtils.getIntlClassName(generic));
					assertTrue(byName, extendsClassNamed(load(byName), simple));
					popups++;
				}
				// Each listed locale must have at least one localized popup, so an empty package
				// fails.
				assertTrue(locale, popups > 0);
			}
		} finally {
			Config.LOCALE = oldLocale;
			IntlUtils.LOCALE = oldLocale;
		}
	}

	@Test
	public void theThanksPopupOfEveryLanguageTakesWhatTheCallOutPasses() throws Exception {
		GameFixture.launch();
		// The loop below sets Config.LOCALE to every supported code, so the old value is kept and
		// restored at the end.
		String oldLocale = Config.LOCALE;
		try {
			for (IntlLanguages language : IntlLanguages.values()) {
				if (!language.isSupported()) continue;
				Config.LOCALE = language.getLocaleCode();
				// the class IntlObjGeneratorFactory.getIntlPopupObj builds: the language's copy, else the generic one
				Class<?> popup;
				try {
					popup = load(IntlObjGeneratorFactory.getIntlClassName(XpromoThanksPopUp.class.getName()));
				} catch (ClassNotFoundException e) {
					popup = XpromoThanksPopUp.class;
				}
				// the constructor PopUpCallOuts.XpromoThanksPopUp asks for
				assertNotNull(popup.getConstructor(CrossPromoGame.class, Integer.class));
			}
		} finally {
			Config.LOCALE = oldLocale;
		}
	}

	private static Class<?> load(String name) throws ClassNotFoundException {
		// initialize is false, so the class is resolved without running its static initialisers. A
		// missing class throws ClassNotFoundException, which the thanks popup test catches to fall
		// back to the generic class.
		return Class.forName(name, false, LanguageTest.class.getClassLoader());
	}

	private static boolean extendsClassNamed(Class<?> cls, String simpleName) {
		// Walks the superclasses up to Object and compares simple names only. The class itself is
		// never counted, and a superclass with the same simple name in another package would also
		// match.
		for (Class<?> c = cls.getSuperclass(); c != null; c = c.getSuperclass()) {
			if (c.getSimpleName().equals(simpleName)) {
				return true;
			}
		}
		return false;
	}
}
