/*
 * Shows the alliances that match a search keyword, as a scrolling list inside a popup. The
 * constructor shows a loading indicator and starts an asynchronous server search, and this popup
 * receives the callback. The response handler, or the failure handler, only fills the list and
 * sets a flag. The next act call then removes the indicator and builds the rows. The back button
 * can reopen the alliance HQ menu before this popup is stashed.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class AllianceSearchResultPopUp extends PopUp implements IClickListener, GameAsyncTaskNotifier {
	/**
	 * Filled by the server response, then sorted; it stays empty if the request fails or returns
	 * no alliances.
	 */
	List<UserAlliance> alliancesList = new ArrayList<UserAlliance>();
	/**
	 * Set by the async callbacks and read in act, so the rows are built during the frame update
	 * and not inside the callback.
	 */
	boolean reloadList = false;
	String keyword;
	
    public AllianceSearchResultPopUp(String keyword) {
			super(LeaderboardPopup.getBgAsset(), WidgetId.ALLIANCE_SEARCH_RESULT_POPUP);  
			initTitleAndCloseAndBackButton(UiText.ALLIANCE_HEADQUARTERS.getText(),titleLabelStyle, this,
						UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE,
						UIProperties.TEN.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.EIGHT.getValue(), UIProperties.TWENTY_FOUR.getValue());
    		addLoadingActor();
    		getAlliancesbyName(keyword);
    		// This is assigned after the request is sent; initialize reads it only once act sees
    		// the flag, which is after a callback.
    		this.keyword = keyword;    		
		}
		
		protected void getAlliancesbyName(String keyword) 
		{
			// The keyword is URL-encoded so spaces or ampersands cannot break the query string;
			// the result is parsed as UserAllianceWrapper and delivered back to this popup.
			ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(), ServerConfig.ServerUrl.ALLIANCE_SEARCH_ALLIANCES_URL+"user_id="+User.getUserId() + "&keyword="+Utilities.encodeForURL(keyword) , this);
		}
		
    private void initialize(List<UserAlliance> alliancesList){

  		Label.LabelStyle resultsTextStyle=KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24);
  		String numresults=UiText.ALLIANCE_SEARCH_RESULT_NO_RESULT_TEXT.getText();
  		// With no alliances the count placeholder holds the no-result text; otherwise it holds the
  		// size plus a space, e.g. 3 gives "3 ".
  		if (alliancesList.size()>0){
  			  numresults= alliancesList.size()+" ";
  		}
  		// Every "?" in the template becomes the keyword and every "#" becomes the count text;
  		// quoteReplacement stops "$" or "\" in the keyword from being read as group references.
  		Cell<Label> resultsTextLabelCell =addLabel(UiText.ALLIANCE_SEARCH_RESULT_FOUND_TEXT.getText().replaceAll("\\?",Matcher.quoteReplacement(keyword)).replaceAll("#",""+numresults) , resultsTextStyle).top().padTop(UIProperties.TEN.getValue());
  		resultsTextLabelCell.getWidget().setColor(Color.BLACK);
  		
  		VerticalContainer searchResultListContainer=new VerticalContainer();
			ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null,null,null, SettingsPopUp.getScrollBarBoundary(searchResultListContainer), SettingsPopUp.getScrollBarBody(searchResultListContainer));
			ScrollPane scrollPane=new ScrollPane(searchResultListContainer,scrollStyle);
			scrollPane.setFadeScrollBars(false);
			// Horizontal scrolling is off and vertical is on, so the list only scrolls up and
			// down.
			scrollPane.setScrollingDisabled(true, false);
			Iterator<UserAlliance> it=alliancesList.iterator();
			boolean first=true;
			while (it.hasNext()) {
				if (first) {
					// Only the first row has no top padding; each later row gets a negative pad of
					// FIVE so it overlaps the row above.
					searchResultListContainer.add(AllianceHQMenu.getListRow(it.next(), this)).top().padTop(0);
					first=false;
				} else {
					searchResultListContainer.add(AllianceHQMenu.getListRow(it.next(), this)).top().padTop(-UIProperties.FIVE.getValue());				
				}
			}
			
			// This empty expanding cell takes the leftover height, so a short list stays at the
			// top.
			searchResultListContainer.add(new Container()).expand().top();
			
	
	add(scrollPane).expand().fill().top().padTop(UIProperties.TWENTY_EIGHT.getValue()).padBottom(UIProperties.EIGHTEEN.getValue()).padRight(UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.SIX.getValue());
	}
	
		@Override
		protected void pushRequiredTextureAssets() {
		}

		
		@Override
		public void onGameAsyncServerResponse(Object obj) {
			UserAlliance.allianceWrapper = (UserAllianceWrapper) obj;
			// The old list is cleared and the shared static wrapper nulled only when the response
			// holds at least one alliance; a null or empty response leaves the list as it was.
			if(UserAlliance.allianceWrapper != null && UserAlliance.allianceWrapper.alliancesList.length != 0) {
				alliancesList.clear();
				for(int i=0;i<UserAlliance.allianceWrapper.alliancesList.length;i++) {
					alliancesList.add(UserAlliance.allianceWrapper.alliancesList[i]);
					// Uses index i of the list, which matches the array index because the list was
					// just cleared.
					alliancesList.get(i).setAllianceTypeFromType();
				}
				UserAlliance.allianceWrapper = null;
			}
			// The sort relies on the natural ordering of UserAlliance.
			Collections.sort(alliancesList);
			reloadList = true;
		}
		
		@Override
		public void onGameAsyncRequestFailure() {
			// Failure also sets the flag, so the loading indicator goes away and the empty list
			// shows the no-result text.
			reloadList = true;
		}
		
		@Override
		public void act(float delta) {
			super.act(delta);
			if(reloadList) {				
				removeLoadingActor();
				initialize(alliancesList);
				// The flag is cleared after the build, so the rows are added once for each
				// callback.
				reloadList = false;
			}
		}
		
		@Override
	   	public void click(WidgetId widgetId) {
	   		super.click(widgetId);
	   		switch(widgetId) {
	   		case BACK_BUTTON:
					// The alliance HQ menu is reused if it is already open, or created and added
					// otherwise, but only for users without an alliance; in every case this popup
					// is then stashed.
					if(!User.hasAlliance()){
						
						PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
			
						if(allianceHQ == null){
							AllianceHQMenu alliancemenupopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceHQMenu.class, null);
							PopupGroup.addPopUp(alliancemenupopup);
						} else {
							allianceHQ.activate();
						}
					}
					this.stash();
					break;
				default: 
					break;
	   		}
	  }
}
