/*
 * Builds scene2d Label and TextButton styles from a size, weight and color named in the skin. For
 * locales that use TTF fonts, and when useOrigFont is false, fonts come from IntlFontGenerator.
 * Otherwise a bitmap font file is chosen by rounding the requested size up to one of four parent
 * sizes, and the font is scaled down to the requested size. Loaded font data sits in static maps
 * shared by every instance. disposeOnFinish empties those maps and must run at teardown.
 */
package com.draviria.intl;

import com.draviria.animaltown.intl.IntlFontGenerator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.HashMap;
import java.util.Map;

public class KiwiSkin extends Skin {
	/**
	 * getColor lowercases these names to look up skin colors, so each constant needs a lowercase
	 * color entry of the same name in the skin file.
	 */
	public static enum FontColor {
		CUSTOMBROWN, WHITE, BLUE, BLACK, CUSTOMRED, CUSTOMBLUE, OILORANGE, GOLDYELLOW,
		TIMERBLUE, CUSTOMBLUELIGHT, CUSTOMBLUEDARK, DARKBROWN, CUSTOMGREEN
	}

	public static enum FontSize {
		FIFTY_TWO(52),
		FOURTY_FOUR(44),
		THIRTY_TWO(32),
		TWENTY_TWO(22);
		private int fontSize = -1; 
		
		private FontSize(int size) {
			fontSize = size;
		}
		
		/**
		 * Returns the design size after it passes through IntlUtils.scale.
		 */
		public int getSize() {
			return IntlUtils.scale(fontSize);
		}
		
		/**
		 * Widths above 600 get the 52 size. Any other width, including exactly 600, gets 32.
		 */
		public static int getSize(int stackWidth) {
			return (stackWidth) > 600 ? FIFTY_TWO.getSize() : THIRTY_TWO.getSize();
		}
	};

	
	public static enum FontWeight {
		BOLD, NORMAL, SHADOW, EXTRABOLD, TISABOLD, TISAREGULAR
	};
	
	/**
	 * Keyed first by parent font name, such as "bold-32", then by requested size. Being static,
	 * the cache outlives any single skin until disposeOnFinish clears it.
	 */
	protected static Map<String, Map<Float, BitmapFont.BitmapFontData>> bitmapFontData = new HashMap<String, Map<Float, BitmapFont.BitmapFontData>>();
	protected static Map<String, String> fontFileMap = new HashMap<String, String>();
	protected int padding = 4;
	
	/**
	 * When true, the scaled bitmap path is used even for TTF locales.
	 */
	public boolean  useOrigFont = false;
	
	public KiwiSkin(FileHandle skinFile) {
		super(skinFile);
		// Called after super so the skin's own resources are loaded first.
		createTTFFonts();
	}

	private void createTTFFonts() {
		if(IntlUtils.getInstance().isHighResSupported()) {
			// In high-res mode the padding becomes 8.
			padding = padding*2;
		}
		if(IntlFontGenerator.IntlLanguages.isTTFFont(IntlUtils.LOCALE)) {
			IntlFontGenerator.createIntlBitmapFonts();
		}
	}

	public Label.LabelStyle getLabelStyle(int size,FontWeight fontWeight,FontColor fontColor) {
		BitmapFont font;
		if(IntlFontGenerator.IntlLanguages.isTTFFont(IntlUtils.LOCALE) && !useOrigFont) {
			font = IntlFontGenerator.getIntlFont(size, fontWeight);
		} else {
			font = getScaledFont(size, fontWeight);
		}
		
		return new Label.LabelStyle(font, getColor(fontColor));
	}

	public TextButton.TextButtonStyle getTextButtonStyle(int size,FontWeight fontWeight,FontColor fontColor) {
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		if(IntlFontGenerator.IntlLanguages.isTTFFont(IntlUtils.LOCALE) && !useOrigFont) {
			textButtonStyle.font = IntlFontGenerator.getIntlFont(size,fontWeight);
		} else {
			textButtonStyle.font = getScaledFont(size, fontWeight);
		}

		textButtonStyle.fontColor = getColor(fontColor);
		return textButtonStyle;
	}

