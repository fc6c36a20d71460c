/*
 * Builds a research popup that lists, for each generator building, the units it produces and their
 * research levels. The constructor groups the given units by the asset named in their
 * "trainingcenter" property and caches that map sorted by display order. Each activate call then
 * clears and rebuilds the whole layout from the cached map. Rows for generators the user owns none
 * of show a build-to-unlock banner. Other rows hold a scroll pane of unit cells, and clicking a
 * cell stashes this popup and opens a detail popup for that unit.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResearchBuildingPopUp extends PopUp implements IClickListener {
	/**
	 * Maps each generator asset to the units it produces, iterated in ascending displayOrder; null
	 * until getGeneratorAssetMap first runs, which the constructor does.
	 */
	Map<Asset,List<Asset>> generatorAssetMap = null;
	Label remainingTimeLabel = null;
	ProgressBar progressBar = null;
	Label speedUpLabel = null;
	protected ResearchCenter researchCenter;

	public ResearchBuildingPopUp( ResearchCenter researchCenter, List<Asset> assetsUnitGenerate ) {
		super( getBgAsset(), WidgetId.RESEARCH_BUILDING_POPUP );
		this.researchCenter = researchCenter;
		getGeneratorAssetMap(assetsUnitGenerate);
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
	}

	private static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/research/bg/bgpopupresearchbuilding", 49, 50, 738, 416, 13, 14, false);
	}

	private static UiAsset getBgCategoryTileAsset() {
		return UiAsset.get("research", "bgcategorytile", 139, 78);
	}

	private static UiAsset getResearchUnitIconAsset(String assetId) {
		return UiAsset.get("research", "iconresearch"+assetId, 63, 36);
	}
	
	private static UiAsset getResearchUnitDividerAsset() {
		return UiAsset.get("research", "bgresearchrowdivider", 10, 46);
	}
	
	private static UiAsset getResearchBuildingUnlockBaseAsset() {
		return UiAsset.get("research", "bgunlockbase", 591, 73);
	}
	
	private static UiAsset getResearchUnitUnlockBaseAsset() {
		return UiAsset.get("research", "bgunlockholder", 107, 73);
	}
	
	private static UiAsset getPlaceHolderResearchIconAsset() {
		return UiAsset.get("research", "iconresearchlevelthumbnail", 111, 77);
	}

	/**
	 * Primary path is RESEARCH_ASSETS_DIR/<assetId>-l<level>.png, sized from the EIGHTY_FIVE and
	 * SIXTY UI properties; the -l1.png path is passed as the asset's second path.
	 */
	private static GameAssetManager.TextureAsset getUnitIcon(String assetId, int level) {
		return GameAssetManager.TextureAsset.get(Config.RESEARCH_ASSETS_DIR+"/"+assetId+"-l"+level+".png", Config.RESEARCH_ASSETS_DIR+"/"+assetId+"-l1.png", 0, 0, (int)UIProperties.EIGHTY_FIVE.getValue(), (int)UIProperties.SIXTY.getValue(), false);
	}

	public static TextureAssetImage getTextureUnitIcon(String assetId, int level) {
		GameAssetManager.TextureAsset fallbackAsset = null;
		// Above level 1 the level-1 texture is supplied as fallback, so for level 3 the image uses
		// the -l3.png asset with the -l1.png asset behind it; at level 1 or below no fallback is
		// given.
		if( level > 1 ) {
			fallbackAsset = getUnitIcon(assetId,1);
		}
		TextureAssetImage unitTextureIcon = new TextureAssetImage( getUnitIcon(assetId, level), fallbackAsset, true);
		return unitTextureIcon;
	}

	protected void reinitialize(Map<Asset,List<Asset>> assetMap) {
		// clear() drops the previous layout so repeated activations do not stack duplicate rows;
		// the title is rebuilt as well, so it shows the research center's current level.
		clear();
		String title = UiText.RESEARCH_CENTER_LEVEL.getText() + researchCenter.getLevel();
		initTitleAndCloseButton( title, this.titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 
				UIProperties.EIGHTEEN.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue() );

		VerticalContainer detailContainer = new VerticalContainer();
		for (Map.Entry<Asset, List<Asset>> entry : assetMap.entrySet()) {
			// A generator counts as locked when the user owns zero of it, looked up by id through
			// AssetHelper rather than through the map key itself.
			addResearchRows( detailContainer, entry.getKey(), entry.getValue(), UserAsset.getAssetCount(AssetHelper.getAsset(entry.getKey().id)) == 0);
		}
		add ( detailContainer ).expand().fill().top();
	}
	public Map<Asset,List<Asset>> getGeneratorAssetMap(List<Asset> assetsUnitGenerate) {
		// Built only once: later calls ignore their argument and return the cached map.
		if( generatorAssetMap == null ) {
			generatorAssetMap = new HashMap<Asset, List<Asset>>();
			for (Asset asset : assetsUnitGenerate) {
				Asset generator = AssetHelper.getAsset(asset.getProperty("trainingcenter"));
				List<Asset> assetList = generatorAssetMap.get(generator);
				if( assetList == null ) {
					assetList = new ArrayList<Asset>();
				}
				// The put also runs when the list already existed, rebinding the same list, so
				// units sharing one generator end up in one list in input order.
				assetList.add(asset);
				generatorAssetMap.put(generator, assetList);
			}
			
			generatorAssetMap = sortByComparator( generatorAssetMap);
		}
		return generatorAssetMap;
	}
	
	private Map<Asset,List<Asset>> sortByComparator(Map<Asset, List<Asset>> unsortMap) {
		 
		// Sorts entries by the generator's displayOrder (re-fetched by id) and copies them into a
		// LinkedHashMap so iteration keeps that order; Collections.sort is stable, so equal orders
		// keep the HashMap's order. Example: generators with order 3 and 1 iterate as 1 then 3.
		List<Map.Entry<Asset,List<Asset>>> list = new LinkedList<Map.Entry<Asset,List<Asset>>>(unsortMap.entrySet());
	 
		Collections.sort(list, new Comparator<Map.Entry<Asset,List<Asset>>>() {
				@Override
				public int compare(Map.Entry<Asset,List<Asset>> e1,
						Map.Entry<Asset,List<Asset>> e2) {
					Asset a1 = AssetHelper.getAsset(e1.getKey().id);
					Asset a2 = AssetHelper.getAsset(e2.getKey().id);
					return (a1.displayOrder - a2.displayOrder);
				}
			});
	 
			Map<Asset,List<Asset>> sortedMap = new LinkedHashMap<Asset,List<Asset>>();
			for (Iterator<Map.Entry<Asset,List<Asset>>> it = list.iterator(); it.hasNext();) {
				Map.Entry<Asset,List<Asset>> entry = it.next();
				sortedMap.put(entry.getKey(), entry.getValue());
			}
	 
		return sortedMap;
	}

	// Shows mm:ss, or hh:mm once the time no longer fits in two minute digits
	public String formatTimeString( long elapsedTimeInSec ) {
		long secondPart, firstPart;
		// Example: 125 s gives 2 and 5, "02:05"; 5999 s is the last mm:ss value, "99:59"; 6000 s
		// switches to whole minutes, l = 100, giving "01:40" as hours and minutes with the seconds
		// dropped.
		if (elapsedTimeInSec > 5999) {
			long l = elapsedTimeInSec / 60;
			secondPart = l % 60;
			firstPart = (l - secondPart) / 60;

		} else {
			secondPart = elapsedTimeInSec % 60;
			firstPart = (elapsedTimeInSec - secondPart) / 60;
		}

		String firstPartString = Long.toString(firstPart);
		String secondPartString = Long.toString(secondPart);
		if (secondPartString.length() < 2) {
			secondPartString = "0" + secondPartString;
		}
		// Padding adds at most one zero, so 100 or more in the first part prints three digits.
		if (firstPartString.length() < 2) {
			firstPartString = "0" + firstPartString;
		}
		return firstPartString + ":" + secondPartString;
	}

	protected  VerticalContainer getResearchLevelCell(Asset unit, UiAsset bgAsset ) {
		VerticalContainer cell = new VerticalContainer(bgAsset);
		// Both the icon and the level text use getCurrentActorLevel, whereas addResearchRows
		// decides cell versus holder with the level after research.
		int currentActorLevel = ResearchCenter.getCurrentActorLevel(unit);
		TextureAssetImage image = getTextureUnitIcon(unit.id, currentActorLevel);
		cell.addImage( image, false ).expand().top().padTop( UIProperties.EIGHT.getValue() );
		Label levelLabel = new CustomLabel(UiText.LEVEL.getText()+currentActorLevel, KiwiGame.getSkin().getHybrea11LabelStyle( CustomSkin.FontColor.WHITE));
		// Alignment 2 is libGDX Align.top; the negative top padding pulls the label up over the
		// lower part of the cell.
		levelLabel.setAlignment( 2 );
		cell.add( levelLabel ).top().padTop( -UIProperties.TWENTY_SIX.getValue() );

		cell.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
					// stash() runs before the detail popup is pushed; the factory builds
					// ResearchDetailPopup through its (ResearchCenter, Asset) constructor with the
					// captured unit.
					stash();
					PopupGroup.addPopUp( IntlObjGeneratorFactory.getIntlPopupObj(ResearchDetailPopup.class, new Object[]{researchCenter, unit}, ResearchCenter.class, Asset.class) );
			};
		});
		return cell;
	}

	protected void addResearchRows(VerticalContainer detailContainer, Asset unitType, List<Asset> unitAsset, boolean bEmptyAsset) { 
		Container rowContainer = new Container();
		VerticalContainer unitTypeContainer = new VerticalContainer(getBgCategoryTileAsset());
		unitTypeContainer.addImage( getResearchUnitIconAsset(unitType.id) ).padTop(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
		Label label = new CustomLabel(Utility.toUpperCase(unitType.name), KiwiGame.getSkin().getHybrea11LabelStyle( CustomSkin.FontColor.WHITE) );
		label.setColor( Color.BLACK );
		label.setAlignment(2);
		unitTypeContainer.add( label ).expand().top().padTop( -UIProperties.TWO.getValue() ).padLeft( UIProperties.TEN.getValue() ).padRight(UIProperties.TWENTY_SIX.getValue());
		rowContainer.add( unitTypeContainer );

		
		// When the generator is unowned, a banner stacked on the unlock base replaces the unit
		// strip and none of the row's units are shown.
		if( bEmptyAsset ) {
			Container researchUnitContainer = new Container( getResearchBuildingUnlockBaseAsset() );
			Container unlockUnitGenerator = new Container();
			// Every "?" in the localized text is replaced by the generator name.
			Label labelUnlock = new CustomLabel(UiText.BUILD_TO_UNLOCK.getText().replaceAll("\\?", unitType.name), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			labelUnlock.setAlignment(1);
			unlockUnitGenerator.add( labelUnlock );
			rowContainer.stack( researchUnitContainer, unlockUnitGenerator);
		} else {
			Container scrollableContainer = new Container();
			for (Asset unit : unitAsset) {
				// Units without a researchcenter property get no slot at all.
				if( unit.hasProperty("researchcenter")) {
					int level = ResearchCenter.getUpdatedLevelAfterResearch(unit);
					{
						Container researchUnitContainer = new Container();
						researchUnitContainer.addImage( getResearchUnitDividerAsset() );
						// A unit whose first state's dependencies are met at its post-research
						// level gets a clickable level cell; otherwise an empty holder keeps its
						// slot in the strip with no click handler.
						if( unit.getFirstState().dependenciesMet(level)) {
							researchUnitContainer.add( getResearchLevelCell(unit, getPlaceHolderResearchIconAsset()));
						} else {
							VerticalContainer emptyUnitContainer = new VerticalContainer( getResearchUnitUnlockBaseAsset() );
							researchUnitContainer.add( emptyUnitContainer );
						}
						scrollableContainer.add( researchUnitContainer ).left();
					}
				}
			}

			// The expanding empty container takes the leftover width so the cells stay packed to
			// the left.
			scrollableContainer.add( new Container() ).expand().left();
			ScrollPane fsp = new ScrollPane(scrollableContainer);
			// The scroll pane is fixed at the FIVE_HUNDRED_EIGHTY_THREE width, so a long strip
			// scrolls instead of widening the row.
			rowContainer.add( fsp ).width( UIProperties.FIVE_HUNDRED_EIGHTY_THREE.getValue() ).expandX().left();
		}

		detailContainer.add( rowContainer ).expandX().left().padLeft( UIProperties.THIRTY.getValue() ).padBottom( UIProperties.SEVEN.getValue() );
	}

	@Override
	public void click(WidgetId widgetId) {
		// Only the close and buy buttons act; any other id is ignored.
		switch (widgetId) {
		case CLOSE_BUTTON:
			deactivate();
			break;
		case RESEARCH_BUILDING_BUY_BUTTON:
			researchCenter.speedUpResearch();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean activate() {
		// super.activate runs first, then the layout is rebuilt from the cached map so each
		// activation reflects current ownership and levels; the super result is returned
		// unchanged.
		boolean toReturn = super.activate();
		reinitialize( generatorAssetMap );
		return toReturn;
	}
}
