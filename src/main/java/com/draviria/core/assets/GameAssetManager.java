/*
 * Extends the libGDX AssetManager so that textures and atlases load through a resolver that maps
 * relative asset paths to where each file is actually stored. Each image or sub-region is wrapped
 * in a cached TextureAsset handle. The resolver's path map is filled once, from a local list or an
 * internal asset list. It is updated as files are registered and is written back to the local list
 * on exit. Handles are grouped per file name in a shared static map and move through the
 * TextureAssetState values as isLoaded, load and disposeUnusedTextures drive loading and release.
 * TextureAsset.initialize must run first, because it creates the shared manager and resolver that
 * the static helpers read.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Initialization registers the manager as its own error listener, so every load failure reported
 * by the base class passes through error below.
 */
public class GameAssetManager extends AssetManager implements AssetErrorListener {

    /**
     * Replaced by each constructor call; TextureAsset.exists and getPolygonRegion read whichever
     * resolver was created last.
     */
    public static GameFileHandleResolver assetResolver;
    /**
     * Filled by setAsBlockingAsset; onResume polls each member again after re-queueing everything.
     */
    static Set<TextureAsset> blockingAssets = new HashSet<TextureAsset>();
    /**
     * File names whose load reported an error; hasFailed reads it and reload removes a name before
     * queueing the file again.
     */
    static Set<String> failedAssets = new HashSet<String>();
    /**
     * One entry per file, shared by every handle of that file; created empty when a handle is
     * built with checkTransparent, and pruned by afterSecondRender.
     */
    static Map<String, TransparencyData> transparencyData = new HashMap<String, TransparencyData>();
    /**
     * Every handle per file name; a SnapshotArray so disposeUnusedTextures can remove entries
     * between begin and end while iterating.
     */
    static Map<String, SnapshotArray<TextureAsset>> allAssets = new HashMap<String, SnapshotArray<TextureAsset>>();

    @Override
    public void error(String fileName, Class type, Throwable throwable) {
        AssetLogger.info("Error loading file : " + fileName);
        failedAssets.add(fileName);
        if (packedAssetMap.containsKey(fileName)) {
            failedAssets.addAll(packedAssetMap.get(fileName));
        }
        synchronized (GameFileHandleResolver.fileInfoMap) {
            // The key is built the same way populateFileInfoMap and getFileHandle build theirs:
            // relative path, with the extension removed for image or cim files.
            String relativeFilePath = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
            GameFileHandleResolver.fileInfoMap.remove(relativeFilePath);
        }
    }

    /**
     * Maps a file name to a set of related file names; error marks the whole set failed, and
     * unload stops early when a dependency's set holds more than one name; cleared by dispose.
     */
    static Map<String, Set<String>> packedAssetMap = new HashMap<String, Set<String>>();
    /**
     * Relative paths, without image extension, of high-res requests that getFileHandle served from
     * the path with "_highres" removed; updatefileInfoMap can remove an entry when the real file
     * is registered.
     */
    public static Set<String> lowResAssets = new HashSet<String>();

    /**
     * Lookups check fileInfoMap first; only non-image files fall through to the external asset
     * storage and then to the missing-asset handler.
     */
    public static class GameFileHandleResolver implements FileHandleResolver {
        /**
         * Keys are relative paths, with the extension removed for image or cim files; values are
         * the stored path; one map shared by all resolver instances.
         */
        static Map<String, String> fileInfoMap = new HashMap<String, String>();
        private IMissingAssetHandler missingAssetHandler;

        /**
         * Does nothing once the map has entries, so later resolvers reuse it. A local list holds
         * key=value lines; otherwise the internal "assetList" holds plain paths, and an image or
         * cim path is keyed without its extension: "ui/button.cim" gives key "ui/button" and value
         * "ui/button.cim".
         */
        private static void populateFileInfoMap() {
            if (fileInfoMap == null || fileInfoMap.isEmpty()) {
                FileHandle handle = Gdx.files.local(AssetConfig.localAssetList);
                if (!handle.exists()) {
                    AssetLogger.debug("FileHandleResolver Reading from Internal file");
                    handle = Gdx.files.internal("assetList");
                    if (handle.exists()) {
                        String[] fileList = handle.readString().split("\n");
                        for (String s : fileList) {
                            String relativePath = s.trim();
                            if (isImageOrCIM(relativePath)) {
                                relativePath = s.trim().substring(0, s.lastIndexOf("."));
                            }
                            fileInfoMap.put(relativePath, s.trim());
                        }
                    }
                } else {
                    String text = handle.readString();
                    AssetLogger.debug("FileHandleResolver Reading from local file");
                    String[] arr = text.split("\n");
                    for (String s : arr) {
                        // A line with no "=" or with more than one splits into a length other than
                        // 2 and is logged and skipped, which includes a stored path that itself
                        // contains "=".
                        String[] arr2 = s.split("=");
                        if (arr2.length == 2) {
                            String relativePath = arr2[0];
                            String path = arr2[1];
                            fileInfoMap.put(relativePath, path);
                        } else {
                            AssetLogger.debug("Invalid entry in file info map, ignoring it : ", s);
                        }
                    }
                }
            }
        }

