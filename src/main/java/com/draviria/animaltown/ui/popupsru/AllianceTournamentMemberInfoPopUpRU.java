/*
 * Alliance tournament member info popup variant that supplies the layout values its parent leaves
 * open. It passes a fixed size to initialization and a white 14-size text button style for the
 * leave button. Each member row is built as the inner AllianceRequestMenuRU, which in turn gives
 * its back view blue medium and long button textures.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceTournamentMemberInfoPopUp;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;

public class AllianceTournamentMemberInfoPopUpRU extends AllianceTournamentMemberInfoPopUp {

	public AllianceTournamentMemberInfoPopUpRU(PopUp parentPopup,	UserAlliance alliance, WidgetId widget) {
		super(parentPopup, alliance, widget);
	}

	/**
	 * Passes the TWENTY_FOUR size to the parent's three-argument initializer; everything else
	 * about building the popup is left to the parent.
	 */
	@Override
	protected void intitializeAll(UserAlliance alliance, WidgetId widgit) {
		super.intitializeAll(alliance, widgit, UIProperties.TWENTY_FOUR.getValue());
	}

	@Override
	protected void addLeaveButton(Container buttonContainer) {
		super.addLeaveButton(buttonContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
	}
	
	@Override
	protected Container getAllianceRequestMenu(UserNeighbour member,
			UserAlliance.UserTournamentDetails userdetail, int requestCount,	WidgetId widget) {
		// The user id is joined with "" so a null id becomes the text "null" rather than failing.
		// requestCount fills the slot the menu calls rank. The leader flag is false for a null id,
		// which keeps equals from being called on null; otherwise it is true only when the id
		// matches the alliance's leader id, e.g. "42" against leader "42".
		return new AllianceRequestMenuRU(widget.setSuffix(member.getUserId()+""), member.getUserId(), requestCount+"", 
				member.getBaseName(), member.getLevel()+"", userdetail.getTournamentMedalCount()+"", 
				(member.getUserId() !=null)?member.getUserId().equals(alliance.getLeaderId()):false, this);	
	}
	
/**
 * Non-static inner class, so each menu is tied to the enclosing popup instance that creates it.
 */
public class AllianceRequestMenuRU extends AllianceRequestMenu{
		
		public AllianceRequestMenuRU(WidgetId widget, String userId, String rank, String name, String level, String medalCount, 
				boolean bIsLeader, IClickListener listener) {
			super(widget, userId, rank, name, level, medalCount, bIsLeader, listener);
		}
		
		/**
		 * Supplies blue medium and blue long button textures, each with its highlighted pair, to
		 * the parent's back-view builder.
		 */
		@Override
		protected void initializeBackView(Container back, String userId, boolean bShowKickButton) {
			super.initializeBackView(back, userId, bShowKickButton, UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H);
		}
	}
}
