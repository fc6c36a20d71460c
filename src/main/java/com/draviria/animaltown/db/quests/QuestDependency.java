/*
 * Row of quest_dependencies pairing one quest id with one quest id it depends on, so a quest with
 * several prerequisites has one row per prerequisite.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quest_dependencies")
public class QuestDependency extends BaseDaoEnabled<QuestDependency, Integer> {

	@DatabaseField
	private int version;

	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField(columnName = "quest_id")
	public String quest;
	
	/**
	 * Public so that code outside this class can refer to the column by name.
	 */
	public static final String DEPENDS_ON_QUEST_ID_COL = "dependson_quest_id";
	@DatabaseField(columnName = DEPENDS_ON_QUEST_ID_COL)
	private String dependsonQuest;

	public String getDependsOnQuestId() {
		return dependsonQuest;
	}
	
	/**
	 * No-argument constructor used when a row is loaded from the table.
	 */
	public QuestDependency(){

	}
	public QuestDependency(int id, String quest, String dependsonQuest){
		this.id = id;
		this.quest = quest;
		this.dependsonQuest = dependsonQuest;
	}
}
