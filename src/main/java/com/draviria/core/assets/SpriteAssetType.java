/*
 * Extendible sprite type whose name selects the sprite file used by getCached and whose flag sets
 * transparency checking.
 */
package com.draviria.core.assets;

public class SpriteAssetType extends ExtendibleEnum{
	
	public static SpriteAssetType GENERAL_LOADER_SPINNER=new SpriteAssetType("general_loader", false);
	
	public boolean checkTransparent=false;
	
	public SpriteAssetType(String name, boolean checkTransparent) {
		super(name);
		this.checkTransparent=checkTransparent;
	}

}
