/*
 * Maps rows of the sprite_animations table and resolves each row to the text file of a sprite
 * sheet. Static lookups fetch rows through AssetHelper by owner kind (ASSET, HELPER or CITIZEN),
 * by owner id and in some cases by activity. Each row then gets a spritePath whose layout depends
 * on the owner kind. The getAsset overloads load a SpriteAsset from that path at the row's fps.
 * From the first such load on, the path is frozen, and later setSpritePath calls leave it
 * unchanged.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.Array;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.List;

@DatabaseTable(tableName = "sprite_animations")
public class SpriteAnimation extends BaseDaoEnabled<SpriteAnimation, Integer> {

    @DatabaseField
    public int fps;
    
    /**
     * Defaults to true; the state and skin lookup collects only rows where this is false.
     */
    @DatabaseField
    public boolean continuous = true;
    
    @DatabaseField(columnName = "sprite_animation_id", id = true)
    public int id;
    
    @DatabaseField
    private String type;
    public static final String TYPE_COLUMN = "type";
    
    @DatabaseField
    private String target;
    public static final String TARGET_COLUMN = "target";
    
    @DatabaseField
    private String activity;
    public static final String ACTIVITY_COLUMN = "activity";

    @DatabaseField
    private String name;
    
    /**
     * Built at lookup time; it is not stored in the table.
     */
    private String spritePath;
    
    /**
     * Set by the first getAsset call and never cleared.
     */
    private boolean isSpritePathFrozen = false;
    
    public boolean isCitizenUnlock() {
        return (getActivity() != null && getActivity().equals(CITIZEN_UNLOCK));
    }
    
    public static final String CITIZEN_UNLOCK = "citizen_unlock";
    

    /**
     * Paths here have the form <category dir>/anim_<asset id>_<activity>.txt, and the _<activity>
     * part is left out when the activity is blank. For example, asset 7 with activity idle_2 gives
     * .../anim_7_idle_2.txt.
     */
    public static List<SpriteAnimation> getAnimations(Asset asset) {
        List<SpriteAnimation> spriteAnimations = AssetHelper.getSpriteAnimations(SpriteAnimationType.ASSET, asset.id);
        for (SpriteAnimation spriteAnimation : spriteAnimations) {
            spriteAnimation.setSpritePath(Config.getAssetDirectory(asset.getAssetCategory().id) + "/anim_" + asset.id + ((spriteAnimation.getActivity() == null) ? "" : ("_" + spriteAnimation.getActivity())) + ".txt");
        }
        return spriteAnimations;
    }

    /**
     * Adds the non-continuous animations of the asset that match the given state and level,
     * or the given skin if one is passed.
     */
    public static Array<SpriteAnimation> getAnimations(AssetState assetState, int numStyle, Array<SpriteAnimation> animations, AssetSkin assetSkin) {
        // Appends to the caller's array and returns that same array, so matches from repeated
        // calls build up in it.
        Asset asset = assetState.getAsset();
        List<SpriteAnimation> spriteAnimations = AssetHelper.getSpriteAnimations(SpriteAnimationType.ASSET, asset.id);
        for (SpriteAnimation spriteAnimation : spriteAnimations) {
            // Only non-continuous rows with an activity are candidates. Without a skin the
            // activity must equal "<state>_<numStyle>", such as "idle_2". With a skin it must
            // be "skin_<skin id>" or start with "skin_<skin id>_".
            if (!spriteAnimation.continuous && spriteAnimation.getActivity() != null) {
            	if( null == assetSkin && spriteAnimation.getActivity().equals(assetState.state + "_" + numStyle)) {
                    spriteAnimation.setSpritePath(Config.getAssetDirectory(asset.getAssetCategory().id) + "/anim_" + asset.id + ((spriteAnimation.getActivity() == null) ? "" : ("_" + spriteAnimation.getActivity())) + ".txt");
                    animations.add(spriteAnimation);
                } 
            	else if( null != assetSkin && (spriteAnimation.getActivity().equals("skin_" + assetSkin.id) || spriteAnimation.getActivity().startsWith("skin_" + assetSkin.id + "_"))) {
                	// The activity is never null here, so the suffix is always added; activity
                	// skin_3_a on asset 7 gives .../anim_7_skin_3_a.txt.
                	spriteAnimation.setSpritePath(Config.getAssetDirectory(asset.getAssetCategory().id) + "/anim_" + asset.id + "_" + spriteAnimation.getActivity() + ".txt");
                    animations.add(spriteAnimation);
                }
            }
        }
        return animations;
    }

    public String getActivity() {
        // Blank or whitespace-only activities read as null, so each caller's null check covers
        // them too. Non-blank values are returned untrimmed.
        return activity == null ? null : (activity.trim().equals("") ? null : activity);
    }

    public String getName() {
        return name;
    }

    /**
     * Looks up the activity <action name>_<numStyle> and uses a per-asset folder, <category
     * dir>/<asset id>/<activity>.txt, instead of the anim_ file form.
     */
    public static SpriteAnimation getAnimation(Asset asset, ActionActor.ActionType actionType, int numStyle) {
        SpriteAnimation spriteAnimation = AssetHelper.getSpriteAnimation(SpriteAnimationType.ASSET, asset.id, actionType.getName() + "_" + numStyle);
        if (spriteAnimation != null) {
            spriteAnimation.setSpritePath(Config.getAssetDirectory(asset.getAssetCategory().id) + "/" + asset.id + "/" + spriteAnimation.getActivity() + ".txt");
        }
        return spriteAnimation;
    }

    public static SpriteAnimation getAnimation(HelperActor helperActor, ActionActor.ActionType actionType) {
        // Helper rows are keyed by the actor's name, but the folder uses the id of the helper's
        // user asset.
        SpriteAnimation spriteAnimation = AssetHelper.getSpriteAnimation(SpriteAnimationType.HELPER, helperActor.getName(), actionType.getName());
        if (spriteAnimation != null) {
            spriteAnimation.setSpritePath(Config.HELPER_FOLDER + "/" + helperActor.userAsset.getAsset().id + "/" + spriteAnimation.getActivity() + ".txt");
        }
        return spriteAnimation;
    }

    public static SpriteAnimation getAnimation(Citizen citizen, ActionActor.ActionType actionType) {
        SpriteAnimation spriteAnimation = AssetHelper.getSpriteAnimation(SpriteAnimationType.CITIZEN, citizen.id, actionType.getName());
        if (spriteAnimation != null) {
            // Citizen paths sit under the fixed citizens folder instead of a configured directory.
            spriteAnimation.setSpritePath("citizens/" + citizen.id + "/" + spriteAnimation.getActivity() + ".txt");
        }
        return spriteAnimation;
    }

    /**
     * The shorter overloads default to a 1 by 1 minimum button grid and to this row's name.
     */
    public SpriteAsset getAsset(boolean showTransparent) {
        return getAsset(1, 1, showTransparent);
    }

    public SpriteAsset getAsset(String helperName, boolean showTransparent) {
        return getAsset(helperName, 1, 1, showTransparent);
    }

    public SpriteAsset getAsset(String helperName, int minButtonCols, int minButtonRows, boolean showTransparent) {
        // Freezes the path before loading, so a later setSpritePath call on this instance cannot
        // change which sheet it points to.
        isSpritePathFrozen = true;
        return SpriteAsset.get(getSpritePath(), helperName, minButtonCols, minButtonRows, fps, showTransparent);
    }

    public SpriteAsset getAsset(int minButtonCols, int minButtonRows, boolean showTransparent) {
        return getAsset(getName(), minButtonCols, minButtonRows, showTransparent);
    }

    public SpriteAnimationType getType() {
        // If the upper-cased type string names no constant, valueOf throws
        // IllegalArgumentException.
        return SpriteAnimationType.valueOf(Utility.toUpperCase(type));
    }

    public String getSpritePath() {
        return spritePath;
    }

    public void setSpritePath(String spritePath) {
        // Ignored once the path is frozen.
        if (!isSpritePathFrozen) {
            this.spritePath = spritePath;
        }
    }

    @Override
	public int hashCode() {
		// Hash and equality depend only on id: id 5 hashes to 31*1+5 = 36, and two rows with the
		// same id are equal whatever their paths are.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SpriteAnimation))
			return false;
		SpriteAnimation cast = (SpriteAnimation) obj;
		if (id != cast.id)
			return false;
		return true;
	}

    public enum SpriteAnimationType {

        CITIZEN, HELPER, ASSET;
    }
}
