/*
 * Loads a texture atlas through the asset manager in two phases. getDependencies obtains the
 * parsed atlas data, either by waiting for a background parse recorded in a PackedAssetParameter
 * or by parsing the file directly. It keeps that data in a field and turns each page into a
 * Texture dependency under a normalized relative png path, also recording which atlases use that
 * texture. loadSync then fetches those loaded textures by the same path, attaches them to the
 * pages and builds the atlas, so it relies on getDependencies having run first for the same file.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.EventLogger;
import com.draviria.acore.config.SharedConfig;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PackedAssetLoader  extends AsynchronousAssetLoader<TextureAtlas, TextureAtlasLoader.TextureAtlasParameter> {
    /**
     * Two separate Boolean objects that both hold false; status is compared to them by identity,
     * so an in-progress parse and a failed one can be told apart, while unboxing either reads as
     * false.
     */
    private static final Boolean INITIATED = new Boolean(false);
	private static final Boolean ERROR = new Boolean(false);
    TextureAtlas.TextureAtlasData data;

    public PackedAssetLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	public static class PackedAssetParameter extends TextureAtlasLoader.TextureAtlasParameter {
        private TextureAtlas.TextureAtlasData textureAtlasData;
        /**
         * Null means no background parse; otherwise INITIATED while parsing, then true on success
         * or ERROR on failure.
         */
        public Boolean status = null;
        public Texture.TextureFilter minFilter = SharedConfig.DEFAULT_MIN_TEXTURE_FILTER;
        public Texture.TextureFilter magFilter = SharedConfig.DEFAULT_MAG_TEXTURE_FILTER;
	}

    public static class AsyncTextureAtlasLoader implements Runnable {

        private static AsyncTextureAtlasLoaderPool pool;
        private static ExecutorService asyncTextureLoaderService;
        private String fileName;
        private PackedAssetParameter textureAtlasParameter;

        static {
            pool = new AsyncTextureAtlasLoaderPool();
            // Up to four parses run at once on daemon threads, which do not keep the process
            // alive.
            asyncTextureLoaderService = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "AsyncTextureAlasLoader-Thread");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        public static void add(String fileName, PackedAssetParameter textureAtlasParameter) {
        }

        /**
         * Parses only while the status is still INITIATED; a GdxRuntimeException during parsing is
         * recorded as ERROR rather than thrown, so the waiting thread can raise the error instead.
         */
        private void load() {
            EventLogger.ASSETS.debug("AsyncTextureAtlasLoader : Starting loading asset : ", fileName);
            if(textureAtlasParameter.status == INITIATED) {
                FileHandle atlasFile = GameAssetManager.assetResolver.resolve(fileName);
                FileHandle imgDir = atlasFile.parent();
                try {
                    textureAtlasParameter.textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, imgDir, false);
                    textureAtlasParameter.status = true;
                }catch(GdxRuntimeException e) {
                    textureAtlasParameter.status = ERROR;
                }
            }
            EventLogger.ASSETS.debug("AsyncTextureAtlasLoader : Finished loading asset : ", fileName);
        }

        private static class AsyncTextureAtlasLoaderPool extends Pool<AsyncTextureAtlasLoader> {

            @Override
            protected AsyncTextureAtlasLoader newObject() {
                return new AsyncTextureAtlasLoader();
            }
        }

        @Override
        public void run() {
            // Parsing and notifyAll happen while holding the parameter's monitor, the same one
            // getDependencies waits on, so the waiter cannot miss the wakeup between its status
            // check and its wait.
            synchronized (textureAtlasParameter) {
                load();
                EventLogger.ASSETS.debug("AsyncTextureAtlasLoader : Notifying for asset : " + fileName);
                textureAtlasParameter.notifyAll();
            }
            pool.free(this);
        }
    }

	@Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter)
    {
        PackedAssetParameter newParams = (PackedAssetParameter)parameter;
        // A single wait is made only if parsing is still in progress; afterwards a status that
        // unboxes to false, whether ERROR or still INITIATED, raises an error.
        if(newParams!=null && newParams.status!=null){
            // Wait for the async loader to signal that the atlas data is ready
            synchronized (parameter) {
                if(newParams.status == INITIATED) {
                    try {
                        EventLogger.ASSETS.debug("AsyncTextureAtlasLoader : Waiting on asset : " + fileName);
                        newParams.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(!newParams.status){
                throw new GdxRuntimeException("Unable to load asset : " + fileName);
            }
            data = newParams.textureAtlasData;
        }else{
            FileHandle atlasFile = resolve(fileName);
            FileHandle imgDir = atlasFile.parent();
            data = new TextureAtlas.TextureAtlasData(atlasFile, imgDir, false);
        }

        Array<AssetDescriptor> dependencies = new Array();
        for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
            FileHandle handle = this.resolve(page.textureFile.path());
            TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
            params.format = page.format;
            params.genMipMaps = page.useMipMaps;
            params.minFilter = page.minFilter;
            params.magFilter = page.magFilter;
            // Filters from a PackedAssetParameter override those stored in the atlas page.
            if(parameter instanceof PackedAssetParameter){
                PackedAssetParameter packedAssetParams = (PackedAssetParameter)parameter;
                params.minFilter = packedAssetParams.minFilter;
                params.magFilter = packedAssetParams.magFilter;
            }

            String pngFileName = handle.path().replaceAll("\\\\", "/").replace(".cim", ".png");
            String relativeFileName  = AssetStorage.getRelativeAssetPath(pngFileName);
            AssetDescriptor dependency = new AssetDescriptor(relativeFileName, Texture.class, params);

            // packedAssetMap records, per texture, every atlas file that depends on it, so several
            // atlases sharing one page texture each appear in its set.
            if(!GameAssetManager.packedAssetMap.containsKey(relativeFileName)) {
                GameAssetManager.packedAssetMap.put(relativeFileName, new HashSet<String>(1));

            }

            GameAssetManager.packedAssetMap.get(relativeFileName).add(fileName);

            dependencies.add(dependency);
        }

        return dependencies;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter) {
    }

    @Override
	public TextureAtlas loadSync(AssetManager manager, String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter) {
        for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
            String pngFileName = this.resolve(page.textureFile.path()).path().replaceAll("\\\\", "/").replace(".cim", ".png");
            Texture texture = manager.get(AssetStorage.getRelativeAssetPath(pngFileName), Texture.class);
            page.texture = texture;
        }

        // A completion listener is attached so that, once loading is reported finished, this atlas
        // is removed from the failed-assets record; with no parameter none is attached.
        if(parameter!=null) {
            parameter.loadedCallback = new AssetLoadListener(fileName);
        }

        return new TextureAtlas(data);
	}
}
