/*
 * Maps English UI text or a row identifier to text in the configured locale, reading
 * intl_translations rows through ORMLite and caching results in an LRU cache. Text lookups query
 * rows whose indexed English prefix matches the first 20 characters, then keep the row whose full
 * English text is equal. Identifier lookups query by identifier. Both fall back to English when
 * the locale column is blank. Both share one String-keyed cache, keyed by text in one case and by
 * identifier in the other. preProcess keeps the prefix column in step with the English text and
 * evicts the matching cache entry.
 */
package com.draviria.animaltown.db.intl;

import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlFontGenerator;

import java.util.List;

@DatabaseTable(tableName = "intl_translations")
public class IntlTranslation extends BaseDaoEnabled<IntlTranslation, String> {

	/**
	 * Holds up to 1000 entries per registered class; ORMLite's LruObjectCache ignores unregistered
	 * classes, so the static block must register String before any get or put.
	 */
	private static LruObjectCache cache = new LruObjectCache(1000);

	public static final String COLUMN_IDENTIFIER = "identifier";

	public static final String COLUMN_LOCALE_ENGLISH = "locale_en";
	public static final String COLUMN_ENGLISH_PREFIX = "en_prefix";

	/**
	 * Must agree with the prefixes already stored in en_prefix, since text lookups query by this
	 * length.
	 */
	private static final int PREFIX_LENGTH = 20;

    static {
        cache.registerClass(String.class);
    }

    @DatabaseField(columnName = "intl_translation_id", id = true)
	private int id;
	
	@DatabaseField(columnName = COLUMN_IDENTIFIER, index = true)
	private String identifier;
	
	@DatabaseField(columnName = COLUMN_LOCALE_ENGLISH, dataType = DataType.LONG_STRING)
	private String localeEn;

	@DatabaseField(columnName = "locale_fr", dataType = DataType.LONG_STRING)
	private String localeFr;

	@DatabaseField(columnName = "locale_de", dataType = DataType.LONG_STRING)
	private String localeDe;

	@DatabaseField(columnName = "locale_ko", dataType = DataType.LONG_STRING)
	private String localeKo;

	@DatabaseField(columnName = "locale_es", dataType = DataType.LONG_STRING)
	private String localeEs;

	@DatabaseField(columnName = "locale_ja", dataType = DataType.LONG_STRING)
	private String localeJa;

    @DatabaseField(columnName = "locale_ru", dataType = DataType.LONG_STRING)
    private String localeRu;

	@DatabaseField(columnName = COLUMN_ENGLISH_PREFIX, index = true)
	private String enPrefix;

    
    /**
     * Uses the language registered for Config.LOCALE; when that is English the text comes back
     * unchanged.
     */
    public static String getTranslation(String enString) {
    	IntlFontGenerator.IntlLanguages language = IntlFontGenerator.IntlLanguages.getIntlMap().get(Config.LOCALE);
    	return IntlTranslation.getTranslation(enString, language);
    }
    
    public static String getTranslationID(String enString) {
    	IntlFontGenerator.IntlLanguages language = IntlFontGenerator.IntlLanguages.getIntlMap().get(Config.LOCALE);
    	return IntlTranslation.getTranslationID(enString,language);
    }
    
    /**
     * On a miss the row is fetched by identifier for the locale column, and blank locale text
     * falls back to English. A missing row or blank English returns null without caching, so the
     * next call queries again.
     */
    private static String getTranslationID(String identifier, IntlFontGenerator.IntlLanguages language) {
        String translatedValue = cache.get(String.class,identifier);
        if(translatedValue!=null) {
            EventLogger.GENERAL.debug("Translation Cache Hit for : ", identifier);
        } else {
        	EventLogger.GENERAL.debug("Translation Cache not found for : ", identifier);
        	IntlTranslation targetTranslation = AssetHelper.getTranslationID(identifier, "locale_"+language.getLocaleCode());
        	translatedValue = null;
        	if (targetTranslation != null) {
        		translatedValue = targetTranslation.getTranslation(language);
        		if (translatedValue == null || translatedValue.trim().equals("")) {
            		translatedValue = targetTranslation.getTranslation(IntlFontGenerator.IntlLanguages.ENGLISH);
        			if (translatedValue == null || translatedValue.trim().equals("")) {
        				return null;
        			}
        		}
            	cache.put(String.class, identifier, translatedValue);
                EventLogger.GENERAL.debug("Translation Cache size : ", cache.sizeAll());
        	}
        }

        return translatedValue;
    }
    