        public GameFileHandleResolver(IMissingAssetHandler missingAssetHandler) {
            this.missingAssetHandler = missingAssetHandler;
            populateFileInfoMap();
        }

        /**
         * Empties the local list, then appends one key=value line per entry under the map lock;
         * this is the format populateFileInfoMap reads back on the next start.
         */
        public static void dumpFileInfo() {
            FileHandle localFileHandle = Gdx.files.local(AssetConfig.localAssetList);
            localFileHandle.writeString("", false);
            synchronized (fileInfoMap) {
                for (String key : fileInfoMap.keySet()) {
                    String line = key + "=" + fileInfoMap.get(key) + "\n";
                    AssetLogger.debug(line);
                    localFileHandle.writeString(line, true);
                }
            }
        }

        /**
         * True when the text after the last dot matches an IMAGE_EXTS entry or equals "cim",
         * ignoring case; "a/b.CIM" gives true, and "a/b.json" gives false unless json is listed in
         * IMAGE_EXTS.
         */
        public static boolean isImageOrCIM(String relativePath) {
            boolean result = true;
            String extension = "";
            int dotIndex = relativePath.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = relativePath.substring(dotIndex + 1);
            }
            for (int i = 0; i < AssetConfig.IMAGE_EXTS.length; i++) {
                if (extension.equalsIgnoreCase(AssetConfig.IMAGE_EXTS[i])) {
                    return result;
                }
            }
            if (!extension.equalsIgnoreCase("cim")) {
                result = false;
            }
            return result;
        }

        /**
         * Returns the sibling with the same base name and a .cim extension, taken from the asset
         * storage when external is set, so "ui/btn.png" becomes "ui/btn.cim"; with external set,
         * assetStorage must be non-null.
         */
        public static FileHandle getCimFileHandle(String fileName, boolean external) {
            FileHandle handle = Gdx.files.internal(fileName);
            if (external) {
                handle = AssetConfig.assetStorage.getFileHandle(fileName);
            }
            return handle.parent().child(handle.nameWithoutExtension() + ".cim");
        }

