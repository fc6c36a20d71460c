/*
 * Atlas loader that rewrites each page texture dependency to a path relative to the asset storage.
 * It records in GameAssetManager.packedAssetMap which atlases use each texture, and copies the min
 * and mag filters of a PackedAssetParameter onto each texture's parameters. load attaches a
 * callback for the file before handing off to the standard atlas loader.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.config.SharedConfig;

import java.util.HashSet;
import java.util.Iterator;

public class SyncPackedAssetLoader extends TextureAtlasLoader
{
	public SyncPackedAssetLoader(FileHandleResolver resolver)
	{
		super(resolver);
	}

	@Override
	public TextureAtlas load(AssetManager assetManager, String fileName, FileHandle file, TextureAtlasParameter parameter)
	{
		if(parameter!=null){
			// Replaces any callback the caller set; when no parameter object is given, no callback
			// is attached.
			parameter.loadedCallback =  new AssetLoadListener(fileName);
		}
		return super.load(assetManager, fileName, file, parameter);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureAtlasParameter parameter)
	{
		Array<AssetDescriptor> dependencies = super.getDependencies(fileName, file, parameter);
		Array<AssetDescriptor> newDependencies = new Array<AssetDescriptor>();
		Iterator<AssetDescriptor> iterator = dependencies.iterator();
		while(iterator.hasNext())
		{
			AssetDescriptor dependency = iterator.next();
			String relativeFileName = SharedConfig.assetStorage.getRelativeAssetPath(dependency.fileName);
			// Reverse index from each texture to the atlases that use it; the set ignores an atlas
			// listed twice for the same page.
			if(!GameAssetManager.packedAssetMap.containsKey(relativeFileName))
			{
				GameAssetManager.packedAssetMap.put(relativeFileName, new HashSet<String>(1));
			}
			GameAssetManager.packedAssetMap.get(relativeFileName).add(fileName);
			if(parameter instanceof PackedAssetLoader.PackedAssetParameter)
			{
				PackedAssetLoader.PackedAssetParameter packedAssetParams = (PackedAssetLoader.PackedAssetParameter)parameter;
				if(dependency.params instanceof TextureLoader.TextureParameter)
				{
					TextureLoader.TextureParameter params = (TextureLoader.TextureParameter)dependency.params;
					params.minFilter = packedAssetParams.minFilter;
					params.magFilter = packedAssetParams.magFilter;
				}
			}
			// The relative path becomes the dependency key, so references to one page through
			// different absolute paths resolve to the same key.
			newDependencies.add(new AssetDescriptor<Texture>(relativeFileName, Texture.class, dependency.params));
		}
		return newDependencies;
	}
}
