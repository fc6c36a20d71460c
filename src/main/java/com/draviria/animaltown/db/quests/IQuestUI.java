/*
 * Operations a quest's user interface provides to drive its sequence of popups, its progress
 * animation and its queue display, along with queries about which intro and outro popups exist and
 * access to its quest icon.
 */
package com.draviria.animaltown.db.quests;

import com.draviria.animaltown.ui.quest.QuestIcon;

public interface IQuestUI 
{
	public void showQuestIntroPopup() ;  
	public void showQuestEnemyIntroPopup() ; 
	public void showQuestEnemyOutroPopup() ;
	public void showQuestOutroPopup() ;
	public void showQuestTaskPopup() ;
	public void hideQuestTaskPopup() ; 
	public void showQuestCompletePopup() ;

	public void showProgressAnimation() ; 
	public void populateQuestQueueUI() ; 
	
	public boolean hasQuestIntroPopup() ; 
	public boolean hasQuestOutroPopup() ; 
	
	public QuestIcon getQuestIconUI() ; 
}
