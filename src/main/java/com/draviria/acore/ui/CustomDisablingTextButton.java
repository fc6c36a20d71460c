/*
 * A scene2d text button that lays translucent overlay images over itself. A disabled overlay is
 * added while the button is disabled, or while it is checked if setAddCheckedImage(true) was
 * called. A pressed overlay is added from draw while the button is held. The flags
 * disabledImageAdded and pressedImageAdded track whether each overlay is currently a child, so
 * each one is added and removed only once. When the button was built with an up asset, hit testing
 * also ignores touches that land on that asset's transparent pixels.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;

/*
 * Custom Text Button  which support Disabling with adding image on Button.
 */
public class CustomDisablingTextButton extends TextButton{
	
	/**
	 * The disabled and checked states share this overlay and its single flag, so clearing either
	 * state removes it, whichever state added it.
	 */
	protected TextureAssetImage disabledImage;
	Image img;
	protected Image pressedImage;
	float scaleX = 1;
	float scaleY = 1;
	protected boolean disabledImageAdded = false;
	protected boolean pressedImageAdded = false;
	protected boolean addCheckedImage = false;
	private UiAsset upButtonAsset;
	
	/** Creates a new disableable text button with the specified text and default style. */
	public CustomDisablingTextButton (String text, Skin skin) {
		// Unlike the other constructors, this one leaves the label's bottom padding at the style
		// default.
		super(text, skin);
	}

	/** Creates a new disableable text button with the specified text and the style with the specified name. */
	public CustomDisablingTextButton (String text, Skin skin, String styleName) {
		super(text, skin, styleName);
	    getLabelCell().padBottom(UIProperties.FOUR.getValue());
	}

	/** Creates a new disableable text button with the specified text and style. */
	public CustomDisablingTextButton(String text, TextButtonStyle style) {
		super(text, style);
		getLabelCell().padBottom(UIProperties.FOUR.getValue());
	}
	
	/**
	 * Passing an asset here turns on the transparent-pixel rejection in hit.
	 */
	public CustomDisablingTextButton(String buttonLabel, TextButtonStyle style, UiAsset uiAsset) {
	  this(buttonLabel, style);
	  this.upButtonAsset = uiAsset;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
      // super.hit already returns null outside the button's bounds, so the transparency test only
      // runs for points inside it.
      Actor hit = super.hit(x, y, touchable);
      if (hit == null) {
        hit = null;
      } else if (isTransparent(x, y)) {
        hit = null;
      }
      return hit;
    }
    
    private boolean isTransparent(float x, float y) {
       // The local coordinates are truncated to int before the lookup; with no up asset, no point
       // is transparent and the plain bounds test decides.
       return upButtonAsset != null ? upButtonAsset.getAsset().isTransparent((int) x, (int) y, false) : false;
    }
	
	/**
	 * The image is built once and reused, so later calls ignore w and h. The image keeps its
	 * texture, so the texture stays undisposed while the button may draw it.
	 */
	public Image getWhiteImage(int w,int h) {
		if(img == null) {
			Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			// The image is a white fill at 40% alpha.
			pixmap.setColor(1.0f,1.0f,1.0f,0.4f);
			pixmap.fillRectangle(0, 0, w, h);
			Texture pixmaptex = new Texture(pixmap, Config.TEXTURE_FORMAT, false);
			// The pixmap can be freed once its pixels have been uploaded into the texture.
			pixmap.dispose();
			img = new Image(pixmaptex);
		}
		return img;
	}
	/*
	 * Set Pressed Image to Custom Button
	 */
	public void setPressedImage(UiAsset overlayAsset, float setX, float setY) {
		// A TextureAssetImage overlay is drawn white at 20% alpha, and draw never replaces its
		// texture.
		pressedImage = new TextureAssetImage(overlayAsset);
        pressedImage.setX(setX);
        pressedImage.setY(setY);
        pressedImage.setColor(1, 1, 1, 0.2f);
	}
	
	/**
	 * A plain Image passed here keeps its own color, but draw disposes its texture on the first
	 * press and puts a white 40% fill of the image's size in its place.
	 */
	public void setPressedImage(Image overlayAsset, float setX, float setY) {
		pressedImage = overlayAsset;
        pressedImage.setX(setX);
        pressedImage.setY(setY);
	}
	
	public Image getPressedImage() {
		return pressedImage;
	}
	
