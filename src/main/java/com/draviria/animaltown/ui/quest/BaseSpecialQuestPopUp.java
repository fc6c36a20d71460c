/*
 * Base popup for special quests. The constructor stores the quest, works out the fuel price from
 * its specialFuelCost string, and then builds the body through the initializeContent hook that
 * subclasses override. Subclasses read backedQuest and completionCost inside that hook and in
 * their click handlers, so both are set before it runs. The hook runs inside this constructor, so
 * a subclass field with its own initializer would be reset after the hook assigns it.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class BaseSpecialQuestPopUp extends PopUp{
	/**
	 * Only the part of the popup name before the first underscore is used as the cost key.
	 */
	public static String U_SEPERATOR = "_";
	/**
	 * Splits specialDescription: the limited-time popup shows the part before the first // and the
	 * expired popup shows the part after it.
	 */
	public static String DS_SEPERATOR  = "//";
	private GameAssetManager.TextureAsset questTaskAnnouncer;
	private Image announcerImage = null;
	protected VerticalContainer questTaskContainer;
	protected Quest backedQuest;
	/**
	 * Fuel charged when no specialFuelCost entry matches this popup's name prefix.
	 */
	protected int completionCost = 2;
	private Map<String, Integer> specialCost = new HashMap<String, Integer>(); 
	public BaseSpecialQuestPopUp(Quest quest,  String title, WidgetId id, String extraContainerTitle, WidgetId extraWidgetId) {
		super(UiAsset.BACKGROUND_LARGE, id);
		backedQuest = quest;
		// The cost must be parsed before the body is built, since subclass content and button
		// handlers charge completionCost.
		initializeCostValues();
		initializeLayout(title);
		initializeBody(extraContainerTitle, extraWidgetId);
	}
	private void initializeCostValues() {
		// There are two forms: several entries split on P_DELIMITER (used when P_SEPERATOR is
		// present), each written as key, C_SEPERATOR, value; or a single key-value pair. Entries
		// without C_SEPERATOR are skipped, a non-numeric value throws NumberFormatException, and
		// for a repeated key the last value wins. specialFuelCost must not be null.
		if(backedQuest.specialFuelCost.contains(Config.P_SEPERATOR)) {
			String[] eachCosts = backedQuest.specialFuelCost.split(Config.P_DELIMITER);
			for(String eachCost : eachCosts) {
				if(eachCost.contains(Config.C_SEPERATOR)) {
					String[] keyValues = eachCost.split(Config.C_SEPERATOR);
					specialCost.put(keyValues[0], Integer.parseInt(keyValues[1]));
				}
			}
		} else if(backedQuest.specialFuelCost.contains(Config.C_SEPERATOR)) {
			String[] keyValues = backedQuest.specialFuelCost.split(Config.C_SEPERATOR);
			specialCost.put(keyValues[0], Integer.parseInt(keyValues[1]));
		}
		// A name such as expired_popup looks up the key expired. With no matching key, the default
		// of 2 stays.
		if(specialCost.containsKey(this.getName().split(U_SEPERATOR)[0])){
		    completionCost = specialCost.get(this.getName().split(U_SEPERATOR)[0]);
		}
	}
	
	private void initializeBody(String extraContainerTitle,
            WidgetId extraWidgetId) {
	   initializeContent();
    }
	
	protected void initializeContent(){
	}
    private void initializeLayout(String title) {
	}

	private void addAnnouncerImage() {
		announcerImage = new TextureAssetImage(getQuestTaskAnnouncer());
		announcerImage.setX(-30);
		announcerImage.setY(-103);
		addActor(announcerImage);
	}

	/**
	 * Created once and cached. The path is built from the quest's outro announcer name, with
	 * averyneutral.png as the fallback path and the fixed bounds 0, 0, 256, 512.
	 */
	private GameAssetManager.TextureAsset getQuestTaskAnnouncer() {
		if(questTaskAnnouncer == null) {
			String imagePath = Config.ASSET_FOLDER_CHARACTERS+"/"+backedQuest.getQuestOutroAnnouncer()+".png";
			String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS+"/averyneutral.png";
			questTaskAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 256, 512, false);
		}
		return questTaskAnnouncer;
	}
	@Override
	protected void pushRequiredTextureAssets() {
	}
	enum QuestType{
		LIMITED, EXPIRED;
		/**
		 * The lower-cased constant name, so LIMITED gives limited.
		 */
		public String getName() {
			return Utility.toLowerCase(this.name());
		}
	}
}