    private static String getTranslation(String enString, IntlFontGenerator.IntlLanguages language) {
    	// English input is returned as given, without trimming; other languages trim first and
    	// return empty text unchanged.
    	if (language == IntlFontGenerator.IntlLanguages.ENGLISH) return enString;

    	enString = enString.trim();
    	if (enString.equals("")) {
    		return enString;
    	}
        String translatedValue = cache.get(String.class,enString);
        if(translatedValue!=null) {
            EventLogger.GENERAL.debug("Translation Cache Hit for : ", enString);
            // A cached blank value leaves the input text as the result.
            if (!translatedValue.trim().equals("")) {
            	enString = translatedValue;
            }
        } else {
        	EventLogger.GENERAL.debug("Translation Cache not found for : ", enString);
        	String prefix = getEnPrefix(enString);
        	List<IntlTranslation> targetTranslations;
    		targetTranslations = AssetHelper.getTranslations(prefix, "locale_"+language.getLocaleCode());
        	// Defaults to the input so that no match, or a matched row with blank locale text,
        	// yields the English text itself.
        	translatedValue = enString;
        	if (targetTranslations != null && !targetTranslations.isEmpty()) {
        		for(int i =0;i<targetTranslations.size();i++) {
        			// Rows sharing a prefix can differ after it, so the full text is compared. For
        			// example, "Build a farm for your animals" queries the prefix "Build a farm
        			// for you" and keeps only the exact row.
        			if (enString.equals(targetTranslations.get(i).localeEn)) {
        				translatedValue = targetTranslations.get(i).getTranslation(language);
        				break;
        			}
        		}
        		if (translatedValue == null || translatedValue.trim().equals("")) {
        			translatedValue = enString;
        		}
        	}
        	// The fallback is cached too, so untranslated text is not queried again until evicted.
        	cache.put(String.class, enString, translatedValue);
            EventLogger.GENERAL.debug("Translation Cache size : ", cache.sizeAll());
            enString = translatedValue;
        }
        return enString;
    }
    
    /**
     * Just the first part of this string to work with DBs.
     */
    public static String getEnPrefix(String localeEn) {
        String prefix;
        if (localeEn == null) {
            prefix = null;
        } else {
        	prefix = localeEn;
        	int prefixLen = PREFIX_LENGTH;
        	// Text shorter than 20 characters becomes its own prefix; null gives null.
        	if (prefix.length() < PREFIX_LENGTH) {
        		prefixLen = prefix.length();
        	}
            prefix = prefix.substring(0, prefixLen);
        }
        return prefix;
    }
	
	public void preProcess() {
		// Trimming first makes the stored English and its prefix match the trimmed keys that text
		// lookups use, so the evicted cache entry is the one later queries would hit.
		if (localeEn != null) {
			localeEn = localeEn.trim();
		}
		enPrefix = getEnPrefix(localeEn);
		removeFromCache();
	}
	private void removeFromCache() {
        cache.remove(String.class,localeEn);
	}
	public String getTranslation(IntlFontGenerator.IntlLanguages language) {
		String translation;
		switch (language) {
        case ENGLISH:
			translation = localeEn;
    		break;
        case RUSSIAN:
            translation = localeRu;
            break;
		case SPANISH:
			translation = localeEs;
			break;
		case FRENCH:
			translation = localeFr;
			break;
		case KOREAN:
			translation = localeKo;
			break;
		case JAPANESE:
			translation = localeJa;
			break;
		case GERMAN:
			translation = localeDe;
			break;
		// Languages not listed fall back to the English column.
		default:
			translation = localeEn;
			break;
		}
		return translation;
		
	}

    public static void onExit() {
        // Drops every cached entry for all registered classes.
        cache.clearAll();
    }
}
