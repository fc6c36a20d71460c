/*
 * Loads a texture atlas as a TextureAtlas whose regions carry attached data regions, and can thin
 * animation frames so that only pages holding kept frames become texture dependencies.
 * getDependencies gets the atlas data either by reading the file or from a PackedAssetParameter
 * filled by AsyncTextureAtlasLoader. It caches that data in the data field and returns one Texture
 * dependency per remaining page, recording each texture key in GameAssetManager.packedAssetMap.
 * loadSync then puts the loaded textures into that cached data, builds a CachedTextureAtlas, wraps
 * plain regions as PackedRegion and hooks every region named with " data" onto its owner. The data
 * field is shared state, so getDependencies and loadSync must run as a pair for one file at a
 * time.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader.TextureAtlasParameter;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Page;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pool;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * <p>A Loader that loads asynchronous, incurring in minimal use of textures
 * 
 *
 */
public class PackedAssetLoader extends AsynchronousAssetLoader<TextureAtlas, TextureAtlasParameter> {

	/**
	 * Slots per data array: data indices 0 and 1 are accepted, and any index from 2 up throws in
	 * both addData methods.
	 */
	private static final int MAX_DATA_COUNT=2;
	/**
	 * INITIATED and ERROR both hold false but are separate objects, so status is compared with
	 * them by reference to tell a pending load from a failed one.
	 */
	private static final Boolean INITIATED=new Boolean(false);
	private static final Boolean ERROR=new Boolean(false);
	/**
	 * Only its identity matters: getDependencies sets kept pages to it and drops every page whose
	 * texture is not this exact object.
	 */
	private static final Texture MARK=new Texture(0, 0, Format.Alpha);//Temporary texture marked for being packed, It should never be used in loading.
	/**
	 * TextureAtlas data, cached when {@link #getDependencies(String, TextureAtlasParameter)} is called.
	 */
	TextureAtlasData data;
	/**
	 * Stores maxIndex for all regions
	 */
	private ObjectIntMap<String> maxIndexMap=new ObjectIntMap<String>();
	/**
	 * Used in temporary basis within {@link #getDependencies(String, TextureAtlasParameter)}
	 */
	private Array<Region> tmpRegions=new Array<TextureAtlasData.Region>();
	/**
	 * Non-data regions of the atlas, wrapped as packed regions
	 */
	private Array<PackedRegion> originalRegions=new Array<PackedRegion>();
	
	/**
	 * Frame data regions (index 0 or above) gathered in loadSync and then attached to the region
	 * with the same base name and index; cleared on every call.
	 */
	private Array<AtlasRegion> frameDataRegions=new Array<TextureAtlas.AtlasRegion>(false, 1);
	
	/**
	 * Angle data regions (negative index) gathered in loadSync and attached to every region with
	 * the same base name.
	 */
	private Array<AtlasRegion> angleDataRegions=new Array<TextureAtlas.AtlasRegion>(false, 1);
	
