/*
 * Orders quests by ascending priority, so lower priority numbers sort first.
 */
package com.draviria.animaltown.db.quests;

import java.util.Comparator;

public class QuestComparator implements Comparator<Quest> {

	@Override
	public int compare(Quest o1, Quest o2) {
		return ((o1.getPriority() > o2.getPriority()) ? 1 : (o1.getPriority() < o2.getPriority() ? -1 : 0));
	}


}
