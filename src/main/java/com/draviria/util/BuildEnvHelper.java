/*
 * Reads a build-environment properties file once, at construction, and answers configuration
 * lookups from it. Most getters build a layered key from the app store name and the environment
 * type, both read from the same file. They try the most specific key first and fall back to a less
 * specific one. For example, with appstore google and env prod, getServerBaseUrl asks for
 * google.prod.server_base_url and, failing that, server_base_url. Only the loaded Properties are
 * kept, so each getter reads the store and environment again on every call.
 */
package com.draviria.util;

import android.content.Context;

import com.draviria.Log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildEnvHelper {
    /**
     * Holds Class.toString(), so log lines carry the "class " prefix before the qualified class
     * name.
     */
    protected String TAG = BuildEnvHelper.class.toString();
    private String buildPropsFileName;
    /**
     * Stays an empty map, not null, when the file cannot be found or read, so lookups find no keys
     * instead of failing on a null reference.
     */
    protected Properties buildEnvProps;

    public static final String PROMOTION_MODE_KEY = "promotion_mode";

    public static final String LOCALE = "locale";
    public static final String IS_INTL = "is_intl";
    /**
     * Joined with a dot to form the primary keys build.env and build.appstore.
     */
    public static final String BUILD_ENV_PRIMARY_KEYS_PREFIX = "build";
    protected static final String BUILD_ENV_ENV_KEY = "env";
    /**
     * A value equal to this text, ignoring case, means build.env was left unfilled, so the plain
     * env key is used instead.
     */
    private static final String BUILD_ENV_ENV_PLACEHOLDER = "%%ENV%%";
    protected static final String BUILD_ENV_APPSTORE_KEY = "appstore";
    /**
     * Same role as the env placeholder, but for build.appstore.
     */
    private static final String BUILD_ENV_APPSTORE_PLACEHOLDER = "%%APPSTORE%%";
    private static final String BUILD_ENV_SERVER_BASE_URL_KEY = "server_base_url";
    private static final String BUILD_ENV_TFA_SERVER_BASE_URL_KEY = "tfa_server_base_url";
    public static final String BUILD_ENV_REFERRER_KEY = "referrer_key";
    private static final String BUILD_ENV_GOOGLE_ANALYTICS_CODE_KEY = "google_analytics_code";
    private static final String BUILD_ENV_MARKET_INTENT_PREFIX_KEY = "market_intent_prefix";
    public static final String BUILD_ENV_MARKET_BROWSER_PREFIX_KEY = "market_browser_prefix";
    private static final String BUILD_ENV_TAPJOY_APP_ID_KEY = "tapjoy_app_id";
    private static final String BUILD_ENV_TAPJOY_APP_SECRET_KEY_KEY = "tapjoy_app_secret_key";
    private static final String BUILD_ENV_TAPJOY_RESOURCE_ID_PREFIX = "tapjoy_id_";
    private static final String BUILD_ENV_CRITTERCISM_KEY = "crittercism_key";
    public static final String BUILD_ENV_SHOW_ADS = "kiwi_show_ads";
    public static final String BUILD_ENV_SEND_APPS_DATA = "kiwi_send_apps_data";
    public static final String BUILD_ENV_SEND_ACTIVE_APPS_DATA = "kiwi_send_active_apps_data";
    public static final String BUILD_ENV_NEWS_FEED_URL_KEY = "newsfeed_link_url";
    public static final String BUILD_ENV_CUSTOM_R_CLASSNAME_KEY = "custom_r_classname";
    private static final String PRODUCTION = "prod";
    public static final String BUILD_ENV_FACEBOOK_APP_KEY = "facebook_app_key";
    public static final String BUILD_ENV_FACEBOOK_APP_TOKEN = "facebook_app_token";
    public static final String BUILD_ENV_INAPP_APP_ID = "in_app_app_id";


    public static final String BUILD_ENV_INMOBI_APP_ID = "inmobi_app_id";
    public static final String BUILD_ENV_CHARTBOOST_APP_ID = "chartboost_app_id";
    public static final String BUILD_ENV_CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";
    public static final String BUILD_ENV_APPFLOOD_SECRET_KEY = "appflood_secret_key";
    public static final String BUILD_ENV_APPFLOOD_APP_KEY = "appflood_app_key";

    public static final String BUILD_ENV_FLURRY_API_KEY = "flurry_api_key";

    /**
     * Loads from the Android asset manager when a context is given, otherwise from the classpath
     * through this class's loader. Errors are logged or printed and then swallowed, which leaves
     * the helper usable with no properties.
     */
    public BuildEnvHelper(String _buildPropsFileName, Context context) {
        this.buildPropsFileName = _buildPropsFileName;
        this.buildEnvProps = new Properties();
        InputStream resourceAsStream = null;
        try {

            if (context != null) {
                resourceAsStream = context.getAssets().open(this.buildPropsFileName);
            } else {
                resourceAsStream = this.getClass().getClassLoader()
                        .getResourceAsStream(this.buildPropsFileName);
            }

            // If the stream is null (classpath resource absent), it is reported as a missing file.
            if (resourceAsStream == null) {
                throw new FileNotFoundException(this.buildPropsFileName);
            }
            // Properties.load parses key=value lines, and a later duplicate key overwrites an
            // earlier one.
            this.buildEnvProps.load(resourceAsStream);
            resourceAsStream.close();
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "The build env properties file" + _buildPropsFileName + "is NOT found.");
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Classpath-only variant, for runs without an Android context.
     */
    public BuildEnvHelper(String _buildPropsFileName) {
        this(_buildPropsFileName, null);
    }

    /**
     * Prefers build.appstore, then appstore, and uses appstore when build.appstore holds the
     * literal placeholder. Example: build.appstore=%%APPSTORE%% and appstore=amazon yields amazon.
     * At least one of the two keys must exist, because the placeholder check calls a method on the
     * result.
     */
    public String getAppstoreName() {
        String appstoreName = this.buildEnvProps.getProperty(BUILD_ENV_PRIMARY_KEYS_PREFIX + "."
                + BUILD_ENV_APPSTORE_KEY, this.buildEnvProps.getProperty(BUILD_ENV_APPSTORE_KEY));
        if (appstoreName.equalsIgnoreCase(BUILD_ENV_APPSTORE_PLACEHOLDER)) {
            appstoreName = this.buildEnvProps.getProperty(BUILD_ENV_APPSTORE_KEY);
        }
        return appstoreName;
    }

    /**
     * Same two-level rule as getAppstoreName, using build.env and env; e.g. build.env=qa wins over
     * env=prod.
     */
    public String getBuildEnvType() {
        String envType = this.buildEnvProps.getProperty(BUILD_ENV_PRIMARY_KEYS_PREFIX + "."
                + BUILD_ENV_ENV_KEY, this.buildEnvProps.getProperty(BUILD_ENV_ENV_KEY));
        if (envType.equalsIgnoreCase(BUILD_ENV_ENV_PLACEHOLDER)) {
            envType = this.buildEnvProps.getProperty(BUILD_ENV_ENV_KEY);
        }
        return envType;
    }

    /**
     * The key is <store>.<env>.server_base_url, e.g. google.prod.server_base_url, and a missing
     * key falls back to the bare server_base_url.
     */
    public String getServerBaseUrl() {
        String serverBaseUrlKeyForStoreAndBuild = getAppstoreName() + "." + getBuildEnvType()
                + "." + BUILD_ENV_SERVER_BASE_URL_KEY;
        return this.buildEnvProps.getProperty(serverBaseUrlKeyForStoreAndBuild,
                this.buildEnvProps.getProperty(BUILD_ENV_SERVER_BASE_URL_KEY));
    }

    /**
     * Same lookup, but a caller-chosen store replaces the configured one, so google's URL can be
     * read in an amazon build.
     */
    public String getServerBaseUrl(String appStoreName) {
        String serverBaseUrlKeyForStoreAndBuild = appStoreName + "." + getBuildEnvType() + "."
                + BUILD_ENV_SERVER_BASE_URL_KEY;
        return this.buildEnvProps.getProperty(serverBaseUrlKeyForStoreAndBuild,
                this.buildEnvProps.getProperty(BUILD_ENV_SERVER_BASE_URL_KEY));
    }

    /**
     * Three-part key ending in tfa_server_base_url, with the bare key as fallback, as in
     * getServerBaseUrl.
     */
    public String getTFAServerBaseUrl() {
        String serverBaseUrlKeyForStoreAndBuild = getAppstoreName() + "." + getBuildEnvType()
                + "." + BUILD_ENV_TFA_SERVER_BASE_URL_KEY;
        return this.buildEnvProps.getProperty(serverBaseUrlKeyForStoreAndBuild,
                this.buildEnvProps.getProperty(BUILD_ENV_TFA_SERVER_BASE_URL_KEY));
    }

    /**
     * Three-part store and environment key, falling back to the bare promotion_mode.
     */
    public String getPromotionMode() {
        String promotionModeKeyForStoreAndBuild = getAppstoreName() + "." + getBuildEnvType() + "."
                + PROMOTION_MODE_KEY;
        return this.buildEnvProps.getProperty(promotionModeKeyForStoreAndBuild,
                this.buildEnvProps.getProperty(PROMOTION_MODE_KEY));
    }

    /**
     * Keyed by store only, not environment: google.google_analytics_code first, then the bare key.
     */
    public String getGoogleAnalyticsCode() {
        return this.buildEnvProps.getProperty(getAppstoreName() + "."
                + BUILD_ENV_GOOGLE_ANALYTICS_CODE_KEY,
                this.buildEnvProps.getProperty(BUILD_ENV_GOOGLE_ANALYTICS_CODE_KEY));
    }

    /**
     * Store-only key with a bare-key fallback, like getGoogleAnalyticsCode.
     */
    public String getMarketIntentPrefix() {
        return this.buildEnvProps.getProperty(
                getAppstoreName() + "." + BUILD_ENV_MARKET_INTENT_PREFIX_KEY,
                this.buildEnvProps.getProperty(BUILD_ENV_MARKET_INTENT_PREFIX_KEY));
    }

    /**
     * Store-only key with a bare-key fallback.
     */
    public String getTapjoyAppId() {
        String tapjoyAppIdKey = getAppstoreName() + "." + BUILD_ENV_TAPJOY_APP_ID_KEY;
        return this.buildEnvProps.getProperty(tapjoyAppIdKey,
                this.buildEnvProps.getProperty(BUILD_ENV_TAPJOY_APP_ID_KEY));
    }

    /**
     * Store-only key with a bare-key fallback, the same as the app id lookup.
     */
    public String getTapjoyAppSecretKey() {
        String tapjoyAppSecretKeysKey = getAppstoreName() + "." + BUILD_ENV_TAPJOY_APP_SECRET_KEY_KEY;
        return this.buildEnvProps.getProperty(tapjoyAppSecretKeysKey,
                this.buildEnvProps.getProperty(BUILD_ENV_TAPJOY_APP_SECRET_KEY_KEY));
    }

    /**
     * Lowercases resName and appends it to the resource-id prefix, then tries the store.env form
     * before the bare form. Unlike the other getters, it returns an empty string rather than null
     * when neither key exists. Example: resName Banner in a google prod build tries
     * google.prod.<prefix>banner, then <prefix>banner.
     */
    public String getTapjoyResourceId(String resName) {
        String resourceIdKey = BUILD_ENV_TAPJOY_RESOURCE_ID_PREFIX + Utilities.toLowerCase(resName);
        String envResourceIdKey = getAppstoreName() + "." + getBuildEnvType() + "." + resourceIdKey;

        return this.buildEnvProps.getProperty(envResourceIdKey,
                this.buildEnvProps.getProperty(resourceIdKey, ""));
    }

    /**
     * Falls back to the store-prefixed key rather than a bare one, so a value set without any
     * store prefix is not found here.
     */
    public String getCrittercismKey() {
        return this.buildEnvProps.getProperty(
                getAppstoreName() + "." + getBuildEnvType() + "." + BUILD_ENV_CRITTERCISM_KEY,
                this.buildEnvProps.getProperty(getAppstoreName() + "."
                        + BUILD_ENV_CRITTERCISM_KEY));
    }

    /**
     * Has no fallback and returns null when <store>.<env>.<name> is absent.
     */
    public String getEnvProperty(String propertyName) {
        return this.buildEnvProps.getProperty(getAppstoreName() + "." + getBuildEnvType() + "."
                + propertyName);
    }

    /**
     * Store-prefixed lookup only, returning null when absent; getBooleanProperty builds on it.
     */
    public String getProperty(String propertyName) {
        return this.buildEnvProps.getProperty(getAppstoreName() + "." + propertyName);
    }

    public boolean isEnvProduction() {
        // The comparison is case-sensitive, so env=PROD is not production, even though the
        // placeholder check ignores case.
        return PRODUCTION.equals(getBuildEnvType());
    }

    public boolean getBooleanProperty(String propertName) {
        // Only the text true, in any case, counts as true; yes, 1 or an empty value all give
        // false.
        String propertyValue = Utilities.toLowerCase(getProperty(propertName));
        return propertyValue != null && propertyValue.equals("true");
    }

    /**
     * These flags are read as <store>.<key>, e.g. google.kiwi_send_active_apps_data=TRUE enables
     * this one in a google build.
     */
    public boolean sendActiveAppsDataEnabled() {
        return getBooleanProperty(BUILD_ENV_SEND_ACTIVE_APPS_DATA);
    }

    public boolean sendAppsDataEnabled() {
        return getBooleanProperty(BUILD_ENV_SEND_APPS_DATA);
    }

    public boolean showAdsEnabled() {
        return getBooleanProperty(BUILD_ENV_SHOW_ADS);
    }

    public boolean isGoogleBuild() {
        // The match ignores case, so Google or GOOGLE also count.
        return "google".equalsIgnoreCase(getAppstoreName());
    }

    public String getInAppAppId() {
        String appIdKey = getAppstoreName() + "." + BUILD_ENV_INAPP_APP_ID;
        return this.buildEnvProps.getProperty(appIdKey,
                this.buildEnvProps.getProperty(BUILD_ENV_INAPP_APP_ID));
    }

    /**
     * Lets callers read another environment's URL: env staging gives
     * google.staging.server_base_url, with the same bare-key fallback.
     */
    public String getServerBaseUrlForEnv(String env) {
        String serverBaseUrlKeyForStoreAndBuild = getAppstoreName() + "." + env + "."
                + BUILD_ENV_SERVER_BASE_URL_KEY;
        return this.buildEnvProps.getProperty(serverBaseUrlKeyForStoreAndBuild,
                this.buildEnvProps.getProperty(BUILD_ENV_SERVER_BASE_URL_KEY));
    }

    public boolean isHDBuild() {
        // Read straight from build.hdbuild, with no store or environment prefix.
        String highres = buildEnvProps.getProperty("build.hdbuild");
        // Any non-blank value counts as HD, including the text false.
        return (highres != null && !highres.trim().equals(""));
    }

    /**
     * Raw lookup with no store or environment prefix and no fallback.
     */
    public String getPropertyWithoutPrefix(String propertyName) {
        return this.buildEnvProps.getProperty(propertyName);
    }
}
