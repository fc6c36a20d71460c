/*
 * Builds a scrolling test popup with one row per non-powerup combat asset, each holding the asset
 * id, a count button and a level button. Both buttons keep their value in their own text as
 * prefix, colon and number, and are stored in maps keyed by asset id. Clicks cycle a row's count
 * through 0 to 30 or its level through 1 to 5, and getCount and getLevel read the numbers back by
 * parsing that text. Every click id, Load included, is then passed on to the parent popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestbedAttackSelectPopup extends PopUp {

	/**
	 * Level buttons by asset id; both maps get an entry for each row built, so they share the same
	 * keys.
	 */
	private Map<String, TextButton> levelMap = new HashMap<>();
	private Map<String, TextButton> countMap = new HashMap<>();

	/**
	 * Static because it is evaluated in the super call, before the instance exists.
	 */
	private static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/alliancechat/bg/bgalliancechat", 49, 50, 738,
				416, 13, 14, false);
	}

	public TestbedAttackSelectPopup() {
		super(getBgAsset(), WidgetId.COMMON);
		initializeLayout();
	}

	private void initializeLayout() {
		initTitleAndCloseButton(UiText.ATTACK_SELECTION.getText(),
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32),
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H);
		List<Asset> combatAssets = AssetHelper.getCombatAssets();
		VerticalContainer assetContainer = new VerticalContainer();

		ScrollPane scrollPane = new ScrollPane(assetContainer);

		for (Asset asset : combatAssets) {
			// Powerups get no row, so they are absent from both maps.
			if (!asset.isPowerup()) {
				Container innerContainer = new Container(this);
				innerContainer.add(
						new CustomLabel(asset.id, KiwiGame.getSkin()
								.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)))
						.minWidth(110);
				// The widget id carries the asset id as suffix, which click uses to find this
				// row's button.
				Cell<CustomDisablingTextButton> countCell = innerContainer
						.addTextButton(
								UiAsset.BUTTON_BLUE,
								UiAsset.BUTTON_BLUE_H,
								WidgetId.COMBAT_UNIT_SELECT_BUTTON
										.setSuffix(asset.id),
								"Count:0",
								KiwiGame.getSkin().getStyle(
										TextButtonStyleName.HYBREA_21));

				countMap.put(asset.id, countCell.getWidget());
				Cell<CustomDisablingTextButton> levelCell = innerContainer
						.addTextButton(
								UiAsset.BUTTON_BLUE,
								UiAsset.BUTTON_BLUE_H,
								WidgetId.COMBAT_LEVEL_SELECT_BUTTON
										.setSuffix(asset.id),
								"Level:1",
								KiwiGame.getSkin().getStyle(
										TextButtonStyleName.HYBREA_21));
				levelMap.put(asset.id, levelCell.getWidget());
				assetContainer.add(innerContainer).padTop(10);
			}
		}

		add(scrollPane).padTop(30).padBottom(50).padLeft(150);

		addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,
				WidgetId.COMBAT_LOAD_TESTBED_ATTACK_BUTTON, "Load",
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21))
				.padBottom(20).expandX().right().padRight(50);
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	/**
	 * Splits text such as Count:30 at the colon, adds one and wraps past maxValue to minValue, so
	 * Count:30 becomes Count:0 and Level:5 becomes Level:1; the prefix is written back unchanged.
	 */
	private int incrementValue(TextButton button, int maxValue, int minValue) {
		String[] values = button.getText().toString().split(":");
		int intVal = Integer.parseInt(values[1]);
		intVal++;
		if (intVal > maxValue) {
			intVal = minValue;
		}

		button.setText(values[0] + ":" + intVal);
		return intVal;
	}

	/**
	 * Assets without a row, such as powerups, report a count of 0.
	 */
	public int getCount(Asset asset) {
		return countMap.containsKey(asset.id) ? Integer.parseInt(countMap.get(
				asset.id).getText().toString().split(":")[1]) : 0;
	}

	/**
	 * Checks countMap, which has the same keys as levelMap; assets without a row report level 1.
	 */
	public int getLevel(Asset asset) {
		return countMap.containsKey(asset.id) ? Integer.parseInt(levelMap.get(
				asset.id).getText().toString().split(":")[1]) : 1;
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		// The suffix of the clicked id names the asset whose button is cycled.
		case COMBAT_UNIT_SELECT_BUTTON: {
			String assetId = widgetId.getSuffix();
			TextButton button = countMap.get(assetId);
			incrementValue(button, 30, 0);
			break;
		}
		case COMBAT_LEVEL_SELECT_BUTTON: {
			String assetId = widgetId.getSuffix();
			TextButton button = levelMap.get(assetId);
			incrementValue(button, 5, 1);
			break;
		}
		default:
			break;
		}
		// Runs after any cycling, so the parent also sees every id, including close and load.
		super.click(widgetId);
	}
}
