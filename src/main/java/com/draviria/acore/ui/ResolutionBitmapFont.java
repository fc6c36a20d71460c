/*
 * A BitmapFont whose glyph file is read as an internal file, switched to a "_highres" variant when
 * Config.HIGH_RESOLUTION is set. Its page image comes from a UI asset's texture region, and the
 * asset's texture asset is kept for getAsset.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;

/**
 * Own bitmap font implementation which loads fonts based config values
 */
public class ResolutionBitmapFont extends BitmapFont{

    private GameAssetManager.TextureAsset asset;
  private static final String HIGH_RES_SUFFIX = "_highres";

  public ResolutionBitmapFont(String fontFileName, UiAsset asset){
    // The false argument means the glyphs are not flipped on y.
    super(Gdx.files.internal(getFontFileName(fontFileName)), asset.getTextureRegion(), false);
    this.asset = asset.getAsset();
  }

  private static String getFontFileName(String fontFileName) {
    // The FileHandle is used only to split the path string.
    FileHandle fileHandle = new FileHandle(fontFileName);
    if(Config.HIGH_RESOLUTION && !fileHandle.nameWithoutExtension().endsWith(HIGH_RES_SUFFIX)){
      // "fonts/main.fnt" becomes "fonts/main_highres.fnt", and the result always ends in ".fnt". A
      // name that already ends in the suffix is returned unchanged, so the suffix is never
      // doubled.
      String hiResFileName = fileHandle.pathWithoutExtension() + HIGH_RES_SUFFIX + ".fnt";
      return hiResFileName;
    }
    return fontFileName;
  }

    public GameAssetManager.TextureAsset getAsset() {
        return asset;
    }
}
