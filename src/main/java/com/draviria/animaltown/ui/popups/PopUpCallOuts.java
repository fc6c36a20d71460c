/*
 * Static helpers that bring up game popups on demand. Most show methods look the popup up in
 * PopupGroup by its WidgetId and reactivate it if found, and otherwise build a new one, usually
 * through IntlObjGeneratorFactory, and add it to the group. The daily bonus takes a two-step path:
 * initializeBonusPopUpTimer builds the popup deactivated right away, and a one-shot task on the
 * shared game timer then calls showBonus to activate it.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.quest.ExpiredQuestPopUp;
import com.draviria.animaltown.ui.quest.LimitedTimeQuestPopUp;
import com.draviria.animaltown.ui.quest.QuestComplete;
import com.draviria.animaltown.ui.quest.QuestIcon;
import com.draviria.animaltown.ui.quest.QuestIntro;
import com.draviria.animaltown.ui.xpromo.XpromoThanksPopUp;
import com.draviria.util.CrossPromoGame;

import java.util.TimerTask;

public class PopUpCallOuts
{
	public static void initializeBonusPopUpTimer()
	{
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					// If the hidden popup is no longer in the group, showBonus creates a fresh one
					// instead.
					showBonus();
					// cancel and purge drop this one-shot task from the shared timer's queue; an
					// exception from showBonus skips both and is only printed.
					cancel();
					KiwiGame.getTimerObject().purge();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			
			}
		};

		// Build the popup now but keep it hidden until the timer fires
		createBonusPopUp();
	    // The delay is in milliseconds, so the bonus appears 5 seconds after this call.
	    KiwiGame.getTimerObject().schedule(task, 5000);
	}

	private static void createBonusPopUp()
	{
		DailyBonusPopup bonusPopUp = IntlObjGeneratorFactory.getIntlPopupObj(DailyBonusPopup.class, null);
		PopupGroup.addPopUp(bonusPopUp);
		// Adding it before deactivating keeps it in the group, where showBonus looks it up to
		// activate rather than rebuild.
		bonusPopUp.deactivate();
	}

	public static void showBonus()
	{
		DailyBonusPopup bonusPopUp = (DailyBonusPopup) PopupGroup.findPopUp(WidgetId.DAILY_BONUS_POP_UP);
		if (bonusPopUp != null)
		{
			bonusPopUp.activate();
		}
		else
		{
			DailyBonusPopup newBonusPopUp = IntlObjGeneratorFactory.getIntlPopupObj(DailyBonusPopup.class, null);
			PopupGroup.addPopUp(newBonusPopUp);
		}
	}

	public static void showNews()
	{

	}

	public static void showSettings()
	{
		SettingsPopUp settingsPopUp = (SettingsPopUp) PopupGroup.findPopUp(WidgetId.SETTINGS_POPUP);
		if (settingsPopUp != null)
		{
			settingsPopUp.activate();
		}
		else
		{
			SettingsPopUp newSettingsPopUp = IntlObjGeneratorFactory.getIntlPopupObj(SettingsPopUp.class, null);
			PopupGroup.addPopUp(newSettingsPopUp);
		}
	}
	
	@Deprecated
	public static void showQuestCompletePopUp(){
		QuestComplete popUp = (QuestComplete) PopupGroup.findPopUp(WidgetId.QUEST_COMPLETE_POPUP);
		if (popUp != null){
			popUp.activate();
		} else {
			try{
			    Class<QuestComplete> c = QuestComplete.class;
				// Always uses a fixed quest key; any failure in the lookup or in building the
				// popup is printed, and no popup is added.
				Quest quest = AssetHelper.getInstance(Quest.class, "003_welcome_wagon");
				 PopupGroup.addPopUp ( IntlObjGeneratorFactory.getIntlPopupObj(c, new Object[]{quest}, Quest.class) );
				} catch(Exception e){
					e.printStackTrace();
				}
		}
	}

	@Deprecated
	public static void showQuestIntroPopUp(){
		QuestIntro popUp = (QuestIntro) PopupGroup.findPopUp(WidgetId.QUEST_INTRO_POPUP);
		if (popUp != null){
			popUp.activate();
		} else {
			try{
				Quest quest = AssetHelper.getInstance(Quest.class, "008_lighting_the_spot");
				// A failed lookup or constructor is printed, and nothing is shown.
				PopupGroup.addPopUp(new QuestIntro(quest, true, false, KiwiGame.getSkin() ));
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void showFueIntroPopUp()
	{
		FUEIntroPopUp popUp = (FUEIntroPopUp) PopupGroup.findPopUp(WidgetId.FUE_INTRO_POPUP);
		if (popUp != null){
			popUp.activate();
		} 
		else {
			PopupGroup.addPopUp(new FUEIntroPopUp());
		}
	}
	
	@Deprecated
	public static <T extends PopUp> void showGenericPopup(Class<T> clazz, WidgetId widgetId)
	{
		// The cast to T is not checked at run time, so whatever popup is registered under widgetId
		// is reactivated, whatever its class.
		T popUp = (T) PopupGroup.findPopUp(widgetId);
		if (popUp != null){
			popUp.activate();
		} else {
			T newPopUp;
			try{
				// newInstance needs an accessible no-argument constructor; if construction fails,
				// the error is printed and nothing is added.
				newPopUp = clazz.newInstance();
			} catch(Exception e){
				e.printStackTrace();
				return;
			}
			PopupGroup.addPopUp(newPopUp);
		}
	}

	@Deprecated
	public static void NewXpromoPopUp()
	{
	}
	
	@Deprecated
	public static void XpromoThanksPopUp()
	{
		XpromoThanksPopUp popUp = (XpromoThanksPopUp) PopupGroup.findPopUp(WidgetId.XPROMO_NEW_GAME_POPUP);
		if(popUp != null)
		{
			popUp.activate();
		}
		else
		{
			// The game is looked up by a fixed key, and the popup is built only when that lookup
			// finds one.
			CrossPromoGame game = AssetHelper.getInstance(CrossPromoGame.class, Integer.valueOf(4));

			if(game != null)
			{
				PopupGroup.addPopUp((PopUp) IntlObjGeneratorFactory.getIntlPopupObj(XpromoThanksPopUp.class, new Object[]{game,3}, new Class<?>[] {CrossPromoGame.class,Integer.class} ));
			}
		}
	}

	@Deprecated
	public static void limitedQuestPopUp()
	{
		LimitedTimeQuestPopUp popUp = (LimitedTimeQuestPopUp) PopupGroup.findPopUp(WidgetId.LIMITED_TIME_QUEST_POPUP);
		if(popUp != null)
		{
			popUp.activate();
		}
		else
		{
			// A missing quest leaves nothing shown.
			Quest quest = AssetHelper.getInstance(Quest.class, "260_first_things");
			if (quest != null)
				PopupGroup.addPopUp(new LimitedTimeQuestPopUp(quest));
		}
	}
	
	@Deprecated
	public static void expiredQuestPopUp()
	{
		ExpiredQuestPopUp popUp = (ExpiredQuestPopUp) PopupGroup.findPopUp(WidgetId.EXPIRED_QUEST_POPUP);
		if(popUp != null)
		{
			popUp.activate();
		}
		else
		{
			// Same fixed quest key as limitedQuestPopUp; a missing quest leaves nothing shown.
			Quest quest = AssetHelper.getInstance(Quest.class, "260_first_things");
			if (quest != null)
				PopupGroup.addPopUp(new ExpiredQuestPopUp(quest, new QuestIcon(quest, KiwiGame.getSkin())));		}
	}
}
