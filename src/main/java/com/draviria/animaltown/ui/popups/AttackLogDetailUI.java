/*
 * Builds one entry of the attack log as a victory or defeat card. It shows who attacked whom, the
 * enemy's level, alliance and units, the medal, fuel and steel changes, and a retaliate button
 * with the time elapsed. The constructor loads the looted or lost resources into lootedResources
 * and picks the background from the medal count. Only after that does it call
 * initializeAttackLogView, which fills attackLogContainer. getAttackDetailContainer attaches the
 * enemy id as the button's widget suffix, and click reads it back to open the enemy base and stash
 * the parent pop-up.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class AttackLogDetailUI extends Container implements IClickListener, IQuestTaskUI {
	/**
	 * The pop-up that owns this entry. click stashes it after starting navigation, so it must be
	 * set before the retaliate button is used.
	 */
	private PopUp parent = null;
	Container attackLogContainer;
	/**
	 * Maps resource id to quantity for this battle. Medal, steel and fuel are each put with 0 when
	 * absent before they are compared, so the unboxing comparisons never meet null.
	 */
	public Map<String, Integer> lootedResources = new HashMap<String, Integer>();
	public AttackLogDetailUI(WidgetId widget, UserAttackedLogs attackLog, PopUp parent) {
		// If the player attacked, the log's looted resources are shown; if the player was
		// attacked, the lost ones are shown.
		UserAttackedLogs.LootedResource[] resources = attackLog.getLootedResources();
		if (!attackLog.isUserAttacker) {
			resources = attackLog.getLostResources();
		}
		// If a resource id repeats, only its last quantity is kept.
		for (UserAttackedLogs.LootedResource lootedresource :resources) {
			lootedResources.put(lootedresource.getId(), lootedresource.getQuantity());
		}
		// The medal entry is defaulted here because the background choice just below unboxes it.
		// The view builder repeats the check for medal, steel and fuel.
		if (lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) == null) {
			lootedResources.put(DbResource.Resource.MEDAL.getAbsoluteName(), 0);
		}
		// Only the medal count decides victory, whatever steel or fuel moved. For example, 12
		// medals gives the victory background, while 0 or a negative count gives defeat.
		if (lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) > 0) {
			attackLogContainer = new Container(getVictoryBgAsset());
		} else {
			attackLogContainer = new Container(getDefeatBgAsset());
		}
		this.parent = parent;
		setListener(this);
    	// attackLogContainer must already exist at this point, because the view builder adds every
    	// section to it.
    	initializeAttackLogView(widget, attackLog);
    	add(attackLogContainer);
	}
    private static UiAsset getVictoryBgAsset() {
    	return UiAsset.get("ui/attacklog/bgattacklogvictory.png", 0, 0, 735, 115, false);
    }
    
    private static UiAsset getDefeatBgAsset() {
    	return UiAsset.get("ui/attacklog/bgattacklogdefeat.png", 0, 0, 735, 115, false);
    }
    
    private static UiAsset getAllianceFlagHolder() {
    	return UiAsset.get("ui/attacklog/iconleaderboardrow.png", 0, 0, 30, 29, false);
    }
    
    public static UiAsset getFuelIconAsset() {
    	return UiAsset.get("ui/winloose/iconfuelw.png", 0, 0, 26, 32, false);
    }
    
    public static UiAsset getSteelIconAsset() {
        return  UiAsset.get("ui/winloose/iconsteelw.png", 0, 0, 30, 32, false);
    }
    
    public static UiAsset getMedalWonIconAsset() {
        return  UiAsset.get("ui/winloose/iconmedalw.png", 0, 0, 35, 39, false);
    }
    
    public static UiAsset getMedalLooseIconAsset() {
        return  UiAsset.get("ui/winloose/iconmedall.png", 0, 0, 35, 39, false);
    }
    
    public static UiAsset getIconUnitBg() {
        return  UiAsset.get("ui/attacklog/iconunitbg.png", 0, 0, 62, 62, false);
    }

    private void initializeAttackLogView(WidgetId widget, UserAttackedLogs attackLog) {
    	//Enemy Detail Container 
    	VerticalContainer enemyDetail =  new VerticalContainer();
    	Container enemyInfo = new Container();
    	Container allianceImage = new Container();
    	// A null or empty flag shows the placeholder holder. Otherwise the flag is parsed as an
    	// insignia number, and Integer.parseInt throws on non-numeric text.
    	if (attackLog.getAllianceFlag() != null && !attackLog.getAllianceFlag().equals("")) {
			allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(attackLog.getAllianceFlag()))).
			size(UIProperties.THIRTY.getValue(), UIProperties.TWENTY_NINE.getValue());
		} else {
			allianceImage.addImage(getAllianceFlagHolder());
		}
    	VerticalContainer enemyLabelContainer = new VerticalContainer();
    	String labelText;
    	if (attackLog.isUserAttacker) {
    		// In the template, "?" is replaced by the won or lost word and "#" by the enemy name.
    		// replaceAll treats its replacement as a regex replacement, so the name is quoted
    		// before it is inserted. The "medal" key is assumed to equal the
    		// absolute name of the medal resource used above.
    		labelText = UiText.YOU_ATTACKED.getText().replaceAll("\\?", lootedResources.get("medal") > 0 ? UiText.WON.getText() : UiText.LOST.getText()).replaceAll("#",Matcher.quoteReplacement(attackLog.getEnemyName()));
    	} else {
    		// The same template replacement, for the case where the enemy attacked the player.
    		labelText = UiText.THEY_ATTACKED.getText().replaceAll("\\?",lootedResources.get("medal") > 0 ? UiText.WON.getText() : UiText.LOST.getText()).replaceAll("#",Matcher.quoteReplacement(attackLog.getEnemyName()));
    	}
    	Label nameLabel = new CustomLabel(labelText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
    	// For level 7 with an alliance name, this gives the LEVEL text, a space, "7 - " and the
    	// name. With no alliance name, the text ends after the level.
    	Label detailLabel = new CustomLabel(UiText.LEVEL.getText()+" "+attackLog.getEnemyLevel()+(attackLog.getAllianceName()!=null?" - "+attackLog.getAllianceName():""), KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
    	enemyLabelContainer.add(nameLabel).expand().left();
    	enemyLabelContainer.add(detailLabel).expand().left();
    	
    	enemyInfo.add(allianceImage).width(UIProperties.FIFTY.getValue()).left().padLeft(UIProperties.FOURTY.getValue());
    	enemyInfo.add(enemyLabelContainer).width(UIProperties.FOUR_HUNDRED_TWENTY_FIVE.getValue()).expand().fill();
    	
    	
    	Container enemyUnitInfo = new Container();
    	ScrollPane enemyUnitScrollPane = new ScrollPane(enemyUnitInfo);
    	// Adds one icon per entry of the enemy unit map: the unit icon at 0.75 scale over the unit
    	// background, with a count such as "x5" stacked on it and shifted by top and left padding.
    	for (Map.Entry<String, Integer> killedUnit :attackLog.getEnemyUnitsMap().entrySet()) {
    		Container killedUnitImage = new Container(getIconUnitBg());
    		Container killedunitCount = new Container();
    		killedUnitImage.addImage(ResearchBuildingPopUp.getTextureUnitIcon(killedUnit.getKey(), 1), 0.75f, 0.75f, false);
    		Label killedUnitLabel =  new CustomLabel("x"+String.valueOf(killedUnit.getValue()), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
    		killedunitCount.add(killedUnitLabel).padTop(UIProperties.TWENTY_EIGHT.getValue()).padLeft(UIProperties.NINETEEN.getValue());
    		
    		enemyUnitInfo.stack(killedUnitImage, killedunitCount);
    		
    	}
    	// Only the pane's children take touches, and vertical scrolling is off, so the unit strip
    	// scrolls sideways only.
    	enemyUnitScrollPane.setTouchable(Touchable.childrenOnly);
    	enemyUnitScrollPane.setScrollingDisabled(false, true);
    	// A trailing expanding filler takes the leftover width, which keeps the unit icons packed
    	// to the left.
    	enemyUnitInfo.add(new Container()).expand().left();
    	enemyDetail.add(enemyInfo).expand().height(UIProperties.THIRTY.getValue()).padRight(UIProperties.FIFTEEN.getValue());
    	enemyDetail.add(enemyUnitScrollPane).height(UIProperties.SEVENTY.getValue()).width(UIProperties.FOUR_HUNDRED_FIFTEEN.getValue()).left();
    	// Keep touches on the unit list from reaching the containers behind it
    	enemyUnitScrollPane.addListener(new InputListener() {
			@Override    
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			     // The base touchDown result is returned unchanged; event.stop only halts further
			     // propagation of the event.
			     boolean returnValue = super.touchDown(event, x, y, pointer, button);                                  
			     event.stop(); 
			     return returnValue;
			    }
		});
    	attackLogContainer.add(enemyDetail).width(UIProperties.FOUR_HUNDRED_TWENTY_FIVE.getValue()).expand().left().padLeft(UIProperties.TEN.getValue());
    	
    	//Results
    	
    	VerticalContainer lootedResourceDetail =  new VerticalContainer();
    	Label resultLabel = new CustomLabel(UiText.RESULTS.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
    	// These defaults let each label below unbox its value, so a missing resource is shown as
    	// 0.
    	if (lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) == null) {
    		lootedResources.put(DbResource.Resource.MEDAL.getAbsoluteName(), 0);
    	}
    	if (lootedResources.get(DbResource.Resource.STEEL.getAbsoluteName()) == null) {
    		lootedResources.put(DbResource.Resource.STEEL.getAbsoluteName(), 0);
    	}
    	if (lootedResources.get(DbResource.Resource.FUEL.getAbsoluteName()) == null) {
    		lootedResources.put(DbResource.Resource.FUEL.getAbsoluteName(), 0);
    	}
    	
    	Container medalDetail = new Container();
    	boolean battleWon = false;
    	if (lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) > 0) {
    		medalDetail.addImage(getMedalWonIconAsset()).width(UIProperties.TWENTY.getValue()).height(UIProperties.TWENTY.getValue());
    		battleWon = true;
    	} else {
    		medalDetail.addImage(getMedalLooseIconAsset()).width(UIProperties.TWENTY.getValue()).height(UIProperties.TWENTY.getValue());
    	}
    	// A positive count gets a "+" prefix and any other count is shown as formatted. In an
    	// English locale, 1500 becomes "+1,500", 0 stays "0", and -8 shows as "-8". The color is
    	// blue for a win and red otherwise.
    	Label medalResultLabel = new CustomLabel((lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName()) > 0 ? "+" : "")+NumberFormat.getInstance().format(lootedResources.get(DbResource.Resource.MEDAL.getAbsoluteName())), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
    	if (battleWon) {
    		medalResultLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
    	} else  {
    		medalResultLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
    	}
    	// In libGDX, alignment 16 is Align.right, so the number sits against the right edge of its
    	// cell.
    	medalResultLabel.setAlignment(16);
    	medalDetail.add(medalResultLabel).expand().fill().width(UIProperties.SEVENTY.getValue());
    	
    	Container steelDetail = new Container();
    	steelDetail.addImage(getSteelIconAsset()).width(UIProperties.TWENTY.getValue()).height(UIProperties.TWENTY.getValue());
    	// Steel and fuel use the same sign rule as medals. Fuel gets its own color below, while
    	// steel keeps the style's color.
    	Label steelResultLabel = new CustomLabel((lootedResources.get(DbResource.Resource.STEEL.getAbsoluteName()) > 0 ? "+" : "")+NumberFormat.getInstance().format(lootedResources.get(DbResource.Resource.STEEL.getAbsoluteName())), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
    	steelResultLabel.setAlignment(16);
    	steelDetail.add(steelResultLabel).expand().fill().width(UIProperties.SEVENTY.getValue());
    	
    	Container fuelDetail = new Container();
    	fuelDetail.addImage(getFuelIconAsset()).width(UIProperties.TWENTY.getValue()).height(UIProperties.TWENTY.getValue());
    	Label fuelResultLabel = new CustomLabel((lootedResources.get(DbResource.Resource.FUEL.getAbsoluteName()) > 0 ? "+" : "")+NumberFormat.getInstance().format(lootedResources.get(DbResource.Resource.FUEL.getAbsoluteName())), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
    	fuelResultLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
    	fuelResultLabel.setAlignment(16);
    	fuelDetail.add(fuelResultLabel).expand().fill().width(UIProperties.SEVENTY.getValue());
    	// Rows stack from top to bottom: heading, medals, fuel, then steel.
    	lootedResourceDetail.add(resultLabel).expand().center();
    	lootedResourceDetail.add(medalDetail).expand();
    	lootedResourceDetail.add(fuelDetail).expand();
    	lootedResourceDetail.add(steelDetail).expand().padBottom(UIProperties.FIVE.getValue());
    	
    	
    	attackLogContainer.add(lootedResourceDetail).expand().fill().width(UIProperties.ONE_HUNDRED.getValue()).height(UIProperties.NINETY_FIVE.getValue());
    	
    	//Retaliate button
    	VerticalContainer attackDetail = getAttackDetailContainer(battleWon, widget, attackLog);
    	
    	attackLogContainer.add(attackDetail).expand().fill().width(UIProperties.ONE_HUNDRED_AND_SEVENTY_FIVE.getValue()).center().padRight(UIProperties.SIX.getValue());
    }
    
    protected VerticalContainer getAttackDetailContainer(Boolean battleWon, WidgetId widget, UserAttackedLogs attackLog) {
    	VerticalContainer attackDetail = new VerticalContainer(this);
    	Label victoryDefeatTextLabel;
    	if (battleWon) {
    		victoryDefeatTextLabel = new CustomLabel(UiText.VICTORY.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
    		victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
    	} else {
    		victoryDefeatTextLabel = new CustomLabel(UiText.DEFEAT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
    		victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
    	}
    	attackDetail.add(victoryDefeatTextLabel).padTop(-UIProperties.SIX.getValue());
    	// setSuffix attaches the enemy id to the widget id given to the retaliate button, and
    	// click reads it back through getSuffix.
    	Cell<CustomDisablingTextButton> textButtonCell = attackDetail.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, widget.setSuffix(attackLog.getEnemyId()), UiText.RETALIATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_FIFTY_FIVE.getValue());
    	textButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue()); 
    	// The start time is multiplied by 1000 so it can be subtracted from the server clock in
    	// milliseconds, and the L suffix keeps the product in long arithmetic. For example, a
    	// start 90 seconds before server now gives a 90000 ms duration.
    	String elapsedtime = Utility.getTimeTextFromDuration(Utility.getCurrentEpochTimeMillisOnServer()-attackLog.getStartTime()*1000L);
    	
    	Label timeLabel = new CustomLabel(UiText.AGO.getText().replaceAll("#", elapsedtime), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
    	// This sets the label's tint to black, so the text is drawn black instead of in the white
    	// style color.
    	timeLabel.setColor(Color.BLACK);
    	attackDetail.add(timeLabel).padTop(-UIProperties.THREE.getValue());
    	return attackDetail;
    }
    
    @Override
	public void unfocus() {
		
	}

	@Override
	public void focus() {
		
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		// The suffix holds the enemy id set in getAttackDetailContainer. Navigation to that base
		// uses ENEMY_KNOWN, and the parent pop-up is stashed after it.
		case ATTACKED_LOGS_BUTTON:
			User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_KNOWN, false);
			parent.stash();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void doubleClick(WidgetId widgetId) {
		
	}

	/**
	 * This entry tracks no task quantity, so this callback, like focus, unfocus and doubleClick,
	 * does nothing.
	 */
	@Override
	public void updateTaskQuantity(int quantity) {
		
	}
}