	public void setPressedImageScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Only the current overlay gets this scale; an image set later with setPressedImage starts
		// at its own scale.
		if(pressedImage != null) {
			pressedImage.setScale(scaleX, scaleY);
		}
	}
	
	public void setDisabledImage(UiAsset overlayAsset, float setX, float setY) {
		disabledImage = new TextureAssetImage(overlayAsset);
		// The overlay is sized to the button's current size: a 50x25 asset on a 200x100 button
		// gets scale 4 by 4. If the button still has zero size, the scale is zero.
		disabledImage.setScale(getWidth() / disabledImage.getWidth(), getHeight() / disabledImage.getHeight());
        disabledImage.setX(setX);
        disabledImage.setY(setY);
        // This tint is replaced by black at 80% in setDisabled or at 60% in setChecked before the
        // overlay is added.
        disabledImage.setColor(1, 1, 1, 0.2f);
	}
	
	public void setDisabledImageScaleX(float s) {
		this.scaleX = s;
		if(disabledImage != null) {
			disabledImage.setScaleX(s);
		}
	}
	
	public void setDisabledImageScaleY(float s) {
		this.scaleY = s;
		if(disabledImage != null) {
			disabledImage.setScaleY(s);
		}
	}
	
	public void setDisabledImageScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		if(disabledImage != null) {
			disabledImage.setScale(scaleX, scaleY);
		}
	}
	/*
	 * Add or Remove Image On Disable state
	 */
	public void setDisabled(boolean isDisabled) {
		super.setDisabled(isDisabled);
		// The flag makes repeated setDisabled(true) calls add the overlay only once. An overlay
		// set after the button is already disabled appears only on the next change to disabled.
		if(isDisabled && (disabledImage != null) && (disabledImageAdded == false)) {
			disabledImage.setColor(0, 0, 0, 0.8f);
			addActor(disabledImage);
			disabledImageAdded = true;
		} else if(isDisabled == false && disabledImage != null && disabledImageAdded) {
			removeActor(disabledImage);
			disabledImageAdded = false;
		}
	}
	
	public void setAddCheckedImage(boolean status) {
		addCheckedImage = status;
	}
	
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// When addCheckedImage is off, checking adds nothing, but unchecking still removes an
		// overlay that setDisabled added.
		if(checked && addCheckedImage && (disabledImage != null) && (disabledImageAdded == false)) {
			disabledImage.setColor(0, 0, 0, 0.6f);
			addActor(disabledImage);
			disabledImageAdded = true;
		} else if(checked == false && disabledImage != null && disabledImageAdded) {
			removeActor(disabledImage);
			disabledImageAdded = false;
		}
	}
	
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The press state is polled on every frame. The overlay is added on the first pressed
		// frame and removed on the first released frame, and neither branch runs while the button
		// is disabled.
		if(isPressed() && !isDisabled() && pressedImage != null && pressedImageAdded == false) {
			if(!(pressedImage instanceof TextureAssetImage)) {
				// The overlay's current texture is disposed before a fresh fill of the same size
				// replaces it. This cast requires the image's drawable to be a
				// TextureRegionDrawable.
				Texture loadedTexture = ((TextureRegionDrawable)pressedImage.getDrawable()).getRegion().getTexture();
				loadedTexture.dispose();
				Pixmap pixmap = new Pixmap((int)(pressedImage.getWidth()), (int)(pressedImage.getHeight()), Pixmap.Format.RGBA8888);
				pixmap.setColor(1.0f,1.0f,1.0f,0.4f);
				pixmap.fillRectangle(0, 0, (int)(pressedImage.getWidth()), (int)(pressedImage.getHeight()));
				Texture pixmaptex = new Texture(pixmap, Config.TEXTURE_FORMAT, false);
				pixmap.dispose();
				pressedImage.setDrawable(new TextureRegionDrawable(new TextureRegion(pixmaptex)));
			}
			addActor(pressedImage);
			pressedImageAdded = true;
		} else if(!isPressed() && pressedImageAdded && !isDisabled() && pressedImage != null) {
			removeActor(pressedImage);
			pressedImageAdded = false;
			if(!(pressedImage instanceof TextureAssetImage)) {
				Texture loadedTexture = ((TextureRegionDrawable)pressedImage.getDrawable()).getRegion().getTexture();
				// The generated fill is disposed on release, so each press builds a new one.
				loadedTexture.dispose();
			}
		}
		// Any overlay that was added is now a child, so super.draw draws it after the children
		// added before it.
		super.draw(batch, parentAlpha);
	}

}
