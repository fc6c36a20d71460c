/*
 * Serves key/value settings from a private Android SharedPreferences file named
 * generalPreferences, and holds device and app facts gathered once from an Activity. getInstance
 * creates the single shared instance and getPreferences reads it back, so getInstance must run
 * first or getPreferences returns null. String and boolean writes commit synchronously and are
 * logged, and reads fall back to the caller's defaults. initializeUserPreferences fills the device
 * fields, and the getters that replace spaces with underscores need it to have run, because they
 * call replace on the stored value directly.
 */
package com.draviria.animaltown.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.j256.ormlite.dao.Dao;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.db.PersistentUserPreference;
import com.draviria.social.facebook.FacebookUtility;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

public class AndroidUserPreference implements UserPreference
{
    /**
     * Shared instance. A call to getInstance with createNew true replaces it, while earlier
     * holders keep the old object and its context.
     */
    private static AndroidUserPreference userPreference = null;
    /**
     * Every read, write and clear goes to this one file, opened in private mode.
     */
    private static String SHARED_PREFS_NAME = "generalPreferences";
    private Context context = null;
    private String email;
    private String deviceId;
    private String appVersion;
    private String connectionDetails;
    private String packageName;
    private int sdkVersion;
    private String deviceManufacturer;
    private String carrierName;
    private String deviceModel;
	private String releaseVersion;
	private String androidId;
    private Dao<PersistentUserPreference, String> preferenceDao;

    public AndroidUserPreference(Context context)
    {
        this.context = context;
    }
    
    /**
     * Synchronized, so two threads racing on the first call can't build two instances. With
     * createNew false, the context argument is ignored once an instance exists.
     */
    public synchronized static AndroidUserPreference getInstance(boolean createNew, Context context)
    {
        if (userPreference == null || createNew )
        {
            userPreference = new AndroidUserPreference(context);
        }
        return userPreference;
    }

    public static AndroidUserPreference getPreferences()
    {
        return userPreference;
    }

    @Override
    public void put(String key, String value)
    {
        // The preferences object is looked up on each call instead of being cached; Android hands
        // back the same object for the same name within a process.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes before returning, so a read right after sees the value. In
        // SharedPreferences a null string removes the key, and the log prints it as NULL.
        editor.commit();
        EventLogger.PREFERENCES.debug("Added String Pref Value for " + key + " : " + ((value == null) ? "NULL" : value));
    }

