/*
 * Names numeric asset properties and reads them scaled by charge bonuses. The lowercase constant
 * name is the key passed to AssetState.getFloatProperty for a level, and the result is multiplied
 * by one plus the UserCharge bonus.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;
import com.draviria.util.Utilities;

public enum UserAssetPropertyName {
    DPB(UiText.DPS),
    HEALTH,
    CAPACITY,
    PRODUCTIONRATE(false),
    GENERATORCOSTDISCOUNT,
    GENERATIONTIMER(false),
    RANGE;

    private boolean expirable = true;

    private UiText  displayName;
    UserAssetPropertyName() {
    }
    UserAssetPropertyName(UiText name){
        displayName = name;
    }
    UserAssetPropertyName(boolean expirable){
        this.expirable = expirable;
    }

    public boolean isExpirable() {
        return expirable;
    }

    public String getDisplayName(){
        // Only DPB has display text; the others show their lowercase name, such as
        // "generationtimer".
        return displayName!=null?displayName.getText():getName();
    }

    public float get(UserAsset uAsset){
        return get(uAsset,uAsset.getState(),uAsset.getLevel(),0);
    }
    public float get(UserAsset uAsset,float defaultValue){
        return get(uAsset,uAsset.getState(),uAsset.getLevel(),defaultValue);
    }

    /**
     * Here the bonus comes from the state. For example, a base of 100 with a charge of 0.25 gives
     * 100 × 1.25 = 125.
     */
    public float get(AssetState state,int level, float defaultValue){
        float bonus = 0;
        bonus += UserCharge.getCharge(state, this);

        return state.getFloatProperty(getName(),defaultValue,level)*(1+bonus);
    }

    /**
     * The charge is looked up for this particular asset instead of its state.
     */
    public float get(UserAsset uAsset,AssetState state,int level, float defaultValue){
        float bonus = 0;
        bonus += UserCharge.getCharge(uAsset, this);

        return state.getFloatProperty(getName(),defaultValue,level)*(1+bonus);
    }

    public String getName(){
        return Utilities.toLowerCase(this.name());
    }

    public static UserAssetPropertyName getProperty(String propertyName){
        // Input is uppercased first, so "range" maps to RANGE; a name matching no constant makes
        // valueOf throw IllegalArgumentException.
        return valueOf(Utility.toUpperCase(propertyName));
    }
}
