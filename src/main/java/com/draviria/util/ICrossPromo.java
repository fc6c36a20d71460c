/*
 * Declares one callback taking a CrossPromoGame instance to check and show a popup.
 */
package com.draviria.util;

public interface ICrossPromo
{
	public void checkAndShowXpromoPopUp(CrossPromoGame crossPromoObj );
	
}