	protected Color getColor(FontColor fontColor) {
		// For example, CUSTOMBROWN looks up the skin color "custombrown".
		return super.getColor(IntlUtils.StringUtility.toLowerCase(fontColor.name()));
	}

	protected static  String getParentFontName(FontWeight fontWeight,float size) {
		// For example, NORMAL with a size just above the small threshold gives "normal-" followed
		// by the medium size as an int.
		return IntlUtils.StringUtility.toLowerCase(fontWeight.name()) +  "-" + (int)getParentFontSize(size);
	}

	protected static float getParentFontSize(float size) {
		// Rounds size up to the smallest of the very-small, small and medium thresholds that is at
		// least size. Anything above medium maps to large, which gives a scale above 1 for
		// oversized requests.
		return size <= IntlUtils.getInstance().getEnVerySmallFontSize() ? IntlUtils.getInstance().getEnVerySmallFontSize() : size <= IntlUtils.getInstance().getEnSmallFontSize() ? IntlUtils.getInstance().getEnSmallFontSize() :size <= IntlUtils.getInstance().getEnMediumFontSize() ? IntlUtils.getInstance().getEnMediumFontSize() : 
			IntlUtils.getInstance().getEnLargeFontSize();
	}

	public void addParentFont(String parentFontName) {
		String fontFile = IntlUtils.SKIN_BASE_PATH + (IntlUtils.getInstance().isHighResSupported() ? "_" + IntlUtils.SKIN_HD_EXT : "") + "/" + parentFontName + IntlUtils.SKIN_FONT_EXT;
		// Puts in a fresh empty size map and overwrites any existing one. getScaledFont calls this
		// only when the name is absent.
		bitmapFontData.put(parentFontName, new HashMap<Float, BitmapFont.BitmapFontData>());
		fontFileMap.put(parentFontName, fontFile);
	}

	protected BitmapFont getScaledFont(float size,FontWeight fontWeight) {
		String parentFontName = getParentFontName(fontWeight, size);
		if(!bitmapFontData.containsKey(parentFontName)) {
			addParentFont(parentFontName);
		}

		Map<Float, BitmapFont.BitmapFontData> dataMap = bitmapFontData.get(parentFontName);
		boolean scaleFont = false;
		// Font data is read from the file once per parent and size pair. Later calls reuse the
		// cached data.
		if(!dataMap.containsKey(size)) {
			Gdx.app.debug(this.getClass().getName(), "Creating data for font : " + parentFontName + " Size : " +size);
			BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(Gdx.files.internal(fontFileMap.get(parentFontName)), false); 
			dataMap.put(size, data);
			// scaleFont can only become true when the data was created on this call. On a cache
			// hit it stays false and setScale is skipped.
			if(size != getParentFontSize(size)) {
				scaleFont = true;
			} else {
				scaleFont = false;
			}
		}
		// Each call returns a new BitmapFont over the cached data. The atlas region name is the
		// parent name with underscores turned into hyphens.
		BitmapFont newFont = new BitmapFont(dataMap.get(size), getRegion(parentFontName.replace("_", "-")),false);

		if(scaleFont) {
			// For example, a requested size of 20 with a parent size of 32 gives a scale of 0.625.
			newFont.setScale(size/getParentFontSize(size));
		}

		return newFont;
	}

	public static void disposeOnFinish() {
		if(IntlFontGenerator.IntlLanguages.isTTFFont(IntlUtils.LOCALE)) {
			IntlFontGenerator.cleanIntlFonts();
		}
		fontFileMap.clear();
		bitmapFontData.clear();
		IntlUtils.disposeOnFinish();
	}
	
}
