/*
 * Shows the alliance's projects as a vertically scrolling list of tiles, newest start date first,
 * leaving out upcoming and multiple projects. Each tile shows the project name plus, depending on
 * the user's alliance, either an info button or a dark overlay with a completed-level or failed
 * caption. Clicking the overlay opens a message popup. Clicking the info button opens a
 * ProjectDonationPopUp for that project and stashes this popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProjectListPopUp extends PopUp implements IClickListener {
	private ScrollPane scrollPane = null;
	
	private static UiAsset getMissionTile(){
		return UiAsset.get("ui/campain_missions/bgmissionrow1.png", 0, 0, 643, 86, false);
	}

	public ProjectListPopUp() {
		super(SettingsPopUp.getBgAsset(), WidgetId.PROJECT_LIST_POPUP);
		// Empties the table so that only the title row and the list built below are laid out.
		clear();
		setListener(this);
		String text = UiText.ALLIANCE_PROJECTS.getText();
		initTitleAndCloseButton(text, skin.getStyle(LabelStyleName.POPUP_TITLE), this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
				UIProperties.TWELVE.getValue(), UIProperties.TEN.getValue(),
				UIProperties.TWENTY_TWO.getValue());

		initializeLayout();
	}
	
	/**
	 * Copies the map's values into a list and sorts it by start date, descending; the comparator
	 * returns -1 when p1 starts later, so projects starting at 9 and 5 come out as 9, 5.
	 */
	private List<Project> getAllProjects(){
		ArrayList<Project> projectList = new ArrayList<Project>();
		HashMap<String, Project> projects = Project.getAllProjects();
		for (String projectid : projects.keySet()) {
			projectList.add(projects.get(projectid));
		}
		Collections.sort(projectList, new Comparator<Project>() {
			@Override
			public int compare(Project p1, Project p2) {
			  return p2.getStartDate() < p1.getStartDate() ? -1 : (p2.getStartDate() > p1.getStartDate() ? 1 : 0); // Latest start date first
			}
		});

		return projectList;
	}

	private void initializeLayout(){
		VerticalContainer detailContainer = new VerticalContainer();
			
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(
				null, null, null,
				SettingsPopUp.getScrollBarBoundary(detailContainer),
				SettingsPopUp.getScrollBarBody(detailContainer));
		scrollPane = new ScrollPane(detailContainer,
				scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Only vertical scrolling is enabled.
		scrollPane.setScrollingDisabled(true, false);
		
		List<Project> projects= getAllProjects();
		
		int count = 0;
		if(projects != null){
			// The "no projects" label appears only when no projects exist at all; if every project
			// is filtered out, the list is simply empty.
			if (projects.isEmpty()) {
				detailContainer.add(new CustomLabel(UiText.NO_PROJECTS_AVAILABLE.getText(),
						skin.getStyle(LabelStyleName.HYBREA_14)));
			} else {
			    for (Project project : projects) {
			    	if(project.isUpComing() || project.isMultipleProject()){
			    		continue;
			    	}
			        Container campaignTile = this.initilizeToggleMenuButton(project);
			      
			        Cell cell = detailContainer.add(campaignTile).padLeft(UIProperties.TWENTY.getValue());
			        // count counts shown tiles only: the first gets a positive top pad, and each
			        // later one a negative pad that tucks it slightly under the tile above.
			        if(count == 0){
			        	cell.padTop(UIProperties.TEN.getValue());
			        }else{
			        	cell.padTop(-UIProperties.TWELVE.getValue());
			        }
			        count = count + 1;
			    }
			}
		}
		
		detailContainer.setListener(this);
		detailContainer.padRight(UIProperties.TWENTY_FIVE.getValue());
		Container container = new Container();
		container.add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).expand().fill()
				.padBottom(UIProperties.TWENTY_FIVE.getValue())
				.padTop(UIProperties.EIGHT.getValue());
		add(container).expand().top();
	}

	private Container initilizeToggleMenuButton(Project project) {
		Container settingMenu = new Container(ProjectListPopUp.getMissionTile());
		settingMenu.setListener(this);
		
		Stack finalStack = new Stack();
		
		Container backGroundMenu = new Container(this);
		Container frontMenu = new Container(this);
		
		settingMenu.defaults().padTop(-UIProperties.TWENTY.getValue());
		Label menuLabel = new CustomLabel(project.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, false));
		backGroundMenu.add(menuLabel).expand().left().padLeft(UIProperties.TWENTY.getValue());
		
		
		// Without an alliance, both flags are false, so the tile gets the info button and an empty
		// caption.
		boolean projectUnLocked;
		if(User.hasAlliance()){
			projectUnLocked = User.getUserAlliance().isProjectUnlocked(project);
		}else{
			projectUnLocked = false;
		}
		
		boolean projectExpired;
		if(User.hasAlliance()){
			projectExpired = User.getUserAlliance().isProjectExpired(project);
		}else{
			projectExpired = false;
		}
		
		if(!projectUnLocked && !projectExpired){
			// The project id is carried as the button's suffix, and click reads it back to look up
			// the project.
			backGroundMenu.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H, WidgetId.PROJECT_INFO_BUTTON.setSuffix(""+project.getId()), UiText.INFO_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18))
					.right().padRight(UIProperties.THIRTY.getValue());
		}
		
		
		finalStack.add(backGroundMenu);
		
		// A 70%-black overlay covers finished or failed tiles; its widget id routes clicks to the
		// "already tried" message instead of the info flow.
		if(projectUnLocked || projectExpired){
			Container locked = new Container(WidgetId.PROJECT_CANNOT_RETRY_BUTTON);
			locked.addListener(getListener());
			TextureAssetImage overlayImage = new TextureAssetImage(
					SettingsPopUp.getMenuBgAsset());
			overlayImage.setColor(0.0f, 0.0f, 0.0f, .70f);
			locked.debug();
			locked.add(overlayImage).height(UIProperties.SEVENTY.getValue());
			finalStack.add(locked);
		}
		
		String lockedText = "";
		// When both flags hold, the completed-level caption wins over the failed caption.
		if(projectUnLocked){
			lockedText = UiText.PROJECT_LEVEL_COMPLETED.getTextWithPlaceholders(""+User.getUserAlliance().getProjectLevel(project));
		}else if(projectExpired){
			lockedText =  UiText.PROJECT_FAILED.getText();
		}
		Label textLabel = new CustomLabel(lockedText.toUpperCase(), skin.getStyle(LabelStyleName.HYBREA_21, true));
		// 1 = centered alignment
		frontMenu.add(textLabel).align(1);
		finalStack.add(frontMenu);
		settingMenu.add(finalStack).expand().fill();
		return settingMenu;
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void click(WidgetId widgetId) {
		// The base class handles the click first, for ids such as the close button; the switch
		// then handles the two tile actions and ignores all others.
		super.click(widgetId);
		switch (widgetId) {
		
		case PROJECT_CANNOT_RETRY_BUTTON:
			GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.PROJECT_ALREADY_TRIED_TITLE.getText(), UiText.PROJECT_ALREADY_TRIED_MESSAGE.getText(), WidgetId.PROJECT_CANNOT_RETRY_POPUP);
			PopupGroup.addPopUp(popup);
			break;
		
		case PROJECT_INFO_BUTTON:
			String id = widgetId.getSuffix();
			Project project = Project.getProject(id);
			ProjectDonationPopUp popUp = new ProjectDonationPopUp(project);
			PopupGroup.addPopUp(popUp);
			// This list is stashed while the donation popup opened above is shown.
			this.stash();
			break;
		}
	}

}
