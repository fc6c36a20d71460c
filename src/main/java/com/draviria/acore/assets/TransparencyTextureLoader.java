/*
 * Loads textures for the libGDX AssetManager. It decodes each image from a resolved file and falls
 * back to the opposite format (cim or the original extension), then to the other storage, then to
 * the low-res path. The decoded pixmap also feeds any pending transparency data for the asset and
 * its packed names. loadAsync either loads directly or, when the parameter carries the in-progress
 * marker, waits on the parameter's monitor until an AsyncTextureLoader run notifies it; loadSync
 * then builds the Texture from parameter.textureData. When CIM is enabled and a non-cim file was
 * read, CimWriter converts it on a background pool, and static helpers convert whole directory
 * trees between formats.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.GameAssetManager.GameFileHandleResolver;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TransparencyTextureLoader extends AsynchronousAssetLoader<Texture, TextureLoader.TextureParameter> {

    /**
     * Sentinel instances, compared only by reference: the first marks a background load in
     * progress for a parameter, the second marks that the background load failed.
     */
    private static final TextureData ASYNC_MARKER_TEXTURE_DATA = new FileTextureData(null, null, null, false);
    private static final TextureData ASYNC_MARKER_ERROR_TEXTURE_DATA = new FileTextureData(null, null, null, false);

    /**
     * In milliseconds, 2 * 60 * 1000 = 120000; after repeated read failures a file is deleted only
     * if it was last modified longer ago than this.
     */
    private static long WAIT_TIME_BEFORE_FILE_DELETE = 2 * 60 * 1000; //2 mins

    public TransparencyTextureLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * Feeds the decoded pixmap to the TransparencyData registered under fileName; names without an
     * entry and entries already prepared are skipped.
     */
    private void updateTransparencyData(String fileName, Pixmap pixmap) {
        if (GameAssetManager.transparencyData.containsKey(fileName)) {
            TransparencyData tData = GameAssetManager.transparencyData.get(fileName);
            if (!tData.isPrepared()) {
                EventLogger.ASSETS.debug("Starting Transparency Data Calculation for Asset : ", fileName);
                tData.update(pixmap);
            }
        }
    }

    /**
     * Reads the handle in its own format, then the same path with the opposite extension on the
     * same storage type, then (if storage is available) the original handle once more; whichever
     * succeeds is recorded in fileInfoMap under the extension-less relative name, and total
     * failure rethrows the first exception.
     */
    private Pixmap readPixmap(FileHandle handle, String originalExt) {
        Pixmap pixmap ;
        String relativeFilePath = GameAssetManager.GameFileHandleResolver.getRelativeFileNameWithoutExtension(handle.path());
        boolean isCIM = handle.extension().equals("cim");
        try {
            pixmap = isCIM ? PixmapIO.readCIM(handle) : new Pixmap(handle);
            GameAssetManager.GameFileHandleResolver.updatefileInfoMap(relativeFilePath, handle.path(), true);
        } catch (GdxRuntimeException ex) {
            GameAssetManager.GameFileHandleResolver.removeFromFileInfoMap(relativeFilePath);
            //Trying to read opposite format
            String newExtension = isCIM ?  "." + originalExt : ".cim";
            FileHandle newFilehandle = null;
            switch (handle.type()) {
                case Internal:
                    newFilehandle = Gdx.files.internal(handle.pathWithoutExtension() + newExtension);
                    break;
                default:
                    if (SharedConfig.assetStorage != null) {
                        newFilehandle = SharedConfig.assetStorage.getFileHandle(handle.pathWithoutExtension() + newExtension);
                    }
                    break;
            }
            try {
                pixmap = isCIM ? new Pixmap(newFilehandle) : PixmapIO.readCIM(newFilehandle);
                GameAssetManager.GameFileHandleResolver.updatefileInfoMap(relativeFilePath, newFilehandle.path(), true);
            } catch (GdxRuntimeException readEx) {
                // The retry of the original handle returns directly, so the final return is
                // reached only by the first two attempts.
                if (SharedConfig.device.isStorageAvailable()) {
                    try {
                        pixmap = isCIM ? PixmapIO.readCIM(handle) : new Pixmap(handle);
                        GameAssetManager.GameFileHandleResolver.updatefileInfoMap(relativeFilePath, handle.path(), true);
                        return pixmap;
                    } catch (GdxRuntimeException retryEx) {
                        GameAssetManager.GameFileHandleResolver.removeFromFileInfoMap(relativeFilePath);
                        try {
                            // A lastModified of 0 leaves the elapsed time at 0, so such a file,
                            // like one modified within the last two minutes, is never deleted
                            // here.
                            long lastModifiedTime = handle.lastModified();
                            long timeElapsedSinceLastModified = 0;
                            if(lastModifiedTime > 0){
                                timeElapsedSinceLastModified = System.currentTimeMillis() - lastModifiedTime;
                            }
                            boolean handleExists = handle.exists();
                            if (handleExists && timeElapsedSinceLastModified > WAIT_TIME_BEFORE_FILE_DELETE) {
                                handle.delete();
                            }

                        } catch (GdxRuntimeException e) {
                            EventLogger.ASSETS.error("Unable to delete the file : " + handle.name(), e);
                        }
                    }
                }
                // Rethrows the exception from the first read, not the later ones, and does so
                // immediately when storage is unavailable.
                throw ex;
            }
        }
        return pixmap;
    }

    /**
     * Fills parameter.textureData for one asset, either ETC1 data or a FileTextureData wrapping an
     * already decoded pixmap, and installs an AssetLoadListener as the load callback.
     */
    private void load(String fileName, TextureParameter parameter) {
        if (parameter != null) {
            parameter.loadedCallback = new AssetLoadListener(fileName);
        }
        Pixmap pixmap = null;
        Pixmap.Format format = null;
        boolean genMipMaps = false;
        if (parameter != null) {
            format = parameter.format;
            genMipMaps = parameter.genMipMaps;
        }
        // Text after the last dot, e.g. "ui/icon.png" gives "png"; with no dot, lastIndexOf
        // returns -1 and the whole name is kept.
        String originalExt = fileName.substring((fileName.lastIndexOf(".") + 1));
        // The resolver runs on fileName before the static GameFileHandleResolver lookup fetches
        // the handle that is actually read.
        resolve(fileName);
        FileHandle finalHandle = GameFileHandleResolver.getFileHandle(fileName);
        // ETC1 files skip pixmap decoding, so the CIM, format and transparency steps after the
        // fallback chain apply only to other formats.
        boolean isEtc1 = finalHandle.path().endsWith(".etc1");

        EventLogger.ASSETS.debug("Reading from file handle map ", finalHandle.path());

        // Fallback chain: the resolved handle; then the same path on the other storage (internal
        // versus assetStorage); then, for high-res paths only, the path with "_highres" removed.
        // If a path is not high-res, the second failure is rethrown.
        try {
            if (isEtc1) {
                parameter.textureData = new CustomETC1TextureData(finalHandle, genMipMaps);
            } else {
                pixmap = readPixmap(finalHandle, originalExt);
            }
        } catch (GdxRuntimeException e) {
            String filePath = finalHandle.path();
            try {
                switch (finalHandle.type()) {
                    case Internal:
                        finalHandle = SharedConfig.assetStorage.getFileHandle(filePath);
                        EventLogger.ASSETS.debug("Reading from external storage ", finalHandle.path());
                        break;
                    default:
                        finalHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(filePath));
                        EventLogger.ASSETS.debug("Reading from internal storage ", finalHandle.path());
                        break;
                }
                if (isEtc1) {
                    parameter.textureData = new CustomETC1TextureData(finalHandle, genMipMaps);
                } else {
                    pixmap = readPixmap(finalHandle, originalExt);
                }
            } catch (GdxRuntimeException ex) {
                // The switch below uses the type of the handle from the second attempt, so the
                // low-res read stays on that storage; e.g. an internal "x_highres/a.png" that
                // failed on both storages is retried on assetStorage as "x/a.png".
                if (Config.isHighResPath(filePath)) {
                    filePath = filePath.replace("_highres", "");
                    switch (finalHandle.type()) {
                        case Internal:
                            finalHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(filePath));
                            EventLogger.ASSETS.debug("Reading for low res from internal storage ", finalHandle.path());
                            break;
                        default:
                            finalHandle = SharedConfig.assetStorage.getFileHandle(filePath);
                            EventLogger.ASSETS.debug("Reading for low res from external storage ", finalHandle.path());
                            break;
                    }
                    if (isEtc1) {
                        parameter.textureData = new CustomETC1TextureData(finalHandle, genMipMaps);
                    } else {
                        pixmap = readPixmap(finalHandle, originalExt);
                    }
                    //Successfully loaded the low res image. Record the file as a low res asset.
                    GameAssetManager.GameFileHandleResolver.addFileToLowResAssets(fileName);
                } else {
                    throw ex;
                }
            }
        }
        // When CIM is enabled and fileInfoMap shows the data came from a non-cim file, a
        // conversion is queued for the sibling file with that read file's extension, e.g. a read
        // of "x/a.png" queues "x/a.png" even if finalHandle pointed at "x/a.cim".
        if (!isEtc1) {
            if (Config.enableCim) {
                String relativePathName = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
                String readPathName = GameFileHandleResolver.fileInfoMap.get(relativePathName);
                if (readPathName != null && !readPathName.endsWith("cim")) {
                    CimWriter.writeCIM(finalHandle.parent().child(finalHandle.nameWithoutExtension() + readPathName.substring(readPathName.lastIndexOf("."))));
                }
            }

            // A global Config.TEXTURE_FORMAT overrides the format passed in the parameter.
            if(Config.TEXTURE_FORMAT != null) {
                format =  Config.TEXTURE_FORMAT;
            }

            // The pixmap is handed over already decoded, so loadSync builds the texture without
            // reading the file again.
            parameter.textureData = new FileTextureData(finalHandle, pixmap, format, genMipMaps);
            updateTransparencyData(fileName, pixmap);

            // Packed asset names mapped from this file share its pixmap, so their transparency
            // data is computed from the same image.
            if (GameAssetManager.packedAssetMap.containsKey(fileName)) {
                for (String packFileName : GameAssetManager.packedAssetMap.get(fileName)) {
                    updateTransparencyData(packFileName, pixmap);
                }
            }
        }
    }

    /**
     * Three cases: null textureData loads on the calling thread; the in-progress marker waits for
     * the background task; any other data is already prepared and passes through.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        if (parameter.textureData != null) {
            // Checking the marker while holding the parameter's monitor pairs with
            // AsyncTextureLoader.run, which holds it for the whole load, so the notifyAll cannot
            // happen between the check and the wait.
            synchronized (parameter) {
                if (parameter.textureData == ASYNC_MARKER_TEXTURE_DATA) {
                    try {
                        EventLogger.ASSETS.debug("AsyncTextureLoader : Waiting on asset : " + fileName);
                        parameter.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After a wake-up, an error marker or a marker still in place (e.g. after an
            // interrupt, which is only printed) ends the load with an exception.
            if (parameter.textureData == ASYNC_MARKER_ERROR_TEXTURE_DATA || parameter.textureData == ASYNC_MARKER_TEXTURE_DATA) {
                throw new GdxRuntimeException("Unable to load asset : " + fileName);
            }
        } else {
            load(fileName, parameter);
        }
    }

    /**
     * Reuses parameter.texture when present by reloading the prepared data into it, otherwise
     * creates a new Texture, then applies the parameter's filter and wrap settings.
     */
    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        Texture texture = parameter.texture;
        if (texture != null) {
            texture.load(parameter.textureData);
        } else {
            texture = new Texture(parameter.textureData);
        }
        if (parameter != null) {
            texture.setFilter(parameter.minFilter, parameter.magFilter);
            texture.setWrap(parameter.wrapU, parameter.wrapV);
        }
        return texture;
    }

    /**
     * Returning null declares no dependent assets to the AssetManager.
     */
    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureParameter parameter) {
        return null;
    }

    /**
     * Walks a file or directory tree and writes a .cim next to each image whose extension matches
     * Config.CIM_IMAGE_EXTS, ignoring case; index is used only in the log, and siblings receive
     * index, index + 1 and so on.
     */
    public static void convertImagesToCim(FileHandle handle, int index, boolean deleteImage, boolean checkExisting) {
        if (handle.isDirectory()) {
            FileHandle[] childHandles = handle.list();
            for (FileHandle child : childHandles) {
                convertImagesToCim(child, index++, deleteImage, checkExisting);
            }
        } else {
            boolean supportedFormat = false;
            for (int i = 0; i < Config.CIM_IMAGE_EXTS.length; i++) {
                if (handle.extension().equalsIgnoreCase(Config.CIM_IMAGE_EXTS[i])) {
                    supportedFormat = true;
                    break;
                }
            }
            if (!supportedFormat) {
                return;
            }
            EventLogger.ASSETS.debug("Converting image " + handle.path() + " to cim format...index : " + index);
            FileHandle cimFileHandle = handle.parent().child(handle.nameWithoutExtension() + ".cim");
            if (checkExisting && cimFileHandle.exists()) {
                return;
            }
            // A file that cannot be decoded is printed and skipped, so one bad image does not stop
            // the walk.
            Pixmap pixmap;
            try {
                pixmap = new Pixmap(handle);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                PixmapIO.writeCIM(cimFileHandle, pixmap);
            } finally {
                pixmap.dispose();
            }
            // The source is deleted only after writeCIM returned, so a failed write keeps the
            // original image.
            if (deleteImage) {
                handle.delete();
            }
            EventLogger.ASSETS.debug("CIM file written successfully : " + cimFileHandle.path());
        }
    }

    /**
     * Walks a file or directory tree and writes a .png next to each .cim file; unlike the CIM
     * conversion, a readCIM failure is not caught and ends the walk.
     */
    public static void convertCimImagesToPng(FileHandle handle, int index, boolean deleteImage, boolean checkExisting) {
        if (handle.isDirectory()) {
            FileHandle[] childHandles = handle.list();
            for (FileHandle child : childHandles) {
                convertCimImagesToPng(child, index++, deleteImage, checkExisting);
            }
        } else {
            if (!handle.extension().equalsIgnoreCase("cim")) {
                return;
            }
            EventLogger.ASSETS.debug("Converting image " + handle.path() + " to png format...index : " + index);
            FileHandle pngFileHandle = handle.parent().child(handle.nameWithoutExtension() + ".png");
            if (checkExisting && pngFileHandle.exists()) {
                return;
            }
            Pixmap pixmap = PixmapIO.readCIM(handle);
            try {
                PixmapIO.writePNG(pngFileHandle, pixmap);
            } finally {
                pixmap.dispose();
            }
            if (deleteImage) {
                handle.delete();
            }
            EventLogger.ASSETS.debug("PNG file written successfully : " + pngFileHandle.path());
        }
    }

    /**
     * Background task that performs load for a parameter marked with the in-progress marker and
     * then wakes the threads waiting in loadAsync.
     */
    public static class AsyncTextureLoader implements Runnable {

        private String fileName;
        private TextureParameter textureParameter;
        private static AsyncTextureLoaderPool pool = new AsyncTextureLoaderPool();
        /**
         * Four daemon threads, all named "AsyncTextureLoader-Thread", which do not keep the JVM
         * alive on exit.
         */
        private static ExecutorService asyncTextureLoaderService = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AsyncTextureLoader-Thread");
                thread.setDaemon(true);
                return thread;
            }
        });

        public static void add(String fileName, TextureParameter textureParameter) {
        }

        /**
         * Loads only while textureData still holds the in-progress marker, using a fresh loader on
         * GameAssetManager.assetResolver; a read failure becomes the error marker so waiters can
         * throw.
         */
        private void load() {
            EventLogger.ASSETS.debug("AsyncTextureLoader : Starting loading asset : ", fileName);
            if (textureParameter.textureData == ASYNC_MARKER_TEXTURE_DATA) {
                TransparencyTextureLoader loader = new TransparencyTextureLoader(GameAssetManager.assetResolver);
                try {
                    loader.load(fileName, textureParameter);
                } catch (GdxRuntimeException e) {
                    textureParameter.textureData = ASYNC_MARKER_ERROR_TEXTURE_DATA;
                }
            }
            EventLogger.ASSETS.debug("AsyncTextureLoader : Finished loading asset : ", fileName);
        }

        @Override
        public void run() {
            // The monitor is held through the load and the notifyAll, so waiters see the final
            // textureData when they wake.
            synchronized (textureParameter) {
                load();
                EventLogger.ASSETS.debug("AsyncTextureLoader : Notifying for asset : " + fileName);
                textureParameter.notifyAll();
            }
            // Returned to the pool only after leaving the monitor, when this task no longer
            // touches the parameter.
            pool.free(this);
        }

        private static class AsyncTextureLoaderPool extends Pool<AsyncTextureLoader> {

            @Override
            protected AsyncTextureLoader newObject() {
                return new AsyncTextureLoader();
            }
        }
    }

    /**
     * Background task that converts one image file to CIM on a two-thread executor, then points
     * fileInfoMap at the CIM file.
     */
    private static class CimWriter implements Runnable {

        private FileHandle fileHandle;

        private static CimWriterPool pool = new CimWriterPool();
        private static ExecutorService cimWriterservice = Executors.newFixedThreadPool(2);

        /**
         * Synchronized on CimWriter.class, the same monitor run() takes around pool.free, because
         * the libGDX Pool is not synchronized itself.
         */
        public static synchronized void writeCIM(FileHandle handle) {
            CimWriter writer = pool.obtain();
            writer.reset(handle);
            cimWriterservice.submit(writer);
        }

        public void reset(FileHandle handle) {
            fileHandle = handle;
        }

        @Override
        public void run() {
            String fileName = fileHandle.path();
            try {
                // An existing CIM file is reused rather than rewritten, but the map is still
                // updated and the source still deleted.
                FileHandle cimFileHandle = GameFileHandleResolver.getCimFileHandle(fileName, true);
                if (!cimFileHandle.exists()) {
                    Pixmap pixmap = new Pixmap(fileHandle);
                    try {
                        PixmapIO.writeCIM(cimFileHandle, pixmap);
                    } finally {
                        pixmap.dispose();
                    }
                }
                String relativeFilePath = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
                GameFileHandleResolver.updatefileInfoMap(relativeFilePath, cimFileHandle.path());
                EventLogger.ASSETS.debug("CIM file written succesfully : " + cimFileHandle.path());
                // Deletion runs on the assetStorage handle for the source path and has its own
                // catch, so a failed delete is logged while the fileInfoMap update stands.
                try {
                    SharedConfig.assetStorage.getFileHandle(fileName).delete();
                } catch (GdxRuntimeException e) {
                    EventLogger.ASSETS.error("Unable to delete the PNG format for : " + fileName, e);
                }
            } catch (GdxRuntimeException ex) {
                EventLogger.ASSETS.error("Unable to switch to CIM format for : " + fileName, ex);
            }
            synchronized (CimWriter.class) {
                pool.free(this);
            }
        }

        private static class CimWriterPool extends Pool<CimWriter> {

            @Override
            protected CimWriter newObject() {
                return new CimWriter();
            }
        }
    }
}
