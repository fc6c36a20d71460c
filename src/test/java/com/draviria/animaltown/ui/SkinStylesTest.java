/*
 * Reads the skin JSON and its fonts straight from the asset folder, without textures. It checks
 * that every label, button and text-field style the code asks for by name exists, that each
 * style's font is declared, that the font's .fnt parses with a glyph for 'A', and that a png page
 * named after the .fnt sits beside it. The helpers chain: style looks a style up and checks its
 * font, buttonStyle builds on style, and font does the file checks.
 */
package com.draviria.animaltown.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The skin KiwiGame loads (Config.SKIN_FILE) holds every style and font the code asks it for by
 * name, each font's .fnt parses and has its page. Read as JSON: no texture, no native.
 */
public class SkinStylesTest {

	/**
	 * Relative to the working directory, so the test has to run from the module root that holds
	 * src/main/assets.
	 */
	private static final File SKIN_DIR = new File("src/main/assets/" + Config.ASSET_SKIN_DIR);
	private static final String UI = "com.badlogic.gdx.scenes.scene2d.ui.";

	/**
	 * Parsed once per test method, since JUnit makes a new instance for each.
	 */
	private final JsonValue skin = new JsonReader().parse(new FileHandle(new File("src/main/assets/" + Config.SKIN_FILE)));

	@Test
	public void everyStyleAndFontTheCodeNamesIsInTheSkin() {
		for (LabelStyleName name : LabelStyleName.values()) {
			style("Label$LabelStyle", name.getName());
		}
		for (TextButtonStyleName name : TextButtonStyleName.values()) {
			buttonStyle(name.getName());
		}
		// the names passed as literals or Config constants
		for (String name : new String[] {"default", "level_number", Config.SKIN_POPUP_TITLE, Config.SKIN_POPUP_DESCRIPTION,
				Config.SKIN_MARKET_ITEM_LOCKED_LEVEL_NAME}) {
			style("Label$LabelStyle", name);
		}
		for (String name : new String[] {"editbuttonstyle", "togglebuttonstyle", "marketbuttonstyle", Config.SKIN_POPUP_SELL_BUTTON}) {
			buttonStyle(name);
		}
		for (String name : new String[] {"alliance_search", Config.SETTINGS_TEXTFIELD}) {
			assertNotNull(name + " cursor", style("TextField$TextFieldStyle", name).getString("cursor", null));
		}
		font("hybrea_bd_24");
	}

	private JsonValue style(String type, String name) {
		// Styles are keyed by the full scene2d class name and then the style name; a missing type
		// fails on the null before the assertion.
		JsonValue style = skin.get(UI + type).get(name);
		assertNotNull(type + " " + name, style);
		// Each style checked has to name a font: getString without a default throws when the key
		// is absent.
		font(style.getString("font"));
		return style;
	}

	/** A button's up, down, checked and disabled states are each a drawable of their own. */
	private void buttonStyle(String name) {
		JsonValue style = style("TextButton$TextButtonStyle", name);
		Set<String> states = new HashSet<String>();
		for (String state : new String[] {"up", "down", "checked", "disabled"}) {
			// Equal drawable names collapse in the set: up and down naming the same drawable leave
			// 3 entries and fail. A missing state throws from getString.
			states.add(style.getString(state));
		}
		assertEquals(name, 4, states.size());
	}

	private void font(String name) {
		JsonValue font = skin.get("com.badlogic.gdx.graphics.g2d.BitmapFont").get(name);
		assertNotNull("font " + name, font);
		FileHandle fnt = new FileHandle(new File(SKIN_DIR, font.getString("file")));
		// false reads the .fnt without flipping y.
		BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(fnt, false);
		assertNotNull(name + " draws 'A'", data.getGlyph('A'));
		// CustomSkin.optional reads a font's page as the png of the font's own name
		assertTrue(name + " page", new File(SKIN_DIR, fnt.nameWithoutExtension() + ".png").isFile());
	}
}