    @Override
    public void put(String key, boolean value)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        EventLogger.PREFERENCES.debug("Added Boolean Pref Value for " + key + " : " + value);
    }

    private Dao<PersistentUserPreference, String> getPreferenceDao()
    {
        // Built on first use. It borrows the file database helper only long enough to obtain the
        // DAO, then releases it under the same class key it was acquired with.
        if (preferenceDao == null)
        {
            FileDbHelper helper = FileDbHelper.getHelper(context, AndroidUserPreference.class);
            preferenceDao = AssetHelper.getDao(helper.getConnectionSource(), PersistentUserPreference.class);
            FileDbHelper.releaseHelper(AndroidUserPreference.class);
        }
        return preferenceDao;
    }

    @Override
    public String getString(String key, String defValue)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent.
        String prefVal = sharedPreferences.getString(key, defValue);
		EventLogger.PREFERENCES.debug("Pref Value for " + key + " : " + ((prefVal == null) ? "NULL" : prefVal));
        return prefVal;
    }
    
    @Override
    public String getString(String key)
    {
        return getString(key, null);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        // Any exception here, such as a value of another type stored under this key, is printed
        // and the default returned instead of propagating.
        try
        {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defValue);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return defValue;
    }
    
    @Override
    public boolean getBoolean(String key)
    {
        // Missing keys read as false.
        return getBoolean(key, false);
    }

    @Override
    public String getPrimaryEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    @Override
    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    @Override
    public String getConnectionDetails()
    {
        // Spaces become underscores, so "WIFI connected" gives "WIFI_connected". connectionDetails
        // must already be set, because replace is called on it directly.
        return connectionDetails.replace(" ", "_");
    }

    public void setConnectionDetails(String connectionDetails)
    {
        this.connectionDetails = connectionDetails;
    }

    @Override
    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    public int getSdkVersion()
    {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String getDeviceManufacturer()
    {
        return deviceManufacturer.replace(" ", "_");
    }

    public void setDeviceManufacturer(String deviceManufacturer)
    {
        this.deviceManufacturer = deviceManufacturer;
    }

    @Override
    public String getDeviceModel()
    {
        return deviceModel.replace(" ", "_");
    }

    public void setDeviceModel(String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    @Override
    public String getCarrierName()
    {
        return carrierName.replace(" ","_");
    }

    public void setCarrierName(String carrierName)
    {
        this.carrierName = carrierName;
    }

    @Override
    public String getReferrerDetails(String key)
    {
        // Keys with no value report "organic", and spaces in stored values become underscores.
        return (getString(key, "organic").replace(" ", "_"));
    }
    
	public String setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
		return Build.VERSION.RELEASE;
	}

	@Override
	public String getReleaseVersion() {
		return releaseVersion;
	}

    @Override
    public int appMetricSampleSize()
    {
        return 0;
    }
    
    private void setCountry(String countryCode)
    {
        // The country code is stored in the shared file under this fixed key, which
        // getUserLocation reads back.
        put("kiwi_country_name_007", countryCode);
    }
    
    @Override
    public String getUserLocation()
    {
        // Returns an empty string when no country has been stored.
        return getString("kiwi_country_name_007", "").replace(" ", "_");
    }

	@Override
	public String getAndroidId() {
		return androidId;
	}
	private void setAndroidId(String androidId){
		this.androidId = androidId;
    }
	
	@Override
	public String getFBAttributionId() {
		// Stays null when the lookup throws; the exception is only printed.
		String fbAttributionId = null;
		try {
			fbAttributionId = FacebookUtility.getAttributionId(context.getContentResolver());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fbAttributionId;
	}
	
	/**
	 * Reads each device fact from the given Activity or from static helpers and stores it on this
	 * instance. Must run before the space-replacing getters are called.
	 */
	public void initializeUserPreferences(Activity activity)
    {
        setEmail(Utilities.getMailId(activity));
        setDeviceId(Utilities.getDeviceId(activity));
        setAppVersion(Utilities.getAppVersion(activity));
        setConnectionDetails(Utilities.getConnectionDetails(activity));
        setPackageName(activity.getApplicationContext().getPackageName());
        setSdkVersion(Utilities.getSdkVersion()); 
        setReleaseVersion(Utilities.getReleaseVersion());
        setDeviceManufacturer(Utilities.getDeviceManufacturerDetails());
        setDeviceModel(Utilities.getDeviceModel());
        setCarrierName(Utilities.getCarrierDetails(activity));
        setAndroidId(Utilities.getAndroidID(activity));
    }
	
	@Override
	public void removeAll() {
       SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor = sharedPreferences.edit();
	   // clear followed by commit empties the whole generalPreferences file, including the stored
	   // country code.
	   editor.clear();
	   editor.commit();
	   EventLogger.PREFERENCES.debug("Clearing all user preference");
	}

	@Override
	public void addUnprocessedTransaction(String transactionId,
			String productId, String itemType, boolean isConsumed,
			boolean isProcessed, String signature, String developerPayload,
			String priceCurrencyCode, long priceAmountMicros, long purchaseTime) {
		
	}

	@Override
	public boolean isPlanPurchaseTransactionEntryExists(String transactionId) {
		return false;
	}

	@Override
	public void updateProcessedTransactionIsConsumed(String transactionId,
			boolean isConsumed) {
		
	}

	@Override
	public void updateProcessedTransactionIsProcessed(String transactionId,
			boolean isProcessed) {
		
	}

	@Override
	public void removeProcessedTransaction(String transactionId) {
		
	}

	@Override
	public void remove(String key) {
		
	}

}
