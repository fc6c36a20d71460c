package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.animaltown.Config;

public class CustomTextureRegionDrawable extends TextureRegionDrawable {
  
  /**
   * Custom texture region drawable. In case we have low res assets. This drawable automatically scale up the region value to get high res
   * look when runs on higher resolution. When runs in higher resolution, this drawable behaves as normal texture region drawable
   */
  private BaseUiAsset asset;
  
  public CustomTextureRegionDrawable(BaseUiAsset asset) {
    super();
    this.asset = asset;
  }
  

  @Override
  public void setRegion(TextureRegion region) {
    super.setRegion(region);
    // Low-res assets report minimum sizes multiplied by the UI scale factor, so they fill the same
    // space as high-res art.
    if(asset != null && asset.getAsset().isLowResAsset()) {
      setMinWidth(region.getRegionWidth() * Config.UI_SCALE_FACTOR);
      setMinHeight(region.getRegionHeight() * Config.UI_SCALE_FACTOR);
    }
  }
  
  @Override
  public void draw(SpriteBatch batch, float x, float y, float width, float height) {
    // The region is loaded lazily on first draw or size query, so an asset is required even though
    // the constructor allows null.
    if(getRegion() == null) {
      setRegion(asset.getTextureRegion());
    }
    super.draw(batch, x, y, width, height);
  }
  
  
  @Override
  public float getMinWidth() {
    if(getRegion() == null) {
      setRegion(asset.getTextureRegion());
    }
    return super.getMinWidth();
  }
  
  @Override
  public float getMinHeight() {
    if(getRegion() == null) {
      setRegion(asset.getTextureRegion());
    }
    return super.getMinHeight();
  }

}
