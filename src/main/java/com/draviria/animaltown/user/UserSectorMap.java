/*
 * Tracks which sector slots are held by which neighbour and hands out free slots in a
 * pseudo-random order. initSectorMap has to run first: it seeds the generator with the numeric
 * user id, refills the free slot list with 0 to SECTOR_NUM_SLOTS-1 and empties both collections,
 * so a given user gets the same slot sequence each time. populateSectorMap then fills every slot
 * still missing from the map with a new faction neighbour, which also takes that slot out of the
 * free list. A faction can later be removed by an id that ends in its slot number.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UserSectorMap {
	
	//slot_id,userneighbour
	private Map<Integer,UserNeighbour> sectorUsersMap = new HashMap<Integer, UserNeighbour>();

	
	/**
	 * Holds the faction neighbours created by populateSectorMap.
	 */
	private List<UserNeighbour> userfactions = new ArrayList<UserNeighbour>();
	
	/**
	 * Free slot ids; getEmptySlot and putIntoMap take slots out of it, and initSlots refills it.
	 */
	private List<Integer> slots = new ArrayList<Integer>();

    /**
     * Null until initRandomSeed runs, so getEmptySlot needs initSectorMap or initRandomSeed first
     * whenever slots remain.
     */
    private Random random;

	public Map<Integer, UserNeighbour> getSectorUsersMap() {
		return sectorUsersMap;
	}

	public void setSectorUsersMap(Map<Integer, UserNeighbour> sectorUsersMap) {
		this.sectorUsersMap = sectorUsersMap;
	}

	public List<UserNeighbour> getUserfactions() {
		return userfactions;
	}

	public void setUserfactions(List<UserNeighbour> userfactions) {
		this.userfactions = userfactions;
	}

	public List<Integer> getSlots() {
		return slots;
	}

	public void setSlots(List<Integer> slots) {
		this.slots = slots;
	}



    public void initSlots() {
        slots.clear();
        for(int i = 0 ; i < Config.SECTOR_NUM_SLOTS ; i++) {
            slots.add(i);
        }
    }

	public void initRandomSeed(int seed) {
		random = new Random(seed);
	}
	
	public boolean checkIfSectorSlotEmpty(int slot_id){
		
		return !(sectorUsersMap.containsKey(slot_id));		
	}
	
	
	/**
	 * Unlike putIntoMap, this leaves the slot in the free list, so getEmptySlot may still return
	 * it.
	 */
	public void addUser(int slot_id , UserNeighbour userneighbour){
		sectorUsersMap.put(slot_id,userneighbour);
	}
	
	public int getEmptySlot(){
        // With no slots left there is no empty slot: logs and returns -1.
        if(slots.size() == 0) {
            debugFunction("slot full case");
            return -1;
        }

		// Picks a random position, returns its slot id and removes it, so it is not handed out
		// again until initSlots runs.
		int random_slot_index = random.nextInt(slots.size());
		int slot_id = slots.get(random_slot_index);
		
		slots.remove(random_slot_index);
		return slot_id;
	}

    public void putIntoMap(int slot_id, UserNeighbour userneighbour){
        sectorUsersMap.put(slot_id,userneighbour);
        // Boxing makes List.remove match the slot id by value instead of treating it as an index;
        // e.g. slot 5 in [2, 5] removes the 5 rather than the element at index 5.
        slots.remove(new Integer(slot_id));
    }

    public void initSectorMap(){
        // The user id must be numeric, because it is parsed to seed the generator.
        initRandomSeed(Integer.parseInt(User.getUserId()));
        initSlots();
        userfactions.clear();
        sectorUsersMap.clear();
        UserNeighbour.setCounter(0);
    }

	public void populateSectorMap() {
        initSectorMap();

        AssetHelper.getAllUserNeighbours();

        for(int slotId = 0; slotId < Config.SECTOR_NUM_SLOTS; slotId++) {
            // Only slots still unfilled after the neighbours are loaded become factions.
            if(!sectorUsersMap.containsKey(slotId)) {
                UserNeighbour userneighbour = new UserNeighbour();
                userneighbour.initAsFaction(slotId);

                userfactions.add(userneighbour);
                putIntoMap(slotId, userneighbour);
                AssetHelper.addUserNeighbour(userneighbour);
            }
        }
	}

    public void destroyUserFaction(String userId) {
        // The slot comes from the text after the last underscore, e.g. an id ending in "_7" gives
        // slot 7; a non-numeric tail throws NumberFormatException.
        String slot= userId.substring(userId.lastIndexOf("_")+1);
        int slotId =  Integer.parseInt(slot);
        AssetHelper.removeUserNeighbour(slotId);

        UserNeighbour userneighbour = sectorUsersMap.get(slotId);
        userfactions.remove(userneighbour);
        sectorUsersMap.remove(slotId);
        AssetHelper.destroyUserAssetProperties(userId);
    }
	
	public void changeFactionState(String userId) {
	}
	
	/**
	 * Linear scan over the occupied slots that returns null when no neighbour has the id.
	 */
	public UserNeighbour getUserNeighbour(String userId){
        for(Map.Entry<Integer, UserNeighbour> entry : sectorUsersMap.entrySet()) {
            UserNeighbour userneighbour = entry.getValue();
            if(userneighbour.getUserId().equals(userId))
            return userneighbour;
        }

        return null;
	}

    /**
     * Logs the given text and then every occupied slot with its neighbour's user id.
     */
    public void debugFunction(String userId) {
        EventLogger.GENERAL.debug("SectorMapError:","Looking for slot for " + userId);
        for(Map.Entry<Integer, UserNeighbour> entry:sectorUsersMap.entrySet()) {
            UserNeighbour userneighbour = entry.getValue();
            EventLogger.GENERAL.debug("SectorMapError:", "User Neighbour Userid - " + userneighbour.getUserId() + "  Slot id -" +Integer.toString(userneighbour.getSlotId()));
        }
    }
	
}
