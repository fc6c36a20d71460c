/*
 * Builds and keeps one list of sound names to load. Event sounds are added once, and combat sounds
 * from the shared combat map are added or removed depending on whether the current user is an
 * enemy user. The background tracks are swapped between the normal and enemy sets. Enemy-mode
 * combat assets are registered into the combat map here, and the two add methods at the end
 * register more names that reach the list only on the next getAllSoundNames call. Every call
 * clears background entries in the sound manager before the list is rebuilt.
 */
package com.draviria.animaltown.sound;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.BackgroundSoundName;
import com.draviria.acore.sound.EventSoundName;
import com.draviria.acore.sound.SoundName;
import com.draviria.acore.utils.StringUtils;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoundList 
{

	/**
	 * Cached across calls: the same list object is changed and returned each time, so every caller
	 * shares it.
	 */
	private static List<SoundName> soundTypes = new ArrayList<SoundName>();
	public static List<SoundName> getAllSoundNames() 
	{
		// Event sounds are filled only while the list is empty, so the first-time-play check below
		// is made on the first build only.
		if(soundTypes.isEmpty() )
		{
			for (EventSoundList soundName : EventSoundList.values()) 
			{
				// FIRST_TIME_PLAY is kept only for a first-time play, and NO_SOUND is never
				// loaded.
				if(soundName == EventSoundList.FIRST_TIME_PLAY && !(KiwiGame.deviceApp.isFirstTimePlay()))
					continue;
				else if (soundName == EventSoundList.NO_SOUND)
					continue;
				soundTypes.add(soundName.soundType);
			}
		}
		
		if(Config.isEnemyMode())
		{
			// Each combat asset's combat and select sound names are registered once; null names
			// are skipped and an existing key keeps its first instance.
			for(UserAsset uAsset : User.combatAssets)
			{
				if(uAsset.getAsset().getCombatAssetSoundName() != null && !CombatSoundName.combatSoundNameMap.containsKey(uAsset.getAsset().getCombatAssetSoundName()))
					CombatSoundName.combatSoundNameMap.put(uAsset.getAsset().getCombatAssetSoundName(), new CombatSoundName(uAsset.getAsset().getCombatAssetSoundName()));
				
				if(uAsset.getAsset().getSelectSoundAssetName() != null && !CombatSoundName.combatSoundNameMap.containsKey(uAsset.getAsset().getSelectSoundAssetName()))
					CombatSoundName.combatSoundNameMap.put(uAsset.getAsset().getSelectSoundAssetName(), new CombatSoundName(uAsset.getAsset().getSelectSoundAssetName()));
			}
		}
		
		
		// Combat entries are added without duplicates for an enemy user and removed otherwise, so
		// the list follows the user type at each call.
		if(CombatSoundName.combatSoundNameMap.size() >0)
		{
			Iterator<Map.Entry<String, CombatSoundName>> it = CombatSoundName.combatSoundNameMap.entrySet().iterator();
		    while (it.hasNext()) 
		    {
		        Map.Entry<String, CombatSoundName> pairs = it.next();
		       
		        if(User.isEnemyUser())
		        {
		        	if(!(soundTypes.contains(pairs.getValue())))
		        		soundTypes.add(pairs.getValue());
		        }
		        else
		        {
		        	if(soundTypes.contains(pairs.getValue()))
		        		soundTypes.remove(pairs.getValue());
		        }
		    }
		}
		
		if(User.isEnemyUser())
		{
			// Sound manager background entries are cleared before the background set in the list
			// is replaced.
			SharedConfig.soundManager.clear(BackgroundSoundName.class);
			
			for (BackgroundSoundList soundName : BackgroundSoundList.values()) 
			{
				// The normal track is swapped for the enemy track; removal matches the
				// BackgroundSoundName instance each enum constant holds.
				soundTypes.remove(soundName.soundType);
			}
			
			for (EnemyBackgroundSoundList soundName : EnemyBackgroundSoundList.values()) 
			{
				soundTypes.add(soundName.soundType);
			}
		}
		else 
		{
			SharedConfig.soundManager.clear(BackgroundSoundName.class);
			
			Iterator<SoundName> sounds = soundTypes.iterator();
			while (sounds.hasNext()) 
			{
				SoundName sound = sounds.next();
				// Only entries whose exact class is BackgroundSoundName are removed, which covers
				// both the normal and enemy tracks before the normal set is added back.
				if(sound.getClass().equals(BackgroundSoundName.class)){
					sounds.remove();
				}
			}
			for (BackgroundSoundList soundName : BackgroundSoundList.values()) 
			{
				soundTypes.add(soundName.soundType);
			}
		}
		return soundTypes;
	}
	
	/**
	 * Each constant owns one EventSoundName named after the constant in lower case, e.g.
	 * BUTTON_TAP becomes button_tap; the first flag makes it load as Music rather than Sound.
	 */
	public static enum EventSoundList
	{
		BUTTON_TAP,
		PREAIRSTRIKE(true, true),
		PRENUKE(true, true),
		POPUP_WINDOW_CLOSE,
		POPUP_WINDOW_OPEN,
		EDIT_MODE_PLACE_ITEM,
		EDIT_MODE_SELL_ITEM,
		FIRST_TIME_PLAY(true, false),
		HUD,
		VICTORY(true, true),
		DEFEAT(true, true),
		CONTEXTMENU_ACTIVATE,
		CONTEXTMENU_DEACTIVATE,
		FUEL_COLLECT,
		STEEL_COLLECT,
		BOSS_WARNING,
		START_REPAIR(true, false),
		BONUS_DAMAGE(true, true),
		SHIELD(true, true),
		TASK_COMPLETE,
		UNIT_ORDER_FOLLOW_SOUND_1(true, false),
		UNIT_ORDER_FOLLOW_SOUND_2(true, false),
		UNIT_ORDER_FOLLOW_SOUND_3(true, false),
		UNIT_ORDER_FOLLOW_SOUND_4(true, false),
		
		UNIT_ENEMY_ATTACK_SOUND_1(true, true),
		UNIT_ENEMY_ATTACK_SOUND_2(true, true),
		UNIT_ENEMY_ATTACK_SOUND_3(true, true),
		UNIT_ENEMY_ATTACK_SOUND_4(true, true),
		UNIT_ENEMY_ATTACK_SOUND_5(true, true),
		
		RAFLE_SPIN(true, false),
		RAFLE_LOCK(true, false),
		NO_SOUND
		;
		 	 	
		public EventSoundName soundType;
		
		/**
		 * Fixed groups of the numbered order and enemy-attack constants, with four and five
		 * entries.
		 */
		public static EventSoundList[] UnitOrderSound = {UNIT_ORDER_FOLLOW_SOUND_1 , UNIT_ORDER_FOLLOW_SOUND_2, UNIT_ORDER_FOLLOW_SOUND_3, UNIT_ORDER_FOLLOW_SOUND_4};
		public static EventSoundList[] UnitEnemyAttackSound = {UNIT_ENEMY_ATTACK_SOUND_1 , UNIT_ENEMY_ATTACK_SOUND_2, UNIT_ENEMY_ATTACK_SOUND_3, UNIT_ENEMY_ATTACK_SOUND_4, UNIT_ENEMY_ATTACK_SOUND_5};
		
		private boolean isMusic = false;
		private boolean isEnemySound = false;
		
		EventSoundList()
		{
			this(false,false);
		}
		
		EventSoundList(boolean isMusic,boolean isEnemySound)
		{
			this(null , isMusic,isEnemySound );
		}
		
		EventSoundList(String name,boolean isMusic,boolean isEnemySound)
		{
			this.isMusic = isMusic;
			this.isEnemySound = isEnemySound;
			
			if (name == null)
				name = this.name();
			
			// NO_SOUND maps to the shared EventSoundName.NO_SOUND instead of a new name, so it
			// gets no sound class.
			if (name.equalsIgnoreCase("no_sound"))
				soundType = EventSoundName.NO_SOUND;
			else
			{
				soundType = new EventSoundName(StringUtils.toLowerCase(name));
				
				if(this.isMusic)
					soundType.setSoundClass(Music.class);
				else
					soundType.setSoundClass(Sound.class);	
			}
		}
		/**
		 * play, stop and isPlaying all pass this constant's sound name to the shared sound
		 * manager.
		 */
		public void play() 
		{
			SharedConfig.soundManager.play(soundType);
		}
		
		public void stop() 
		{
			SharedConfig.soundManager.stop(soundType);
		}
		
		public boolean isPlaying() 
		{
			return SharedConfig.soundManager.isPlaying(soundType);
		}
	}
	
	public static enum EnemyBackgroundSoundList
	{
		/**
		 * Track length in milliseconds: 122 * 1000 = 122000, a 122-second track.
		 */
		EBG1(122 * 1000),
		;
		
		public BackgroundSoundName soundType;
		
		EnemyBackgroundSoundList(long lengthInMillis) 
		{
			soundType = new BackgroundSoundName(StringUtils.toLowerCase(name()), lengthInMillis);
		}
	} 
	
	public static enum BackgroundSoundList
	{
		BG1(166 * 1000),
		;
		
		public BackgroundSoundName soundType;
		
		BackgroundSoundList(long lengthInMillis) 
		{
			soundType = new BackgroundSoundName(StringUtils.toLowerCase(name()), lengthInMillis);
		}
	} 
	
	/**
	 * Registers a combat name only for an enemy user; it reaches the load list on the next
	 * getAllSoundNames call.
	 */
	public static void addPostInitSoundNames(String assetName)
	{
		if(User.isEnemyUser())
			if(!CombatSoundName.combatSoundNameMap.containsKey(assetName))
				CombatSoundName.combatSoundNameMap.put(assetName, new CombatSoundName(assetName));
	}
	/**
	 * Registers for any user type; a key that is already present is left untouched.
	 */
	public static void addSelectSoundNames(String assetName)
	{
		if(!CombatSoundName.combatSoundNameMap.containsKey(assetName))
			CombatSoundName.combatSoundNameMap.put(assetName, new CombatSoundName(assetName));
	}
}
