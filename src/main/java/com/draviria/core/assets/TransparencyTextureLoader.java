/*
 * Loads textures asynchronously by reading each image into a pixmap, with fallbacks between the
 * requested format and a CIM copy and between internal and external storage. It then wraps the
 * pixmap in FileTextureData and fills any registered TransparencyData for the file and for the
 * assets packed into it. loadAsync does the reading and leaves the result in
 * parameter.textureData; loadSync then builds or reloads the Texture from it, so the parameter
 * carries state between the two calls. A background loader can take over a parameter by setting a
 * shared marker, and loadAsync waits on the parameter's monitor until that loader notifies.
 * Conversions between images and CIM files run recursively or in a small thread pool.
 */
package com.draviria.core.assets;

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
import com.draviria.core.assets.GameAssetManager.GameFileHandleResolver;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a texture and stores its transparency data. </br>
 * 
 * Based on {@link TextureLoader}. It can handle ETC1 format
 * with custom texture data {@link CustomETC1TextureData} 
 * 
 * 
 */
public class TransparencyTextureLoader extends
		AsynchronousAssetLoader<Texture, TextureParameter> {

	/**
	 * Sentinel that is compared by reference only; while textureData holds it, a background load
	 * is in progress.
	 */
	private static final TextureData ASYNC_MARKER_TEXTURE_DATA = new FileTextureData(null, null,
			null, false);
	/**
	 * Stored by a failed background load, so that a waiting loadAsync throws.
	 */
	private static final TextureData ASYNC_MARKER_ERROR_TEXTURE_DATA = new FileTextureData(null,
			null, null, false);
	/**
	 * Two minutes in milliseconds. An unreadable file modified more recently than this is not
	 * deleted.
	 */
	private static long WAIT_TIME_BEFORE_FILE_DELETE = 2 * 60000;

	public TransparencyTextureLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	/**
	 * Only fills data already registered for the path and not yet prepared, so an entry that has
	 * been computed is not scanned again.
	 */
	private void updateTransparencyData(String assetPath, Pixmap pixmap) {
		if (GameAssetManager.transparencyData.containsKey(assetPath)) {
			TransparencyData tData = GameAssetManager.transparencyData.get(assetPath);
			if (!tData.isPrepared()) {
				AssetLogger.debug("Starting Transparency Data Calculation for Asset : ", assetPath);
				tData.update(pixmap);
			}
		}
	}

	/**
	 * Tries the handle as given, then the same path with the other extension (".cim" for an image,
	 * the original extension for a CIM), then the original handle once more. Each successful read
	 * records the working path in the file info map. For example, a failed "bg/a.png" is retried
	 * as "bg/a.cim".
	 */
	private Pixmap readPixmap(FileHandle fileHandle, String originalExtension) {

		String assetKey = GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileHandle
				.path());
		boolean isTargetCim = fileHandle.extension().equals("cim");
		Pixmap pixmap = null;
		try {
			pixmap = isTargetCim ? PixmapIO.readCIM(fileHandle) : new Pixmap(fileHandle);
			GameFileHandleResolver.updatefileInfoMap(assetKey, fileHandle.path(), true);
		} catch (GdxRuntimeException ex) {

			GameFileHandleResolver.removeFromFileInfoMap(assetKey);
			String newExt = "";
			if (isTargetCim) {
				newExt = "." + originalExtension;
			} else {
				newExt = ".cim";
			}
			FileHandle altFileHandle = null;
			// Internal handles look for the alternative in the internal files; other types go
			// through assetStorage, and only when it is configured.
			switch (fileHandle.type()) {
				case Internal:
					altFileHandle = Gdx.files.internal(fileHandle.pathWithoutExtension() + newExt);
					break;
				default:
					if (AssetConfig.assetStorage != null) {
						altFileHandle = AssetConfig.assetStorage.getFileHandle(fileHandle
								.pathWithoutExtension() + newExt);
					}
					break;
			}
			try {
				pixmap = isTargetCim ? new Pixmap(altFileHandle) : PixmapIO.readCIM(altFileHandle);
				GameFileHandleResolver.updatefileInfoMap(assetKey, altFileHandle.path(), true);
			} catch (GdxRuntimeException exx) {
				try {
					pixmap = isTargetCim ? PixmapIO.readCIM(fileHandle) : new Pixmap(fileHandle);
					GameFileHandleResolver.updatefileInfoMap(assetKey, fileHandle.path(), true);
				} catch (GdxRuntimeException ex1) {
					/*
					 * Unreadable file: delete it if it was not modified
					 * recently, then rethrow the original error
					 */
					GameFileHandleResolver.removeFromFileInfoMap(assetKey);
					try {
						long timeStamp = fileHandle.lastModified();
						// A timestamp of zero or less leaves the elapsed time at 0, so the file is
						// kept.
						long timeElapsed = 0;
						if (timeStamp > 0) {
							timeElapsed = System.currentTimeMillis() - timeStamp;
						}
						boolean exists = fileHandle.exists();

						// A file modified 3 minutes ago gives 180000 > 120000 and is deleted; one
						// modified 1 minute ago is kept.
						if (exists && timeElapsed > WAIT_TIME_BEFORE_FILE_DELETE) {
							fileHandle.delete();
						}
					} catch (GdxRuntimeException gdxEx) {
						AssetLogger.error("Unable to delete the file : " + fileHandle.name(), gdxEx);
					}
					// Rethrows the first failure, not the later ones.
					throw ex;
				}
			}
		}
		return pixmap;
	}

	/**
	 * Shared by loadAsync and AsyncTextureLoader. The result goes into parameter.textureData for
	 * loadSync, and the parameter gets an AssetLoadListener for this file name.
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
		// The text after the last dot, such as "png" for "bg/a.png". readPixmap uses it as the
		// extension to return to from a CIM.
		String assetExt = fileName.substring(fileName.lastIndexOf(".") + 1);

		/* Resolve the actual path first */
		resolve(fileName);

		// Looked up after resolve; this handle's extension, not fileName's, decides whether ETC1
		// handling is used.
		FileHandle relativeFileHandle = GameFileHandleResolver.getFileHandle(fileName);

		boolean isCustomETC1 = relativeFileHandle.path().endsWith(".etc1");
		AssetLogger.debug("Reading from file handle map ", relativeFileHandle.path());

		try {
			if (isCustomETC1) {
				parameter.textureData = new CustomETC1TextureData(relativeFileHandle, genMipMaps);
			} else {
				pixmap = readPixmap(relativeFileHandle, assetExt);
			}
		} catch (GdxRuntimeException ex) {
			// Retries once from the other storage: an internal handle switches to assetStorage,
			// and any other type switches to the internal path. "_highres" is removed first, so
			// "a_highres.png" becomes "a.png". A second failure propagates to the caller.
			String path = relativeFileHandle.path();

			// Fall back to the non high-res path.
			if (GameFileHandleResolver.isHighResPath(path)) {
				path = path.replace("_highres", "");
			}

			switch (relativeFileHandle.type()) {
				case Internal:
					relativeFileHandle = AssetConfig.assetStorage.getFileHandle(path);
					AssetLogger.debug("Reading from external storage ", relativeFileHandle.path());
					if (isCustomETC1) {
						parameter.textureData = new CustomETC1TextureData(relativeFileHandle,
								genMipMaps);
					} else {
						pixmap = readPixmap(relativeFileHandle, assetExt);
					}
					break;
				default:
					relativeFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(path));
					AssetLogger.debug("Reading from internal storage ", relativeFileHandle.path());
					if (isCustomETC1) {
						parameter.textureData = new CustomETC1TextureData(relativeFileHandle,
								genMipMaps);
					} else {
						pixmap = readPixmap(relativeFileHandle, assetExt);
					}
					break;
			}
		}
		// For ETC1, textureData is already set above, so the pixmap steps are skipped.
		if (!isCustomETC1) {
			if (AssetConfig.isCIMEnabled) {
				String relatedFileNameWoExt = GameFileHandleResolver
						.getRelativeFileNameWithoutExtension(fileName);
				String mappedPath = GameFileHandleResolver.fileInfoMap
						.get(relatedFileNameWoExt);

				// If the file that was read is not a CIM, a CIM copy of it is queued in the
				// background. The copy is taken from the handle's folder, using the mapped file's
				// extension.
				if (mappedPath != null && !mappedPath.endsWith("cim")) {
					CimWriter.writeCIM(relativeFileHandle.parent().child(
							relativeFileHandle.nameWithoutExtension()
									+ mappedPath.substring(mappedPath.lastIndexOf("."))));
				}
			}

			// A global texture format overrides the one from the parameter.
			if (AssetConfig.textureFormat != null) {
				format = AssetConfig.textureFormat;
			}

			parameter.textureData = new FileTextureData(relativeFileHandle, pixmap, format,
					genMipMaps);

			// Store the transparent data
			updateTransparencyData(fileName, pixmap);
			/*
			 * If this is a sprite sheet, also update the data for every
			 * packed asset in it.
			 */
			if (GameAssetManager.packedAssetMap.containsKey(fileName)) {
				// Each packed asset gets transparency data computed from the whole sheet pixmap.
				Iterator<String> iter = GameAssetManager.packedAssetMap.get(fileName).iterator();
				while (iter.hasNext()) {
					String packFileName = iter.next();
					updateTransparencyData(packFileName, pixmap);
				}
			}
		}

	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, TextureParameter parameter) {
		// A non-null textureData means a background AsyncTextureLoader has claimed this parameter.
		// That loader holds the parameter's lock for its whole load, so this thread blocks on
		// entry, or waits, until the load finishes.
		if (parameter.textureData != null) {
			/*
			 * The texture data is being loaded by another thread. Wait for it
			 * to finish.
			 */
			synchronized (parameter) {
				if (parameter.textureData == ASYNC_MARKER_TEXTURE_DATA) {
					try {
						AssetLogger.debug("AsyncTextureLoader : Waiting on asset : " + fileName);
						parameter.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// After waking, either marker means failure: the error marker came from the background
			// loader, and the in-progress marker remains, for example, after an interrupt.
			if (parameter.textureData == ASYNC_MARKER_ERROR_TEXTURE_DATA
					|| parameter.textureData == ASYNC_MARKER_TEXTURE_DATA) {
				throw new GdxRuntimeException("Unable to load asset : " + fileName);
			}
		} else {
			load(fileName, parameter);
		}
	}

	/**
	 * Reloads a texture supplied in the parameter, otherwise creates a new one. Filter and wrap
	 * settings are applied only when a parameter is present.
	 */
	@Override
	public Texture loadSync(AssetManager manager, String fileName, TextureParameter parameter) {
		Texture texture = null;
		if (parameter != null
				&& (texture = parameter.texture) != null) {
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

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, TextureParameter parameter) {
		return null;
	}

	/**
	 * Recursively writes a sibling .cim for each file whose extension is in CIM_IMAGE_EXTS.
	 * Existing CIMs are skipped when checkExistance is set, unreadable images are skipped, and the
	 * originals are deleted when removeInputImage is set. The index is for logging only: each
	 * child gets its parent's index plus its position, so numbers can repeat across folders.
	 */
	public static void convertImagesToCim(FileHandle fileHandle, int index,
			boolean removeInputImage, boolean checkExistance) {
		if (!fileHandle.isDirectory()) {
			boolean isProcessable = false;
			for (int i = 0; i < AssetConfig.CIM_IMAGE_EXTS.length; i++) {
				if (fileHandle.extension()
						.equalsIgnoreCase(AssetConfig.CIM_IMAGE_EXTS[i])) {
					isProcessable = true;
					break;
				}
			}

			if (!isProcessable) {
				return;
			}

			AssetLogger.debug("Converting image " + fileHandle.path() + " to cim format...index : "
					+ index);

			FileHandle cimFileHandle = fileHandle.parent().child(
					fileHandle.nameWithoutExtension() + ".cim");

			if (checkExistance && cimFileHandle.exists()) {
				return;
			}

			Pixmap pixmap = null;
			try {
				pixmap = new Pixmap(fileHandle);
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			PixmapIO.writeCIM(cimFileHandle, pixmap);
			pixmap.dispose();
			if (removeInputImage) {
				fileHandle.delete();
			}

			AssetLogger.debug("CIM file written successfully : " + cimFileHandle.path());

		} else {
			FileHandle files[] = fileHandle.list();
			for (int i = 0; i < files.length; i++, index++) {
				convertImagesToCim(files[i], index, removeInputImage, checkExistance);
			}
		}
	}

	/**
	 * The reverse of convertImagesToCim, from .cim to a sibling .png. Here read and write errors
	 * propagate to the caller.
	 */
	public static void convertCimImagesToPng(FileHandle fileHandle, int index,
			boolean removeInputImage, boolean checkExistance) {
		if (!fileHandle.isDirectory()) {

			if (!fileHandle.extension().equalsIgnoreCase("cim")) {
				return;
			}

			AssetLogger.debug("Converting image " + fileHandle.path() + " to png format...index : "
					+ index);

			FileHandle pngFileHandle = fileHandle.parent().child(
					fileHandle.nameWithoutExtension() + ".png");

			if (checkExistance && pngFileHandle.exists()) {
				return;
			}

			Pixmap pixmap = PixmapIO.readCIM(fileHandle);
			PixmapIO.writePNG(pngFileHandle, pixmap);
			pixmap.dispose();
			if (removeInputImage) {
				fileHandle.delete();
			}

			AssetLogger.debug("PNG file written successfully : " + pngFileHandle.path());

		} else {
			FileHandle files[] = fileHandle.list();
			for (int i = 0; i < files.length; i++, index++) {
				convertCimImagesToPng(files[i], index, removeInputImage, checkExistance);
			}
		}
	}

	/**
	 * A pooled task that writes CIM copies on two worker threads. writeCIM and run take the pool
	 * and return to it only under the CimWriter class lock, because those calls come from
	 * different threads.
	 */
	private static class CimWriter implements Runnable {

		private static CimWriterPool pool = new CimWriterPool();
		private static ExecutorService cimWriterservice = Executors.newFixedThreadPool(2);
		private FileHandle fileHandle;

		public static synchronized void writeCIM(FileHandle fileHandle) {
			CimWriter cimWriter = pool.obtain();
			cimWriter.reset(fileHandle);
			cimWriterservice.submit(cimWriter);
		}

		@Override
		public void run() {
			String fileName = fileHandle.path();

			try {
				FileHandle cimFileHandle = GameFileHandleResolver.getCimFileHandle(fileName, true);

				// An existing CIM is reused, but the file is still remapped to it and the source
				// is still deleted.
				if (!cimFileHandle.exists()) {
					Pixmap pixmap = new Pixmap(fileHandle);
					PixmapIO.writeCIM(cimFileHandle, pixmap);
					pixmap.dispose();

				}

				String relatedFileNameWoExt = GameFileHandleResolver
						.getRelativeFileNameWithoutExtension(fileName);
				GameFileHandleResolver.updatefileInfoMap(relatedFileNameWoExt,
						cimFileHandle.path());

				AssetLogger.debug("CIM file written succesfully : " + cimFileHandle.path());
				try {
					// Runs only once the CIM path is mapped, so lookups no longer point at the
					// file being deleted.
					AssetConfig.assetStorage.getFileHandle(fileName).delete();
				} catch (GdxRuntimeException ex) {
					AssetLogger.error("Unable to delete the PNG format for : " + fileName, ex);
				}

			} catch (GdxRuntimeException ex) {
				AssetLogger.error("Unable to switch to CIM format for : " + fileName, ex);
			}
			// The writer goes back to the pool after both success and a logged failure.
			synchronized (CimWriter.class) {
				pool.free(this);
			}
		}

		public void reset(FileHandle fileHandle) {
			this.fileHandle = fileHandle;
		}

		private static class CimWriterPool extends Pool<CimWriter> {
			@Override
			protected CimWriter newObject() {
				return new CimWriter();
			}
		}
	}

	/**
	 * A pooled task that loads a claimed parameter on one of four daemon threads and then wakes
	 * the threads waiting on it in loadAsync.
	 */
	public static class AsyncTextureLoader implements Runnable {

		private static AsyncTextureLoaderPool pool = new AsyncTextureLoaderPool();
		private static ExecutorService asyncTextureLoaderService = Executors
				.newFixedThreadPool(4, new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "AsyncTextureLoader-Thread");
						t.setDaemon(true);
						return t;
					}
				});

		public static void add(String fileName, TextureParameter textureParameter) {
		}

		private String fileName;
		private TextureParameter textureParameter;

		private void load() {
			AssetLogger.debug("AsyncTextureLoader : Starting loading asset : ", fileName);
			// Loads only while the parameter still holds the in-progress marker; in any other case
			// it just notifies the waiting threads.
			if (textureParameter.textureData == ASYNC_MARKER_TEXTURE_DATA) {
				TransparencyTextureLoader textureLoader = new TransparencyTextureLoader(
						GameAssetManager.assetResolver);
				try {
					textureLoader.load(fileName, textureParameter);
				} catch (GdxRuntimeException ex) {
					// Replacing the marker with the error marker makes the waiting loadAsync
					// throw.
					textureParameter.textureData = ASYNC_MARKER_ERROR_TEXTURE_DATA;
				}
			}
			AssetLogger.debug("AsyncTextureLoader : Finished loading asset : ", fileName);
		}

		@Override
		public void run() {
			// The lock is held across the whole load, so a loadAsync that arrives later cannot see
			// a half-set textureData.
			synchronized (textureParameter) {
				load();
				AssetLogger.debug("AsyncTextureLoader : Notifying for asset : " + fileName);
				textureParameter.notifyAll();
			}
			pool.free(this);
		}

		private static class AsyncTextureLoaderPool extends Pool<AsyncTextureLoader> {
			@Override
			protected AsyncTextureLoader newObject() {
				return new AsyncTextureLoader();
			}
		}

	}

}
