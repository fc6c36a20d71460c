/*
 * Tears down game-wide static state at two points: onExit frees the skin, sounds, textures, stages
 * and DAO cache, while disposeOnFinish resets per-session state. Both call a named no-argument
 * static method on each class in disposeClasses through reflection, in array order, so a class
 * takes part simply by declaring onExit or disposeOnFinish. A class without the method is skipped,
 * and a failing call is logged while the loop continues.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.draviria.acore.EventLogger;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundManager;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameUpdate;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceFortificationProjectPopup;
import com.draviria.animaltown.ui.popups.AllianceHQMenu;
import com.draviria.animaltown.ui.popups.AllianceWarMenuPopUp;
import com.draviria.animaltown.ui.popups.NewAttackPreperationPopup;
import com.draviria.animaltown.ui.popups.ProjectDonationPopUp;
import com.draviria.animaltown.ui.popups.ScratchOffPopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.ATToastMessage;

import java.lang.reflect.Method;

public class DisposeHandler {
	// Classes whose static cleanup methods are invoked by name through reflection
	private static Class[]		disposeClasses		= new Class[] {
		UserAssetInitializer.class,
		User.class,
		UserAsset.class,
		AssetState.class,
		PopupGroup.class,
		Quest.class,
		QuestTask.class,
		GuidedTask.class,
		GuidedTaskGroup.class,
		ExpansionHandler.class,
		MyPlaceableActor.class,
		WidgetId.class,
		ActiveContextMenu.class,
		ScratchOffPopup.class,
		HelperActor.class,
		Citizen.class,
		Shop.class,
		MyTileActor.class,
		MissingAssetHandler.class,
		DraggableActor.class,
		DbResource.class,

		ServerApi.class,
		ATToastMessage.class,
		RelativeActor.class,
		ActionActor.class,
		CombatActor.class,
		AttackingCombatActor.class,
		DefensiveCombatActor.class,
		PowerupCombatActor.class,
		ResearchCenter.class,
		UnitGenerator.class,
		AllianceHQMenu.class,
		UserAlliance.class,
		NewAttackPreperationPopup.class,				
		AssetHelper.class,
		PooledParticleEffect.class,
		Genericpopup.class,
		ChatBox.class,
		SpriteAsset.class,
		UiAsset.class,
		AutoDebrisActor.class,
		IntlTranslation.class,
		UiText.class,
		UserCharge.class,
		ProjectDonationPopUp.class,
		AllianceWarMenuPopUp.class,
		AllianceWarMap.class,
		GameUpdate.class,
		Project.class,
		BossLevel.class,
		AllianceFortificationProjectPopup.class,
		AllianceProject.class
	};
	
	/**
	 * Names looked up on every class in disposeClasses; the matching methods must be static and
	 * take no arguments.
	 */
	private static String DISPOSE_METHOD_NAME = "disposeOnFinish";
	private static String EXIT_METHOD_NAME = "onExit";

	public static void onExit() {
		// The skin is disposed only when fonts are marked disposable, and the field is nulled so a
		// second exit does not dispose it again.
		if(KiwiGame.skin != null && KiwiGame.isFontDisposable) {
			KiwiGame.skin.dispose();
			KiwiGame.skin = null;
		}
		execute(EXIT_METHOD_NAME);
		EventLogger.GAME_END.debug("Disposing Class : ", SoundManager.class);
		SharedConfig.soundManager.disposeAll();

		EventLogger.GAME_END.debug("Disposing Class : ", GameAssetManager.TextureAsset.class);
		GameAssetManager.TextureAsset.dispose();
		GameAssetManager.GameFileHandleResolver.dumpFileInfo();

		EventLogger.GAME_END.debug("Disposing Stages");
		disposeStages();

		EventLogger.GAME_END.debug("Disposing Class : ", AssetHelper.class);

		
		// The DAO cache is cleared while the device's connection source is held, and the source is
		// released afterwards.
		KiwiGame.deviceApp.getConnectionSource();
		AssetHelper.clearDaoObjectCache();
		KiwiGame.deviceApp.releaseConnectionSource();
	}

	/**
	 * getDeclaredMethod finds only a parameterless method declared in that class itself, not an
	 * inherited one; invoke(null) works only for static methods, so an instance or inaccessible
	 * method lands in the general catch and is logged as an error.
	 */
	private static void execute(String methodName) {
		for (Class clazz : disposeClasses) {
			try {
				if(Config.debug) {
					EventLogger.GENERAL.debug(DisposeHandler.class.getSimpleName(), "Executing method " + methodName + " on Class : " + clazz);
				}
				Method disposeMethod = clazz.getDeclaredMethod(methodName);
				disposeMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				EventLogger.GAME_END.debug("Method " + methodName + " does not exist in class : " + clazz);
			} catch (Exception e) {
				EventLogger.GAME_END.error("Unable to execute method " + methodName + " on class : " + clazz, e);
			}
		}
	}
	/**
	 * Each class's disposeOnFinish runs first; then the FrameRotateTo pool is emptied and all
	 * tasks scheduled on the shared Timer are cancelled.
	 */
	public static void disposeOnFinish() {
		execute(DISPOSE_METHOD_NAME);
		EventLogger.GAME_END.debug("Disposing Action Pools");
		disposeActionPools();
		EventLogger.GAME_END.debug("Disposing Timer Tasks");
		Timer.instance().clear();
	}

	/**
	 * Each stage is cleared of actors, disposed and nulled; the null checks make a repeated call
	 * do nothing.
	 */
	private static void disposeStages() {
		if (KiwiGame.gameStage != null) {
			KiwiGame.gameStage.clear();
			KiwiGame.gameStage.dispose();
			KiwiGame.gameStage = null;
		}
		if (KiwiGame.uiStage != null) {
			KiwiGame.uiStage.clear();
			KiwiGame.uiStage.dispose();
			KiwiGame.uiStage = null;
		}
	}

	/**
	 * Only the FrameRotateTo action pool is cleared here.
	 */
	private static void disposeActionPools() {
		Pools.get(ActionActor.FrameRotateTo.class).clear();
	}
}
