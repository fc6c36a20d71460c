/*
 * A scratch-off effect. The foreground actor is drawn into an offscreen frame buffer, then each
 * drawPattern stamps the mask texture into that buffer writing only alpha, which erases the buffer
 * where the mask is opaque. getFBORegion exposes the result for drawing elsewhere. The calls must
 * run in order: initializeFrameBuffer, then renderForeGroundActor, then drawPattern any number of
 * times, then disposeOnFinish. The buffer is static and shared by all instances, and drawing uses
 * the UI stage's sprite batch.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.KiwiGame;

public class ScratchImage {
	/**
	 * This orthographic projection maps drawing coordinates straight to buffer pixels, with the
	 * origin at the bottom left.
	 */
	private Matrix4 projectionMatrix=new Matrix4();
	private GameAssetManager.TextureAsset maskAsset;
	/**
	 * Static, so all instances share one buffer sized by whichever instance created it first;
	 * later width and height are ignored until resetFbo or disposeOnFinish.
	 */
	private static FrameBuffer fbo;
	/**
	 * The region wraps the buffer texture, so once the buffer is disposed it points at a disposed
	 * texture until initializeFrameBuffer runs again.
	 */
	private TextureRegion fboRegion;
	private int width;
	private int height;
	private Actor foregroundActor=null;
	SpriteBatch batch=null;
	
	public ScratchImage(GameAssetManager.TextureAsset mask,Actor fg,int fboWidth,int fboHeight) {
		maskAsset=mask;
		maskAsset.setAsInDisposableAsset();
		KiwiGame.getInstance();
		// Because the stage's batch is shared, these methods must run outside the stage's own
		// begin and end, since SpriteBatch.begin throws if it is already drawing.
		batch = KiwiGame.uiStage.getSpriteBatch();
		foregroundActor=fg;
		width=fboWidth;
		height=fboHeight;
	}
	public TextureRegion getFBORegion(){
		return fboRegion;
	}
	public void initializeFrameBuffer() {
		if(fbo==null){
			fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width,height, false);
		}
		fboRegion = new TextureRegion(fbo.getColorBufferTexture());
	    // The region is flipped on y so the buffer contents draw upright.
	    fboRegion.flip(false, true);
	    // The projection uses the real buffer size, which can differ from this instance's width
	    // and height.
	    projectionMatrix.setToOrtho2D(0, 0, fbo.getWidth(), fbo.getHeight());
	}

	/**
	 * Static, so the shared buffer can be dropped without an instance; it does the same as
	 * disposeOnFinish.
	 */
	public static void resetFbo(){
		if(fbo!=null)
			fbo.dispose();
		fbo=null;
	}
	public void renderForeGroundActor() {

		if(foregroundActor!=null) {
			// This needs initializeFrameBuffer first, or fbo is null. The buffer is not cleared
			// here, so earlier contents stay under the actor.
			fbo.begin();
			batch.begin();
			batch.setProjectionMatrix(projectionMatrix);
			batch.setColor(Color.WHITE);
			// Normal alpha blending is set for the foreground pass.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			foregroundActor.draw(batch, 1);
			batch.end();
			fbo.end();
		}
	}
	
	public void drawPattern(float x,float y) {
	    // Until the mask has loaded, the call does nothing.
	    if(getScratchTexture()!=null) {
	        fbo.begin();
	        batch.begin();
	        batch.setProjectionMatrix(projectionMatrix);
	        // The result is the destination times (1 minus mask alpha). A mask alpha of 0.75 over
	        // a destination alpha of 1 leaves 0.25, and a fully opaque mask clears the pixel.
	        batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
	        Gdx.gl.glColorMask(false, false, false, true); // Only change alpha
	        // component, not color
	        batch.draw(getScratchTexture(), x, y);
	        Gdx.gl.glColorMask(true, true, true, true); // Write all
	        // components again
	        batch.end();
	        // Normal blending is restored after end so later users of the shared batch blend as
	        // usual.
	        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	        fbo.end();
	    }
	}
	
	private Texture getScratchTexture(){
        return maskAsset.isLoaded() ? maskAsset.getTextureRegion().getTexture() : null;
    }
    
    public void setForeGroundPosition(int x, int y){
        foregroundActor.setX(x);
        foregroundActor.setY(y);
    }
    
    

	/**
	 * Disposes the shared buffer and clears the field, so the next initializeFrameBuffer creates a
	 * new one.
	 */
	public void disposeOnFinish() {
		if(fbo!=null)
			fbo.dispose();
		fbo=null;
	}
}
