/*
 * Tracks percentage bonuses ("charges") on game assets, kept in per-source lists owned by the
 * UserChargeSource constants, so each source's charges are shared program-wide. The static init
 * registers loaded charges in those lists and then reads the decay interval. Reading a charge
 * applies any pending decay and pushes the result to the server. The static getCharge overloads
 * sum matching charges into a fraction, and expire zeroes a charge and drops it from its list.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.Array;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.Map;

public class UserCharge {
	/**
	 * Length in seconds of one decay step; it stays 3600 until the static init replaces it with
	 * the game parameter.
	 */
	private static int decayInterval = 3600;
	private String property;
	private long startTime;
	private long expiryTime;

	private String source;       	// Type of the source
	private String sourceInfo = ""; // Id of the source
	/**
	 * Compared with the asset's id for CHARGECRATE charges but with the user asset's id for
	 * BOOSTS.
	 */
	private String target;		 	// Id of the target
	/**
	 * Captured from Config.isEnemyMode at init; charges attached through setSource keep false.
	 */
	private boolean isEnemyCharge = false;


	private int charge = 0;
	private int decayRate = 0;
	
	private int maxCharge = 0;
	private long expiryDuration = 0l; //specified as number of seconds after which the charge must expire
	
	private UserAssetPropertyName userAssetPropertyName;
	private UserChargeSource chargeSource = null;
	
	/**
	 * Registers a loaded charge with the source named by its source string and resolves its
	 * property; if the string names no constant, the charge stays unregistered and its property
	 * unresolved.
	 */
	private void init() {
		if (getSource() != null) {
			getSource().add(this); // Keep associating charges with their sources as array
			setProperty(property);
			isEnemyCharge = Config.isEnemyMode();
		}
	}

	public void setMaxCharge(int maxCharge){
		this.maxCharge = maxCharge;
	}

	public int getMaxCharge(){
		return maxCharge;
	}

	public void setDecayRate(int decayRate){
		this.decayRate = decayRate;
	}

	public long getStartTime(){
		return this.startTime;
	}
	
	public int getDecayRate(){
		return decayRate;
	}
	
	/**
	 * Expiry counts from the server's current time at this call, not from startTime; e.g. 600 set
	 * at server time 1000 gives expiryTime 1600.
	 */
	public void setExpiryDuration(long durationInSecs){
		this.expiryDuration = durationInSecs;
		this.expiryTime = Utility.getCurrentEpochTimeOnServer() + expiryDuration;
	}
	
	public long getExpiryTime(){
		return expiryTime;
	}
	
	/**
	 * Lazily parses the stored lower-case name back into the enum; any exception, including an
	 * unknown or null name, leaves the result null, so a later call tries again.
	 */
	private UserChargeSource getSource() {
		if (chargeSource == null) {
			try { chargeSource = UserChargeSource.valueOf(Utility.toUpperCase(source)); }
			catch(Exception e) { }
		}
		return chargeSource;
	}

	/**
	 * Each call appends this charge to the source's list again.
	 */
	public void setSource(UserChargeSource source) {
		chargeSource = source;
		this.source = Utility.toLowerCase(chargeSource.name());
		source.add(this);
	}
	
	public void setTarget(String target){
		this.target = target;
	}

	/**
	 * Updates the charge and sends it to the server
	 */
	public void update(int charge, String sourceInfo, Map<DbResource.Resource, Integer> resourcesDifference) {
		int oldCharge = this.charge;
		this.charge = charge > maxCharge ? maxCharge : charge;
		this.sourceInfo = sourceInfo;
		// An existing positive charge is sent together with its expiry; a charge starting from
		// zero goes through the overload that sends a start-time offset of 0, and only then is
		// startTime stamped, so decay counts from that restart. The charge is clamped only from
		// above.
		if (oldCharge > 0) {
			ServerApi.updateUserCharge(this.charge, source, this.sourceInfo, target, property, getSource().isSingular, decayRate, maxCharge, expiryDuration, resourcesDifference);
		}
		else {
			update(charge, sourceInfo, 0, resourcesDifference);
			this.startTime = Utility.getCurrentEpochTimeOnServer();
		}
	}

	public void update(int charge, String sourceInfo, int startTimeDuration, Map<DbResource.Resource, Integer> resourcesDifference){
		this.charge = charge > maxCharge ? maxCharge : charge;
		this.sourceInfo = sourceInfo;
		ServerApi.updateUserCharge(this.charge, source, this.sourceInfo, target, property, getSource().isSingular, decayRate, maxCharge, startTimeDuration, expiryDuration, resourcesDifference);
	}
	
	/**
	 * Update the sourceInfo and charge in memory
	 * @param isServerUpdateReqd indicates whether to update server or not 
	 */
	public void update(int charge, String sourceInfo, boolean isServerUpdateReqd) {
		if (isServerUpdateReqd) {
			update(charge, sourceInfo, null);
		}
		else {
			this.charge = charge > maxCharge ? maxCharge : charge;
			this.sourceInfo = sourceInfo;
		}
	}
	
	public String getTarget() {
		return target;
	}
	
	public void setStartTime(long time){
		this.startTime = time;
	}

	/**
	 * Decay is applied lazily on read and written back. With interval 3600, decayRate 5, charge 40
	 * and 8000 s elapsed: hours is 2 and pendingSecs is 800, so startTime becomes now-800, charge
	 * becomes 30 and the server gets an offset of -800. Elapsed time of one interval or less
	 * changes nothing, and the charge never goes below zero.
	 */
	public int getCharge(){
		if(getDecayRate() > 0){
			long timeInSecs = Utility.getCurrentEpochTimeOnServer() - startTime;
			if(timeInSecs > decayInterval && charge > 0){
				int hours = (int) (timeInSecs / decayInterval);
				long pendingSecs = timeInSecs  - (decayInterval * hours);
				int startTimeDuration = (int) (-1l *(pendingSecs));
				this.startTime = Utility.getCurrentEpochTimeOnServer() - pendingSecs;
				charge = charge - (getDecayRate() * hours);
				if(charge < 0){
					charge = 0;
				}
				this.update(charge, this.getSourceInfo(), startTimeDuration, null);
			}
		}
		return this.charge;
	}
	
	/**
	 * Sums only non-enemy CHARGECRATE charges targeting the asset's id; reading each through
	 * getCharge may apply decay and send server updates. Percent totals come back as fractions,
	 * e.g. 20 and 30 give 0.5.
	 */
	public static float getCharge(AssetState state, UserAssetPropertyName property){
		float charge = 0;
		for (UserChargeSource source : UserChargeSource.values()) {
			if (source.getCharges() != null) {
				switch (source) {
					case CHARGECRATE:
						for (int i = 0; i < source.getCharges().size; i ++) {
							UserCharge userCharge = source.getCharges().get(i);
							if (userCharge != null && !userCharge.isEnemyCharge) {
								if (userCharge.getProperty() == property && state.getAsset().id.equals(userCharge.target)) {
									charge += userCharge.getCharge();
								}
							}
						}
						break;
						
					default:
						break;
				}
			}
		}
		
		return (charge / 100f); // Convert percent to decimal
	}
	
	/**
	 * Calculate user charge for the given user asset and property
	 * 
	 * @return float value is to be considered as 1f = 100%
	 */
	public static float getCharge(UserAsset uAsset, UserAssetPropertyName property) {
		float charge = 0;
		for (UserChargeSource source : UserChargeSource.values()) {
			if (source.getCharges() != null) {
				switch (source) {
					case CHARGECRATE:
						for (int i = 0; i < source.getCharges().size; i ++) {
							UserCharge userCharge = source.getCharges().get(i);
							if (userCharge != null){
								if (userCharge.getProperty() == property && uAsset.getAsset().id.equals(userCharge.target)) {
									// Enemy charges apply only to faction or enemy assets, other charges only to the user's own assets
									
									if (userCharge.isEnemyCharge) {
										if (uAsset.isFactionAsset() || uAsset.isEnemyAsset()) {
											charge += userCharge.getCharge();
										}
									}
									else if (!uAsset.isFactionAsset() && !uAsset.isEnemyAsset()) {
										charge += userCharge.getCharge();
									}
								}
							}
						}
						break;

					// Boosts match the user asset's own id, are read from the raw field so no
					// decay is applied, and count only while expiryTime is still ahead of server
					// time.
					case BOOSTS:
						String userAssetId = ""+uAsset.id;
						for (int i = 0; i < source.getCharges().size; i ++) {
							UserCharge userCharge = source.getCharges().get(i);
							if (userCharge != null) {
								if (userCharge.getProperty() == property && userAssetId.equals(userCharge.target)) {
									// Skip boosts that have already expired
									if(userCharge.getExpiryTime() > Utility.getCurrentEpochTimeOnServer()) {
										charge += userCharge.charge;
									}
								}
							}
						}
						break;
					default:
						break;
				}
			}
		}
		
		return (charge / 100f); // Convert percent to decimal
	}

	public String getSourceInfo() {
		return sourceInfo;
	}

	public void setProperty(String property) {
		this.property = property;
		this.userAssetPropertyName = UserAssetPropertyName.getProperty(this.property);
	}

	public UserAssetPropertyName getProperty() {
		return userAssetPropertyName;
	}
	
	/**
	 * A null array skips registration but still refreshes the decay interval from the game
	 * parameter, defaulting to 3600.
	 */
	public static void init(UserCharge[] userCharges) {
		if (userCharges != null) {
			for (int i = 0; i < userCharges.length; i++) {
				userCharges[i].init();
			}
		}

		decayInterval = GameParameter.GameParam.CHARGE_DECAY_INTERVAL.getIntValue(3600);
	}
	
	/**
	 * Source lists are dropped only in base mode; getCharges then returns null until add creates a
	 * new list.
	 */
	public static void disposeOnFinish() {
		if (Config.isBaseMode()) {
			for (UserChargeSource chargeSource : UserChargeSource.values()) {
				chargeSource.charges = null;
			}
		}
	}
	
	/**
	 * Each constant owns the shared list of its charges; isSingular is used only as a value
	 * forwarded to the server.
	 */
	public static enum UserChargeSource {
		CHARGECRATE (true),
		BOOSTS (false),
		;

		private Array<UserCharge> charges;
		private boolean isSingular = false;
		
		private UserChargeSource(boolean isSingular) {
			this.isSingular = isSingular;
		}
		
		public void add(UserCharge charge) {
			// A list does not exist until the first add, which creates it with capacity 1.
			if (charges == null) {
				charges = new Array<UserCharge>(1);
			}
			charges.add(charge);
		}
		
		/**
		 * @return Array of UserCharges from this source
		 */
		public Array<UserCharge> getCharges() {
			return charges;
		}
		
		/**
		 * @return First UserCharge from this source
		 */
		public UserCharge getCharge() {
			return charges == null ? null : charges.first();
		}
		
		public Array<UserCharge> getChargeForTargetAndProperty(UserAsset userAsset, UserAssetPropertyName property) {
			return getChargeForTargetAndProperty(userAsset, property, false);
		}
		
		/**
		 * Returns the first matching charge; for boosts only if it is currently active, unless includeAll is set
		 */
		public Array<UserCharge> getChargeForTargetAndProperty(UserAsset userAsset, UserAssetPropertyName property, boolean includeAll) {
			if (charges != null) {
				Array<UserCharge> charge = new Array<UserCharge>();
				for (UserCharge userCharge : charges) {
					if (property == userCharge.getProperty() && userCharge.target.equals(""+userAsset.id)) {
						if (!this.equals(UserChargeSource.BOOSTS) || includeAll) {
							charge.add(userCharge);
							break;
						}
						else {
							AssetSkin skin = AssetHelper.getAssetSkin(userCharge.getSourceInfo());
							if (Utility.getCurrentEpochTimeOnServer() < (userCharge.getStartTime() + skin.getActivationTime())) {
								charge.add(userCharge);
								break;
							}
						}
					}
				}
				return charge;
			}
			return null;
		}
		
		/**
		 * Returns the matching charges; for boosts only those currently active, unless includeExpired is set
		 */
		public Array<UserCharge> getChargeForTargetAndProperty(UserAsset userAsset, UserAssetPropertyName property, boolean includeExpired, boolean addMoreThanOneMatch) {
			if (charges != null) {
				Array<UserCharge> charge = new Array<UserCharge>();
				for (UserCharge userCharge : charges) {
					if (property == userCharge.getProperty() && userCharge.target.equals(""+userAsset.id)) {
						if (this.equals(UserChargeSource.BOOSTS) && !includeExpired) {
							AssetSkin skin = AssetHelper.getAssetSkin(userCharge.getSourceInfo());
							if (Utility.getCurrentEpochTimeOnServer() < (userCharge.getStartTime() + skin.getActivationTime())) {
								charge.add(userCharge);
								if (!addMoreThanOneMatch) break;
							}
						}
						else {
							charge.add(userCharge);
							if (!addMoreThanOneMatch) break;
						}
					}
				}
				return charge;
			}
			return null;
		}
	}
	
	public void expire() {
		expire(true);
	}

	/**
	 * Expiry is set one second ahead before the zero update, so a server update carries an expiry
	 * duration of 1. The charge then leaves its source list by identity, whether or not the server
	 * was told.
	 */
	public void expire(boolean updateServer) {
		setExpiryDuration(1);
		update(0, sourceInfo, updateServer);
		getSource().getCharges().removeValue(this, true);
	}
}
