/*
 * Builds, caches and hands out FreeType-generated BitmapFonts for the current locale, and lists
 * the supported languages. createIntlBitmapFonts fills one static map, bold sizes first and then
 * normal sizes. The map is keyed by locale, size and weight key. getIntlFont builds the map on
 * first use, snaps the requested size and looks the font up. cleanIntlFonts disposes the entries
 * under the current locale's keys. The nested enum holds each language's code, active flag and TTF
 * flag, with lookup maps by code and by ordinal.
 */
package com.draviria.animaltown.intl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeBitmapFontData;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.intl.IntlUtils;
import com.draviria.intl.IntlUtils.StringUtility;
import com.draviria.intl.KiwiSkin.FontWeight;

import java.util.HashMap;
import java.util.Map;

public class IntlFontGenerator {
	
	/**
	 * Font cache shared by the create, clean and get methods; an empty map means no fonts are
	 * built yet.
	 */
	private static Map<String, BitmapFont> intlFontMap = new HashMap<String, BitmapFont>();
	
	/**
	 * Size asked for by the skin's small labels and buttons (Hybrea 11, 14 and 18); it goes through
	 * getCorrectIntlFontSize like any other size, so it lands on the smallest generated font.
	 */
	public static final int INTL_MINI_BITMAP_FONT_SIZE = 16;
	
	/**
	 * True when the current locale is drawn with the skin's own bitmap fonts, false when it needs
	 * the generated TTF fonts.
	 */
	public static boolean isLocalFont() {
		// Throws NullPointerException if IntlUtils.LOCALE is not the code of any IntlLanguages
		// constant.
		return !IntlLanguages.isTTFFont(IntlUtils.LOCALE);
	}
	
	public static int getCorrectIntlFontSize(int requiredSize) {
		return IntlUtils.getCorrectIntlFontSize(requiredSize);
	}
	
	public static void createIntlBitmapFonts() {
		
		// These two calls run on every call, even when the map is already filled; the returned
		// path is not used here.
		IntlUtils.updateParamsForHighRes();
		IntlUtils.getIntlFontFilePath(IntlUtils.LOCALE);
		// A filled map is never rebuilt, even if LOCALE has changed since; lookups then miss, so
		// cleanIntlFonts must run before switching locale.
		if(intlFontMap.isEmpty()){
			
			BitmapFont newFont;
			
			// With an empty bold path nothing is generated, and the check further down returns
			// before the normal fonts too; the map stays empty and getIntlFont retries creation on
			// every call.
			if (!IntlUtils.getIntlBoldFontPath().equalsIgnoreCase("")) {
			FreeTypeFontGenerator  generator = new FreeTypeFontGenerator(Gdx.files.internal(IntlUtils.getIntlBoldFontPath()));
				for(int i=0; i<IntlUtils.boldFontSize.length; i++){
					// High-res mode generates glyphs at the base size boldFontSize[0] and scales
					// them to each target; with sizes {20, 30}, the 30 entry is a 20px font scaled
					// by 1.5.
					if( IntlUtils.getInstance().isHighResSupported())
					{
						FreeTypeBitmapFontData data = generator.generateData(IntlUtils.boldFontSize[0], IntlUtils.getIntlFontCharacters(), false);
						// Glyphs are generated unflipped (last argument to generateData), and the
						// font snaps positions to integers.
						newFont = new BitmapFont(data, data.getTextureRegion(), true);
						// Linear filtering keeps scaled glyphs smooth instead of blocky.
						newFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
						newFont.setScale((float) IntlUtils.boldFontSize[i] / (float)IntlUtils.boldFontSize[0]);
					}
					else
					{
						FreeTypeBitmapFontData data = generator.generateData(IntlUtils.boldFontSize[i], IntlUtils.getIntlFontCharacters(), false);
						newFont = new BitmapFont(data, data.getTextureRegion(), true);
						newFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
					}
					// The key uses the target size boldFontSize[i], not the generated base size,
					// so lookups by the requested size find scaled fonts.
					intlFontMap.put(IntlUtils.LOCALE + IntlUtils.boldFontSize[i] + IntlUtils.getKeyBold(), newFont);
				}
				// The generator is only needed while generating; each font keeps its own texture.
				generator.dispose();
			}
			
			if (!IntlUtils.isNormalFontSupported() || IntlUtils.getIntlBoldFontPath().equalsIgnoreCase("")) {
				return;
			}
			
			FreeTypeFontGenerator  generator = new FreeTypeFontGenerator(Gdx.files.internal(IntlUtils.getIntlNormalFontPath()));
			for(int i=0; i<IntlUtils.normalFontSize.length; i++){
				if( IntlUtils.getInstance().isHighResSupported())
				{
					// Normal fonts also use the bold base size boldFontSize[0]; with normal size
					// 15 and base 20 the scale is 0.75.
					FreeTypeBitmapFontData data = generator.generateData(IntlUtils.boldFontSize[0], IntlUtils.getIntlFontCharacters(), false);
					newFont = new BitmapFont(data, data.getTextureRegion(), true);
					newFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
					newFont.setScale((float)IntlUtils.normalFontSize[i] / (float)IntlUtils.boldFontSize[0]);
				}
				else
				{
					FreeTypeBitmapFontData data = generator.generateData(IntlUtils.normalFontSize[i], IntlUtils.getIntlFontCharacters(), false);
					newFont = new BitmapFont(data, data.getTextureRegion(), true);
					newFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				}
				intlFontMap.put(IntlUtils.LOCALE+IntlUtils.normalFontSize[i]+IntlUtils.getKeyNormal(), newFont);
			}
			generator.dispose();
		}
	}
	
