/*
 * Animated sprite built from the regions of a packed atlas: setTextureRegions takes the regions
 * named after the sprite, or every region when none match, and turns them into a looping
 * Animation. getNextFrame moves the current region along with state time, and the offset and
 * transparency methods map coordinates through that current region, mirroring them when flipped.
 * The static get methods reuse an existing asset with the same key before creating one, and
 * getCached keeps one asset per SpriteAssetType until onExit clears them.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class SpriteAsset extends PackedAsset{
	
	/**
	 * Filled lazily by getCached and emptied only by onExit.
	 */
	private static Map<SpriteAssetType, SpriteAsset> assetMap=new HashMap<SpriteAssetType, SpriteAsset>();

	private Animation animation;
	
	private int fps=0;
	
	private int rightOffset=0;
	
	private int totalFrameCount=0;
	
	private int keyframeIndex=0;
	
	protected SpriteAsset(String fileName, String spriteName, int fps) {
		super(fileName, spriteName);
		this.fps=fps;
	}

	protected SpriteAsset(String fileName, String spriteName, int tilesX, int tilesY, int fps, boolean checkTransparent) {
		super(fileName, spriteName, tilesX, tilesY, checkTransparent);
		this.fps=fps;
	}
	
	protected SpriteAsset(String fileName, int fps, boolean checkTransparent) {
		this(fileName, null, 0, 0, fps, checkTransparent);
	}
	
	@Override
	public int getRightOffset(){
		return rightOffset;
	}
	
	public float getOffsetY(boolean isFlipped){
		AtlasRegion aRegion=(AtlasRegion)region;
		return (aRegion==null)?0:aRegion.offsetY;
	}
	
	public float getOffsetX(boolean isFlipped){
		AtlasRegion aRegion=(AtlasRegion)region;
		// The flipped offset mirrors the trimmed area: originalWidth 64, offsetX 10 and
		// packedWidth 40 give 14.
		return (aRegion==null)?0:(isFlipped?(aRegion.originalWidth-aRegion.offsetX-aRegion.packedWidth):aRegion.offsetX);
	}

	
	@Override
	protected void setTextureRegions() {
		TextureAtlas atlas=getTextureAtlas();
		Array<AtlasRegion> spriteRegions=atlas.findRegions(assetName);
		if (spriteRegions.size==0){
			spriteRegions=atlas.getRegions();	
		}
		if (spriteRegions.size!=0){
			totalFrameCount=spriteRegions.size;
			AtlasRegion aRegion=spriteRegions.get(0);
			
			if (region!=null){
				region.setRegion(aRegion);
			} else{
				region=aRegion;
			}
			resetPatch();
			// With 12 frames and fps 0, fps becomes 12 and each frame lasts 1/12 s.
			if (fps<=0 ){
				fps=spriteRegions.size;//One loop per second by default
			}
			animation=new Animation(1f/fps, spriteRegions);
			width=aRegion.originalWidth;
			height=aRegion.originalHeight;
			// Where the packed image ends inside the original frame; for example, offsetX 10 plus
			// packedWidth 40 gives 50.
			rightOffset=(int) (aRegion.offsetX+aRegion.packedWidth);
		}
		else{
			Gdx.app.error(getClass().getName(), "Sprite regions are empty for "+fileName);
		}
	}
	

	@Override
	public boolean isTransparent(int x, int y, boolean isFlipped) {
		boolean transparent=false;
		// Returns false unless transparency data exists for this file and the asset is loaded.
		if (GameAssetManager.transparencyData.containsKey(fileName) && isLoaded()){
			
			float xWithinRegion=(isFlipped?((AtlasRegion)region).packedWidth-x:x); 
			float yWithinRegion=y;
			float pointX=region.getRegionX()+xWithinRegion;
			// y is measured from the bottom of the region, so y 0 maps to texture row regionY plus
			// regionHeight.
			float pointY=region.getRegionY()+region.getRegionHeight()-yWithinRegion;
			transparent=GameAssetManager.transparencyData.get(fileName).isTransparent((int)pointX, (int)pointY);
		}
		return transparent;
	}

	public TextureRegion getNextFrame(float stateTime){
		if (animation==null) return null;
		// Negative state times are folded by abs, and looping wraps times past the last frame; the
		// chosen frame becomes the region used by the offset and transparency methods.
		region=animation.getKeyFrame(Math.abs(stateTime), true);
		keyframeIndex=animation.getKeyFrameIndex(Math.abs(stateTime));
		return region;
	}
	
	public int getKeyFrameIndex(){
		return keyframeIndex;
	}
	
	public int getTotalFrameCount(){
		return totalFrameCount;
	}
	
	public static SpriteAsset getCached(SpriteAssetType type){
		if (!assetMap.containsKey(type)){
			String fileName=AssetConfig.assetFolderMisc+"/sprite_"+type.name+".txt";
			// The path comes from the type name, and fps 0 defaults to one loop per second.
			assetMap.put(type, get(fileName, null, 0, 0, 0, type.checkTransparent));
		}
		return assetMap.get(type);
	}
	
	public static SpriteAsset get(String imagePath, String spriteName, int tilesX, int tilesY, int fps, boolean checkTransparent) {
		// The key separates the tile counts, so 1 and 12 against 11 and 2 give different keys.
		String imageKey=imagePath+spriteName+"#"+tilesX+","+tilesY;
		SpriteAsset asset=getExistingAsset(imagePath, imageKey, SpriteAsset.class);
		if (asset==null){
			asset=new SpriteAsset(imagePath, spriteName, tilesX, tilesY, fps, checkTransparent);
			asset.imageKey=imageKey;
		}
		return asset;
	}
	
	/**
	 * <p>Gets the sprite spriteName from the pack file of the pack packName
	 */
	public static SpriteAsset get(String packName, String spriteName, int fps){
		String imagePackPath=GameAssetManager.GameFileHandleResolver.getAssetDirectory("packs")+"/"+packName+"/pack";
		String imageKey=imagePackPath+spriteName;
		SpriteAsset asset=getExistingAsset(imagePackPath, imageKey, SpriteAsset.class);
		if (asset==null){
			asset=new SpriteAsset(imagePackPath, spriteName, fps);
			asset.imageKey=imageKey;
		}
		return asset;
	}	
	
	public static void onExit(){
		assetMap.clear();
	}
}
