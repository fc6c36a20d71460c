/*
 * Extends libGDX's AssetManager so that textures load through a custom resolver and are tracked
 * per file by TextureAsset handles, with the manager acting as its own error listener.
 * GameFileHandleResolver keeps a static map from extension-less relative paths to stored paths,
 * filled from a local key=path list or a bundled list, and consults it before the file system when
 * resolving names. TextureAsset instances are cached in allAssets by file name and move through
 * INITIALIZED, ADDED, LOADED, ACTIVE and DISPOSED as they are queued, polled and released.
 * TextureAsset.initialize must run first, because it builds the single manager held in
 * TextureAsset.assetManager and the resolver in assetResolver that the static helpers use. The
 * blocking, failed, low-resolution and packed-asset collections are shared statics that dispose
 * empties, while allAssets entries are only marked DISPOSED.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonRegionLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.EventLogger;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.user.User;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameAssetManager extends AssetManager implements AssetErrorListener {

    /**
     * Created by the GameAssetManager constructor and replaced each time a new manager is built;
     * TextureAsset's static exists methods and getPolygonRegion go through it.
     */
    public static GameFileHandleResolver assetResolver;
    /**
     * Handles pinned by setAsBlockingAsset; onResume polls each of them again.
     */
    static Set<TextureAsset> blockingAssets = new HashSet<TextureAsset>();
    /**
     * File names whose load reported an error, plus every name that packedAssetMap lists under a
     * failed file; hasFailed reads it and reload removes the entry.
     */
    static Set<String> failedAssets = new HashSet<>();
    /**
     * Transparency bounds keyed by file name; an empty TransparencyData is put in when a handle is
     * created with checkTransparent, and afterSecondRender can drop entries whose file has no
     * handles.
     */
    static Map<String, TransparencyData> transparencyData = new HashMap<String, TransparencyData>();
    /**
     * Every TextureAsset handle for a file name, so several regions of one texture share one
     * manager entry.
     */
    static Map<String, SnapshotArray<TextureAsset>> allAssets = new HashMap<String, SnapshotArray<TextureAsset>>();
    /**
     * Maps a file name to a set of names; error marks all of them failed, and unload(String, int)
     * stops early when a dependency's set holds more than one entry.
     */
    static Map<String, Set<String>> packedAssetMap = new HashMap<String, Set<String>>();
    /**
     * Extension-less relative paths for which a lower-resolution file stands in; getFileHandle
     * adds to it when it falls back from a _highres path.
     */
    public static Set<String> lowResAssets = new HashSet<String>();
    /**
     * When false, update does nothing and returns false; finishLoading switches it on for its own
     * run.
     */
    public boolean isUpdateEnabled = true;


    /**
     * Besides recording the failure, removes the file's map entry, so resolution stops treating
     * the name as known and falls back to the checks in exists(FileHandle, boolean).
     */
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        String fileName = asset.fileName;
        EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("Error loading file : " + fileName);
        failedAssets.add(fileName);
        if(packedAssetMap.containsKey(fileName)){
            failedAssets.addAll(packedAssetMap.get(fileName));
        }
        // The same lock guards the other writers of fileInfoMap.
        synchronized (GameFileHandleResolver.fileInfoMap) {
            String relativeFilePath = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
            GameFileHandleResolver.fileInfoMap.remove(relativeFilePath);
        }

    }

    /**
     * Maps asset names to file handles, preferring entries recorded in fileInfoMap and falling
     * back to internal files and SharedConfig.assetStorage, optionally telling an
     * IMissingAssetHandler when a file cannot be found.
     */
    public static class GameFileHandleResolver implements FileHandleResolver {
        /**
         * Keys are relative paths with image or cim extensions stripped (a listed 'bg/sky.cim' is
         * keyed 'bg/sky'), values are stored paths; the map is static, so every resolver shares
         * it.
         */
        static Map<String, String> fileInfoMap = new HashMap<String, String>();

        /**
         * Loads only when the map is empty. A local list, when present, holds 'key=path' lines;
         * otherwise the bundled 'assetList' holds plain paths, each stored as its own value and
         * keyed without extension when it is an image or cim. If neither file exists the map stays
         * empty.
         */
        private static void populateFileInfoMap() {
            if(fileInfoMap == null || fileInfoMap.isEmpty()){
                FileHandle handle = Gdx.files.local(Config.LOCAL_ASSET_LIST);
                if(!handle.exists()){
                    EventLogger.ASSETS.debug("FileHandleResolver Reading from Internal file");
                    handle = Gdx.files.internal("assetList");
                    if(handle.exists()){
                        String text = handle.readString();
                        String[] arr = text.split("\n");
                        for(String line : arr){
                            String relativePath = line.trim();
                            // For a line 'bg/sky.cim' the key becomes 'bg/sky' and the value
                            // 'bg/sky.cim'.
                            if(isImageOrCIM(relativePath)){
                                relativePath = line.trim().substring(0, line.lastIndexOf("."));
                            }
                            fileInfoMap.put(relativePath, line.trim());
                        }
                    }
                }
                else{
                    String text = handle.readString();
                        EventLogger.ASSETS.debug("FileHandleResolver Reading from local file");
                        String[] arr = text.split("\n");
                        for(String line : arr){
                            // Lines that do not split into exactly two parts, including a path
                            // that itself contains '=', are skipped.
                            String[] arr2 = line.split("=");
                            if(arr2.length == 2){
                            String relativePath = arr2[0];
                            String path = arr2[1];
                            fileInfoMap.put(relativePath, path);
                            }
                            else {
                                EventLogger.ASSETS.debug("Invalid entry in file info map, ignoring it : ", line);
                            }
                        }
                }
            }
        }

        /**
         * Deletes the local list when it exists and returns whether that worked, leaving the
         * in-memory map untouched; when there is no local list it clears the in-memory map instead
         * and returns false.
         */
        public boolean deleteLocalFileInfoFile() {
            Object lock=Config.LOCAL_ASSET_LIST;
            FileHandle handle = Gdx.files.local(Config.LOCAL_ASSET_LIST);
            boolean delete = false;
            if(handle.exists()){
                EventLogger.ASSETS.debug("FileHandleResolver Deleting local file");
                delete = handle.delete();
    }
            else {
                if (fileInfoMap != null) {
                    lock=fileInfoMap;
                    synchronized (lock) {
                        fileInfoMap.clear();
                    }
                }
            }
            return delete;
        }

        /**
         * Removes from the map every path listed in the bundled 'assetList_N' files for each N
         * after the stored 'assetlist_version' preference, up to the current version code, so
         * those names are resolved afresh; then it records the current version. For example,
         * stored 5 and current 7 reads assetList_6 and assetList_7, and missing files are skipped.
         */
        public static void updateFileMapForNewFiles() {
            int currentVersion = KiwiGame.deviceApp.getVersionCode();
            // A preference that was never set reads as 0, so the first run reads every numbered
            // list from 1 upward.
            int assetUpdatedVersion = Integer.parseInt(User.getPreference("assetlist_version", "0"));
            for(int i = assetUpdatedVersion + 1; i <= currentVersion; i++){
                FileHandle handle = Gdx.files.internal("assetList_" + i);
                if(handle.exists() == false){
                    continue;
                }
                String text = handle.readString();
                String[] arr = text.split("\n");
                for(String line : arr){
                    String relativePath = getRelativeFileNameWithoutExtension(line.trim());
                    fileInfoMap.remove(relativePath);
                }
            }
           User.setPreference("assetlist_version", currentVersion);
        }

        private IMissingAssetHandler missingAssetHandler;

        /**
         * Only the first resolver fills the shared map; later ones find it non-empty and keep it.
         */
        public GameFileHandleResolver(IMissingAssetHandler missingAssetHandler) {
            this.missingAssetHandler = missingAssetHandler;
            populateFileInfoMap();
        }

        // Writes the file info map to the local asset list, one "key=path" entry per line
        public static void dumpFileInfo() {
            FileHandle localFileHandle = Gdx.files.local(Config.LOCAL_ASSET_LIST);
            // Truncates the file and then appends one entry at a time, so the file holds only the
            // current map, in the format populateFileInfoMap reads back.
            localFileHandle.writeString("", false);
            // Held while iterating, so updates through the synchronized helpers cannot change the
            // key set mid-loop.
            synchronized (fileInfoMap) {
                String toWrite = null;
                for (String key : fileInfoMap.keySet()) {
                    toWrite = key + "=" + fileInfoMap.get(key) + "\n";
                    EventLogger.ASSETS.debug(toWrite);
                    localFileHandle.writeString(toWrite, true);
                }
            }

        }

        /**
         * True when the text after the last dot matches an entry of SharedConfig.IMAGE_EXTS,
         * ignoring case, or equals 'cim'; for example, 'a/b.CIM' returns true.
         */
        public static boolean isImageOrCIM(String relativePath) {
            String extension = "";
            int i = relativePath.lastIndexOf(".");
            boolean result = true;
            if (i != -1) {
                extension = relativePath.substring(i + 1);
            }
            for (int j = 0; j < SharedConfig.IMAGE_EXTS.length; j++) {
                if (extension.equalsIgnoreCase(SharedConfig.IMAGE_EXTS[j])) {
                    return true;
                }
            }
            if (!extension.equalsIgnoreCase("cim")) {
                result = false;
            }
            return result;
        }


        /**
         * Builds the sibling '.cim' handle for an image name, taking it from internal files or,
         * when external is set, from SharedConfig.assetStorage; 'ui/icon.png' gives 'ui/icon.cim'
         * in the same folder. The returned handle is not checked for existence.
         */
        public static FileHandle getCimFileHandle(String fileName, boolean external) {
            FileHandle handle = Gdx.files.internal(fileName);
            if(external){
                handle = SharedConfig.assetStorage.getFileHandle(fileName);
            }

            return handle.parent().child(handle.nameWithoutExtension() + ".cim");
        }

        /**
         * A file the handler reports as still downloading counts as absent before any lookup is
         * done.
         */
        public boolean exists(String fileName, boolean notifyMissingAssetHandler) {
            if (missingAssetHandler != null) {
                if (missingAssetHandler.isBeingDownloaded(fileName)) {
                    return false;
                }
            }
            FileHandle handle = resolve(fileName, notifyMissingAssetHandler);
            return handle != null;
        }

        /**
         * Strips the extension only for image or cim paths; any other path is returned exactly as
         * AssetStorage.getRelativeAssetPath gives it.
         */
        public static String getRelativeFileNameWithoutExtension(String path) {
            String relativeFileName = AssetStorage.getRelativeAssetPath(path);
            if(isImageOrCIM(path)){
                relativeFileName = relativeFileName.substring(0, relativeFileName.lastIndexOf("."));
            }
            return relativeFileName;
        }

        /**
         * A name listed in fileInfoMap counts as present without a disk check. An unlisted image
         * or cim is reported absent after FileSystemCheck.check receives the handle, and any other
         * file falls back to the handle's own exists.
         */
        private boolean exists(FileHandle handle, boolean notifyMissingAssetHandler) {
            String relativeFileName = getRelativeFileNameWithoutExtension(handle.path());
            String path = fileInfoMap.get(relativeFileName);
            if (path != null) {
                return true;
            } else if (isImageOrCIM(handle.path())) {
                FileSystemCheck.check(handle, notifyMissingAssetHandler);
                return false;
            }
            else{
                return handle.exists();
            }
        }


        /**
         * Tries the internal handle of the relative name first. For non-image names it then tries
         * SharedConfig.assetStorage and, if that also fails, reports the relative name to the
         * missing-asset handler when notification is requested. Unlisted images get no second
         * lookup and no handler call here; the result is null.
         */
        public FileHandle resolve(String fileName, boolean notifyMissingAssetHandler) {
            String relativeFileName = AssetStorage.getRelativeAssetPath(fileName);
            FileHandle handle = Gdx.files.internal(relativeFileName);
            if (exists(handle, notifyMissingAssetHandler)) {
                return handle;
            }
            if(!isImageOrCIM(relativeFileName)){
                if(SharedConfig.assetStorage != null){
                    handle = SharedConfig.assetStorage.getFileHandle(fileName);
                    if(handle != null && exists(handle, notifyMissingAssetHandler)){
                        return handle;
                    }
                }
			if (missingAssetHandler != null && notifyMissingAssetHandler) {
				missingAssetHandler.onMissingAsset(relativeFileName);
			}
            }

            return null;
        }

        /**
         * Never returns null, because loaders need a handle: an unresolved name falls back to the
         * internal handle of its relative path, and the missing-asset handler may be notified
         * during the attempt.
         */
        @Override
        public FileHandle resolve(String fileName) {
            FileHandle resolvedHandle = resolve(fileName, true);
            if (resolvedHandle == null) {
                resolvedHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
            }
            return resolvedHandle;
        }

        /**
         * Stores the extension-less relative form, the same key that getFileHandle and
         * TextureAsset.isLowResAsset check.
         */
        public static void addFileToLowResAssets(String fileName) {
            String relativePath = getRelativeFileNameWithoutExtension(fileName);
            addFileToLowResAssetsList(relativePath);
        }

        private static void addFileToLowResAssetsList(String relativePath) {
            if (!lowResAssets.contains(relativePath)) {
                lowResAssets.add(relativePath);
            }
        }

        /**
         * Picks the handle to load. An unlisted name that is not a high-res path opens its
         * internal file; an unlisted high-res path is marked low-res and retried with '_highres'
         * removed, so 'x_highres.png' becomes 'x.png'. A listed path containing
         * AssetStorage.INTERNAL_ASSETS_FOLDER is opened from asset storage when one is configured,
         * otherwise from the internal relative path of the requested name; any other listed path
         * is opened as an internal file.
         */
        public static FileHandle getFileHandle(String fileName) {
            FileHandle handle;
            String relativePath = getRelativeFileNameWithoutExtension(fileName);
            if (fileInfoMap.get(relativePath) == null) {
                if (!Config.isHighResPath(relativePath)) {
                    handle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                } else {
                    if(!lowResAssets.contains(relativePath)){
                        lowResAssets.add(relativePath);
                    }
                    handle = getFileHandle(fileName.replace("_highres", ""));
                }
            } else {
                String actualFileName = fileInfoMap.get(relativePath);
                if(actualFileName.contains(AssetStorage.INTERNAL_ASSETS_FOLDER)){
                    if (SharedConfig.assetStorage != null) {
                        handle = SharedConfig.assetStorage.getFileHandle(actualFileName);
                    } else {
                        handle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                    }
                }
                else{
                    handle = Gdx.files.internal(actualFileName);
                }
            }
            return handle;
        }

        public IMissingAssetHandler getMissingAssetHandler() {
            return missingAssetHandler;
        }

        /**
         * Records a stored path without touching lowResAssets.
         */
        public static void updatefileInfoMap(String relativeFilePath, String path) {
            updatefileInfoMap(relativeFilePath, path, false);
        }

        /**
         * Replaces any existing entry under the map lock; with removeLowresAsset the key also
         * leaves lowResAssets, though existing handles see this only after add or reload clears
         * their cached flag.
         */
        public static void updatefileInfoMap(String relativeFilePath, String path, boolean removeLowresAsset) {
            synchronized (fileInfoMap) {
                fileInfoMap.put(relativeFilePath, path);
            }

            if(removeLowresAsset){
                lowResAssets.remove(relativeFilePath);
            }
        }

        public static void removeFromFileInfoMap(String relativeFilePath) {
            synchronized (fileInfoMap) {
                fileInfoMap.remove(relativeFilePath);
            }
        }


    }

    /**
     * A handle on one rectangle of a texture file; several handles may share a file, and the
     * Texture is loaded once through the shared manager. Each handle tracks its own lifecycle
     * state and dispose counter, and builds region, nine-patch and polygon views on demand,
     * re-pointing them at the new Texture after a reload.
     */
    public static class TextureAsset {
        /**
         * Set by initialize, and used by nearly every method here, so initialize must have run
         * first.
         */
        protected static GameAssetManager assetManager;
        /**
         * Lookup key that getExistingAsset compares: either the path alone, or the path and the
         * four numbers joined by ':'.
         */
        protected String imageKey;
        /**
         * Cached result of isLowResAsset; null means not yet computed, and add and reload reset
         * it.
         */
        private Boolean lowResAsset;
        private CustomNinePatch patch;
        private NinePatchDrawable patchDrawable;
        protected TextureRegion region;

        protected String fileName;
        /**
         * Rectangle inside the texture; a zero width or height means the whole texture, whose size
         * setTextureRegions then writes back.
         */
        public int originX = 0;
        public int originY = 0;
        protected int width = 0;
        protected int height = 0;

        protected TextureAssetState state = TextureAssetState.INITIALIZED;
        public boolean hasTransparency = true;

        private PolygonRegion polygonRegion = null;
        private boolean isPolygonRegion = false;


        /**
         * Counts setAsInDisposableAsset calls not yet matched by setAsDisposableAsset; the handle
         * can be released only at zero.
         */
        private int disposeRefCount = 0;
        private boolean isBlockingAsset = false;

        protected TextureFilter minFilter = SharedConfig.DEFAULT_MIN_TEXTURE_FILTER;

        protected TextureFilter magFilter = SharedConfig.DEFAULT_MAG_TEXTURE_FILTER;
        protected boolean wasAccessedLastFrame = true;
        private int LOAD_ATTEMPT_TIME_INTERVAL = 2 * 1000;
        /**
         * When set, setTextureRegions takes the size from the texture and crops by transparency
         * data instead of using the given rectangle.
         */
        public boolean autoCalculateDimensions = false;


        /**
         * An extension listed in SharedConfig.NON_TRANSPARENT_IMAGE_EXTS turns hasTransparency
         * off. Construction registers the handle in allAssets but does not queue loading; the
         * first isLoaded or load call does that.
         */
        protected TextureAsset(String fileName, boolean checkTransparent) {
            EventLogger.ASSETS.debug("New Texture Asset : ", fileName);
            this.fileName = fileName;
            for (int i = 0; i < SharedConfig.NON_TRANSPARENT_IMAGE_EXTS.length; i++) {
                if (this.fileName.endsWith("." + SharedConfig.NON_TRANSPARENT_IMAGE_EXTS[i])) {
                    hasTransparency = false;
                    break;
                }
            }
            // Only the first handle for a file adds the placeholder, so every handle of a file
            // shares its transparency data.
            if (checkTransparent && !transparencyData.containsKey(this.fileName)) {
                transparencyData.put(this.fileName, new TransparencyData());
            }
            state = TextureAssetState.INITIALIZED;
            addToMap();
        }

        public static boolean exists(String fileName) {
            return assetResolver.exists(fileName, false);
        }

        public static boolean exists(String fileName, boolean notifyMissingAssetHandler) {
            return assetResolver.exists(fileName, notifyMissingAssetHandler);
        }

        /**
         * Creates the per-file array on first use, unordered and with initial capacity 1, so
         * removals may reorder handles.
         */
        protected void addToMap() {
            SnapshotArray<TextureAsset> assets = allAssets.get(fileName);
            if (assets == null) {
                assets = new SnapshotArray<>(false, 1);
                allAssets.put(fileName, assets);
            }
            // Compares by reference, not equals, so two handles with the same rectangle can both
            // be listed.
            if (!assets.contains(this, true)) {
                assets.add(this);
            }
        }

        /**
         * The rectangle is set after the delegated constructor has already registered the handle.
         */
        protected TextureAsset(String fileName, int originX, int originY, int width, int height, boolean checkTransparent) {
            this(fileName, checkTransparent);
            this.originX = originX;
            this.originY = originY;
            this.width = width;
            this.height = height;
        }

        public void enablePolygonRegion() {
            this.isPolygonRegion = true;
        }

        /**
         * Built once, on the first call after enablePolygonRegion, and only when the texture
         * region exists; otherwise returns null. A sibling '.prh' file found by the resolver,
         * without notifying the handler, supplies the shape; without one the whole region becomes
         * two triangles. For a 64x32 region the vertices are (0,32), (64,32), (64,0), (0,0) with
         * index triangles 0-1-2 and 0-2-3.
         */
        public PolygonRegion getPolygonRegion() {
            if (isPolygonRegion) {
                if (polygonRegion == null) {
                    if (getTextureRegion() != null) {
                        FileHandle file = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                        FileHandle polygonFile = assetResolver.resolve(file.parent().child(file.nameWithoutExtension() + ".prh").path(), false);
                        if (polygonFile != null) {
                            polygonRegion = new PolygonRegionLoader().load(this.getTextureRegion(), polygonFile);
                        } else {
                            float originX = 0;
                            float originY = 0;
                            float[] vertices = {originX, getTextureRegion().getRegionHeight() + originY,
                                    getTextureRegion().getRegionWidth() + originX, getTextureRegion().getRegionHeight() + originY,
                                    getTextureRegion().getRegionWidth() + originX, originY,
                                    originX, originY};
                            polygonRegion = new PolygonRegion(this.getTextureRegion(), vertices, new short[]{0, 1, 2, 0, 2, 3});
                        }
                    }
                }
            }
            return polygonRegion;
        }

        /**
         * Equality uses the file name and rectangle only, ignoring state and imageKey.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof TextureAsset) {
                TextureAsset target = (TextureAsset) obj;
                if (target.fileName.equals(fileName) && target.originX == originX && target.originY == originY
                        && target.width == width && target.height == height) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each call must be matched by setAsDisposableAsset before the handle becomes disposable
         * again.
         */
        public void setAsInDisposableAsset() {
            disposeRefCount++;
        }

        /**
         * Clamps at zero, so extra releases cannot leave the counter negative and let a later pin
         * bring it back to zero.
         */
        public void setAsDisposableAsset() {
            disposeRefCount--;
            if (disposeRefCount < 0) {
                disposeRefCount = 0;
            }
        }

        public boolean isDisposable() {
            return disposeRefCount == 0;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Runs a two-step release over every file. A disposable ACTIVE handle is only demoted to
         * LOADED, so one that isLoaded finds still resident before the next pass becomes ACTIVE
         * again; a disposable LOADED or DISPOSED handle is dropped, as is a pinned DISPOSED one,
         * and INITIALIZED or ADDED handles stay. When a file has no handles left, its manager
         * entry is unloaded, and its key is removed after the loop so the map is not changed while
         * its keys are iterated.
         */
        public static void disposeUnusedTextures() {
            Array<String> toRemoveFileNames = new Array<String>();
            int totalCount = 0;
            int disposeCount = 0;
            for (String fileName : allAssets.keySet()) {
                SnapshotArray<TextureAsset> assets = allAssets.get(fileName);
                totalCount += assets.size;
                if (assets != null && assets.size > 0) {
                    assets.begin();
                    for (int i = 0; i < assets.size; i++) {
                        TextureAsset asset = assets.get(i);
                        if (asset.isDisposable()) {
                            if (asset.state == TextureAssetState.ACTIVE) {
                                asset.state = TextureAssetState.LOADED;
                            } else if (asset.state == TextureAssetState.LOADED || asset.state == TextureAssetState.DISPOSED) {
                                asset.state = TextureAssetState.DISPOSED;
                                disposeCount++;
                                assets.removeValue(asset, true);
                            }
                        } else if (asset.state == TextureAssetState.DISPOSED) {
                            assets.removeValue(asset, true);
                            disposeCount++;
                        }
                    }
                    assets.end();
                    if (assets.size == 0) {
                        // Drives the manager's reference count for the file down to zero.
                        assetManager.unload(fileName, 0);
                        toRemoveFileNames.add(fileName);
                    }
                }

            }
            for (int i = 0; i < toRemoveFileNames.size; i++) {
                allAssets.remove(toRemoveFileNames.get(i));
            }
            EventLogger.ASSETS.info("Disposed " + disposeCount + " assets from a total of : " + totalCount);
        }


        /**
         * Switches to a new rectangle at the texture's top-left corner; clearing region makes the
         * next setTextureRegions build a fresh TextureRegion and nine-patch instead of re-pointing
         * the old ones.
         */
        public void setRegion(int regionWidth, int regionHeight) {
            this.width = regionWidth;
            this.height = regionHeight;
            this.originX = 0;
            this.originY = 0;
            region = null;
        }

        /**
         * Only takes the handle out of the pinned set; the dispose counter and isBlockingAsset
         * keep their values.
         */
        public void unsetBlockingAsset() {
            blockingAssets.remove(this);
        }

        /**
         * Pins the handle against disposal, lists it for polling in onResume, and starts loading
         * at once through isLoaded.
         */
        public void setAsBlockingAsset() {
            blockingAssets.add(this);
            setAsInDisposableAsset();
            this.isBlockingAsset = true;
            isLoaded();
        }

        public boolean isBlockingAsset() {
            return isBlockingAsset;
        }

        /**
         * A GdxRuntimeException from the manager, such as for a name that is not loaded, is
         * swallowed, so callers need no checks.
         */
        public static void unloadFile(String fileName) {
            try {
                assetManager.unload(fileName);
            } catch (GdxRuntimeException ex) {
            }
        }

        public void unload() {
            unloadFile(fileName);
        }

        /**
         * Clears the failure mark and queues the file again, unless the missing-asset handler
         * reports it still downloading; in that case nothing changes and another reload is needed
         * later.
         */
        public void reload() {
            EventLogger.ASSETS.debug("FURR","reloading file " + fileName);
            lowResAsset = null;
            if(assetResolver.getMissingAssetHandler() != null) {
                if (!assetResolver.getMissingAssetHandler().isBeingDownloaded(fileName)) {
                    failedAssets.remove(this.fileName);
                    EventLogger.ASSETS.debug("FURR", "reloading file success " + fileName);
                    add();
                }
            } else {
                failedAssets.remove(this.fileName);
                EventLogger.ASSETS.debug("FURR", "reloading file success " + fileName);
                add();
            }

        }

        /**
         * Queues the file, marks the handle ADDED and registers it again, since
         * disposeUnusedTextures may have removed it from allAssets.
         */
        private void add() {
            addToAssetManager();
            lowResAsset = null;
            state = TextureAssetState.ADDED;
            addToMap();
            EventLogger.ASSETS.debug("Added to Asset Manager : ", this);
        }

        /**
         * Each request carries this handle's filters; the overridden load then clears textureData
         * and passes the parameter to TransparencyTextureLoader.AsyncTextureLoader.
         */
        protected void addToAssetManager() {
            TextureLoader.TextureParameter tm = new TextureLoader.TextureParameter();
            tm.minFilter = minFilter;
            tm.magFilter = magFilter;
            assetManager.load(fileName, Texture.class, tm);
            EventLogger.ASSETS.debug("Loading File  to Asset Manager : ", this);
        }

        protected boolean isLowResRequired() {
            return Config.HIGH_RESOLUTION && Config.isHighResPath(fileName);
        }

        /**
         * Goes through the overridden get, which normalizes the path; libGDX's get throws when the
         * file is not loaded, so callers reach this only after a loaded check.
         */
        protected Texture getTexture() {
            Texture texture = assetManager.get(fileName, Texture.class);
            return texture;
        }

        public boolean hasFailed() {
            return failedAssets.contains(fileName);
        }

        /**
         * Blocks until the texture is available. It first drains the queue, which may already hold
         * this file; if the file is still absent it queues it and drains again. Errors are logged,
         * not thrown, so after a failed load the region may be unset. The state is not set to
         * ACTIVE here; the next isLoaded call does that.
         */
        public void load() {
            if (!isLoaded()) {
                try {
                    assetManager.finishLoading();
                } catch (GdxRuntimeException ex) {
                    EventLogger.ASSETS.error("Error in finish loading" , ex);
                }
                if (assetManager.isLoaded(fileName, getAssetType())) {
                    reset();
                } else {
                    add();
                    //Hard load
                    try {
                        assetManager.finishLoading();
                    } catch (GdxRuntimeException ex) {
                        EventLogger.ASSETS.error("Error in finish loading" , ex);
                    }
                    // Registered again in case the entry was removed meanwhile; addToMap skips an
                    // asset already listed.
                    addToMap();
                    if (assetManager.isLoaded(fileName, getAssetType())) {
                        reset();
                    }
                }
            }
        }

        /**
         * A filter already equal to SharedConfig.DEFAULT_OPTIMIZATED_FILTER is never replaced, and
         * null means the default. New filters apply only the next time the file is queued.
         */
        public void setFilters(TextureFilter minFilter, TextureFilter magFilter) {
            if(this.minFilter != SharedConfig.DEFAULT_OPTIMIZATED_FILTER) {
                this.minFilter = minFilter == null ? SharedConfig.DEFAULT_MIN_TEXTURE_FILTER : minFilter;
            }
            if(this.magFilter != SharedConfig.DEFAULT_OPTIMIZATED_FILTER) {
                this.magFilter = magFilter == null ? SharedConfig.DEFAULT_MAG_TEXTURE_FILTER : magFilter;
            }
        }

        @Override
        public String toString() {
            return fileName + " : " + width + "x" + height;
        }

        /**
         * Advances the state machine without blocking, and the checks fall through, so one call
         * can go from LOADED to queued and updated. LOADED becomes ACTIVE if the manager still
         * holds the file, otherwise DISPOSED; DISPOSED restarts as INITIALIZED; INITIALIZED queues
         * the file; ADDED runs one manager update and, once the file is loaded, becomes ACTIVE and
         * rebuilds its regions. A LOADED handle found resident returns without rebuilding.
         */
        public boolean isLoaded() {
            if (state != TextureAssetState.ACTIVE) {
                if (state == TextureAssetState.LOADED) {
                    //Light check
                    if (assetManager.isLoaded(fileName, getAssetType())) {
                        state = TextureAssetState.ACTIVE;
                        return true;
                    } else {
                        state = TextureAssetState.DISPOSED;
                    }
                }
                if (state == TextureAssetState.DISPOSED) {
                    state = TextureAssetState.INITIALIZED;
                }
                if (state == TextureAssetState.INITIALIZED) {
                    add();
                }
                if (state == TextureAssetState.ADDED) {
                    try {
                        // One update may finish this file or other queued ones; while
                        // isUpdateEnabled is off it does nothing and the handle stays ADDED.
                        assetManager.update();
                    } catch (GdxRuntimeException ex) {
                        EventLogger.ASSETS.error("Unable to update asset manager" , ex);
                        EventLogger.ASSETS.error("Failed to update asset manager : " + fileName);
                    }

                    if(assetManager.isLoaded(fileName, getAssetType())){
                        state = TextureAssetState.ACTIVE;
                        reset();
                        return true;
                    }

                }


                return false;
            } else {
                return true;
            }
        }

        /**
         * Subclasses can override this; load and isLoaded query the manager with the type
         * returned.
         */
        protected Class getAssetType() {
            return Texture.class;
        }

        protected void reset() {
            EventLogger.ASSETS.debug("Resetting Asset : ", fileName);
            setTextureRegions();
        }

        protected boolean hasTransparencyData() {
            return transparencyData.get(fileName) != null;
        }

        /**
         * Derives the drawn rectangle. With autoCalculateDimensions, width is the texture width
         * and originY is the top offset, so a 100-tall texture with top offset 10 gives originY 10
         * and height 90, and the region is cropped to the four offsets. A first call wraps the
         * texture in a new region and nine-patch, and later calls re-point them at the reloaded
         * texture. A zero width or height means the whole texture, whose size is written back.
         */
        protected void setTextureRegions() {
            Texture texture = getTexture();
            if (autoCalculateDimensions) {
                originY = 0;
                width = texture.getWidth();
                originX = 0;
                if (hasTransparencyData()) {
                    originY = getTopOffset();
                }
                height = texture.getHeight() - originY;
            }
            if (region == null) {
                setTextureRegion(new TextureRegion(texture));
            } else {
                resetRegion();
                resetPatch();
            }
            if (height > 0 && width > 0) {
                if (autoCalculateDimensions && hasTransparencyData()) {
                    region.setRegion(getLeftOffset(), originY, getRightOffset() - getLeftOffset(), getBottomOffset() - getTopOffset());
                } else {
                    int width = this.width;
                    int height = this.height;
                    if (isLowResAsset()
                            && Config.isHighResAvailable(Config.changePathToNormalRes(fileName))){
                        width = Math.round(width / Config.UI_SCALE_FACTOR);
                        height = Math.round(height / Config.UI_SCALE_FACTOR);
                    }
                    region.setRegion(originX, originY, width, height);
                }
            } else {
                height = texture.getHeight();
                width = texture.getWidth();
            }
        }

        /**
         * Keeps the same TextureRegion object, so holders of it see the new texture.
         */
        public void resetRegion() {
            if (region != null) {
                region.setTexture(getTexture());
            }
        }

        /**
         * The drawable gets a fresh CustomNinePatch built from this handle, while the patch from
         * getNinePatch keeps its pieces and only their textures are replaced.
         */
        public void resetPatch() {
            if (patchDrawable != null) {
                patchDrawable.setPatch(new CustomNinePatch(this));
            }
            if (patch != null) {
                TextureRegion[] patches = patch.getPatches();
                if (patches != null) {
                    for (int i = 0; i < patches.length; i++) {
                        if (patches[i] != null) {
                            patches[i].setTexture(getTexture());
                        }
                    }
                }
            }
        }

        /**
         * Each new region also gives the drawable a new CustomNinePatch built from this handle.
         */
        protected void setTextureRegion(TextureRegion region) {
            this.region = region;
            if (patchDrawable != null) {
                patchDrawable.setPatch(new CustomNinePatch(this));
            } else {
                patchDrawable = new NinePatchDrawable(new CustomNinePatch(this));
            }
        }

        /**
         * False unless transparency data exists and the texture is loaded, and that check may
         * queue loading. x is shifted by originX before the lookup, subtracted when flipped and
         * added otherwise: x 5 with originX 20 checks 25, or -15 when flipped.
         */
        public boolean isTransparent(int x, int y, boolean isFlipped) {
            if (transparencyData.containsKey(fileName) && isLoaded()) {
                int i = isFlipped ? (x - originX) : (x + originX);
                return transparencyData.get(fileName).isTransparent(i, y, isFlipped);
            }
            return false;
        }

        /**
         * Like the other offset getters, returns 0 when the file has no transparency data.
         */
        public int getTopOffset() {
            return transparencyData.containsKey(fileName) ? (int) transparencyData.get(fileName).topNonTransparentY : 0;
        }

        public int getBottomOffset() {
            return transparencyData.containsKey(fileName) ? (int) transparencyData.get(fileName).bottomNonTransparentY : 0;
        }

        /**
         * The handle's height minus the loaded region's height; 0 without transparency data or
         * when the texture is not loaded.
         */
        public int getBottomDisplacement() {
            return transparencyData.containsKey(fileName) && isLoaded() ? getHeight() - getTextureRegion().getRegionHeight() : 0;

        }

        /**
         * Computed once and cached until add or reload clears it, so later changes to lowResAssets
         * do not reach this handle before then.
         */
        public boolean isLowResAsset() {
            if (lowResAsset == null) {
                lowResAsset = lowResAssets.contains(GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName));
            }
            return lowResAsset;
        }


        public int getRightOffset() {
            return transparencyData.containsKey(fileName) ? (int) transparencyData.get(fileName).rightNonTransparentX : 0;
        }

        public int getLeftOffset() {
            return transparencyData.containsKey(fileName) ? (int) transparencyData.get(fileName).leftNonTransparentX : 0;
        }


        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Created on first use; setTextureRegion and resetPatch later replace the patch inside it.
         */
        public NinePatchDrawable getPatch() {
            if(patchDrawable == null){
                patchDrawable = new NinePatchDrawable(new CustomNinePatch(this));
            }
            return patchDrawable;
        }

        /**
         * Only the first call's insets are used; later calls return the same patch whatever their
         * arguments.
         */
        public NinePatch getNinePatch(int left, int right, int top, int bottom) {
            if (patch == null) {
                patch = new CustomNinePatch(this, left, right, top, bottom);
            }
            return patch;
        }

        /**
         * Flips the shared region in place, so every user of this handle sees it, and a second
         * identical call undoes it; does nothing before the region exists.
         */
        public void flip(boolean flipX, boolean flipY) {
            if (region != null) {
                getTextureRegion().flip(flipX, flipY);
            }
        }


        public TextureRegion getTextureRegion() {
            return region;
        }


        /**
         * Marks every handle DISPOSED without unloading anything or emptying allAssets, so the
         * next isLoaded on a handle queues its file again.
         */
        public static void disposeOnFinish() {
            for (String fileName : allAssets.keySet()) {
                Array<TextureAsset> assets = allAssets.get(fileName);
                for (int i = 0; i < assets.size; i++) {
                    assets.get(i).state = TextureAssetState.DISPOSED;
                }
            }
        }

        private static void clearAssetMap() {
            disposeOnFinish();
        }


        /**
         * Forces each ACTIVE handle through DISPOSED and polls it, so its file is queued again,
         * then polls the blocking handles as well.
         */
        public static void onResume() {
            for (String fileName : allAssets.keySet()) {
                Array<TextureAsset> assets = allAssets.get(fileName);
                for (TextureAsset asset : assets) {
                    if (asset.state == TextureAssetState.ACTIVE) {
                        asset.state = TextureAssetState.DISPOSED;
                        asset.isLoaded();
                    }
                }
            }
            for (TextureAsset tAsset : blockingAssets) {
                tAsset.isLoaded();
            }
        }

        public static void onPause() {
        }

        public static void onLocationSwitch() {
        }

        /**
         * Disposes the manager; if that throws, it unloads every tracked file to count 0 and tries
         * once more. Afterwards all handles are marked DISPOSED and the pinned, failed, low-res
         * and pack collections are emptied, while allAssets and transparencyData keep their
         * entries.
         */
        public static void dispose() {
            if (assetManager != null) {
                try {
                    assetManager.dispose();
                } catch (GdxRuntimeException ex) {
                    EventLogger.ASSETS.error("Unable to dispose Asset Manager, need to unload each asset", ex);
                    for (String fileName : allAssets.keySet()) {
                        assetManager.unload(fileName, 0);
                    }
                    try {
                        assetManager.dispose();
                    } catch (GdxRuntimeException ex2) {
                        EventLogger.ASSETS.error("Unable to clear Asset Manager second time", ex2);
                    }
                }
            }
            clearAssetMap();
            blockingAssets.clear();
            failedAssets.clear();
            lowResAssets.clear();
            packedAssetMap.clear();
        }

        /**
         * With SharedConfig.deleteTransparencyData set, drops transparency data for files that
         * have no entry in allAssets; keys are collected first so the map is not changed while it
         * is iterated.
         */
        public static void afterSecondRender() {
            if (SharedConfig.deleteTransparencyData) {
                List<String> transparencyDataToDelete = new ArrayList<String>();
                Iterator<String> iterator = transparencyData.keySet().iterator();
                while (iterator.hasNext()) {
                    String fileName = iterator.next();
                    if (!allAssets.containsKey(fileName)) {
                        transparencyDataToDelete.add(fileName);
                    }
                }
                for (Iterator<String> iterator1 = transparencyDataToDelete.iterator(); iterator1.hasNext(); ) {
                    String fileName = iterator1.next();
                    transparencyData.remove(fileName);
                }
                EventLogger.ASSETS.debug("Number of Assets with Transparency data : ", transparencyData.size());
            }
        }

        /**
         * The manager is its own error listener, so load failures reach error, and Texture is
         * given the manager through setAssetManager.
         */
        private static void initializeAssetManager(IMissingAssetHandler missingAssetHandler) {
            assetManager = new GameAssetManager(missingAssetHandler);
            Texture.setAssetManager(assetManager);
            assetManager.setErrorListener(assetManager);
        }

        /**
         * Must run before any handle is used: it sets power-of-two enforcement, disposes any
         * previous manager, builds a new one with its resolver, and then boot-initializes
         * BaseUiAsset.
         */
        public static void initialize(IMissingAssetHandler missingAssetHandler) {
            Texture.setEnforcePotImages(SharedConfig.enforcePotImages);
            dispose();
            initializeAssetManager(missingAssetHandler);
            BaseUiAsset.bootInitialize();

            Utilities.initDownloadManagerConfig(3 * 1000, 9, missingAssetHandler);
        }

        /**
         * On a fresh launch, CIM stays enabled only if it was already enabled and this is not the
         * first play.
         */
        public static void onGameInitialized() {
            if (KiwiGame.isFreshLaunch()) {
                Config.enableCim = Config.enableCim && !KiwiGame.deviceApp.isFirstTimePlay();
            }
        }

        /**
         * The key joins the path and numbers with a separator between each. A matching asset is reused;
         * otherwise a new one registers itself through the constructor.
         */
        public static TextureAsset get(String imagePath, int originX, int originY, int width, int height, boolean checkTransparent) {
            // For 'a.png' with 0, 0, 32, 16 the key is 'a.png:0:0:32:16'.
            String imageKey = imagePath + ":" + originX + ":" + originY + ":" + width + ":" + height;
            TextureAsset asset = getExistingAsset(imagePath, imageKey, TextureAsset.class);
            if (asset == null) {
                asset = new TextureAsset(imagePath, originX, originY, width, height, checkTransparent);
                asset.imageKey = imageKey;
            }
            return asset;
        }

        /**
         * Uses defaultImagePath when the resolver does not find imagePath, without notifying the
         * missing-asset handler.
         */
        public static TextureAsset get(String imagePath, String defaultImagePath, int originX, int originY, int width, int height, boolean checkTransparent) {
            return exists(imagePath)  ? get(imagePath, originX, originY, width, height, checkTransparent) :
                    get(defaultImagePath, originX, originY, width, height, checkTransparent);
        }


        /**
         * Scans the file's handles for the key. A DISPOSED match is reset to INITIALIZED even when
         * its class differs from clazz and it is not returned. Returns null when no handle of
         * exactly clazz matches, so subclasses get separate handles under the same key.
         */
        protected static <T> T getExistingAsset(String imagePath, String imageKey, Class<T> clazz) {
            SnapshotArray<TextureAsset> assets = allAssets.get(imagePath);
            if (assets != null) {
                for (int i = 0; i < assets.size; i++) {
                    if (imageKey.equals(assets.get(i).imageKey)) {
                        TextureAsset asset = assets.get(i);
                        if (asset.state == TextureAssetState.DISPOSED) {
                            asset.state = TextureAssetState.INITIALIZED;
                        }
                        if(asset.getClass() == clazz) {
                            return (T) asset;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * The key is the path alone, so this handle is kept apart from rectangle handles of the
         * same file, whose keys add ':' and numbers.
         */
        public static TextureAsset get(String imagePath, boolean checkTransparent) {
            String imageKey = imagePath;
            TextureAsset asset = getExistingAsset(imagePath, imageKey, TextureAsset.class);
            if (asset == null) {
                asset = new TextureAsset(imagePath, checkTransparent);
                asset.imageKey = imageKey;
            }
            return asset;
        }

        public static TextureAsset get(String imagePath, String defaultImagePath, boolean checkTransparent) {
            return exists(imagePath)  ? get(imagePath, checkTransparent) :
                    get(defaultImagePath, checkTransparent);
        }

        public static GameAssetManager getAssetManager() {
            return assetManager;
        }


    }

    /**
     * The resolver is static, so building a manager changes resolution for every TextureAsset
     * static helper too.
     */
    public GameAssetManager(IMissingAssetHandler missingAssetHandler) {
        assetResolver = new GameFileHandleResolver(missingAssetHandler);
        setLoader(Texture.class, new TransparencyTextureLoader(assetResolver));
        setLoader(TextureAtlas.class, new PackedAssetLoader(assetResolver));
    }


    /**
     * After normal queuing, texture parameters have textureData cleared and atlas parameters have
     * status cleared, and each is handed to its async loader. Callers must pass a non-null
     * TextureParameter for textures and a PackedAssetParameter for atlases.
     */
    @Override
    public synchronized <T> void load(String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
        super.load(fileName, type, parameter);
        if(type == Texture.class){
            TextureLoader.TextureParameter tParameter = (TextureLoader.TextureParameter) parameter;
            tParameter.textureData = null;
            TransparencyTextureLoader.AsyncTextureLoader.add(fileName, tParameter);
        }
        else if (type == TextureAtlas.class) {
            PackedAssetLoader.PackedAssetParameter pParameter = (PackedAssetLoader.PackedAssetParameter) parameter;
            pParameter.status = null;
            PackedAssetLoader.AsyncTextureAtlasLoader.add(fileName, pParameter);
        }
    }

    /**
     * For a Texture the base manager does not know, derives the name from its file data: the
     * relative path with '.cim' replaced by '.png', returned only when allAssets tracks it, so a
     * texture read from 'ui/a.cim' maps to 'ui/a.png'.
     */
    @Override
    public synchronized  <T> String getAssetFileName(T asset) {
        String relativeAssetPath;
        String fileName = super.getAssetFileName(asset);
        if(fileName == null && asset instanceof Texture){
            Texture texture = (Texture) asset;
            if(texture.getTextureData() instanceof FileTextureData) {
                FileTextureData fData = (FileTextureData) texture.getTextureData();
                relativeAssetPath = AssetStorage.getRelativeAssetPath(fData.getFileHandle().path());
                if(relativeAssetPath.endsWith(".cim")){
                    relativeAssetPath = relativeAssetPath.replace(".cim", ".png");
                }
                if(allAssets.containsKey(relativeAssetPath)){
                    return relativeAssetPath;
                }
            }
        }
        return fileName;
    }



    /**
     * Returns 0 instead of throwing for a name the manager does not hold.
     */
    @Override
    public synchronized int getReferenceCount(String fileName) {
        try {
            return super.getReferenceCount(fileName);
        } catch (GdxRuntimeException ex) {
            EventLogger.ASSETS.error("Unable to get reference count", ex);
            return 0;
        }
    }

    /**
     * Logs instead of throwing for a name the manager does not hold.
     */
    @Override
    public synchronized void setReferenceCount(String fileName, int refCount) {
        try {
            super.setReferenceCount(fileName, refCount);
        } catch (GdxRuntimeException ex) {
            EventLogger.ASSETS.error("Unable to set reference count", ex);
        }
    }

    /**
     * While disabled, queued files stay pending until finishLoading runs.
     */
    @Override
    public synchronized boolean update(){
        if(!isUpdateEnabled){
            return false;
        }
        else{
            return super.update();
        }
    }

    /**
     * Forces updates on for the blocking drain, then restores the caller's setting.
     */
    @Override
    public void finishLoading() {
        boolean isUpdateEnabled = this.isUpdateEnabled;
        this.isUpdateEnabled = true;
        super.finishLoading();
        this.isUpdateEnabled = isUpdateEnabled;
    }

    /**
     * Brings the file's reference count to newRefCount. At zero or below, every handle of the file
     * is marked DISPOSED first. The count is raised to at least newRefCount, dependencies are
     * raised to match, and then unload runs refCount - newRefCount times: count 3 with target 1
     * unloads twice, and target 0 unloads three times. A dependency whose pack set has more than
     * one entry makes the method return before any unload.
     */
    public synchronized void unload(String fileName, int newRefCount){
        EventLogger.ASSETS.debug("New Ref Count for fileName <string> : <string>", fileName, newRefCount);
        if(newRefCount <= 0){
            if(fileName.contains("auto")){
                System.out.println("");
            }
            Array<TextureAsset> assets = GameAssetManager.allAssets.get(fileName);
            if(assets != null) {
                for (int i = 0; i < assets.size; i++) {
                    assets.get(i).state = TextureAssetState.DISPOSED;
                }
            }
        }
        int refCount = getReferenceCount(fileName);
        // Raising a lower count makes the unload loop below run zero times rather than a negative
        // number of times.
        if(refCount < newRefCount){
            refCount = newRefCount;
            setReferenceCount(fileName, refCount);
        }
        Array<String> deps = this.getDependencies(fileName);
        if(deps != null) {
            String depFileName;
            boolean multipleDeps;
            for (int i = 0; i < deps.size; i++) {
                depFileName = deps.get(i);
                multipleDeps = false;
                if (packedAssetMap.containsKey(depFileName)) {
                    multipleDeps = packedAssetMap.get(depFileName).size() > 1;
                }
                if (multipleDeps) {
                    EventLogger.ASSETS.debug("Multiple pack files for same image file, cannot unload : ", depFileName);
                    return;
                }
                int depRefCount = getReferenceCount(depFileName);
                // Dependencies are raised to the file's count because each libGDX unload also
                // releases each dependency once.
                if (depRefCount < refCount) {
                    setReferenceCount(depFileName, refCount);
                }
            }
        }
        if(refCount > newRefCount) {
            for (int i = 0; i < (refCount - newRefCount); i++) {
                this.unload(fileName);
            }
        }
    }

    /**
     * Logs instead of throwing, for example for a name that is not loaded.
     */
    @Override
    public synchronized void unload(String fileName) {
        try {
            super.unload(fileName);
        } catch (GdxRuntimeException ex) {
            EventLogger.ASSETS.error("Unable to unload the file", ex);
        }
    }
    /**
     * Texture names are normalized to relative paths with forward slashes, so 'ui\a.png' and
     * 'ui/a.png' find the same entry.
     */
    @Override
    public synchronized  <T> T get(String fileName, Class<T> type) {
        if(type == Texture.class){
            fileName = AssetStorage.getRelativeAssetPath(fileName);
            fileName = fileName.replaceAll("\\\\", "/");
        }
        return super.get(fileName, type);
    }

    public IMissingAssetHandler getMissingAssetHandler() {
        return assetResolver.getMissingAssetHandler();
    }


    /**
     * INITIALIZED is not queued, ADDED is queued, ACTIVE is in use, LOADED was demoted by a
     * dispose pass but may still be resident, and DISPOSED is released and queued again on next
     * use.
     */
    protected static enum TextureAssetState {
        INITIALIZED,
        ADDED,
        LOADED,
        ACTIVE,
        DISPOSED
    }
}
