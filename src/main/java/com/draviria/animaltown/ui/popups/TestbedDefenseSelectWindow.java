/*
 * Provides a horizontally scrolling radio list of assets for a testbed defense setup, a level
 * button cycling 1 to 5, and a close button. The list holds the non-powerup combat assets plus
 * defense assets whose actor class is DefensiveStaticCombatActor. Selecting a button records its
 * asset, and getAsset returns the payload of whichever button is selected. getLevel(asset) fixes
 * an asset's level in levelMap the first time it is asked, taking the level button's current
 * value, and later calls return that stored value until clear empties the map.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.RadioButtonsContainer;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.Iterator;
import java.util.List;

public class TestbedDefenseSelectWindow extends Container implements
		RadioButtonsContainer.RadioSelectButtonListener<Asset> {

	private RadioButtonsContainer<Asset> assetContainer;
	private TextButton levelButton;
	/**
	 * Filled lazily by getLevel(asset); once an asset has an entry, incrementLevel only redisplays
	 * that entry for it.
	 */
	private ObjectIntMap<Asset> levelMap = new ObjectIntMap<>();
	/**
	 * Set by onSelect and not reset by onDeselect.
	 */
	private Asset selectedAsset = null;

	/**
	 * Static because it is evaluated in the super call before the instance exists.
	 */
	public static UiAsset getBgAsset() {
		return UiAsset.get("ui/alliance/bgtitlepatch.png", 0, 0, 644, 59, false);
	}

	public TestbedDefenseSelectWindow() {
		super(getBgAsset());
		initializeLayout();
	}

	private void initializeLayout() {
		Container mainContainer = new Container();
		assetContainer = new RadioButtonsContainer<>(false);
		assetContainer.setButtonSelectListener(this);

		ScrollPane selectPane = new ScrollPane(assetContainer);
		// Arguments are x then y, so the list scrolls only horizontally.
		selectPane.setScrollingDisabled(false, true);
		List<Asset> combatAssets = AssetHelper.getCombatAssets();
		Iterator<Asset> iterator = AssetCategory.getAllAssets(
				Config.AssetCategoryName.DEFENSE).iterator();
		while (iterator.hasNext()) {
			Asset dAsset = iterator.next();
			// Uses class equality, so defense assets whose actor class is a subclass are not
			// added.
			if (dAsset.getActorClass() == DefensiveStaticCombatActor.class) {
				combatAssets.add(dAsset);
			}
		}
		iterator = combatAssets.iterator();
		while (iterator.hasNext()) {
			Asset asset = iterator.next();
			// Powerups, including any among the added defense assets, get no button.
			if (!asset.isPowerup()) {
				RadioButtonsContainer.RadioSelectButton<Asset> button = new RadioButtonsContainer.RadioSelectButton<Asset>(
						UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,
						UiAsset.BUTTON_BLUE_H,
						WidgetId.COMBAT_UNIT_SELECT_BUTTON.setSuffix(asset.id),
						asset);
				button.add(new CustomLabel(asset.id, KiwiGame.getSkin()
						.getStyle(LabelStyleName.HYBREA_18)));
				assetContainer.add(button).pad(10);
			}
		}
		mainContainer.add(selectPane).expand().left().pad(10).padRight(15);
		VerticalContainer rightContainer = new VerticalContainer(this);
		// The button's text is a bare number starting at 1, which getLevel parses directly.
		levelButton = (TextButton) rightContainer
				.addTextButton(
						UiAsset.BUTTON_BLUE_SHORT,
						UiAsset.BUTTON_BLUE_SHORT_H,
						WidgetId.COMBAT_LEVEL_SELECT_BUTTON,
						"1",
						KiwiGame.getSkin().getStyle(
								TextButtonStyleName.HYBREA_21)).getWidget();
		rightContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT,
				UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.CLOSE_BUTTON, "CLOSE",
				KiwiGame.getSkin().getHybrea11TextButtonStyle(
						CustomSkin.FontColor.WHITE));
		mainContainer.add(rightContainer).padRight(15);

		add(mainContainer);
	}

	/**
	 * The first call for an asset stores the button's value at that moment, so later button
	 * changes do not alter it; the default of 1 in get is not reached after the put.
	 */
	public int getLevel(Asset asset) {
		if (!levelMap.containsKey(asset)) {
			levelMap.put(asset, getLevel());
		}

		return levelMap.get(asset, 1);
	}

	private int getLevel() {
		return Integer.parseInt(levelButton.getText().toString());
	}

	/**
	 * Empties only the level cache; super.clear is not called, so the buttons stay in place.
	 */
	@Override
	public void clear() {
		levelMap.clear();
	}

	public Asset getAsset() {
		RadioButtonsContainer.RadioSelectButton<Asset> selectedButton = assetContainer
				.getSelectedButton();
		// Returns null while no button is selected.
		return selectedButton != null ? assetContainer.getSelectedButton()
				.getPayload() : null;
	}

	/**
	 * If the selected asset already has a stored level, the button is set to that level instead of
	 * advancing; otherwise the shown number goes 1 to 5 and back to 1.
	 */
	public void incrementLevel() {
		if (selectedAsset != null && levelMap.containsKey(selectedAsset)) {
			levelButton.setText(""
					+ levelMap.get(selectedAsset, getLevel()));
		} else {
			int level = getLevel();
			level++;
			if (level > 5) {
				level = 1;
			}
			levelButton.setText("" + level);
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case COMBAT_LEVEL_SELECT_BUTTON:
			incrementLevel();
			break;
		case CLOSE_BUTTON:
			deactivate();
			break;
		default:
			break;
		}
		// Called for every id after local handling.
		super.click(widgetId);
	}

	@Override
	public void onSelect(
			RadioButtonsContainer.RadioSelectButton<Asset> button) {
		// Selecting an asset with a stored level shows that level on the button through
		// incrementLevel.
		selectedAsset = button.getPayload();
		if (levelMap.containsKey(selectedAsset))
			incrementLevel();

	}

	@Override
	public void onDeselect(
			RadioButtonsContainer.RadioSelectButton<Asset> button) {
	}
}