	/**
	 * Rebuilds each key from the current LOCALE and size tables, so it must run before either
	 * changes; a key with no entry yields null and a NullPointerException.
	 */
	public static void cleanIntlFonts(){
		
		if(!intlFontMap.isEmpty()){
			
			for(int i=0; i<IntlUtils.boldFontSize.length; i++){
				BitmapFont boldFont = intlFontMap.remove(IntlUtils.LOCALE + IntlUtils.boldFontSize[i] + IntlUtils.getKeyBold());
				// Disposes the texture's pixmap before the font itself.
				boldFont.getRegion().getTexture().getTextureData().consumePixmap().dispose();
				boldFont.dispose();
			}
			
			if (IntlUtils.isNormalFontSupported()) {
				for(int i=0; i<IntlUtils.normalFontSize.length; i++){
					BitmapFont boldFont = intlFontMap.remove(IntlUtils.LOCALE + IntlUtils.normalFontSize[i] + IntlUtils.getKeyNormal());
					boldFont.getRegion().getTexture().getTextureData().consumePixmap().dispose();
					boldFont.dispose();
				}
			}
			// Drops any leftover entries so the next getIntlFont call regenerates everything.
			intlFontMap.clear();
		}
	}
	
	/**
	 * Returns the cached font for the snapped size and weight, falling back to the bold font of
	 * that size; returns null if neither exists.
	 */
	public static BitmapFont getIntlFont(int requiredSize, FontWeight weight) {
		
		if(intlFontMap.isEmpty())
			createIntlBitmapFonts();
		int correctsize =IntlUtils.getCorrectIntlFontSize(requiredSize);
		
		// Any weight other than NORMAL uses the bold key.
		String fontKey = IntlUtils.LOCALE + correctsize + ((weight == FontWeight.NORMAL)? IntlUtils.getKeyNormal() : IntlUtils.getKeyBold());
		BitmapFont font = intlFontMap.get(fontKey);
		
		if(font == null)
		{
			fontKey = IntlUtils.LOCALE + correctsize + IntlUtils.getKeyBold();
			font = intlFontMap.get(fontKey);
		}
		
		return font;
	}
	
	/**
	 * The game skin names the same weights as KiwiSkin; the font is looked up under the KiwiSkin
	 * weight of the same name.
	 */
	public static BitmapFont getIntlFont(int requiredSize, CustomSkin.FontWeight weight) {
		// valueOf throws IllegalArgumentException if KiwiSkin has no constant with that name.
		return getIntlFont(requiredSize, FontWeight.valueOf(weight.name()));
	}
	
	
	/**
	 * Every constant passes false for isActive, so a language counts as supported only after
	 * activateLanguageForGame.
	 */
	public static enum IntlLanguages
	{
		ARABIC("ar",  false, true),
		ENGLISH("en", false, false),
		FRENCH("fr", false, false),	
		GERMAN("de", false, false),
		JAPANESE("ja", false, true),
		KOREAN("ko", false, true),
		PORTUGUESE("pt",  false, false),
		RUSSIAN("ru", false, true),
		SPANISH("es",  false, false),
		;

		private String localeCode;
		private boolean ttfFont = false;
		private boolean isActive = true;
		

