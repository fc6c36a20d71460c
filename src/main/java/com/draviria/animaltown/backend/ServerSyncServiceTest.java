/*
 * Repeatedly sends one quest-task update through a ServerSyncManager at random intervals so that
 * the sync path can be exercised. The constructor builds a single ServerTask once, and every round
 * reuses it. run waits one minute, then genActions sleeps, executes the task, picks the next delay
 * and calls itself again.
 */
package com.draviria.animaltown.backend;

import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerRequestParam;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.ServerTask;

import java.util.Random;

public class ServerSyncServiceTest implements Runnable
{

	// This is a test class to test the server sync service
	public static boolean performTest = false;
	
	private ServerSyncManager syncManager;
	private QuestTask qtask;
	private Random rand;
	private ServerTask task;

	public ServerSyncServiceTest(QuestTask qtask, ServerSyncManager syncManager)
	{
		this.qtask = qtask;
		this.syncManager = syncManager;
		// The seed comes from the clock, so each run produces a different delay sequence.
		this.rand = new Random(System.currentTimeMillis());
		// The URL is built once, for the user id current at construction, and every execute reuses
		// it.
		String url = ServerApi.questTaskUpdateURL(ServerAction.QUEST_TASK_UPDATE,User.getUserId(),qtask,null);
		task = new ServerTask(new ServerRequestParam(ServerAction.QUEST_TASK_UPDATE,url,null));
	}
	

	void genActions(long sleep)
	{
		try
		{
			System.out.println("SyncServiceTestSleeping for "+sleep+" ms");
			// An interrupt during the sleep is only printed, and the round still executes.
			Thread.sleep(sleep);
		} catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			System.out.println("SyncServiceTestExecuting quest-task-update now");
			syncManager.execute(task);
			// nextInt(150) returns 0 to 149, so the next delay runs from (0+3)*100 = 300 ms to
			// (149+3)*100 = 15200 ms.
			sleep = (rand.nextInt(150) + 3) * 100;
		} catch (Exception e)
		{
			System.out.println("SyncServiceTestGot error while executing quest update task");
			e.printStackTrace();
			// After a failed execute, the next attempt waits a fixed 20 seconds.
			sleep = 20000;
		}
		System.out.println("SyncServiceTestCalling quest-task-update recursively");
		genActions(sleep);
		
	}

	@Override
	public void run()
	{
		// 1 * 60 * 1000 = 60000 ms, so the first update is sent one minute after run starts.
		long sleep = 1 * 60 * 1000;
		genActions(sleep);
	}
	

}
