/*
 * Describes a sprite sheet inside a texture by its area, grid size, frame count and fps. Each
 * reset slices the loaded region into equal cells, read row by row, and rebuilds the GameAnimation
 * from them, so animation stays null until then.
 */
package com.draviria.animaltown.ui.animation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;

public class UiAnimationAsset extends GameAssetManager.TextureAsset {
    public static String animeName = Config.ASSET_FOLDER_UI + "/animation/iconparticlespritesheet.png";
    public static UiAnimationAsset DOOBER_ANIME = new UiAnimationAsset(animeName,0, 0, 218, 357, 2, 5, 10, 6);

    private int frameRows;
    private int frameCols;
    public int numberOfFrames;
    public int frameHeight;
    public int frameWidth;
    public float fps;

    public GameAnimation animation = null;

    public UiAnimationAsset(String fileName, int x, int y, int w, int h, int FRAME_COLS, int FRAME_ROWS, int numberOfFrames, float fps) {
        super(fileName, x, y, w, h, false);
        // Integer division drops any remainder: the 218 by 357 area on a 2 by 5 grid gives frames
        // of 109 by 71 pixels.
        this.frameHeight = h/FRAME_ROWS;
        this.frameWidth = w/FRAME_COLS;
        this.frameRows = FRAME_ROWS;
        this.frameCols = FRAME_COLS;
        this.numberOfFrames = numberOfFrames;
        this.fps =fps ;
    }

    @Override
    protected void reset() {
        super.reset();
        TextureRegion tr= this.getTextureRegion();
        TextureRegion[][] temp = tr.split(frameWidth, frameHeight);
        TextureRegion[] animFrames = new  TextureRegion[numberOfFrames];
        Vector2[] frameUVs = new Vector2[numberOfFrames];
        int index = 0;
        for (int i = 0; i < frameRows; i++) {
            // The index check stops once numberOfFrames cells are taken, so trailing grid cells
            // are ignored; each frame's U pair is saved for flipping.
            for (int j = 0; j < frameCols && index!=numberOfFrames ; j++) {
                frameUVs[index] = new Vector2(temp[i][j].getU(), temp[i][j].getU2());
                animFrames[index++] = temp[i][j];
            }
        }
       animation =  new GameAnimation(1/fps, animFrames, frameUVs);
    }
    public UiAnimationAsset(String fileName, int x, int y, int w, int h, int FRAME_COLS, int FRAME_ROWS) {
        this(fileName, x, y, w, h, FRAME_COLS, FRAME_ROWS, FRAME_COLS*FRAME_ROWS, 12);
    }
}