		/**
		 * Argument order is code, active flag, TTF flag, which differs from the field order; the
		 * isActive default of true is always overwritten here.
		 */
		IntlLanguages(String lastes, boolean isActive, boolean ttf)
		{
			this.localeCode = lastes;
			this.ttfFont = ttf;
			this.isActive  =isActive;
		}
		
		
		public String getLocaleCode() {
			return localeCode;
		}
		
		public boolean getTTFFont() {
			return ttfFont;
		}
		
		public boolean isActive(){
			return isActive;
		}
		
		public void setActive(boolean isActive){
			this.isActive = isActive;
		}
		
		/**
		 * The locale code, e.g. "en"; Config.LOCALE holds these codes.
		 */
		public String getName() {
			return localeCode;
		}
		
		/**
		 * A language is offered to the player once it is active for the game.
		 */
		public boolean isSupported() {
			return isActive;
		}
	
		/**
		 * Holds every constant by locale code, active or not.
		 */
		private static Map<String, IntlLanguages> intlMap = new HashMap<String, IntlLanguages>();
		/**
		 * Active languages by ordinal: the language settings rows pass the ordinal to getNewLanguage.
		 */
		private static Map<Integer, IntlLanguages> activeIntlMapByIndex = new HashMap<Integer, IntlLanguages>();
		static{
			for(IntlLanguages i:values()){
				intlMap.put(i.localeCode, i);
			}
		}
		
		public static String getUserLanguage(String localeCode) 
		{
			// Throws NullPointerException for an unknown code.
			return StringUtility.getCamelName(intlMap.get(localeCode).toString());
		}
		
		/**
		 * The constant name of the language for a locale code, e.g. "FRENCH" for "fr", for callers
		 * that format it themselves. Throws NullPointerException for a code that has no constant.
		 */
		public static String getUserLocaleLanguage(String localeCode)
		{
			return intlMap.get(localeCode).toString();
		}
		
		public static String getNewLanguage(int index)
		{
			// Only ordinals passed through activateLanguageForGame are present; any other index
			// throws NullPointerException.
			return activeIntlMapByIndex.get(index).getLocaleCode();
		}
		
		public static boolean isTTFFont(String localeCode)
		{
			return intlMap.get(localeCode).getTTFFont();
		}
		
		public static String getLanguageText(IntlLanguages language)
		{
			// ARABIC and RUSSIAN have no case and get the default.
			switch(language)
			{
				case ENGLISH:
					return "English";
				case GERMAN:
					return "Deutsch";
				case FRENCH:
					return "Français";
					
				case SPANISH:
					return "Espanol";
					
				case PORTUGUESE:
					return "PORTUGUÊS";
					
				case KOREAN:
					return "한국어";
					
				case JAPANESE:
					return "日本語";
					
				default: return "English";
			}
		} 
		
		
		/**
		 * Matches English language names ignoring case; an unmatched name is returned unchanged,
		 * e.g. "Russian" stays "Russian".
		 */
		public static String getLanguageText(String language)
		{
			if(language.equalsIgnoreCase("English"))
				return getLanguageText(IntlLanguages.ENGLISH); 
			if(language.equalsIgnoreCase("German"))
				return getLanguageText(IntlLanguages.GERMAN); 
			if(language.equalsIgnoreCase("French"))
				return getLanguageText(IntlLanguages.FRENCH); 
			if(language.equalsIgnoreCase("Spanish"))
				return getLanguageText(IntlLanguages.SPANISH); 
			if(language.equalsIgnoreCase("PORTUGUESE"))
				return getLanguageText(IntlLanguages.PORTUGUESE); 
			if(language.equalsIgnoreCase("Korean"))
				return getLanguageText(IntlLanguages.KOREAN);
			if(language.equalsIgnoreCase("JAPANESE"))
				return getLanguageText(IntlLanguages.JAPANESE);
			
			return language; 
		}

		
		/**
		 * Returns the live static map itself.
		 */
		public static Map<String, IntlLanguages> getIntlMap() {
			return intlMap;
		}
		
		/**
		 * Codes are split on commas without trimming, so "en, fr" looks up " fr" and throws
		 * NullPointerException after "en" is already activated. Activation adds to earlier calls
		 * and never deactivates.
		 */
		public static void activateLanguageForGame(String localeCodes) {
			String []localeCodeArr = localeCodes.split(",");
			for(int i=0; i<localeCodeArr.length; i++){
				intlMap.get(localeCodeArr[i]).isActive = true;
				activeIntlMapByIndex.put(intlMap.get(localeCodeArr[i]).ordinal(),intlMap.get(localeCodeArr[i]));
				
			}
		}

	}
}
