/*
 * Renders a tiled background map through a libGDX SpriteCache, optionally drawing the visible part
 * into an off-screen frame buffer whose texture is then drawn each frame, with an optional ripple
 * shader on top. addFullBg loads the map's tile textures and fills the cache with one entry per
 * pair of horizontal tiles. onUpdateCamera sets the projection and cull window and redraws the
 * frame buffer through setupFBO. render then draws that texture, or draws the cache straight to
 * the screen when no frame buffer could be created. The same SpriteCache also holds single-sprite
 * entries for environment actors, whose ids are recycled, and an edit-mode tile layer.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.tiled.TileAtlas;
import com.badlogic.gdx.graphics.g2d.tiled.TileLayer;
import com.badlogic.gdx.graphics.g2d.tiled.TileSet;
import com.badlogic.gdx.graphics.g2d.tiled.TiledLoader;
import com.badlogic.gdx.graphics.g2d.tiled.TiledMap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.SpriteCacheActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.actors.MyTileActor;

import java.util.StringTokenizer;

public class CacheManager implements Disposable{
	private static final String		TILE_PACK_NAME	= "tiles";
	FrameBuffer						fbo;
	TextureRegion					fboRegion;
	private TileAtlas				atlas;
	private SpriteCache				cache;
	private SpriteBatch				batch;
	/**
	 * Cache ids of the environment sprites currently shown; renderEnv draws exactly these.
	 */
	private IntArray				actorsCacheId	= new IntArray();
	/**
	 * Ids released by clearEnv; addEnvActor hands them out again, so existing cache slots are
	 * rewritten instead of new ones being appended.
	 */
	private IntArray				freeActorsCacheId	= new IntArray();
	int								SpriteActorsSize = 50;
	private TiledMap				map;
	/**
	 * One cache id per tile pair, stored at index width * row + first column of the pair; only
	 * even column slots are filled and the odd ones stay 0.
	 */
	private int[]					fullBgCacheIds;
	private int						editModeTilesCacheId;
	boolean							drawFromFbo		= false;
	boolean							addShader		= false;
	ShaderProgram					shader;
	private final String			vertexShader	= "attribute vec4 a_position;\n" + "attribute vec4 a_color;\n" + "attribute vec2 a_texCoord0;\n" + "uniform mat4 u_projTrans;\n" + "varying vec4 v_color;\n" + "varying vec2 v_texCoords;\n\n"
																+ "void main()\n" + "{\n" + "   v_color = a_color;\n" + "   v_texCoords = a_texCoord0;\n" + "   gl_Position =  u_projTrans * a_position;\n" + "}\n";

	private final String			UNIFORM_RESOLUTION = "resolution";
	private final String			UNIFORM_TIME = "time";

	// Ripple effect around the tap point, driven by the "resolution" and "time" uniforms
	private final String FRAGMENTSHADER = "#ifdef GL_ES\n" + 
			"precision mediump float;\n" + 
			"#endif\n" + 
			"uniform sampler2D u_texture;\n" +
			"varying vec4 v_color;\n" + 
			"varying vec2 v_texCoords;\n" + 
			"uniform vec4 resolution;\n" + 
			"uniform vec2 time;\n" + 
			"void main() {\n" + 
			"\tvec2 tap = resolution.zw;\n" +
			"\ttap.x = resolution.x - tap.x;\n" +
			"\tvec2 tPos = 1.0 - 2.0 * tap.xy / resolution.xy;\n" + 
			"\tvec2 cPos = 1.0 - 2.0 * v_texCoords.xy;\n" +			
			"\tcPos = cPos + tPos;\n" +			
			"\tfloat cLength = length(cPos);\n" + 
			"\tfloat radius = 36.0 * time.y;\n" + 
			"\tfloat amplitude = 0.05 * time.y;\n" +
			"\tvec2 uv = v_texCoords.xy+(cPos/cLength)*cos(cLength*radius-time.x *4.0)*amplitude;\n" + 
			"\tgl_FragColor = v_color*texture2D(u_texture,uv); \n" + 
			"}";

		/**
		 * Ripple state: tap sets the length to 1500 and timeRemaining to 1.5 seconds, and render
		 * derives mCurrentWaveLength from the time left on each frame; a value of 0 means no
		 * ripple is running.
		 */
		private int mWaveLength = 4000;
		private int mCurrentWaveLength = 0;
		private float mDropCenterX = -1;
		private float mDropCenterY = -1;
		private float totalTime = 0;
		private float timeRemaining = 0;

	private int totalCaches = 0;
	private static final int	PER_CACHE_Y_TILES	= 1;
	private static final int	PER_CACHE_X_TILES	= 2;
	/**
	 * Cull window in world units, set by onUpdateCamera; until then all four are 0, so setupFBO
	 * draws only the cache whose origin is at 0,0.
	 */
	private float				cullLeft			= 0;
	private float				cullRight			= 0;
	private float				cullBottom			= 0;
	private float				cullTop				= 0;
	private int					cachesDrawn			= 0;
	private int					oldTilesDrawn		= 0;
	/**
	 * Scratch counters for setupFBO's loop: frameIndex walks fullBgCacheIds, while xValue and
	 * yValue hold the world position of the current cache.
	 */
	private int					frameIndex			= 0;
	private int					xValue				= 0;
	private int					yValue				= 0;

	public CacheManager(SpriteBatch batch) {
    	// In high resolution the tile size read from the file is replaced, so every later position
    	// and cull bound uses the HD size.
    	map		= TiledLoader.createMap(Gdx.files.internal(Config.ASSET_FOLDER_BG+"/env/base.tmx"));
    	if(Config.HIGH_RESOLUTION){
    		map.tileHeight = Config.hdTileHeight;
    		map.tileWidth = Config.hdTileWidth;
    	}
		// If the device cannot create the frame buffer, drawFromFbo stays false and render falls
		// back to drawing the cache directly on every frame.
		try {
			fbo = new FrameBuffer(Pixmap.Format.RGB565, Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT,false);
			fboRegion = new TextureRegion(fbo.getColorBufferTexture(),0,0,fbo.getWidth(),fbo.getHeight());
			// Frame buffer textures are stored bottom-up, so the region is flipped vertically to
			// draw upright.
			fboRegion.flip(false, true);
			drawFromFbo = true;
		} catch (Exception e) {
			drawFromFbo = false;
		}
		// Room for 1200 sprites, shared by the background pairs, the edit-mode tiles and the
		// environment sprites.
		cache = new SpriteCache(3 * 400, false);
		this.batch = batch;
		// Non-pedantic, so setting a uniform that the shader compiler dropped does not throw.
		ShaderProgram.pedantic = false;
		 
		shader = new ShaderProgram(vertexShader, FRAGMENTSHADER);
	}

	public void addFullBg(){
		// The background is built only once; later calls do nothing because the id array is
		// already set.
		if (fullBgCacheIds == null) {
			fullBgCacheIds = new int[((map.width + 0) * (map.height + 0))];			
			
			Config.fullBgTileHeight = map.tileHeight;
			Config.fullBgTileWidth = map.tileWidth;
			Config.fullBgNumTilesX = map.width;
			Config.fullBgNumTilesY = map.height;

			IntMap<TextureRegion> tileAssets = new IntMap<TextureRegion>();
			IntMap<boolean[]> flipMap = new IntMap<boolean[]>(); 

			long startTime = System.currentTimeMillis();
			// First pass queues every tile texture, then loading is finished in one go
			for (TileSet tileset : map.tileSets) {
				String name = tileset.name;
				// A -x, -y or -xy suffix marks a flipped copy of a packed texture; it is cut off
				// to find the base name, and in the second pass it picks the flip flags.
				if(tileset.name.endsWith("-x")) {
					name = tileset.name.split("-x")[0];
				} else if(tileset.name.endsWith("-y")) {
					name = tileset.name.split("-y")[0];
				} else if(tileset.name.endsWith("-xy")) {
					name = tileset.name.split("-xy")[0];
				}
				 GameAssetManager.TextureAsset asset = PackedAsset.get(TILE_PACK_NAME, name);
				 asset.setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);
				 asset.isLoaded();
				 
			}
			GameAssetManager.TextureAsset.getAssetManager().finishLoading();
			for (TileSet tileset : map.tileSets) {

				String name = tileset.name;
				boolean  flipX = false;
				boolean  flipY = false;
				if(tileset.name.endsWith("-x")) {
					flipY = true;
					name = tileset.name.split("-x")[0];
				} else if(tileset.name.endsWith("-y")) {
					flipX = true;
					name = tileset.name.split("-y")[0];
				} else if(tileset.name.endsWith("-xy")) {
					flipX = true;
					flipY = true;
					name = tileset.name.split("-xy")[0];
				}
				 GameAssetManager.TextureAsset asset = PackedAsset.get(TILE_PACK_NAME, name);
				 asset.setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);
				 asset.load();
				 asset.setAsBlockingAsset();
				 // Regions are keyed by the tileset's firstgid and looked up below by the raw tile
				 // id, so each tile id in layer 0 must equal some tileset's firstgid; any other id
				 // yields a null region.
				 tileAssets.put(tileset.firstgid, asset.getTextureRegion());
				 flipMap.put(tileset.firstgid, new boolean[] { flipX, flipY });
			}
			
			// parseInt throws if either property is missing or not an integer, and because
			// fullBgCacheIds is already set, a later call would not retry.
			String bottomTileOffsetXString = map.properties.get("bottomTileOffsetX");
			String bottomTileOffsetYString = map.properties.get("bottomTileOffsetY");
			float bottomTileOffsetX = (float) Integer.parseInt(bottomTileOffsetXString);
			float bottomTileOffsetY = (float) Integer.parseInt(bottomTileOffsetYString);
			// The file's offsets are in SD pixels and are scaled by the HD/SD tile ratio; for
			// example, an offset of 10 with an SD width of 64 and an HD width of 128 becomes 20.
			if(Config.HIGH_RESOLUTION){
				Config.tileOffsetX = Config.hdTileWidth*bottomTileOffsetX/Config.sdTileWidth;
				Config.tileOffsetY = Config.hdTileHeight*bottomTileOffsetY/Config.sdTileHeight;
			}else{
				Config.tileOffsetX = bottomTileOffsetX;
				Config.tileOffsetY = bottomTileOffsetY;
			}
			
			// xi stops before width - 1 so that the pair xi, xi + 1 stays in range; for an odd
			// width the last column is left out (width 5 caches columns 0 to 3).
			for (int xi = 0; xi < (map.width - 1); xi += PER_CACHE_X_TILES) {
				for (int yi = 0; yi < (map.height + 0); yi++) {
					 cache.beginCache();
						
					for (int yi2 = 0; yi2 < PER_CACHE_Y_TILES; yi2++) {
						int justYi = (yi + yi2);
						for (int xi2 = 0; xi2 < PER_CACHE_X_TILES; xi2++) {
							int realXi = xi + xi2;
							TileLayer layer = map.layers.get(0);
							// TMX rows run top-down while world y grows upward, so row height - 1
							// - y is read; on a 20-row map, world row 0 uses layer row 19.
							int assetId = layer.tiles[(map.height - 1 - justYi)][realXi];
							TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) tileAssets.get(assetId);
							cache.add(region.getTexture(), map.tileWidth * realXi, map.tileHeight * justYi, map.tileWidth, map.tileHeight, region.getRegionX(), region.getRegionY(),map.tileWidth, map.tileHeight, flipMap.get(assetId)[0], flipMap.get(assetId)[1]);							
						}
					}
					// For example, width 10, row 3 and xi 4 store the id at index 34.
					fullBgCacheIds[(map.width * yi) + xi] = cache.endCache();
					totalCaches++;
				}
			}
			// Draws the initial view so render has content to show before the first camera update.
			setupFBO();
			EventLogger.LIFECYCLE.debug("Tile Map renderer time : ", System.currentTimeMillis() - startTime);
		}
	}
	
	/**
	 * The cull window is widened by one cache on the left and bottom because each cache is tested
	 * by its lower-left corner, so a pair that starts just off screen but overlaps it is still
	 * drawn; the view is then redrawn.
	 */
	public void onUpdateCamera(Camera camera) {
		cache.getProjectionMatrix().set(camera.combined);
		cullLeft	= SharedConfig.stageViewport.x - map.tileWidth * PER_CACHE_X_TILES;
		cullRight	= SharedConfig.stageViewport.x + SharedConfig.stageViewport.width;
		cullBottom	= SharedConfig.stageViewport.y - map.tileHeight * PER_CACHE_Y_TILES;
		cullTop		= SharedConfig.stageViewport.y + SharedConfig.stageViewport.height;
		
		setupFBO();
	}

	/**
	 * Draws every background cache inside the cull window, into the frame buffer when one exists
	 * or to the current target otherwise; blending is off during the draw and turned back on at
	 * the end. Requires addFullBg to have filled fullBgCacheIds.
	 */
	public void setupFBO() {
		Gdx.gl.glDisable(GL20.GL_BLEND);
		if(drawFromFbo){
			fbo.begin();
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		cache.begin();
		frameIndex = 0;
		yValue = 0;
		// frameIndex follows the row-major order addFullBg used: a culled row skips all width
		// slots, and a drawn row advances two slots per pair.
		for (int yi = 0; yi < map.height; yi++) {
			// yValue is the row's bottom edge, tileHeight * yi, matching the positions the caches
			// were built with.
			boolean drawRow = (yValue <= cullTop) && (yValue >= cullBottom);
			if (!drawRow) {
				frameIndex += map.width;
			} else {
				xValue = 0;
				for (int xi = 0; xi < (map.width - 1); xi += PER_CACHE_X_TILES) {
					boolean draw = (xValue <= cullRight) && (xValue >= cullLeft);
					if (draw) {
						cache.draw(fullBgCacheIds[frameIndex]);
					}
					xValue += (map.tileWidth * PER_CACHE_X_TILES);
					frameIndex += PER_CACHE_X_TILES;
				}
			}
			yValue += map.tileHeight;
		}
		cache.end();
		if(drawFromFbo){
			fbo.end();
		}
		Gdx.gl.glEnable(GL20.GL_BLEND);
	}

	public void render() {
		if(drawFromFbo){
			batch.setColor(Color.WHITE);

			if(addShader){
				if(Config.isBaseMode()){
					addShader = false;
					mCurrentWaveLength = 0;
				}else{
					if(timeRemaining < 0){
						timeRemaining = 0;
					}
					// Example: right after tap, 1.5 s remain with a length of 1500, giving 2250
					// and a shader time of -2.25; as timeRemaining falls this reaches 0, which
					// ends the ripple.
					mCurrentWaveLength = (int) (timeRemaining*mWaveLength);
					timeRemaining -= Gdx.graphics.getDeltaTime();
					
					// The frame that reaches 0 is still drawn with the shader; the next frame
					// takes the plain path.
					if(mCurrentWaveLength == 0){
						addShader = false;
					}
					
					float currentTime =  -0.001f * mCurrentWaveLength;
					// The time left scales the ripple radius and amplitude in the shader, so the
					// wave flattens as it runs out.
					float aliveTimer = timeRemaining;
					batch.setShader(shader);
					// Uniforms are set after begin because the batch binds its shader there.
					batch.begin();
					
					shader.setUniformf("resolution",fboRegion.getRegionWidth(),fboRegion.getRegionHeight(),mDropCenterX,mDropCenterY);
					shader.setUniformf("time",	currentTime,aliveTimer);
					batch.draw(fboRegion, 0, 0);
					batch.end();
					// Restores the default shader so later users of the shared batch are
					// unaffected.
					batch.setShader(null);
				}
				
				
			}else{
				batch.begin();			
				batch.draw(fboRegion, 0, 0);
				batch.end();
			}
		}else{
			// Without a frame buffer, the cache is drawn straight to the screen on every frame.
			setupFBO();
		}
	}

	/**
	 * Builds one cache with a tile sprite on each interior iso cell inside the base area, skipping
	 * the outer ring of the map bounds; all sprites share the region of the tile asset at 1,1.
	 */
	public void addEditModeTiles() {
		int minIsoX = Config.mapStartX + 1;
		int maxIsoX = Config.mapEndX - 1;
		int minIsoY = Config.mapStartY + 1;
		int maxIsoY = Config.mapEndY - 1;

		TiledAsset tileAsset = MyTileActor.getAsset(1, 1);
		tileAsset.setAsInDisposableAsset();


		cache.beginCache();
		for (int isoX = minIsoX; isoX <= maxIsoX; isoX++) {
			for (int isoY = minIsoY; isoY <= maxIsoY; isoY++) {
				MyTileActor tileActor = MyTileActor.getTileActorAt(isoX, isoY);
				if (tileActor.isInsideBaseArea()) {
					cache.add(tileAsset.getTextureRegion(), tileActor.getX(), tileActor.getY());
				}
			}
		}

		editModeTilesCacheId = cache.endCache();
	}

	public void pause() {

	}

	/**
	 * Recreates the frame buffer at the same size, points the flipped region at its new color
	 * texture and redraws the view, so render shows valid content after resuming.
	 */
	public void resume() {
		if(drawFromFbo){
			fbo.dispose();
			fboRegion.getTexture().dispose();
			fbo = new FrameBuffer(Pixmap.Format.RGB565, Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT,false);
			fboRegion.setTexture(fbo.getColorBufferTexture());
			setupFBO();
		}
	}

	@Override
	public void dispose() {
		cache.clear();
		cache.dispose();
		if(drawFromFbo){
			fboRegion.getTexture().dispose();
			fbo.dispose();
			// Cleared so a later resume does not touch the disposed frame buffer.
			drawFromFbo = false;
		}
	}

	public TiledMap getMap() {
		return map;
	}

	public TileAtlas getAtlas() {
		return atlas;
	}
	
	/**
	 * Parses comma-separated integers; the capacity (length + 1) / 2 is the most values such a
	 * string can hold ("1,2,3" has length 5 and room for 3), and shrink trims any spare room. A
	 * non-integer token throws NumberFormatException.
	 */
	private static IntArray createFromCSV(String str) {
		IntArray list = new IntArray(false, (str.length() + 1) / 2);
		StringTokenizer st = new StringTokenizer(str, ",");
		while (st.hasMoreTokens()) {
			list.add(Integer.parseInt(st.nextToken()));
		}
		list.shrink();
		return list;
	}

	/**
	 * Puts one actor sprite into its own cache, reusing a freed id when one exists; SpriteCache
	 * only lets a cache be redefined with no more sprites than before, and every env cache holds
	 * exactly one.
	 */
	public void addEnvActor(SpriteCacheActor spriteCacheActor) {
		 if (freeActorsCacheId.size > 0) {
			 cache.beginCache(freeActorsCacheId.pop());
		 } else {
			 cache.beginCache();
		 }
		 cache.add(spriteCacheActor.getRegion(), spriteCacheActor.getX(), spriteCacheActor.getY());
		 int tempId = cache.endCache();
		 actorsCacheId.add(tempId);
	}
	
	/**
	 * Hides all env sprites by moving their ids to the free list; the cache contents stay until
	 * addEnvActor overwrites them.
	 */
	public void clearEnv(){
		freeActorsCacheId.addAll(actorsCacheId);
		actorsCacheId.clear();
	}
	/**
	 * Env sprites are drawn with blending on for transparency, each in its own begin/end pair, and
	 * blending is switched off again afterwards.
	 */
	public void renderEnv() {
		 if(actorsCacheId.size>0){
		 Gdx.gl.glEnable(GL20.GL_BLEND);
		 for (int i = 0; i < actorsCacheId.size; i++) {
		 cache.begin();
		 cache.draw(actorsCacheId.get(i));
		 cache.end();
		 }
		 Gdx.gl.glDisable(GL20.GL_BLEND);
		 }
	}
	/**
	 * Starts a 1.5 second ripple at the given point; the call is ignored while a ripple is already
	 * running.
	 */
	public void tap(float x, float y) {
		if (mCurrentWaveLength == 0) {
			totalTime = 1.5f;
			mWaveLength = (int) (1000 * totalTime);
			mCurrentWaveLength = mWaveLength;
			timeRemaining = totalTime;
			mDropCenterX = x;
			mDropCenterY = y;
			addShader = true;
		}
	}

}