	public PackedAssetLoader(FileHandleResolver resolver) {
		super(resolver);
	}


	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, TextureAtlasParameter parameter) {
		// Any parameter that is not a PackedAssetParameter fails this cast, so the instanceof check
		// further down never sees another type; a null parameter passes and reads the atlas file.
		final PackedAssetParameter newParams=(PackedAssetParameter)parameter;
		// A non-null status means AsyncTextureAtlasLoader produces the atlas data, so it is not
		// read from the file here.
		if (newParams!=null && newParams.status !=null){
			// Should wait on this parameter to be initialized.
			synchronized (parameter) {
				// Waits only while status is still the INITIATED object; run holds this same
				// monitor while loading and calls notifyAll afterwards, and if run has already
				// finished no wait happens.
				if (newParams.status == INITIATED){
					try {
						AssetLogger.debug("AsyncTextureAtlasLoader : Waiting on asset : "+fileName);
						newParams.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Unboxing makes both INITIATED and ERROR equal false, so any status other than true
			// aborts, including one still pending after an interrupted wait.
			if (newParams.status == false) throw new GdxRuntimeException("Unable to load asset : "+fileName);
			data=newParams.textureAtlasData;
		}
		else{
			final FileHandle atlasFile=resolve(fileName);
		    final FileHandle imgDir=atlasFile.parent();
			// Reads the atlas description on this thread; the final false is the flip flag of
			// TextureAtlasData.
			data=new TextureAtlasData(atlasFile, imgDir, false);
		}
		final Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
		PackedAssetParameter packedAssetParams=null;
		int frameCount=-1;
		if (parameter instanceof PackedAssetParameter){
			packedAssetParams=((PackedAssetParameter) parameter);
			frameCount=packedAssetParams.frameCount;
		}
		// Thinning runs only for a positive frameCount; the default -1 keeps every region and
		// page.
		if (frameCount>0){
			// Find maxIndex for each region name
			maxIndexMap.clear();
			Array<Region> regions=data.getRegions();
			for(int i=0;i<regions.size;i++){
				Region region=regions.get(i);
				int index=region.index;
				// The default -2 lies below the -1 index of unindexed regions, so every name gets
				// an entry; for example, frames 1 to 10 of one name store 10.
				if (index>maxIndexMap.get(region.name, -2)){
					maxIndexMap.put(region.name, index);
				}
			}
			// Keep every frame when maxIndex equals frameCount, otherwise keep the first and the last frame
			// plus every ceil(maxIndex/frameCount)-th frame in between
			tmpRegions.clear();
			for(int i=0;i<regions.size;i++){
				Region region=regions.get(i);
				int index=region.index;
				int maxIndex=maxIndexMap.get(region.name, index);
				if (maxIndex==frameCount){
					tmpRegions.add(region);
					// Pages with no kept region stay unmarked and are dropped from the data before
					// dependencies are built below.
					region.page.texture=MARK;//Marks the page so its texture gets loaded
				} else if (index!=1 && index!=maxIndex){
					// Example: maxIndex 10 and frameCount 4 give diff ceil(2.5)=3, so indices 4
					// and 7 pass here and, with the first and last frames, 1, 4, 7 and 10 survive.
					int diff=(int)Math.ceil(maxIndex*1F/frameCount);
					if ((index-1)%diff==0){
						tmpRegions.add(region);
						region.page.texture=MARK;
					}
				} else{
					// Reached for index 1, for the last index and for a lone unindexed region,
					// whose index -1 equals its maxIndex.
					tmpRegions.add(region);
					region.page.texture=MARK;
				}
			}
			data.getRegions().clear();
			data.getRegions().addAll(tmpRegions);
			// Walks backwards so that removeIndex does not shift pages that have not been checked
			// yet.
			for (int p=data.getPages().size-1;p>=0;p--){
				if (data.getPages().get(p).texture!=MARK) data.getPages().removeIndex(p);
			}
		}
		
		for (Page page : data.getPages()) {
			if (frameCount>0){
				if (page.texture!=MARK) continue;
			}
			FileHandle handle = resolve(page.textureFile.path());
			TextureParameter params = new TextureParameter();
			params.format = page.format;
			params.genMipMaps = page.useMipMaps;
			params.minFilter = page.minFilter;
			params.magFilter = page.magFilter;
			// Filters from a PackedAssetParameter replace those stored in the page, while format
			// and mipmaps stay as the page gives them.
			if (packedAssetParams!=null){
				params.minFilter=packedAssetParams.minFilter;
				params.magFilter=packedAssetParams.magFilter;
			}
			// Builds the dependency key by turning backslashes into slashes, replacing .cim with
			// .png and making the path relative; for example, a page file sprites\hero.cim becomes
			// the relative form of sprites/hero.png.
			final String relativeFileName = AssetStorage.getRelativeAssetPath(handle.path().replaceAll("\\\\", "/").replace(".cim", ".png"));
			final AssetDescriptor dependency = new AssetDescriptor<Texture>(relativeFileName, Texture.class, params);
			// packedAssetMap maps each texture key to the set of atlas files that depend on it,
			// and the set makes a repeated registration of one atlas count once.
			if (!GameAssetManager.packedAssetMap.containsKey(relativeFileName)){
				GameAssetManager.packedAssetMap.put(relativeFileName, new HashSet<String>(1));
			}
			GameAssetManager.packedAssetMap.get(relativeFileName).add(fileName);
			dependencies.add(dependency);
		}

		return dependencies;
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, TextureAtlasParameter parameter) {

	}

	@Override
	public TextureAtlas loadSync (AssetManager manager, String fileName, TextureAtlasParameter parameter) {
		for (Page page : data.getPages()) {
			// Looks up each page texture by the same key used for its dependency, so every page
			// must have been returned as a dependency; unmarked pages were already dropped.
			final Texture texture = manager.get(AssetStorage.getRelativeAssetPath(resolve(page.textureFile.path()).path().replaceAll("\\\\", "/").replace(".cim", ".png")), Texture.class);
			page.texture = texture;
		}
		// With a null parameter, no loaded callback is set.
		if (parameter != null){
			parameter.loadedCallback=new AssetLoadListener(fileName);
		}
		originalRegions.clear();
		frameDataRegions.clear();
		angleDataRegions.clear();
		// Load original regions and then add data
		CachedTextureAtlas textureAtlas=new CachedTextureAtlas(data);
		Array<AtlasRegion> regions=textureAtlas.getRegions();
		int originalSize=regions.size;
		int i;
		for(i=0;i<originalSize;i++){
			// Regions without " data" in their name are replaced in place by PackedRegion, which
			// the casts in the later loops rely on.
			if (regions.get(i).name.contains(" data")==false){
				PackedRegion newRegion=new PackedRegion(regions.get(i), textureAtlas);
				originalRegions.add(newRegion);
				regions.set(i, newRegion);
			} else if (regions.get(i).name.startsWith("common data-")==true){
				// The slot is the number after " data-"; for example, "common data-1" goes into
				// slot 1 of the atlas-wide data array.
				final int index=Integer.parseInt(regions.get(i).name.split(" data-")[1].trim());
				textureAtlas.addData(index, regions.get(i));
			} else{
				if (regions.get(i).index<0){
					// Add to angle data list
					angleDataRegions.add(regions.get(i));
				} else{
					// Add to frame data list
					frameDataRegions.add(regions.get(i));
				}
			}
		}
		PackedRegion parentRegion;
		for(i=0;i<angleDataRegions.size;i++){
			// The base name is the text before " data-"; for example, "walk data-0" with index -1
			// is attached at slot 0 to every "walk" region.
			String[] nameSplits=angleDataRegions.get(i).name.split(" data-");
			// findRegions returns the atlas's reused list, which this inner loop uses up before
			// the next lookup.
			Array<AtlasRegion> matchedRegions=textureAtlas.findRegions(nameSplits[0].trim());
			final int index=Integer.parseInt(nameSplits[1].trim());
			for(int j=0;j<matchedRegions.size;j++){
				((PackedRegion)matchedRegions.get(j)).addData(index, angleDataRegions.get(i));
			}
		}
		for(i=0;i<frameDataRegions.size;i++){
			String[] nameSplits=frameDataRegions.get(i).name.split(" data-");
			// Frame data pairs with the region of the same base name and the same index, and data
			// with no such region is skipped.
			parentRegion=(PackedRegion) textureAtlas.findRegion(nameSplits[0].trim(), frameDataRegions.get(i).index);
			if (parentRegion==null) continue;
			final int index=Integer.parseInt(nameSplits[1].trim());
			parentRegion.addData(index, frameDataRegions.get(i));
		}
		// Leaves only the wrapped plain regions in the atlas, so data regions can be reached only
		// through the data arrays.
		textureAtlas.getRegions().clear();
		textureAtlas.getRegions().addAll(originalRegions);
		return textureAtlas;
	}
	
	/**
	 * Carries preloaded atlas data with its load status, the filters applied to every page texture
	 * and the frame thinning count.
	 */
	public static class PackedAssetParameter extends TextureAtlasParameter{
		/**
		 * {@link PackedAssetLoader#INITIATED} while the atlas data is being loaded in the background,
		 * true once it has been loaded and {@link PackedAssetLoader#ERROR} if loading failed.
		 */
		public Boolean status=null;
		private TextureAtlasData textureAtlasData;
		/**
		 * Requested minFilter
		 */
		public TextureFilter minFilter=AssetConfig.DEFAULT_MIN_TEXTURE_FILTER;
		/**
		 * Requested magFilter
		 */
		public TextureFilter magFilter=AssetConfig.DEFAULT_MAG_TEXTURE_FILTER;
		
		/**
		 * Number of frames to keep per animation in getDependencies; zero or below keeps every
		 * frame.
		 */
		public int frameCount=-1;
	}
	
	/**
	 * Copy of an atlas region that also holds up to MAX_DATA_COUNT data regions and a link to the
	 * atlas it came from.
	 */
	public static class PackedRegion extends AtlasRegion {


		/**
		 * Null until the first data region is attached, then indexed by the data slot number.
		 */
		public AtlasRegion[] data;
		
		public CachedTextureAtlas atlas;
		
		/**
		 * @see com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion#AtlasRegion(com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion)
		 */
		public PackedRegion(AtlasRegion atlasRegion, CachedTextureAtlas atlas) {
			super(atlasRegion);
			this.atlas=atlas;
		}
		
		private void addData(int index, AtlasRegion dataRegion){
			if (index>=MAX_DATA_COUNT) throw new IndexOutOfBoundsException("Max index : "+(MAX_DATA_COUNT-1)+", Passed index : "+index);
				if (data==null){
					data=new AtlasRegion[MAX_DATA_COUNT];
				}
				data[index]=dataRegion;
			}
	}
	
	/**
	 * Atlas that holds atlas-wide common data regions and answers findRegions with one reused
	 * list.
	 */
	public static class CachedTextureAtlas extends TextureAtlas {
		
		public AtlasRegion[] data;
		
		/**
		 * Field initializers run after super(data), so getRegions() already holds the atlas
		 * regions when the list is sized.
		 */
		private Array<AtlasRegion> matchedRegions=new Array<TextureAtlas.AtlasRegion>(false, getRegions().size);
		
		/**
		 * @see com.badlogic.gdx.graphics.g2d.TextureAtlas#TextureAtlas(com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData)
		 */
		public CachedTextureAtlas(TextureAtlasData data) {
			super(data);
		}
		
		/**
		 * Matches names exactly and returns the same Array each call, so a caller must finish with
		 * one result before the next call clears it.
		 */
		@Override
		public Array<AtlasRegion> findRegions(String name){
			matchedRegions.clear();
			for(int i=0;i<getRegions().size;i++){
				AtlasRegion region=getRegions().get(i);
				if (region.name.equals(name)){
					matchedRegions.add(region);
				}
			}
			return matchedRegions;
		}
		
		private void addData(int index, AtlasRegion dataRegion){
			if (index>=MAX_DATA_COUNT) throw new IndexOutOfBoundsException("Max index : "+(MAX_DATA_COUNT-1)+", Passed index : "+index);
			if (data==null){
				data=new AtlasRegion[MAX_DATA_COUNT];
			}
			data[index]=dataRegion;
		}
		
	}
	/**
	 * <p>Async loader
	 * 
	 *
	 */
	public static class AsyncTextureAtlasLoader implements Runnable {
		
		/**
		 * Shared pool; run returns each loader to it after notifying waiters.
		 */
		private static AsyncTextureAtlasLoaderPool pool=new AsyncTextureAtlasLoaderPool();
		
		/**
		 * Four daemon threads, so pending loads do not keep the JVM alive.
		 */
		private static ExecutorService asyncTextureLoaderService = Executors.newFixedThreadPool(4,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "AsyncTextureAlasLoader-Thread");
                        thread.setDaemon(true);
                        return thread;
                    }
                });

		private String fileName;
		
		private PackedAssetParameter textureAtlasParameter;
		
		public static void add(String fileName, PackedAssetParameter textureAtlasParameter){
		}
		

		private void load(){
			AssetLogger.debug("AsyncTextureAtlasLoader : Starting loading asset : ", fileName);
			// Loads only while status is still the INITIATED object; a parameter that is already
			// true or ERROR is left as it is.
			if (textureAtlasParameter.status==INITIATED){
				final FileHandle atlasFile=GameAssetManager.assetResolver.resolve(fileName);
			    final FileHandle imgDir=atlasFile.parent();
			    try{
			    	textureAtlasParameter.textureAtlasData=new TextureAtlasData(atlasFile, imgDir, false);
			    	// status becomes true only after the data is stored, and both writes happen
			    	// under the monitor held in run, so a woken waiter that sees true also sees
			    	// the data.
			    	textureAtlasParameter.status=true;
		    	} catch(GdxRuntimeException e){
		    		textureAtlasParameter.status=ERROR;
		    	} 	
			}
			AssetLogger.debug("AsyncTextureAtlasLoader : Finished loading asset : ", fileName);
		}
		

		@Override
		public void run() {
			// Holding the parameter's monitor across load and notifyAll pairs with the wait in
			// getDependencies, so a waiter cannot check status between the load and the
			// notification.
			synchronized(textureAtlasParameter){
				load();
				AssetLogger.debug("AsyncTextureAtlasLoader : Notifying for asset : "+fileName);
				textureAtlasParameter.notifyAll();
			}
			pool.free(this);
		}
		
		private static class AsyncTextureAtlasLoaderPool extends Pool<AsyncTextureAtlasLoader>{

			@Override
			protected AsyncTextureAtlasLoader newObject() {
				return new AsyncTextureAtlasLoader();
			}
			
		}
		
	}

}
