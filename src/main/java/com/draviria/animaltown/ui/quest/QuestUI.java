/*
 * Drives the on-screen flow for one quest by chaining popups. The intro, enemy intro and task list
 * open in that order, and any step whose text is null or blank falls through to the next.
 * Completion runs a matching chain: outro, then enemy outro, then the complete popup, which
 * activates the dependent quest directly when it has no text. The quest icon and task list are
 * kept in fields so later calls reuse or replace them. Static helpers keep the user's seen quest
 * ids in step with saved preferences.
 */
package com.draviria.animaltown.ui.quest;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.IQuestUI;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.FUEOutroPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class QuestUI implements IQuestUI{

    public Quest quest;
    private CustomSkin skin;
    public QuestIcon          questIconUI;
    public QuestIntro         questIntroUI;
    public QuestTaskListUI    questTaskUI;
    public QuestComplete      questCompleteUI;
    
    public QuestUI(Quest quest, CustomSkin skin){
        this.quest=quest;
        this.skin = skin;
    }

    @Override
    public void populateQuestQueueUI(){
        // Sorts the shared static list in place, so every other reader of Quest.activeQuests also
        // sees the new order. Visible quests then reach the HUD in that order.
        Collections.sort(Quest.activeQuests, Quest.questComparator);

        final int activeQuestsNum = Quest.activeQuests.size();
        final List<Quest> activeVisibleQuests = new ArrayList<Quest>();
        for(int k = 0; k < activeQuestsNum; k++){
            Quest quest = Quest.activeQuests.get(k);
            // Null entries and hidden quests are dropped. An empty result is still passed to the
            // HUD.
            if (quest != null && quest.isVisible()) {
                activeVisibleQuests.add(quest);
            }
        }

        KiwiGame.uiStage.questQueueUI.rePopulateQuestHud(activeVisibleQuests);
    }
    
    @Override
    public void showQuestOutroPopup(){
        if (hasQuestOutroPopup()) {
            // The same QuestIntro class serves all four intro and outro screens, and its two flags
            // pick the variant. This outro uses false, false, while the enemy outro below passes
            // true as the last flag.
            PopupGroup.addPopUp(new QuestIntro(quest,false,false,skin));
        } else {
            showQuestEnemyOutroPopup();
        }
        // The task list, if one was opened, is hidden as soon as the outro chain starts.
        if( questTaskUI != null )
        {
            questTaskUI.hideOnQuestCompletion();
        }    
    }
    
    @Override
    public void showQuestEnemyOutroPopup(){
        if(hasQuestEnemyOutroPopup()) {
            PopupGroup.addPopUp(new QuestIntro(quest,false,true,skin));
        } else {
            showQuestCompletePopup();
        }
        if( questTaskUI != null )
        {
            questTaskUI.hideOnQuestCompletion();
        }      
    }

    @Override
    public void hideQuestTaskPopup(){
        if( questTaskUI != null )
        {
            questTaskUI.hideOnQuestCompletion();
        }         
    }
    
    @Override
    public void showQuestCompletePopup(){
        if (hasQuestCompletePopup()) {
            QuestComplete questCompletePopup = IntlObjGeneratorFactory.getIntlPopupObj(
                    QuestComplete.class, new Object[] { quest }, Quest.class);
            PopupGroup.addPopUp(questCompletePopup);
        } else {
            // With no complete text, no popup is shown and the dependent quest is activated
            // straight away.
            quest.activateDependentQuest();
        }
        // The match is case-insensitive and on a substring, so an id such as "FUE_Final_2" also
        // queues the outro popup. This happens in addition to whichever complete branch ran.
        if(Utility.toLowerCase(quest.id).contains("fue_final")){
            PopupGroup.addPopUp(new FUEOutroPopUp());
        }
        // The finished quest's id is taken out of the seen set, and preferences are rewritten.
        removeFromSeenQuest(quest);
    }
    

    @Override
    public void showProgressAnimation() {
        if(questIconUI != null){
            questIconUI.startProgressAnimation();
        }
    }    
    
    @Override
    public void showQuestTaskPopup(){
        // Hidden quests get no task list. An already open list is stashed before the field is
        // replaced, so each QuestUI refers to at most one.
        if(quest.isVisible()) {
            if(questTaskUI != null){
                questTaskUI.stash();
            }
            questTaskUI = IntlObjGeneratorFactory.getIntlPopupObj(
                    QuestTaskListUI.class, new Object[] { quest }, Quest.class);
            PopupGroup.addPopUp(questTaskUI);
        }
        
    }

    @Override
    public void showQuestIntroPopup() {
        
        if(hasQuestIntroPopup()) {
            questIntroUI = new QuestIntro(quest, true, false, skin);
            PopupGroup.addPopUp(questIntroUI);
        }else {
            showQuestEnemyIntroPopup();
        }

        // Runs whichever popup path was taken. Because getQuestIconUI creates the icon on demand,
        // marking the quest as seen works even before any icon existed.
        getQuestIconUI().markQuestAsSeen();
    }
    
    @Override
    public void showQuestEnemyIntroPopup() {
        if(hasQuestEnemyIntroPopup()) {
            questIntroUI = new QuestIntro(quest, true, true, skin);
            PopupGroup.addPopUp(questIntroUI);
        }else {
            showQuestTaskPopup();
        }
    }

    @Override
    public QuestIcon getQuestIconUI(){
        if(questIconUI == null){
            questIconUI = new QuestIcon(quest, skin);
        }
        return questIconUI;
    }
    

    @Override
    public boolean hasQuestIntroPopup(){
        // A whitespace-only description counts as absent: "  " trims to "" and gives false. The
        // other has-checks below follow the same rule.
        return !(quest.description == null || quest.description.trim().equals(""));
    }
    
    public boolean hasQuestEnemyIntroPopup(){
        return (quest.enemyDescription != null) && !quest.enemyDescription.trim().equals("");
    }

    @Override
    public boolean hasQuestOutroPopup(){
        return (quest.finishedDescription != null) && !quest.finishedDescription.trim().equals("");
    }
    
    public boolean hasQuestEnemyOutroPopup(){
        return (quest.enemyFinishedDescription != null) && !quest.enemyFinishedDescription.trim().equals(""); 
    }

    public boolean hasQuestCompletePopup(){
        return quest.questCompleteText != null && quest.questCompleteText.trim().length() > 0;
    }

    public static void putInSeenQuest(Quest quest) {
        // The id is added to the user's seen collection, then preferences are written so the
        // change persists.
        User.getSeenQuests().add(quest.id);
        User.updateSeenQuestPreference();
    }
    
    public static void removeFromSeenQuest(Quest quest) {
        // Builds a fresh set without the quest's id instead of removing in place, then installs
        // that set and saves it.
        Set<String> newSeenQuests = new HashSet<String>();
        for(String squest : User.getSeenQuests()){
            if(!squest.equals(quest.id))
                newSeenQuests.add(squest);
        }
        User.setSeenQuests(newSeenQuests);
        User.updateSeenQuestPreference();
    }
}