        /**
         * While the handler reports the file as downloading, this returns false without resolving
         * anything and without notifying; otherwise the result is true only when resolve yields a
         * handle.
         */
        public boolean exists(String fileName, boolean notifyMissingAssetHandler) {
            boolean result = false;
            if (missingAssetHandler == null || !missingAssetHandler.isBeingDownloaded(fileName)) {
                FileHandle handle = resolve(fileName, notifyMissingAssetHandler);
                if (handle != null) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Drops the storage prefix and then, for image or cim files only, the extension: "x/y.cim"
         * becomes "x/y", while "x/y.json" keeps its extension.
         */
        public static String getRelativeFileNameWithoutExtension(String path) {
            String relativeFileName = AssetStorage.getRelativeAssetPath(path);
            if (isImageOrCIM(path)) {
                relativeFileName = relativeFileName.substring(0, relativeFileName.lastIndexOf("."));
            }
            return relativeFileName;
        }

        /**
         * A map hit counts as present. An unmapped image or cim file is always reported missing,
         * even if it is on disk, after its handle is passed to FileSystemCheck. Other files are
         * checked on the file system.
         */
        private boolean exists(FileHandle handle, boolean notifyMissingAssetHandler) {
            String relativeFileName = getRelativeFileNameWithoutExtension(handle.path());
            String path = fileInfoMap.get(relativeFileName);
            boolean result;
            if (path != null) {
                result = true;
            } else if (isImageOrCIM(handle.path())) {
                FileSystemCheck.check(handle, notifyMissingAssetHandler);
                result = false;
            } else {
                result = handle.exists();
            }
            return result;
        }

        /**
         * Tries the internal handle first. An image that is not found stops there and yields null
         * without notifying the handler. Any other file then tries the external storage, and if
         * that fails too, the handler is told about the missing relative path when notification is
         * requested.
         */
        public FileHandle resolve(String fileName, boolean notifyMissingAssetHandler) {
            String relativeFileName = AssetStorage.getRelativeAssetPath(fileName);
            FileHandle internalHandle = Gdx.files.internal(relativeFileName);
            if (exists(internalHandle, notifyMissingAssetHandler)) {
                return internalHandle;
            } else if (!isImageOrCIM(relativeFileName)) {
                if (AssetConfig.assetStorage != null) {
                    FileHandle extHandle = AssetConfig.assetStorage.getFileHandle(fileName);
                    if (extHandle != null && exists(extHandle, notifyMissingAssetHandler)) {
                        internalHandle = extHandle;
                        return internalHandle;
                    }
                }
                if (missingAssetHandler != null && notifyMissingAssetHandler) {
                    missingAssetHandler.onMissingAsset(relativeFileName);
                }
            }
            return null;
        }
        @Override
        public FileHandle resolve(String fileName) {
            FileHandle resolvedHandle = resolve(fileName, true);
            if (resolvedHandle == null) {
                resolvedHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
            }
            return resolvedHandle;
        }

        /**
         * Unmapped non-high-res paths give an internal handle. An unmapped high-res path is
         * recorded in lowResAssets and retried with "_highres" removed, so "ui_highres/btn.png" is
         * recorded as "ui_highres/btn" and resolved as "ui/btn.png". Mapped values containing
         * INTERNAL_ASSETS_FOLDER are read through the asset storage when one is set.
         */
        public static FileHandle getFileHandle(String fileName) {
            String relativePath = getRelativeFileNameWithoutExtension(fileName);
            FileHandle handle;
            if (fileInfoMap.get(relativePath) == null) {
                if (!isHighResPath(relativePath)) {
                    handle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                } else {
                    if (!lowResAssets.contains(relativePath)) {
                        lowResAssets.add(relativePath);
                    }
                    handle = getFileHandle(fileName.replace("_highres", ""));
                }
            } else {
                String actualFileName = fileInfoMap.get(relativePath);
                if (actualFileName.contains(AssetStorage.INTERNAL_ASSETS_FOLDER)) {
                    handle = AssetConfig.assetStorage != null ? AssetConfig.assetStorage.getFileHandle(actualFileName) : Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                } else {
                    handle = Gdx.files.internal(actualFileName);
                }
            }
            return handle;
        }

        public IMissingAssetHandler getMissingAssetHandler() {
            return missingAssetHandler;
        }

        /**
         * Plain substring test, so "_highres" anywhere in the path counts, not only in a folder
         * name.
         */
        public static boolean isHighResPath(String filePath) {
            return filePath.contains("_highres");
        }

        public static String getLowResPath(String filePath) {
            return isHighResPath(filePath) ? filePath.replace("_highres", "") : filePath;
        }

        /**
         * With high resolution on, "ui" becomes "ui_highres"; otherwise the category is returned
         * unchanged.
         */
        public static String getAssetDirectory(String assetCategory) {
            return assetCategory + (AssetConfig.isHighResolution ? "_highres" : "");
        }

        public static void updatefileInfoMap(String relativeFilePath, String path) {
            updatefileInfoMap(relativeFilePath, path, false);
        }

        /**
         * Registers the real location of a file under the map lock. With removeLowresAsset set, it
         * also stops later isLowResAsset checks from counting the path as low res; handles that
         * have already cached that answer keep it until reload or add clears the cache.
         */
        public static void updatefileInfoMap(String relativeFilePath, String path, boolean removeLowresAsset) {
            synchronized (fileInfoMap) {
                fileInfoMap.put(relativeFilePath, path);
            }
            if (removeLowresAsset) {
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
     * Each call creates a new resolver that replaces the static one, then installs texture and
     * atlas loaders that share it.
     */
    public GameAssetManager(IMissingAssetHandler missingAssetHandler) {
        assetResolver = new GameFileHandleResolver(missingAssetHandler);
        setLoader(Texture.class, new TransparencyTextureLoader(assetResolver));
        setLoader(TextureAtlas.class, new PackedAssetLoader(assetResolver));
    }

    @Override
    public synchronized <T> void load(String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
        super.load(fileName, type, parameter);
        if (type == Texture.class) {
            TextureLoader.TextureParameter tParameter = (TextureLoader.TextureParameter) parameter;
            // With textureData null, the libGDX TextureLoader reads the image from the file
            // instead of using data attached to the parameter.
            tParameter.textureData = null;
            TransparencyTextureLoader.AsyncTextureLoader.add(fileName, tParameter);
        } else if (type == TextureAtlas.class) {
            PackedAssetLoader.PackedAssetParameter pParameter = (PackedAssetLoader.PackedAssetParameter) parameter;
            // The status field is reset before the parameter is handed to the async atlas loader,
            // so it does not carry a value from an earlier use.
            pParameter.status = null;
            PackedAssetLoader.AsyncTextureAtlasLoader.add(fileName, pParameter);
        }
    }

    @Override
    public synchronized <T> String getAssetFileName(T asset) {
        String fileName = super.getAssetFileName(asset);
        if (fileName == null) {
            if (asset instanceof Texture) {
                Texture texture = (Texture) asset;
                if (texture.getTextureData() instanceof FileTextureData) {
                    FileTextureData fData = (FileTextureData) texture.getTextureData();
                    String relativeAssetPath = AssetStorage.getRelativeAssetPath(fData.getFileHandle().path());
                    if (relativeAssetPath.endsWith(".cim")) {
                        relativeAssetPath = relativeAssetPath.replace(".cim", ".png");
                    }
                    if (allAssets.containsKey(relativeAssetPath)) {
                        return relativeAssetPath;
                    }
                }
            }
        }
        return fileName;
    }

    @Override
    public synchronized int getReferenceCount(String fileName) {
        int referenceCount;
        try {
            referenceCount = super.getReferenceCount(fileName);
        } catch (GdxRuntimeException ex) {
            AssetLogger.error("Unable to get reference count", ex);
            referenceCount = 0;
        }
        return referenceCount;
    }

    @Override
    public synchronized void setReferenceCount(String fileName, int refCount) {
        try {
            super.setReferenceCount(fileName, refCount);
        } catch (GdxRuntimeException ex) {
            AssetLogger.error("Unable to set reference count", ex);
        }
    }

    /**
     * While false, update reports unfinished work and does nothing; finishLoading turns it on for
     * its own duration.
     */
    public boolean isUpdateEnabled = true;

    @Override
    public synchronized boolean update() {
        if (!isUpdateEnabled) {
            return false;
        }
        return super.update();
    }

    @Override
    public void finishLoading() {
        boolean isUpdateEnabled = this.isUpdateEnabled;
        this.isUpdateEnabled = true;
        super.finishLoading();
        this.isUpdateEnabled = isUpdateEnabled;
    }

    /**
     * Brings a file's reference count down to newRefCount. At zero or below, every handle of the
     * file is marked DISPOSED first. A count below the target is raised to it, each dependency is
     * raised to at least that count, and unload runs once per surplus reference: a count of 3 with
     * target 0 unloads three times.
     */
    public synchronized void unload(String fileName, int newRefCount) {
        if (newRefCount <= 0) {
            if (fileName.contains("auto")) {
                System.out.println("");
            }
            Array<TextureAsset> assets = allAssets.get(fileName);
            if (assets != null) {
                for (int i = 0; i < assets.size; i++) {
                    assets.get(i).state = TextureAssetState.DISPOSED;
                }
            }
        }
        int refCount = getReferenceCount(fileName);
        if (refCount < newRefCount) {
            refCount = newRefCount;
            setReferenceCount(fileName, refCount);
        }

        Array<String> deps = getDependencies(fileName);
        if (deps != null) {
            for (int i = 0; i < deps.size; i++) {
                String depFileName = deps.get(i);
                boolean multipleDeps;
                if (packedAssetMap.containsKey(depFileName)) {
                    if (packedAssetMap.get(depFileName).size() > 1) {

                        multipleDeps = true;
                    } else {
                        multipleDeps = false;
                    }
                } else {
                    multipleDeps = false;
                }
                // One dependency shared by several names in packedAssetMap ends the whole method:
                // later dependencies are not raised and the file is not unloaded.
                if (multipleDeps) {
                    AssetLogger.debug("Multiple pack files for same image file, cannot unload : ", depFileName);
                    return;
                }
                int depRefCount = getReferenceCount(depFileName);
                if (depRefCount < refCount) {
                    setReferenceCount(depFileName, refCount);
                }
            }
        }

        if (refCount > newRefCount) {
            for (int i = 0; i < refCount - newRefCount; i++) {
                unload(fileName);
            }
        }
    }

    @Override
    public synchronized void unload(String fileName) {
        try {
            super.unload(fileName);
        } catch (GdxRuntimeException ex) {
            AssetLogger.error("Unable to unload the file", ex);
        }
    }

    @Override
    public synchronized <T> T get(String fileName, Class<T> type) {
        return (type == Texture.class) ? super.get(AssetStorage.getRelativeAssetPath(fileName).replaceAll("\\\\", "/"), type) : super.get(fileName, type);
    }

    public IMissingAssetHandler getMissingAssetHandler() {
        return assetResolver.getMissingAssetHandler();
    }

    /**
     * Handle for a whole texture or a rectangle of one, shared through the static get methods by
     * imageKey. The region and nine-patches are rebound whenever the texture loads again.
     */
    public static class TextureAsset {

        /**
         * Set by initializeAssetManager and used by every instance and static helper.
         */
        protected static GameAssetManager assetManager;
        private CustomNinePatch patch;
        private NinePatchDrawable patchDrawable;
        protected String imageKey;
        protected String fileName;
        protected TextureRegion region;
        /**
         * originX, originY, width and height define the region; a zero width or height makes
         * setTextureRegions fall back to the full texture size.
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
         * Number of outstanding holds; the handle counts as disposable only at zero.
         */
        private int disposeRefCount = 0;
        private boolean isBlockingAsset = false;
        protected Texture.TextureFilter minFilter = AssetConfig.DEFAULT_MIN_TEXTURE_FILTER;
        protected Texture.TextureFilter magFilter = AssetConfig.DEFAULT_MAG_TEXTURE_FILTER;
        protected boolean wasAccessedLastFrame = true;
        private int LOAD_ATTEMPT_TIME_INTERVAL = 2000;
        /**
         * When set, setTextureRegions derives the size and origin from the texture and the file's
         * transparency bounds instead of the given rectangle.
         */
        public boolean autoCalculateDimensions = false;

        /**
         * Building a handle does not start loading; it only flags known opaque extensions, creates
         * the shared transparency entry when asked, and registers the handle. The get methods set
         * imageKey afterwards.
         */
        protected TextureAsset(String fileName, boolean checkTransparent) {
            AssetLogger.debug("New Texture Asset : ", fileName);

            this.fileName = fileName;
            for (int i = 0; i < AssetConfig.NON_TRANSPARENT_IMAGE_EXTS.length; i++) {
                if (this.fileName.endsWith("." + AssetConfig.NON_TRANSPARENT_IMAGE_EXTS[i])) {
                    hasTransparency = false;
                    break;
                }
            }

            if (checkTransparent) {
                if (!transparencyData.containsKey(this.fileName)) {
                    transparencyData.put(this.fileName, new TransparencyData());
                }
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
         * Uses an identity check, so repeated calls from add and load never list the same object
         * twice; the file's list is created with its first handle.
         */
        protected void addToMap() {
            SnapshotArray<TextureAsset> assets = allAssets.get(fileName);
            if (assets == null) {
                assets = new SnapshotArray<TextureAsset>(false, 1);
                allAssets.put(fileName, assets);
            }
            if (!assets.contains(this, true)) {
                assets.add(this);
            }
        }

        protected TextureAsset(String fileName, int originX, int originY, int width, int height, boolean checkTransparent) {
            this(fileName, checkTransparent);
            this.originX = originX;
            this.originY = originY;
            this.width = width;
            this.height = height;
        }

        public void enablePolygonRegion() {
            isPolygonRegion = true;
        }

        /**
         * Built once, only after enablePolygonRegion and once a region exists. The outline is read
         * from a sibling .prh file when it resolves; otherwise it is the region's rectangle. A
         * region at (10,20) of 30x40 gives vertices (10,60),(40,60),(40,20),(10,20).
         */
        public PolygonRegion getPolygonRegion() {
            if (isPolygonRegion && polygonRegion == null && getTextureRegion() != null) {
                FileHandle file = Gdx.files.internal(AssetStorage.getRelativeAssetPath(fileName));
                FileHandle polygonFile = assetResolver.resolve(file.parent().child(file.nameWithoutExtension() + ".prh").path(), false);
                if (polygonFile != null) {
                    polygonRegion = new PolygonRegion(getTextureRegion(), polygonFile);
                } else {
                    float originX = getTextureRegion().getRegionX();
                    float originY = getTextureRegion().getRegionY();
                    float[] vertices = {originX, getTextureRegion().getRegionHeight() + originY,
                        getTextureRegion().getRegionWidth() + originX, getTextureRegion().getRegionHeight() + originY,
                        getTextureRegion().getRegionWidth() + originX, originY,
                        originX, originY
                    };
                    polygonRegion = new PolygonRegion(getTextureRegion(), vertices);
                }
            }
            return polygonRegion;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof TextureAsset) {
                TextureAsset target = (TextureAsset) obj;
                if (target.fileName.equals(fileName) && target.originX == originX && target.originY == originY && target.width == width && target.height == height) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Pairs with setAsDisposableAsset: each call takes one hold that keeps
         * disposeUnusedTextures from aging this handle.
         */
        public void setAsInDisposableAsset() {
            disposeRefCount++;
        }

        /**
         * Releases one hold; the count is floored at zero, so extra releases do not bank credit.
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
         * Ages handles over two calls. A disposable ACTIVE handle drops to LOADED; if it is still
         * LOADED on the next call, meaning isLoaded did not promote it, it becomes DISPOSED and is
         * removed. Held handles are removed only when already DISPOSED. A file left with no
         * handles is unloaded to zero, and its key is removed after the loop so the key set is not
         * modified during iteration.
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
                        assetManager.unload(fileName, 0);
                        toRemoveFileNames.add(fileName);
                    }
                }
            }
            for (int i = 0; i < toRemoveFileNames.size; i++) {
                allAssets.remove(toRemoveFileNames.get(i));
            }
            AssetLogger.info("Disposed " + disposeCount + " assets from a total of : " + totalCount);
        }

        /**
         * Sets a new size at the origin and clears the region, so the next setTextureRegions
         * builds a fresh TextureRegion with these bounds.
         */
        public void setRegion(int regionWidth, int regionHeight) {
            width = regionWidth;
            height = regionHeight;
            originX = 0;
            originY = 0;
            region = null;
        }

        public void unsetBlockingAsset() {
            blockingAssets.remove(this);
        }

        /**
         * Also takes a dispose hold and calls isLoaded to queue loading right away.
         * unsetBlockingAsset removes the handle from the set but does not release the hold.
         */
        public void setAsBlockingAsset() {
            blockingAssets.add(this);
            setAsInDisposableAsset();
            isBlockingAsset = true;
            isLoaded();
        }

        public boolean isBlockingAsset() {
            return isBlockingAsset;
        }

        /**
         * Releases one reference in the base manager; errors are logged instead of thrown.
         */
        public static void unloadFile(String fileName) {
            try {
                AssetLogger.debug("Unloading from Asset Manager : " + fileName + ", Ref Count : " + assetManager.getReferenceCount(fileName));
                assetManager.unload(fileName);
            } catch (GdxRuntimeException ex) {
                AssetLogger.error("Unloading from Asset Manager failed : " + fileName, ex);
            }
        }

        public void unload() {
            unloadFile(fileName);
        }

        /**
         * Clears the cached low-res answer in every case. While the file is downloading, nothing
         * else happens; otherwise the failure mark is cleared and the file is queued again.
         */
        public void reload() {
            AssetLogger.debug("FURR", "reloading file " + fileName);
            lowResAsset = null;
            if (assetResolver.getMissingAssetHandler() == null || !assetResolver.getMissingAssetHandler().isBeingDownloaded(fileName)) {
                failedAssets.remove(fileName);
                AssetLogger.debug("FURR", "reloading file success " + fileName);
                add();
            }
        }

        /**
         * Queues the file, clears the low-res cache, marks the handle ADDED and makes sure it is
         * listed in allAssets.
         */
        private void add() {
            addToAssetManager();
            lowResAsset = null;
            state = TextureAssetState.ADDED;
            addToMap();
            AssetLogger.debug("Added to Asset Manager : ", this);
        }

        /**
         * Filters are copied from the fields at queue time, so setFilters only affects loads
         * queued after it.
         */
        protected void addToAssetManager() {
            TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
            textureParameter.minFilter = minFilter;
            textureParameter.magFilter = magFilter;
            assetManager.load(fileName, Texture.class, textureParameter);
            AssetLogger.debug("Loading File  to Asset Manager : ", this);
        }
        protected boolean isLowResRequired() {
            return AssetConfig.isHighResolution && GameFileHandleResolver.isHighResPath(fileName);
        }

        /**
         * The base get throws when the texture is not loaded, so callers reach this only after
         * isLoaded or load has succeeded.
         */
        protected Texture getTexture() {
            Texture texture = assetManager.get(fileName, Texture.class);
            return texture;
        }

        public boolean hasFailed() {
            return failedAssets.contains(fileName);
        }

        /**
         * Blocking variant of isLoaded. It first flushes the queue; if the file is then present,
         * the regions are rebuilt. Otherwise the file is queued again and flushed once more. The
         * state stays ADDED, and the next isLoaded promotes it to ACTIVE.
         */
        public void load() {
            if (!isLoaded()) {
                try {
                    assetManager.finishLoading();
                } catch (GdxRuntimeException ex) {
                    AssetLogger.error("Error in finish loading", ex);
                }
                if (assetManager.isLoaded(fileName, getAssetType())) {
                    reset();
                } else {
                    add();
                    try {
                        assetManager.finishLoading();
                    } catch (GdxRuntimeException ex) {
                        AssetLogger.error("Error in finish loading", ex);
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
         * A filter already equal to DEFAULT_OPTIMIZATED_FILTER is never replaced; a null argument
         * selects the matching default filter.
         */
        public void setFilters(Texture.TextureFilter minFilter, Texture.TextureFilter magFilter) {
            if (this.minFilter != AssetConfig.DEFAULT_OPTIMIZATED_FILTER) {
                this.minFilter = minFilter == null ? AssetConfig.DEFAULT_MIN_TEXTURE_FILTER : minFilter;
            }
            if (this.magFilter != AssetConfig.DEFAULT_OPTIMIZATED_FILTER) {
                this.magFilter = magFilter == null ? AssetConfig.DEFAULT_MAG_TEXTURE_FILTER : magFilter;
            }
        }

        /**
         * Null means not yet computed; isLowResAsset fills it, and reload and add clear it.
         */
        private Boolean lowResAsset;

        @Override
        public String toString() {
            return fileName + " : " + width + "x" + height;
        }

        /**
         * Non-blocking, so callers poll it each frame. ACTIVE returns true at once. LOADED becomes
         * ACTIVE if the texture is still held, keeping the old region, or DISPOSED if not.
         * DISPOSED goes back to INITIALIZED and is queued again. ADDED runs one update step and
         * becomes ACTIVE, with regions rebuilt, once the texture is present. A new handle's first
         * call usually returns false.
         */
        public boolean isLoaded() {
            boolean result = true;
            if (state != TextureAssetState.ACTIVE) {
                if (state == TextureAssetState.LOADED) {
                    if (assetManager.isLoaded(fileName, getAssetType())) {
                        state = TextureAssetState.ACTIVE;
                        return result;
                    }
                    state = TextureAssetState.DISPOSED;
                }
                if (state == TextureAssetState.DISPOSED) {
                    state = TextureAssetState.INITIALIZED;
                }
                if (state == TextureAssetState.INITIALIZED) {
                    add();
                }
                if (state == TextureAssetState.ADDED) {
                    try {
                        assetManager.update();
                    } catch (GdxRuntimeException ex) {
                        AssetLogger.error("Unable to update asset manager", ex);
                        AssetLogger.error("Failed to update asset manager : " + fileName);
                    }
                    if (assetManager.isLoaded(fileName, getAssetType())) {
                        state = TextureAssetState.ACTIVE;
                        reset();
                        return result;
                    }
                }
                result = false;
            }
            return result;
        }

        /**
         * Subclasses return another type so the isLoaded checks query the right asset class.
         */
        protected Class getAssetType() {
            return Texture.class;
        }

        protected void reset() {
            AssetLogger.debug("Resetting Asset : ", fileName);
            setTextureRegions();
        }

        protected boolean hasTransparencyData() {
            return transparencyData.get(fileName) != null;
        }

        /**
         * With auto dimensions, the width is the texture width, and the top transparent offset
         * becomes originY and is taken off the height: a 64x64 texture with top 10 gets originY 10
         * and height 54. With left 4, right 60 and bottom 50, the region becomes (4,10,56,40). A
         * zero size falls back to the texture size and leaves the region unchanged.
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
            // The first call creates the region and nine-patch drawable; later calls rebind the
            // existing region and patches to the Texture currently held by the manager.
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
                    region.setRegion(originX, originY, width, height);
                }
            } else {
                height = texture.getHeight();
                width = texture.getWidth();
            }
        }

        public void resetRegion() {
            if (region != null) {
                region.setTexture(getTexture());
            }
        }

        /**
         * The drawable gets a new patch built from this handle, while every piece of an explicit
         * nine-patch is pointed at the current texture.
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
         * The drawable is rebuilt so it reflects the new region; it is created if this is the
         * first region.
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
         * Returns false when the file has no transparency data or is not loaded yet, and may start
         * loading as a side effect. x is shifted by originX, subtracted when flipped: with originX
         * 8, x=5 becomes 13, or -3 when flipped.
         */
        public boolean isTransparent(int x, int y, boolean isFlipped) {
            boolean transparent;
            if (transparencyData.containsKey(fileName) && isLoaded()) {
                int i = isFlipped ? x - originX : x + originX;
                transparent = transparencyData.get(fileName).isTransparent(i, y, isFlipped);
            } else {
                transparent = false;
            }
            return transparent;
        }

        /**
         * Each offset getter returns 0 when the file has no transparency data and truncates the
         * stored bound to an int.
         */
        public int getTopOffset() {
            return transparencyData.containsKey(fileName) ? (int) transparencyData.get(fileName).topNonTransparentY : 0;
        }

        public int getBottomOffset() {
            return transparencyData.containsKey(fileName) ? (int) transparencyData.get(fileName).bottomNonTransparentY : 0;
        }

        /**
         * Gap between the configured height and the loaded region's height, or 0 without data or
         * before loading.
         */
        public int getBottomDisplacement() {
            return transparencyData.containsKey(fileName) && isLoaded() ? getHeight() - getTextureRegion().getRegionHeight() : 0;
        }

        /**
         * Computed on the first call and cached; later changes to lowResAssets are seen only after
         * reload or add clears the cache.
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
            return width > 0 ? width : width;
        }

        public int getHeight() {
            return height > 0 ? height : height;
        }

        /**
         * Created lazily; setTextureRegion and resetPatch replace its patch when the region
         * changes.
         */
        public NinePatchDrawable getPatch() {
            if (patchDrawable == null) {
                patchDrawable = new NinePatchDrawable(new CustomNinePatch(this));
            }
            return patchDrawable;
        }

        /**
         * The insets only matter on the first call; later calls return the same patch whatever
         * arguments they pass.
         */
        public NinePatch getNinePatch(int left, int right, int top, int bottom) {
            if (patch == null) {
                patch = new CustomNinePatch(this, left, right, top, bottom);
            }
            return patch;
        }

        /**
         * Each call flips the shared region again, so two identical calls cancel out, and every
         * holder of this handle sees the change.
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
         * Marks every handle DISPOSED without unloading anything; each handle's next isLoaded
         * queues its file again.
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
         * Every handle is marked DISPOSED and polled once, which queues its file again and runs an
         * update step. Blocking handles are then polled again to advance loading further.
         */
        public static void onResume() {
            for (Iterator<String> iterator = allAssets.keySet().iterator(); iterator.hasNext();) {
                String fileName = iterator.next();
                Array<TextureAsset> assets = allAssets.get(fileName);
                for (int i = 0; i < assets.size; i++) {
                    assets.get(i).state = TextureAssetState.DISPOSED;
                    assets.get(i).isLoaded();
                }
            }
            //update asset manager to kick off the loading
            for (Iterator<TextureAsset> iterator = blockingAssets.iterator(); iterator.hasNext();) {
                TextureAsset tAsset = iterator.next();
                tAsset.isLoaded();
            }
        }
        public static void onPause() {
            //empty
        }
        public static void onLocationSwitch() {
            //empty
        }

        /**
         * Disposes first, then writes the path map so the next start reads the local list.
         */
        public static void onExit() {
            dispose();
            GameFileHandleResolver.dumpFileInfo();
        }

        /**
         * If disposing throws, every known file is unloaded to zero and disposal is retried once.
         * allAssets and transparencyData are kept, with handles only marked DISPOSED, so existing
         * handles load again on their next isLoaded.
         */
        public static void dispose() {
            if (assetManager != null) {
                try {
                    assetManager.dispose();
                } catch (GdxRuntimeException ex) {
                    AssetLogger.error("Unable to dispose Asset Manager, need to unload each asset", ex);
                    for (String fileName : allAssets.keySet()) {
                        assetManager.unload(fileName, 0);
                    }
                    try {
                        assetManager.dispose();
                    } catch (GdxRuntimeException ex2) {
                        AssetLogger.error("Unable to clear Asset Manager second time", ex2);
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
         * Does nothing unless the config flag is set. It drops transparency data for files that no
         * longer have handles, collecting the names first so the map is not changed while its keys
         * are iterated.
         */
        public static void afterSecondRender() {
            if (!AssetConfig.shouldDeleteTransparencyData) {
                return;
            }
            List<String> transparencyDataToDelete = new ArrayList<String>();
            for (Iterator<String> iterator = transparencyData.keySet().iterator(); iterator.hasNext();) {
                String fileName = iterator.next();
                if (!allAssets.containsKey(fileName)) {
                    transparencyDataToDelete.add(fileName);
                }
            }
            for (Iterator<String> iterator = transparencyDataToDelete.iterator(); iterator.hasNext();) {
                String fileName = iterator.next();
                transparencyData.remove(fileName);
            }
            AssetLogger.debug("Number of Assets with Transparency data : ", transparencyData.size());
        }


        /**
         * Textures are told about the manager, which also becomes its own error listener so
         * failures reach error.
         */
        private static void initializeAssetManager(IMissingAssetHandler missingAssetHandler) {
            assetManager = new GameAssetManager(missingAssetHandler);
            Texture.setAssetManager(assetManager);
            assetManager.setErrorListener(assetManager);
        }
        /**
         * Needs a live GL context, since it reads the extension string. Uncompressed loading is
         * chosen when the string lacks GL_OES_texture_npot. Any earlier manager is disposed first,
         * so initialize can be called again.
         */
        public static void initialize(IMissingAssetHandler missingAssetHandler) {
            CustomETC1TextureData.setLoadUncompressedTextures(!Gdx.gl.glGetString(GL10.GL_EXTENSIONS).contains("GL_OES_texture_npot"));
            Texture.setEnforcePotImages(AssetConfig.shouldEnforcePotImages);

            dispose();
            initializeAssetManager(missingAssetHandler);
            BaseUiAsset.bootInitialize();
        }
        /**
         * Leaves the CIM flag on only if it was already on and this is a first-time play.
         */
        public static void onGameInitialized(boolean isFirstTimePlay) {
            AssetConfig.isCIMEnabled = AssetConfig.isCIMEnabled && isFirstTimePlay;
        }

        /**
         * The key joins the path and numbers with a separator between each.
         */
        public static TextureAsset get(String imagePath, int originX, int originY, int width, int height, boolean checkTransparent) {
            // For example "ui/a.png", 0, 0, 32, 32 gives the key "ui/a.png:0:0:32:32".
            String imageKey = imagePath + ":" + originX + ":" + originY + ":" + width + ":" + height;
            TextureAsset asset = getExistingAsset(imagePath, imageKey, TextureAsset.class);

            if (asset == null) {
                asset = new TextureAsset(imagePath, originX, originY, width, height, checkTransparent);
                asset.imageKey = imageKey;
            }
            return asset;
        }

        /**
         * The existence check does not notify the missing-asset handler; a missing image silently
         * yields the default image's handle.
         */
        public static TextureAsset get(String imagePath, String defaultImagePath, int originX, int originY, int width, int height, boolean checkTransparent) {
            return exists(imagePath) ? get(imagePath, originX, originY, width, height, checkTransparent) : get(defaultImagePath, originX, originY, width, height, checkTransparent);
        }

        /**
         * Scans the file's list for the key. A DISPOSED match is reset to INITIALIZED even when
         * its class differs and null is returned. A handle of a subclass is not returned for
         * TextureAsset.class, so the caller then builds a second handle with the same key.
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
                        if (asset.getClass() == clazz) {
                            return (T) asset;
                        }
                    }
                }
            }
            return null;
        }



        public static TextureAsset get(String imagePath, boolean checkTransparent) {
            // The key is the bare path, so a whole-image handle never matches a region handle of
            // the same file.
            String imageKey = imagePath;
            TextureAsset asset = getExistingAsset(imagePath, imageKey, TextureAsset.class);
            if (asset == null) {
                asset = new TextureAsset(imagePath, checkTransparent);
                asset.imageKey = imageKey;
            }
            return asset;
        }

        /**
         * Same fallback as the region variant: the default path is used when the first does not
         * resolve, without notifying.
         */
        public static TextureAsset get(String imagePath, String defaultImagePath, boolean checkTransparent) {
            return exists(imagePath) ? get(imagePath, checkTransparent) : get(defaultImagePath, checkTransparent);
        }

        public static GameAssetManager getAssetManager() {
            return assetManager;
        }
    }

    /**
     * Lifecycle order used by isLoaded and disposeUnusedTextures: queued after INITIALIZED, ACTIVE
     * once loaded, aged to LOADED, then DISPOSED.
     */
    protected enum TextureAssetState {

        INITIALIZED, ADDED, LOADED, ACTIVE, DISPOSED
    }
}
