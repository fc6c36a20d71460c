/*
 * Row of quest_rewards linked to its quest through a foreign key. getGenericReward turns the
 * stored reward id, quantity and type into a GenericReward, which Quest copies when granting
 * rewards on completion.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.VerifiableDaoEnabled;

@DatabaseTable(tableName = "quest_rewards")
public class QuestReward extends VerifiableDaoEnabled<QuestReward, Integer> {

	@DatabaseField(columnName = "quest_reward_id", id = true)
	public int id;
	
	@DatabaseField(columnName = "quest_id", foreign = true)
	private Quest quest;
	
	@DatabaseField
	private String rewardid;

	@DatabaseField
	public int quantity;

	@DatabaseField
	public int rewardType;

	/**
	 * Not stored in the table; built on first use and cached.
	 */
	public GenericReward reward;

	public QuestReward(){

	}
	public QuestReward(int id, Quest quest, String rewardid, int quantity){
		this.id = id;
		this.quest = quest;
		this.rewardid = rewardid;
		this.quantity = quantity;
	}

	/**
	 * Concatenates the id, quest id, reward id, type and quantity with no separators.
	 */
	@Override
	public String getMD5HashString() {
		return id+quest.id+rewardid+rewardType+quantity;
	}

	/**
	 * Built once; later changes to rewardid or quantity do not reach a reward that has already
	 * been built.
	 */
	public GenericReward getGenericReward() {
		if(reward == null) {
			reward = new GenericReward(rewardid,quantity,rewardType);
		}
		return reward;
	}

	public void setRewardId(String rewardid) {
		this.rewardid = rewardid;
	}
	
	public String getRewardId(){
		return rewardid;
	}
}
