/*
 * Loads a texture atlas in one step through libGDX's TextureAtlasLoader, first setting an
 * AssetLoadListener for the file as the loaded callback. Its dependency list rewrites each page
 * texture path into relative form and records the atlas under that path in
 * GameAssetManager.packedAssetMap. For a PackedAssetParameter, it also applies that parameter's
 * filters to each texture.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.HashSet;

/**
 * <p>A Loader that loads synchronous, incurring in minimal use of textures
 * 
 *
 */
public class SyncPackedAssetLoader extends TextureAtlasLoader {

	public SyncPackedAssetLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public TextureAtlas load(AssetManager assetManager, String fileName, TextureAtlasParameter parameter) {
		if (parameter != null){
			parameter.loadedCallback=new AssetLoadListener(fileName);
		}
		return super.load(assetManager, fileName, parameter);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, TextureAtlasParameter parameter) {
		final Array<AssetDescriptor> dependencies = super.getDependencies(fileName, parameter);
		final Array<AssetDescriptor> newDependencies = new Array<AssetDescriptor>();

		for (final AssetDescriptor d : dependencies) {
			final String relativeFileName = AssetStorage.getRelativeAssetPath(d.fileName);// normalise path
			// Each texture key gathers the set of atlas files that use it.
			if (!GameAssetManager.packedAssetMap.containsKey(relativeFileName)){
				GameAssetManager.packedAssetMap.put(relativeFileName, new HashSet<String>(1));
			}
			GameAssetManager.packedAssetMap.get(relativeFileName).add(fileName);
			if (parameter instanceof PackedAssetLoader.PackedAssetParameter){
				PackedAssetLoader.PackedAssetParameter packedAssetParams=(PackedAssetLoader.PackedAssetParameter)parameter;
				// The filters are written into the existing params object, which the new
				// descriptor below reuses.
				if (d.params instanceof TextureLoader.TextureParameter){
					TextureLoader.TextureParameter params=(TextureLoader.TextureParameter) d.params;
					params.minFilter=packedAssetParams.minFilter;
					params.magFilter=packedAssetParams.magFilter;
				}	
			}
			// The relative path replaces the original descriptor name, so the dependency key
			// matches the one stored in packedAssetMap.
			final AssetDescriptor ad = new AssetDescriptor<Texture>(relativeFileName, Texture.class, d.params);
			newDependencies.add(ad);
		}

		return newDependencies;
	}
	
}
