/*
 * Operations the game calls to report progress events (level reached, in-app payment, social
 * connect) to Tapjoy and to open its offer wall or full-screen featured wall.
 */
package com.draviria.animaltown.tapjoy;

import com.draviria.animaltown.db.DbResource;

public interface ITapjoyTasks {
	
	
	public void notifyOnLevelChange(int currentLevel);
	
	public void displayTapjoyOfferWall(DbResource.Resource resource, String transactionId);
	
	public void displayTapjoyFeatureWall(String questId);
	
	public void displayTapjoyFeatureWall();	
	
	public void notifyOnInAppPayment() ;
	
	public void notifyOnConnectToFacebook();
	
}
