/*
 * Builds the player's top HUD: a level and medal panel with an XP bar, steel and fuel progress
 * bars, and a gold counter, each paired with a tappable overlay or add button. The constructor
 * lays the widgets into one inner container, then fills them from the static User counts. Later
 * calls to updateResources, or to a single update method, refresh the values; the progress bars
 * are left alone while an enemy user is being viewed. Taps on a resource open the market scrolled
 * to that resource's first plan, and a tap on the XP overlay opens the player profile popup.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.IClickListener;
import com.draviria.acore.ui.ResolutionBitmapFont;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.Plan.ItemType;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UserHudProgressBar;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.PlayerProfilePopup;
import com.draviria.animaltown.user.QuestTest;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.data.SocialUser;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActiveUserModeHud extends Container implements IClickListener, SocialNetworkResponseListener<SocialUser>
{
	Button fuelButton;
	Button goldButton;
	Button steelButton;

	/**
	 * Spans from the XP minimum of the current level to the XP minimum of the next level, so it
	 * shows progress within one level.
	 */
	private UserHudProgressBar xpProgressBar;
	private Label levelLabel;
	private Label medalLabel;

	private UserHudProgressBar steelProgressBar;
	private UserHudProgressBar fuelProgressBar;
	/**
	 * Inner row that holds every HUD widget; it is the only child added to this outer container,
	 * which is then sized to the same fixed HUD width.
	 */
	Container hudContainer;
	private Label goldLabel;

	public ActiveUserModeHud(int width, int height, Skin skin)
	{
		setX(Config.HUD_BASE_X);
		setY(Config.HUD_BASE_Y);
		// Both the outer and the inner container report clicks to this HUD, so click below handles
		// overlays and add buttons alike.
		setListener(this);

		hudContainer = new Container();
		hudContainer.setListener(this);
		// Must run after hudContainer exists, because every widget builder adds its cells into it.
		initializeButtons();

		add(hudContainer).width(Config.HUD_BOTTOM_WIDTH);
		invalidateHierarchy();
		setWidth(Config.HUD_BOTTOM_WIDTH);
		align(Alignment.CENTER_TOP);
		
	}

	/**
	 * The call order fixes the left-to-right layout: XP, steel, fuel, gold. The final
	 * updateResources replaces the placeholder texts ("17", 1000) with the user's real values.
	 */
	private void initializeButtons()
	{
		addXpWidget();
		addSteelWidget();
		addFuelWidget();
		addGoldWidget();
		updateResources();
	}

	private void addGoldWidget()
	{
		Container goldContainer = new Container(WidgetId.GOLD_OVERLAY);
		goldContainer.addListener(getListener());
		goldContainer.setBackground(UiAsset.ICON_GOLD_HUD);
		goldContainer.pad(null);

		BitmapFont goldFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontgold.fnt", UiAsset.FONT_GOLD_HUD);
		Label.LabelStyle goldLabelStyle = new Label.LabelStyle(goldFont, Color.WHITE);
		// 1000 is only a formatted placeholder; updateGold overwrites it from User on the first
		// update.
		Cell<Label> goldLabelCell = goldContainer.addLabel(NumberFormat.getInstance().format(1000l), goldLabelStyle);
		goldLabel = goldLabelCell.getWidget();
		goldLabel.setAlignment(Align.left, Align.center);
		goldLabelCell.expand().width(UIProperties.FIFTY.getValue()).height(UIProperties.TWENTY_FIVE.getValue()).left().top().padLeft(UIProperties.FIFTY_SIX.getValue()).padTop(UIProperties.TWENTY.getValue());

		// Negative top padding lifts the gold panel so it lines up with the stacked panels beside
		// it.
		hudContainer.add(goldContainer).padLeft(UIProperties.EIGHT.getValue()).padTop(-UIProperties.TEN.getValue());
		hudContainer.addButton(UiAsset.BUTTON_ADD_GOLD_HUD, WidgetId.GOLD_BUTTON).padTop(-UIProperties.EIGHT.getValue()).padLeft(-UIProperties.FIVE.getValue()).padRight(UIProperties.THREE.getValue());
	}

	private void addSteelWidget()
	{
		Container steelContainer = new Container(WidgetId.STEEL_OVERLAY);
		steelContainer.addListener(getListener());
		steelContainer.setBackground(UiAsset.ICON_STEEL_OVERLAY_HUD);
		// The transparent drawable's minimum size equals the overlay icon's preferred size, so the
		// bar layer in the stack matches the icon's footprint and the paddings below place the bar
		// inside it.
		Container progressBarContainer = new Container();
		BaseDrawable drawable = new BaseDrawable();
		drawable.setMinWidth(steelContainer.getPrefWidth());
		drawable.setMinHeight(steelContainer.getPrefHeight());
		progressBarContainer.setBackground(drawable);

		BitmapFont steelProgressBarFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontsteel2.fnt", UiAsset.FONT_STEEL_PROGRESS_HUD);
		Label.LabelStyle steelProgressBarLabelStyle = new Label.LabelStyle(steelProgressBarFont, Color.WHITE);

		BitmapFont steelNonProgressBarFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontsteel1.fnt", UiAsset.FONT_STEEL_NONPROGRESS_HUD);
		Label.LabelStyle steelNonProgressBarLabelStyle = new Label.LabelStyle(steelNonProgressBarFont, Color.WHITE);
		
		// If reading the steel max limit throws, the bar falls back to a range of 0 to 1000, so
		// the HUD is still built.
		try
		{
			steelProgressBar = new UserHudProgressBar(UiAsset.STEEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, steelProgressBarLabelStyle, steelNonProgressBarLabelStyle, 0, Resource.STEEL.getMaxLimit(), User.getResourceCount(Resource.STEEL.getLocationResource()).intValue());
		}
		catch(Exception e)
		{
			steelProgressBar = new UserHudProgressBar(UiAsset.STEEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, steelProgressBarLabelStyle, steelNonProgressBarLabelStyle, 0, 1000, User.getResourceCount(Resource.STEEL.getLocationResource()).intValue());
		}
		
		progressBarContainer.add(steelProgressBar).padLeft(UIProperties.FOURTY.getValue()).padBottom(UIProperties.NINE.getValue());
		// The bar layer is passed first and the overlay icon second, so the icon frame sits over
		// the bar.
		hudContainer.stack(progressBarContainer, steelContainer).padLeft(UIProperties.TEN.getValue());
		hudContainer.addButton(UiAsset.BUTTON_ADD_STEEL_HUD, WidgetId.STEEL_BUTTON).padTop(-UIProperties.EIGHT.getValue()).padLeft(-UIProperties.FIVE.getValue());
	}

	private void addFuelWidget()
	{
		Container fuelContainer = new Container(WidgetId.FUEL_OVERLAY);
		fuelContainer.addListener(getListener());
		fuelContainer.setBackground(UiAsset.ICON_OIL_OVERLAY_HUD);
		Container progressBarContainer = new Container();
		BaseDrawable drawable = new BaseDrawable();
		drawable.setMinWidth(fuelContainer.getPrefWidth());
		drawable.setMinHeight(fuelContainer.getPrefHeight());
		progressBarContainer.setBackground(drawable);

		BitmapFont fuelProgressBarFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontfuel2.fnt", UiAsset.FONT_FUEL_PROGRESS_HUD);
		Label.LabelStyle fuelProgressBarLabelStyle = new Label.LabelStyle(fuelProgressBarFont, Color.WHITE);

		BitmapFont fuelNonProgressBarFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontfuel1.fnt", UiAsset.FONT_FUEL_NONPROGRESS_HUD);
		Label.LabelStyle fuelNonProgressBarLabelStyle = new Label.LabelStyle(fuelNonProgressBarFont, Color.WHITE);

		// Same fallback as steel: if the fuel max limit can't be read, the range becomes 0 to
		// 1000.
		try
		{
			fuelProgressBar = new UserHudProgressBar(UiAsset.FUEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, fuelProgressBarLabelStyle, fuelNonProgressBarLabelStyle, 0, Resource.FUEL.getMaxLimit(), User.getResourceCount(Resource.FUEL.getLocationResource()).intValue());
		}
		catch(Exception e)
		{
			fuelProgressBar = new UserHudProgressBar(UiAsset.FUEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, fuelProgressBarLabelStyle, fuelNonProgressBarLabelStyle, 0, 1000, User.getResourceCount(Resource.FUEL.getLocationResource()).intValue());
		}

		progressBarContainer.add(fuelProgressBar).padLeft(UIProperties.FOURTY_ONE.getValue()).padBottom(UIProperties.FIVE.getValue());
		hudContainer.stack(progressBarContainer, fuelContainer).padLeft(UIProperties.TEN.getValue());
		hudContainer.addButton(UiAsset.BUTTON_ADD_FUEL_HUD, WidgetId.FUEL_BUTTON).padTop(-UIProperties.EIGHT.getValue()).padLeft(-UIProperties.FIVE.getValue());
	}

	private void addXpWidget()
	{
		Container xpContainer = new Container(WidgetId.XP_OVERLAY);
		xpContainer.addListener(getListener());
		xpContainer.setBackground(UiAsset.ICON_LEVEL_OVERLAY_HUD);

		BitmapFont levelFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontlevel.fnt", UiAsset.FONT_LEVEL_HUD);
		Label.LabelStyle levelLabelStyle = new Label.LabelStyle(levelFont, Color.WHITE);
		Cell<Label> levelLabelCell = xpContainer.addLabel("17", levelLabelStyle);
		levelLabel = levelLabelCell.getWidget();
		levelLabelCell.expand().width(UIProperties.SIXTY.getValue()).height(UIProperties.FIFTY.getValue()).left().top().padLeft(-UIProperties.FIVE.getValue());
		levelLabel.setAlignment(Align.center);

		// If either level lookup fails, for example when nextLevelMap has no XP entry, the bar
		// falls back to 0 to 1000. With a current-level minimum of 500, a next-level minimum of
		// 1200 and 800 XP, the bar spans 500 to 1200 with the value at 800.
		try
		{
			xpProgressBar = new UserHudProgressBar(UiAsset.XP_PROGRESSBAR_HUD_BACKGROUND, UiAsset.XP_PROGRESSBAR_HUD_VALUE, UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, User.currentLevelMap.get(Resource.XP).minQuantity, User.nextLevelMap.get(Resource.XP).minQuantity, User.getResourceCount(Resource.XP).intValue());
		}
		catch(Exception e)
		{
			xpProgressBar = new UserHudProgressBar(UiAsset.XP_PROGRESSBAR_HUD_BACKGROUND, UiAsset.XP_PROGRESSBAR_HUD_VALUE, UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, 0, 1000, User.getResourceCount(Resource.XP).intValue());
		}

		// Starts a second row, so the medal label sits under the level label inside the XP panel.
		xpContainer.row();

		BitmapFont medalFont = new ResolutionBitmapFont(Config.ASSET_SKIN_DIR + "/" + "fontmedal.fnt", UiAsset.FONT_MEDAL_HUD);
		Label.LabelStyle medalLabelStyle = new Label.LabelStyle(medalFont, Color.WHITE);
		Cell<Label> medalLabelCell = xpContainer.addLabel("17", medalLabelStyle);
		medalLabel = medalLabelCell.getWidget();
		medalLabel.setAlignment(Align.right);
		medalLabelCell.expand().width(UIProperties.NINETY.getValue()).height(UIProperties.TWENTY.getValue()).right().bottom().padRight(UIProperties.FOURTY_SIX.getValue()).padBottom(UIProperties.FIVE.getValue());
		Container progressBarContainer = new Container();

		// Negative top padding pulls the XP bar up into the overlay's first row, beside the level
		// number.
		progressBarContainer.add(xpProgressBar).padTop(-UIProperties.THIRTY_ONE.getValue()).padLeft(UIProperties.THIRTY_EIGHT.getValue());
		hudContainer.stack(progressBarContainer, xpContainer).padTop(UIProperties.TWO.getValue()).padLeft(UIProperties.THREE.getValue());
	}

	/**
	 * Uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English locale.
	 */
	public String formatIntgerToString(int i)
	{
		return NumberFormat.getInstance().format(i);
	}

	public void updateResources()
	{
		updateXPProgressBar();
		updateSteelProgressBar();
		updateFuelProgressBar();
		updateGold();
	}

	/**
	 * Unlike the progress-bar updates, this has no enemy-user check, so gold always shows User's
	 * current gold count.
	 */
	private void updateGold()
	{
		if(goldLabel != null)
		{
			int goldAmount = User.getResourceCount(Resource.GOLD);
			// From 10000 up, the longer text is squeezed to 90% width to fit the 50-unit cell:
			// 10000 becomes "10,000" at 0.9 x scale, while 9999 stays at full scale.
			if(goldAmount > 9999)
			{
				goldLabel.setFontScale(0.9f, 1.0f);
			}
			else
			{
				goldLabel.setFontScale(1.0f);
			}
			goldLabel.setText(formatIntgerToString(goldAmount));
		}
	}

	public void updateXPProgressBar()
	{
		// Skipped while an enemy user is being viewed; the null check covers a bar that was never
		// assigned.
		if(User.isEnemyUser() == false && xpProgressBar != null)
		{
			// The left padding is reapplied on every update before the new XP value is set.
			xpProgressBar.setLeftPadding((int)UIProperties.SEVEN.getValue());
			xpProgressBar.updateProgress(User.getResourceCount(Resource.XP).intValue());
			levelLabel.setText(User.getLevel(Resource.XP) + "");
			medalLabel.setText(formatIntgerToString(User.getResourceCount(Resource.MEDAL)));
		}
	}

	public void updateSteelProgressBar()
	{
		if(User.isEnemyUser() == false && steelProgressBar != null)
		{
			// Reapplies the current max limit before setting the count, so a changed limit shows
			// up on the same update.
			reInitializeSteelProgressBar();
			int steelCount = User.getResourceCount(Resource.STEEL.getLocationResource());
			steelProgressBar.updateProgress(steelCount);
		}
	}

	public void updateFuelProgressBar()
	{
		if(User.isEnemyUser() == false && fuelProgressBar != null)
		{
			reInitializeFuelProgressBar();
			int fuelCount = User.getResourceCount(Resource.FUEL.getLocationResource());
			fuelProgressBar.updateProgress(fuelCount);
		}
	}

	/**
	 * updateXPProgressBar does not call this, so the XP range stays at the level bounds it was
	 * built with until this is called, for instance after a level change.
	 */
	public void reInitializeXPProgressBar()
	{
		try
		{
			xpProgressBar.initialize(User.currentLevelMap.get(Resource.XP).minQuantity, User.nextLevelMap.get(Resource.XP).minQuantity);
		}
		catch(Exception ex)
		{
			// On failure only a debug message is logged, and the bar keeps its previous range.
			ex.printStackTrace();
			Gdx.app.debug(this.getClass().getName(), "next level is null");
		}
	}

	public void reInitializeSteelProgressBar()
	{
		try
		{
			// The lower bound is fixed at 0; only the steel max limit is read again.
			steelProgressBar.initialize(0, Resource.STEEL.getMaxLimit());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Gdx.app.debug(this.getClass().getName(), "next level is null");
		}
	}

	public void reInitializeFuelProgressBar()
	{
		try
		{
			// Mirrors the steel version, with the fuel max limit as the upper bound.
			fuelProgressBar.initialize(0, Resource.FUEL.getMaxLimit());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Gdx.app.debug(this.getClass().getName(), "next level is null");
		}
	}

	@Override
	public void click(final WidgetId widgetId)
	{
		Resource resource = null;
		// Every click first hides the active context menu, even in edit mode, where the click then
		// does nothing else.
		KiwiGame.uiStage.activeContextMenu.slideDown();
		if(KiwiGame.gameStage.editMode == true)
		{
			return;
		}
		if(KiwiGame.uiStage.rallyFlagActor != null)
		{
			KiwiGame.uiStage.rallyFlagActor.setVisible(false);
		}

		switch(widgetId)
		{
			case HUD_SWITCH_LOCATION_BUTTON:
				KiwiGame.deviceApp.switchLocation(GameLocation.DEFAULT);
				return;
			// resource cases fall through to open the market at the matching plan
			case STEEL_OVERLAY:
			case STEEL_BUTTON:
				resource = Resource.STEEL;
			case FUEL_OVERLAY:
			case FUEL_BUTTON:
				// The null check keeps STEEL, set by the case above, from being overwritten as
				// control falls through, so each case sets the resource only when none is set yet.
				if(resource == null)
					resource = Resource.FUEL;
			case GOLD_OVERLAY:
			case GOLD_BUTTON:
				if(resource == null)
					resource = Resource.GOLD;
				KiwiGame.uiStage.market.openResourceView(resource);
				
				List<Plan> allPlanList = AssetHelper.getAllPlansForItemType(Utility.toLowerCase(ItemType.RESOURCE.toString()));
				// Sorts resource plans by ascending displayOrder, so the loop below picks the
				// first match as the market lists it.
				Collections.sort(allPlanList, new Comparator<Plan>()
				{
					@Override
					public int compare(Plan p1, Plan p2)
					{
						return p1.displayOrder - p2.displayOrder;
					}
				});
				Plan plan = null;
				// Takes the first plan for this resource that isTapjoyPlan does not flag.
				for(Plan pl : allPlanList)
				{
					if(pl.getResource() == resource && pl.isTapjoyPlan() == false)
					{
						plan = pl;
						break;
					}
				}
				// If no plan matches, the market stays open on the resource view without
				// scrolling.
				if(plan != null)
				{
					KiwiGame.uiStage.market.getCurrentShopCategory().scrollToPlan(plan, 0);
				}
				break;
			case XP_OVERLAY:
				// With the simulation flag set, a quest simulation runs before the profile popup
				// opens.
				if(Config.SIMULATION)
				{
					QuestTest.simulateQuest();
				}
				PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(PlayerProfilePopup.class, null));
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a resource to the widget id of its HUD button. MEDAL and XP share XP_BUTTON, and any
	 * resource not listed gives null.
	 */
	public static WidgetId getResourceButton(Resource res)
	{
		WidgetId id;
		switch(res)
		{
			case GOLD:
				id = WidgetId.GOLD_BUTTON;
				break;
			case SUPPLY:
				id = WidgetId.SUPPLY_BUTTON;
				break;
			case FUEL:
				id = WidgetId.FUEL_BUTTON;
				break;
			case STEEL:
				id = WidgetId.STEEL_BUTTON;
				break;
			case MEDAL:
			case XP:
				id = WidgetId.XP_BUTTON;
				break;
			default:
				id = null;
				break;
		}
		return id;
	}

	/**
	 * Focus changes need no handling in this HUD.
	 */
	@Override
	public void unfocus()
	{

	}

	@Override
	public void focus()
	{
	}

	/**
	 * The social-network callbacks are implemented as no-ops; responses and errors are ignored.
	 */
	@Override
	public void onSuccess(SocialUser responseObj)
	{
	}

	@Override
	public void onError(SocialErrors errorCode)
	{
	}

	@Override
	public void onError(Exception errorObj)
	{
	}

	/**
	 * Double clicks are ignored; only single clicks reach the switch in click.
	 */
	@Override
	public void doubleClick(WidgetId widgetId)
	{

	}
}
