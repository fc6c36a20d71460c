/*
 * Holds one server response: rewards, parameters, nested source and type reward arrays, and a
 * failure flag. Its helpers flatten the arrays into maps. A null array yields an empty map, and
 * when keys repeat the last entry wins.
 */
package com.draviria.backend;

import java.util.HashMap;
import java.util.Map;

public class GameResponse {
	public Reward[] rewards;
	public Parameter[] parameters;
	public String itemId;
	public Object jsonObject;
	/**
	 * Filled by takeBatchActionWithUrl from the originating request before success is reported.
	 */
	public ServerAction action;
	public SourceResourceArray[] sourceResourceArrays;
	public SourceTypeRewardArray[] sourceTypeRewardArrays;
	/**
	 * When true inside a batch, takeBatchActionWithUrl resends that request on its own instead of
	 * reporting success.
	 */
	public boolean failed = false;

	public String toString() {
		// Rewards are joined with no separator, so two rewards print as "gold: 5wood: 3".
		String str = "{GameResponse:: rewards: [";
		if(rewards != null) {
			for(Reward reward: rewards) {
				str += reward.resourceId + ": " + reward.quantity;
			}
		}
		str += "]" + ", itemId: " + itemId + " }";
		return str;
	}
	public Map<String, Integer> getRewards() {
		Map<String, Integer> rewardsMap = new HashMap<String, Integer>();
		if(rewards != null) {
			for(Reward reward: rewards) {
				rewardsMap.put(reward.resourceId, reward.quantity);
			}
		}
		return rewardsMap;
	}
	public Map<String, String> getParameters() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		if(parameters != null) {
			for(Parameter parameter: parameters) {
				parametersMap.put(parameter.key, parameter.value);
			}
		}
		return parametersMap;
	}
	/**
	 * Builds a map from source to type to id to value; for example, source "quest" with type
	 * "coins" holding id "a" = 5 becomes {quest={coins={a=5}}}.
	 */
	public HashMap<String, HashMap<String, HashMap<String, Integer>>> getSourceTypeRewards() {
		HashMap<String, HashMap<String, HashMap<String, Integer>>> sourceTypeRewardsMap = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();
		if(sourceTypeRewardArrays != null) {
			for(SourceTypeRewardArray sourceTypeRewardArray : sourceTypeRewardArrays) {
				HashMap<String, HashMap<String, Integer>> typeRewMap = new HashMap<String, HashMap<String, Integer>>();
				for(TypeReward typeReward: sourceTypeRewardArray.value) {
					HashMap<String, Integer> rewardsMap = new HashMap<String, Integer>(); 
					for(NewReward reward: typeReward.value) {
						rewardsMap.put(reward.id, reward.value);
					}
					typeRewMap.put(typeReward.type, rewardsMap);
				}
				sourceTypeRewardsMap.put(sourceTypeRewardArray.source, typeRewMap);
			}
		}
		return sourceTypeRewardsMap;
	}
	
	/**
	 * A source whose value array is null still appears, mapped to an empty map.
	 */
	public HashMap<String, Map<String, Integer>> getSourceResources() {
		HashMap<String, Map<String, Integer>> sourceRewardsMap = new HashMap<String, Map<String,Integer>>();
		if(sourceResourceArrays != null) {
			for(SourceResourceArray sourceResourceArray : sourceResourceArrays) {
				HashMap<String, Integer> rewardsMap = new HashMap<String, Integer>();
				if(sourceResourceArray.value != null) {
					for(Reward reward: sourceResourceArray.value) {
						rewardsMap.put(reward.resourceId, reward.quantity);
					}
				}
				sourceRewardsMap.put(sourceResourceArray.key, rewardsMap);
			}
		}
		return sourceRewardsMap;
	}
	
	public static void main(String[] args) {
	}
}
