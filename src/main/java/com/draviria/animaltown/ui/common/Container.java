/*
 * Builds scene2d tables that hold off drawing and layout until every texture they depend on is
 * loaded, and that pin those textures in the asset manager while active. The add helpers create
 * buttons, images, labels and text fields, attach one shared click listener, link each widget to
 * its WidgetId, and record the textures involved in requiredAssets or requiredImages. On each
 * draw, until the cached assetsLoaded flag is true, checkRequiredAssets checks those textures and
 * nested Containers, forces the asset manager to finish when some are missing, then re-applies the
 * background and resizes image and button cells once. activate and deactivate toggle visibility
 * and mark the recorded textures, recursively through child Containers, as in-disposable or
 * disposable; while activated, newly added textures are marked in-disposable at once. Adding
 * required textures or clearing resets the loaded flags so the next draw checks again.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.CustomTextField.FieldType;
import com.draviria.acore.ui.IClickListener;
import com.draviria.acore.ui.ResolutionBitmapFont;
import com.draviria.acore.ui.TimerLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.BaseClickListener;

import java.util.List;

// Table that tracks the assets it needs and only draws once they are all loaded
public class Container extends Table implements IClickListener, LazyLoader {
    /**
     * Set only by setBackground(UiAsset); its texture is also kept in requiredAssets, re-applied
     * after loading, and used by isTransparent for hit testing.
     */
    protected UiAsset backgroundAsset;      // The Current background asset for this container
    /**
     * Background set from a TextureAssetImage and registered in requiredImages with scale 1,1. The
     * UiAsset and TextureAssetImage setters both call removeBackground first, so they never leave
     * this and backgroundAsset set together.
     */
    protected TextureAssetImage backgroundTextureAssetImage;
    /**
     * Kept in step with visibility by activate and deactivate; within this class only isHidden
     * reads it.
     */
    protected boolean hidden = false;
    /**
     * Last non-null alignment passed to align; null until align is called.
     */
    public Alignment alignment = null;
    /**
     * Created lazily by setListener; every widget built by the add helpers gets this same
     * listener, which forwards clicks to the IClickListener stored inside it. It stays null for
     * constructors that never call setListener, and widgets added then get no listener.
     */
    private BaseClickListener listener = null;

    /**
     * Textures that must be loaded before this container draws; duplicates are detected by
     * identity, and failed ones are dropped during checks.
     */
    private Array<GameAssetManager.TextureAsset> requiredAssets = new Array<GameAssetManager.TextureAsset>();
    /**
     * The Vector2 holds the x and y scale used to size the image's cell after loading; an x of 0
     * selects fitting the image inside the cell's max size.
     */
    private ObjectMap<TextureAssetImage, Vector2> requiredImages = new ObjectMap<TextureAssetImage , Vector2> (); // required images and their scale factors
    /**
     * Cached result of checkRequiredAssets; draw and layout do nothing until it is true, and
     * reLayoutAssets clears it.
     */
    protected boolean assetsLoaded = false;             // Flag to check if all assets have been loaded
    /**
     * Makes the post-load resizing in checkRequiredAssets run once per load cycle.
     */
    protected boolean layoutDoneWithAssetsLoaded = false;     // Flag to check if all assets have been loaded & laid out
    /**
     * While non-null, the overridden setTouchable ignores its argument and only
     * setDefaultTouchable can change touchability. Starts as childrenOnly, so touches reach
     * children but not this table itself.
     */
    private Touchable defaultTouchable = Touchable.childrenOnly;
    /**
     * True between setAssetAsInDisposable and setAssetAsDisposable; while true, textures added
     * later are marked in-disposable immediately so the next setAssetAsDisposable releases them
     * along with the rest.
     */
    private boolean isActivated = false;
    /**
     * Reused by attach instead of allocating per call; its contents are overwritten on each call.
     */
    private Vector2 tmpPositionVector = new Vector2();
    /**
     * Identity that tap reports as clicked; null unless given to a constructor or setWidgetId.
     */
    protected WidgetId widgetId;

    public Container(){
    }

    /**
     * Sizes the table but sets no listener, so widgets added through the helpers get no click
     * listener unless setListener is called later.
     */
    public Container(float _width, float _height){
        setWidth(_width);
        setHeight(_height);
    }

    /**
     * Makes this container its own click target, so clicks on helper-built widgets reach this
     * container's click method.
     */
    public Container(NinePatch backgroundAsset){
        setListener(this);
        setBackground(backgroundAsset);
    }

    public Container(TextureAssetImage backgroundAsset){
        setListener(this);
        setBackground(backgroundAsset);
    }

    public Container(IClickListener listener){
        setListener(listener);
    }

    public Container(UiAsset backgroundAsset){
        setListener(this);
        setBackground(backgroundAsset);
    }

    /**
     * Names the actor after the id and keeps the id so tap can report it; no listener is set.
     */
    public Container(WidgetId widgetId){
        setName(widgetId.getName());
        this.widgetId = widgetId;
    }

    public Container(String name){
        setName(name);
    }

    /**
     * Every text field added by addTextField uses this as its cursor and requires its texture.
     */
    public static UiAsset getCursorIcon(){
        return UiAsset.get("ui/alliance/iconcursor.png",0,0,1,50,false);
    }

    /**
     * Chains to the WidgetId constructor for the name and id, then behaves like the UiAsset
     * constructor.
     */
    public Container(UiAsset backgroundAsset, WidgetId widgetId){
        this(widgetId);
        setListener(this);
        setBackground(backgroundAsset);
    }

    /**
     * The BaseClickListener is created only on the first call; later calls reuse it and only swap
     * the IClickListener inside it. Passing the target already set does nothing; otherwise the old
     * target is cleared before the new one is stored. Since widgets hold the shared
     * BaseClickListener, a swap also redirects clicks from widgets added earlier.
     */
    public void setListener(IClickListener listener){
        if(this.listener == null){
            this.listener = getDefaultListener();
        }
        if(this.listener.getClickListener() != listener){
            removeListener();
            this.listener.setClickListener(listener);
        }
    }

    public Container(WidgetId widgetId, float _width, float _height){
        this(widgetId);
        this.size(_width, _height);
    }

    /**
     * With checkPopup, the action is queued behind a gate action whose act returns true only once
     * PopupGroup has no popups; a sequence does not move on until its current action returns true,
     * so the given action starts only after every popup has closed. The gate is polled each frame.
     */
    public void addAction(Action action, boolean checkPopup){
        if(checkPopup){
            this.addAction(Actions.sequence(new Action(){
                public boolean act(float delta){
                    return PopupGroup.hasNoPopups();
                }
            }, action));
        }else{
            super.addAction(action);
        }
    }

    /**
     * resets the loaded state so the assets are checked again, then clears the table
     */
    public void clear(){
        // Flags are reset before the table clears so the next draw re-checks the textures and
        // re-runs the one-time resizing for whatever is added afterward.
        reLayoutAssets();
        super.clear();
    }

    /**
     * Adds each texture once, compared by identity; the return value of isLoaded is discarded.
     * When activated, a newly added texture is marked in-disposable right away. The flags are
     * reset even when nothing new was added.
     */
    public void setRequiredAsset(TextureAsset... assets){
        for(int i = 0; i < assets.length; i++){
            if(!requiredAssets.contains(assets[i], true)){
                requiredAssets.add(assets[i]);
                assets[i].isLoaded();
                if(isActivated){
                    assets[i].setAsInDisposableAsset();
                }
            }
        }
        reLayoutAssets();
    }

    /**
     * Only the first registration of an image stores its scale; a later call with different values
     * keeps the old ones but still resets the loaded flags. Example: registering with 0.5,0.5 and
     * then with 1,1 leaves 0.5,0.5 in the map.
     */
    public void setRequiredImage(TextureAssetImage image, float scaleX, float scaleY){
        if(!requiredImages.containsKey(image)){
            requiredImages.put(image, new Vector2(scaleX, scaleY));
            image.getAsset().isLoaded();
            if(isActivated){
                image.getAsset().setAsInDisposableAsset();
            }
        }
        reLayoutAssets();
    }

    public void setRequiredImage(TextureAssetImage image){
        setRequiredImage(image, 1.0f, 1.0f);
    }

    /**
     * Does not reset the loaded flags or change the texture's disposable marking.
     */
    public void removeRequiredImage(TextureAssetImage image){
        requiredImages.remove(image);
    }

    /**
     * Align the container to the passed Alignment
     * @param align the alignment to move the container to
     */
    public void align(Alignment align){
        // Positions use getPrefWidth and getPrefHeight rather than the current size, against the
        // configured UI viewport; a null alignment changes nothing. Example: a 200x100 preferred
        // size on an 800x480 viewport with CENTER gives x 300 and y 190.
        if(align != null){
            alignment = align;
            switch(align){
                case LEFT_BOTTOM:
                    setX(0);
                    setY(0);
                    break;
                case LEFT_TOP:
                    setX(0);
                    setY(Config.UI_VIEWPORT_HEIGHT - getPrefHeight());
                    break;
                case RIGHT_BOTTOM:
                    setX(Config.UI_VIEWPORT_WIDTH - getPrefWidth());
                    setY(0);
                    break;
                case RIGHT_TOP:
                    setX(Config.UI_VIEWPORT_WIDTH - getPrefWidth());
                    setY(Config.UI_VIEWPORT_HEIGHT - getPrefHeight());
                    break;
                case CENTER_LEFT:
                    setX(0);
                    setY((Config.UI_VIEWPORT_HEIGHT - getPrefHeight()) / 2f);
                    break;
                case CENTER_RIGHT:
                    setX(Config.UI_VIEWPORT_WIDTH - getPrefWidth());
                    setY((Config.UI_VIEWPORT_HEIGHT - getPrefHeight()) / 2f);
                    break;
                case CENTER_TOP:
                    setX((Config.UI_VIEWPORT_WIDTH - getPrefWidth()) / 2f);
                    // Only CENTER_TOP also subtracts the top padding, placing the table that far
                    // below the top edge.
                    setY(Config.UI_VIEWPORT_HEIGHT - getPrefHeight() - getPadTop());
                    break;
                case CENTER_BOTTOM:
                    setX((Config.UI_VIEWPORT_WIDTH - getPrefWidth()) / 2f);
                    setY(0);
                    break;
                case CENTER:
                    setX((Config.UI_VIEWPORT_WIDTH - getPrefWidth()) / 2f);
                    setY((Config.UI_VIEWPORT_HEIGHT - getPrefHeight()) / 2f);
                    break;
            }
        }
    }

    /**
     * Identity removal only; the flags stay as they are and the texture's disposable marking is
     * unchanged.
     */
    public void unsetRequiredAsset(TextureAsset asset){
        requiredAssets.removeValue(asset, true);

    }

    // Set a NinePatch as the background to this container
    public void setBackground(NinePatch patch){
        // Only a UiAsset background is dropped here; a TextureAssetImage background stays
        // registered because removeBackground is not called.
        if(backgroundAsset != null){
            requiredAssets.removeValue(backgroundAsset.getAsset(), true);
            backgroundAsset = null;
        }
        super.setBackground(new NinePatchDrawable(patch));
        // The table takes the nine-patch's full width and height.
        setWidth(patch.getTotalWidth());
        setHeight(patch.getTotalHeight());

        // A CustomNinePatch can carry its own textures; each non-null one becomes required so the
        // table waits for them before drawing.
        if(patch instanceof CustomNinePatch){
            TextureAsset[] assets = ((CustomNinePatch)patch).getAssets();
            if(assets != null){
                for(int i = 0; i < assets.length; i++){
                    if(assets[i] != null){
                        this.setRequiredAsset(assets[i]);
                    }
                }
            }
        }
        pad(null);
    }

    // Sets a TextureAssetImage as the background
    public void setBackground(TextureAssetImage backgroundAsset){

        // Releases the previous background first so its texture is unregistered and, if activated,
        // marked disposable.
        removeBackground();
        backgroundTextureAssetImage = backgroundAsset;
        // Applies the shared UI background min and mag filters to the texture.
        backgroundAsset.getAsset().setFilters(SharedConfig.DEFAULT_UI_BG_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_BG_MAX_TEXTURE_FILTER);
        setWidth(backgroundAsset.getWidth());
        setHeight(backgroundAsset.getHeight());
        super.setBackground(backgroundAsset.getDrawable());
        pad(null);

        // Registered as a required image with scale 1,1; once loaded, its drawable and size are
        // re-applied in checkRequiredAssets.
        setRequiredImage(backgroundAsset);
        // The fallback is marked only when it is a different texture from the main one, so one
        // texture is not marked twice for the same image.
        if(isActivated){
            backgroundAsset.getAsset().setAsInDisposableAsset();
            TextureAsset fallBackAsset = backgroundAsset.getFallbackAsset();
            if(fallBackAsset != null && fallBackAsset != backgroundAsset.getAsset())fallBackAsset.setAsInDisposableAsset();
        }

    }

    // Sets a UIAsset as the background asset
    public void setBackground(UiAsset backgroundAsset){

        removeBackground();
        this.backgroundAsset = backgroundAsset;
        // A null asset leaves the container with no UiAsset background after removeBackground.
        if(this.backgroundAsset != null){
            this.backgroundAsset.getAsset().setFilters(SharedConfig.DEFAULT_UI_BG_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_BG_MAX_TEXTURE_FILTER);
            setWidth(this.backgroundAsset.getWidth());
            setHeight(this.backgroundAsset.getHeight());
            super.setBackground(this.backgroundAsset.getDrawable());
            pad(null);
            setRequiredAsset(backgroundAsset.getAsset());
            if(isActivated){
                backgroundAsset.getAsset().setAsInDisposableAsset();
            }
        }
    }

    /**
     * Each branch marks textures disposable only while activated, matching the setters, which mark
     * them in-disposable only in that state.
     */
    public void removeBackground(){
        if(backgroundAsset != null){
            requiredAssets.removeValue(backgroundAsset.getAsset(), true);
            if(isActivated){
                backgroundAsset.getAsset().setAsDisposableAsset();
            }
            backgroundAsset = null;
        }

        if(backgroundTextureAssetImage != null){
            removeRequiredImage(backgroundTextureAssetImage);
            if(isActivated){
                backgroundTextureAssetImage.getAsset().setAsDisposableAsset();
                TextureAsset fallBackAsset = backgroundTextureAssetImage.getFallbackAsset();
                if((fallBackAsset != null) && (fallBackAsset != backgroundTextureAssetImage.getAsset())){
                    fallBackAsset.setAsDisposableAsset();
                }

            }
            backgroundTextureAssetImage = null;
        }
    }


    /**
     * Clearing both flags makes draw re-enter checkRequiredAssets and lets its resize block run
     * again.
     */
    private void reLayoutAssets(){
        assetsLoaded = false;
        layoutDoneWithAssetsLoaded = false;
    }

    /**
     * A failed texture is removed from requiredAssets and reported as loaded, so a texture that
     * can never load does not keep the container from drawing.
     */
    private boolean checkRequiredAsset(TextureAsset tAsset){
        boolean loaded = true;
        if(!tAsset.isLoaded()){
            if(tAsset.hasFailed()){
                requiredAssets.removeValue(tAsset, true);
            }else{
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * An image without an asset counts as loaded. If the main texture failed, the result follows
     * the fallback's loaded state when a fallback exists and has not failed; otherwise the image
     * is removed from requiredImages and counted as loaded.
     */
    private boolean checkRequiredImage(TextureAssetImage tImage){
        boolean loaded = true;
        if(tImage.getAsset() != null && !tImage.getAsset().isLoaded()){
            if(tImage.getAsset().hasFailed()){
                if(tImage.getFallbackAsset() != null && !tImage.getFallbackAsset().hasFailed()){
                    loaded = tImage.getFallbackAsset().isLoaded();
                }else{
                    requiredImages.remove(tImage);
                }

            }else{
                loaded = false;
            }
        }

        return loaded;
    }

    // Check if all assets have been loaded
    public boolean checkRequiredAssets(){

        // Once assetsLoaded is true the cached result is returned with no checks until
        // reLayoutAssets clears it.
        if(!assetsLoaded){
            boolean allAssetsLoaded = true;

            // Check the required assets
            int i;
            for(i = 0; i < requiredAssets.size; i++){
                TextureAsset tmpAsset = requiredAssets.get(i);

                // The && means that once one check returns false, later assets in this pass are
                // not checked, so failed ones further on are not removed in this pass.
                if(allAssetsLoaded && checkRequiredAsset(tmpAsset)){
                    allAssetsLoaded = true;
                }else{
                    allAssetsLoaded = false;
                }
            }

            ObjectMap.Keys<TextureAssetImage> textureAssetImages = requiredImages.keys();
            while(textureAssetImages.hasNext){
                TextureAssetImage tImage = textureAssetImages.next();

                if(allAssetsLoaded && checkRequiredImage(tImage)){
                    allAssetsLoaded = true;
                }else{
                    allAssetsLoaded = false;
                }
            }

            Array<Actor> children = getChildren();
            for(i = 0; i < children.size; i++){
                if(children.get(i) instanceof Container){
                    // Nested Containers are checked recursively, so a parent reports loaded only
                    // when its child Containers do, and their own one-time resizing runs as part
                    // of this.
                    if(allAssetsLoaded && ((Container) children.get(i)).checkRequiredAssets()){
                        allAssetsLoaded = true;
                    }else{
                        allAssetsLoaded = false;
                    }
                }
            }

            // When anything is missing, the asset manager is told to finish loading, then all
            // three checks run again starting from a fresh true result.
            if(!allAssetsLoaded){
                TextureAsset.getAssetManager().finishLoading();
                allAssetsLoaded = true;
                for(i = 0; i < requiredAssets.size; i++){
                    TextureAsset tmpAsset = requiredAssets.get(i);

                    if(allAssetsLoaded && checkRequiredAsset(tmpAsset)){
                        allAssetsLoaded = true;
                    }else{
                        allAssetsLoaded = false;
                    }
                }

                textureAssetImages.reset();
                while(textureAssetImages.hasNext){
                    TextureAssetImage tImage = textureAssetImages.next();
                    if(allAssetsLoaded && checkRequiredImage(tImage)){
                        allAssetsLoaded = true;
                    }else{
                        allAssetsLoaded = false;
                    }
                }

                for(i = 0; i < children.size; i++){
                    if(children.get(i) instanceof Container){
                        if(allAssetsLoaded && ((Container) children.get(i)).checkRequiredAssets()){
                            allAssetsLoaded = true;
                        }else{
                            allAssetsLoaded = false;
                        }
                    }
                }
            }

            // Re-layout once after all assets are loaded
            if(allAssetsLoaded && !layoutDoneWithAssetsLoaded){
                EventLogger.ASSETS.debug("All assets loaded for ", this);
                // The images are loaded & the container must be rebuilt at this point (SIZE)
                // Set the background Ninepatch
                if(backgroundAsset != null){
                    // The background drawable and size are re-applied now that its texture is
                    // loaded.
                    setBackground(backgroundAsset.getDrawable());
                    setWidth(backgroundAsset.getWidth());
                    setHeight(backgroundAsset.getHeight());
                }

                // Update the size of all required images in their cells
                textureAssetImages.reset();
                while(textureAssetImages.hasNext){
                    TextureAssetImage tImage = textureAssetImages.next();

                    tImage.checkBackedAsset();

                    Cell<TextureAssetImage> cell = getCell(tImage);

                    if(cell != null){
                        // A scale x of 0 selects fit mode: each axis gets 1 when the image is
                        // smaller than the cell's max, otherwise max divided by image size, and
                        // the smaller factor is applied to both axes. Example: a 200x100 image in
                        // a cell with max 100x100 gives 0.5 and 1, so the cell becomes 100x50.
                        if(requiredImages.get(tImage).x == 0){
                            float scaleX;
                            float scaleY;
                            if(tImage.getWidth() < cell.getMaxWidth()){
                                scaleX = 1.0f;
                            }else{
                                scaleX = cell.getMaxWidth() / tImage.getWidth();
                            }
                            if(tImage.getHeight() < cell.getMaxHeight()){
                                scaleY = 1.0f;
                            }else{
                                scaleY = cell.getMaxHeight() / tImage.getHeight();
                            }

                            float scale = scaleX < scaleY ? scaleX : scaleY;

                            cell.size(tImage.getWidth() * scale, tImage.getHeight() * scale);
                        }else{
                            // Otherwise each axis is sized to scale times image size when the cell
                            // has no max on that axis, or when the max is below the image size and
                            // the scale is not 1. Example: scale 0.5, image width 80 and max width
                            // 0 give a cell width of 40; with scale 1 and max 50 the width is left
                            // alone.
                            if(cell.getMaxWidth() == 0 || ( cell.getMaxWidth() < tImage.getWidth() && requiredImages.get(tImage).x != 1.0f)){
                                cell.width((requiredImages.get(tImage).x) * tImage.getWidth());
                            }

                            if(cell.getMaxHeight() == 0 || ( cell.getMaxHeight() < tImage.getHeight() && requiredImages.get(tImage).y != 1.0f)){
                                cell.height((requiredImages.get(tImage).y) * tImage.getHeight());
                            }
                        }
                    }
                }

                // Same re-application as for the UiAsset background, for an image background.
                if(backgroundTextureAssetImage != null){
                    setBackground(backgroundTextureAssetImage.getDrawable());
                    setWidth(backgroundTextureAssetImage.getWidth());
                    setHeight(backgroundTextureAssetImage.getHeight());
                }
                // Update the size of all buttons in the table
                List<Cell> cells = this.getCells();
                // Buttons are refreshed from their preferred size, truncated to whole numbers,
                // once their textures are available.
                for(Cell<Actor> cell : cells){
                    Actor actor = cell.getWidget();
                    if(actor instanceof Button){
                        Button button = (Button) actor;
                        button.size((int)(button.getPrefWidth()), (int)(button.getPrefHeight()));
                    }
                }

                invalidateHierarchy(); // Table is re-laid out before drawing
                // Set after invalidating so this block runs only once until reLayoutAssets clears
                // the flag.
                layoutDoneWithAssetsLoaded = true;

            }

            // Cached so later draws skip all checks; a false result leaves the next draw to try
            // again.
            assetsLoaded = allAssetsLoaded;
        }
        return assetsLoaded;
    }

    /**
     * Reads the cached flag only; it does not run the checks.
     */
    public boolean isDrawable(){
        return assetsLoaded;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha){
        // While not drawable nothing is drawn this frame, even if the check succeeds; drawing
        // starts on the next frame.
        if(isDrawable()){
            super.draw(batch, parentAlpha);
        }else{
            checkRequiredAssets();
        }
    }

    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    public boolean isHidden(){
        return hidden;
    }

    /**
     * setTouchable here takes effect only if setDefaultTouchable(null) was called, since the
     * override ignores it while a default is set; visibility and the hidden flag change
     * regardless. Textures of this container and nested Containers are then marked disposable.
     */
    public void deactivate(){
        setVisible(false);
        setTouchable(Touchable.disabled);
        setHidden(true);
        this.setAssetAsDisposable();
    }

    /**
     * Always returns true; the touchability change has the same limit as in deactivate.
     */
    public boolean activate(){
        setVisible(true);
        setTouchable(Touchable.enabled);
        setHidden(false);
        this.setAssetAsInDisposable();
        return true;
    }

    /**
     * Stops at each Container, whose own method handles its subtree, and walks through plain
     * Groups; other actors are not touched, so only textures recorded by Containers get marked.
     */
    private void recurseOnGroup(Group actor, boolean setAsInDisposable){
        SnapshotArray<Actor> children = actor.getChildren();
        int n = children.size;
        for(int i = 0; i < n; i++){
            Actor subChild = children.get(i);
            if(subChild instanceof Container){
                if(setAsInDisposable){
                    ((Container) subChild).setAssetAsInDisposable();
                }else{
                    ((Container) subChild).setAssetAsDisposable();
                }
            }else if(subChild instanceof Group){
                recurseOnGroup((Group) subChild, setAsInDisposable);
            }
        }
    }



    /**
     * Marks every required texture, each required image's texture and its fallback when distinct,
     * then nested Containers, and records the activated state so later additions are marked as
     * well.
     */
    public void setAssetAsInDisposable(){
        int i;
        for(i = 0; i < requiredAssets.size; i++){
            requiredAssets.get(i).setAsInDisposableAsset();
        }

        for(TextureAssetImage image : requiredImages.keys()){
            TextureAsset asset = image.getAsset();
            asset.setAsInDisposableAsset();
            TextureAsset fallBackAsset = image.getFallbackAsset();
            if(fallBackAsset != null && asset != fallBackAsset)fallBackAsset.setAsInDisposableAsset();
        }
        recurseOnGroup(this, true);
        isActivated = true;
    }

    /**
     * Mirror of setAssetAsInDisposable; it also resets the loaded flags so a reactivated container
     * checks its textures again before drawing.
     */
    public void setAssetAsDisposable(){
        int i;
        for(i = 0; i < requiredAssets.size; i++){
            requiredAssets.get(i).setAsDisposableAsset();
        }

        for(TextureAssetImage image : requiredImages.keys()){
            TextureAsset asset = image.getAsset();
            asset.setAsDisposableAsset();
            TextureAsset fallBackAsset = image.getFallbackAsset();
            if(fallBackAsset != null && asset != fallBackAsset)fallBackAsset.setAsDisposableAsset();
        }
        recurseOnGroup(this, false);
        reLayoutAssets();
        isActivated = false;
    }

    /**
     * A non-null value is applied through the superclass, bypassing the override below; null
     * applies nothing now but lets later setTouchable calls through.
     */
    public void setDefaultTouchable(Touchable touchable){
        defaultTouchable = touchable;
        if(touchable != null){
            super.setTouchable(touchable);
        }
    }

    @Override
    public void setTouchable(Touchable touchable){
        // Ignored while a default is set; with the initial childrenOnly default, callers must use
        // setDefaultTouchable to change touchability.
        if(defaultTouchable == null){
            super.setTouchable(touchable);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable){
        // Coordinates are local; a hit is dropped when the background texture reports the point
        // transparent, even if it landed on a child, so lower actors can take the touch.
        Actor actor = super.hit(x, y, touchable);
        if(actor != null){
            if(isTransparent((int) x, (int) y)){
                actor = null;
            }
        }
        return actor;
    }

    /**
     * Only a UiAsset background can be transparent; with a nine-patch, image or no background this
     * is false. hit truncates the coordinates to ints before calling.
     */
    public boolean isTransparent(int x, int y){
        return backgroundAsset != null ? backgroundAsset.getAsset().isTransparent(x, y, false) : false;
    }

    /**
     * The style uses the up and down patches as backgrounds and no icon images. The button is
     * named after the id, gets the shared listener if there is one, and is linked to the id so
     * getCell(WidgetId) finds it; both textures become required.
     */
    public Cell<Button> addImageButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId){

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), null, null, null, null);
        ImageButton button = new ImageButton(imageButtonStyle);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * Same as addImageButton but returns the button without adding it; its textures still become
     * required here, so this container waits for them wherever the button is placed.
     */
    public ImageButton getImageButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId){

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), null, null, null, null);
        ImageButton button = new ImageButton(imageButtonStyle);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return button;
    }

    /**
     * Uses the up and down patches both as backgrounds and as the style's image slots.
     */
    public Cell<Button> addDImageButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId){
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), null, upButtonAsset.getPatch(), downButtonAsset.getPatch(), null);
        DImageButton button = new DImageButton(imageButtonStyle);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * Single-patch button: only the up state has a drawable.
     */
    public Cell<Button> addButton(UiAsset upButtonAsset, WidgetId widgetId){

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upButtonAsset.getPatch(), null, null);
        Button button = new Button(buttonStyle);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset());
        return add(button);
    }

    /**
     * No texture is recorded here, so nothing in the given style is waited for.
     */
    public Cell<Button> addButton(WidgetId widgetId, Button.ButtonStyle style){

        Button button = new Button(style);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        return add(button);
    }

    /**
     * Stores the actor on the id; getCell(WidgetId), shuffleButtons, showButton and hideButton
     * find buttons through this link.
     */
    public void register(WidgetId widgetId, Actor actor){
        widgetId.setActor(actor);
    }

    public Cell<Button> addButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId){
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), null);
        Button button = new Button(buttonStyle);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * All three textures become required before the button is added.
     */
    public Cell<Button> addButton(UiAsset upButtonAsset, UiAsset downButtonAsset, UiAsset checkedButtonAsset, WidgetId widgetId){
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upButtonAsset.getPatch(), downButtonAsset.getPatch(), checkedButtonAsset.getPatch());
        Button button = new Button(buttonStyle);
        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset(), checkedButtonAsset.getAsset());
        return add(button);
    }


    /**
     * With isRequiredAsset only the texture is required. add goes through the overridden addActor,
     * which registers the image in requiredImages; for a non-required image that registration is
     * removed right after, so the image is not waited for.
     */
    public Cell<TextureAssetImage> addImage(UiAsset imageAsset, boolean isRequiredAsset){
        TextureAssetImage image = new TextureAssetImage(imageAsset.getAsset());
        if(isRequiredAsset){
            setRequiredAsset((image.getAsset()));
        }
        Cell<TextureAssetImage> cell = add(image);
        if(!isRequiredAsset){
            this.removeRequiredImage(image);
        }
        return cell;
    }

    public Cell<TextureAssetImage> addImage(UiAsset imageAsset){
        return addImage(imageAsset, true);
    }

    /**
     * Goes through the TextureAssetImage overload, so the image is required with the given scales.
     */
    public Cell<TextureAssetImage> addImage(UiAsset imageAsset, float scaleX, float scaleY){
        TextureAssetImage image = new TextureAssetImage(imageAsset.getAsset());
        return addImage(image, scaleX, scaleY);
    }

    /**
     * The scale is registered before add so that addActor's own registration with 1,1 finds the
     * image present and keeps these scales. Passing 0 for scaleX selects fit-to-cell sizing after
     * loading.
     */
    public Cell<TextureAssetImage> addImage(TextureAssetImage image, float scaleX, float scaleY, boolean isRequiredAsset){
        if(isRequiredAsset){
            setRequiredImage(image, scaleX, scaleY);
        }
        Cell<TextureAssetImage> cell = add(image);
        if(!isRequiredAsset){
            this.removeRequiredImage(image);
        }
        return cell;
    }

    public Cell<TextureAssetImage> addImage(TextureAssetImage image){
        return addImage(image, 1.0f, 1.0f, true);
    }

    public Cell<TextureAssetImage> addImage(TextureAssetImage image, boolean isRequiredAsset){
        return addImage(image, 1.0f, 1.0f, isRequiredAsset);
    }

    public Cell<TextureAssetImage> addImage(TextureAssetImage image, float scaleX, float scaleY){
        return addImage(image, scaleX, scaleY, true);
    }

    /**
     * Wraps the label in a nested Container with the image as background, centering the label on
     * it; the outer table waits for that texture through its child check.
     */
    public Cell<com.badlogic.gdx.scenes.scene2d.ui.Table> addTextImage(UiAsset imageAsset, String text, Label.LabelStyle style){
        Container table = new Container(imageAsset);
        Label label = new CustomLabel(text, style);
        table.add(label).center().expand();
        return add(table);
    }

    public Cell<CustomDisablingTextButton> addTextButton(UiAsset buttonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style){
        return addTextButton(buttonAsset, buttonAsset, widgetId, buttonLabel, style);
    }

    /**
     * Passing null as the asset leads through the overloads to a button that uses the given style
     * unchanged and records no texture.
     */
    public Cell<CustomDisablingTextButton> addTextButton(WidgetId widgeId, TextButton.TextButtonStyle style, String buttonLabel){
        return addTextButton(null, widgeId, buttonLabel, style);
    }

    /**
     * The up asset doubles as the checked asset, so no separate checked image is added.
     */
    public Cell<CustomDisablingTextButton> addTextButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style){
        return addTextButton(upButtonAsset, downButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
    }

    /**
     * The three context-menu variants differ only in the pressed and disabled image scale: 0.5
     * here, 0.75 in the regular one, and unscaled in the large one. Each requires the same extra
     * icon texture and uses it for the pressed and disabled images.
     */
    public Cell<CustomDisablingTextButton> addContextMenuSmallTextButton(UiAsset upButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style, float padTop, float padRight){
        Cell<CustomDisablingTextButton> cell = addTextButton(upButtonAsset, upButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
        this.setRequiredAsset(UiAsset.get("icons", "contextmenupatch", 116, 116).getAsset());
        cell.getWidget().setPressedImage(UiAsset.get("icons", "contextmenupatch", 116, 116), 0, 0);
        cell.getWidget().setDisabledImage(UiAsset.get("icons", "contextmenupatch", 116, 116), 0, 0);
        cell.getWidget().setDisabledImageScale(0.5f, 0.5f);
        cell.getWidget().setPressedImageScale(0.5f, 0.5f);
        cell.getWidget().padTop(padTop).padRight(padRight);
        cell.getWidget().getLabelCell().padBottom(0);

        return cell;
    }

    public Cell<CustomDisablingTextButton> addContextMenuTextButton(UiAsset upButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style, float padTop, float padRight){
        Cell<CustomDisablingTextButton> cell = addTextButton(upButtonAsset, upButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
        this.setRequiredAsset(UiAsset.get("icons", "contextmenupatch", 116, 116).getAsset());
        cell.getWidget().setPressedImage(UiAsset.get("icons", "contextmenupatch", 116, 116), 0, 0);
        cell.getWidget().setDisabledImage(UiAsset.get("icons", "contextmenupatch", 116, 116), 0, 0);
        cell.getWidget().setDisabledImageScale(0.75f, 0.75f);
        cell.getWidget().setPressedImageScale(0.75f, 0.75f);
        cell.getWidget().padTop(padTop).padRight(padRight);
        cell.getWidget().getLabelCell().padBottom(0);

        return cell;
    }

    public Cell<CustomDisablingTextButton> addContextMenuLargeTextButton(UiAsset upButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle style, float padTop, float padRight){
        Cell<CustomDisablingTextButton> cell = addTextButton(upButtonAsset, upButtonAsset, upButtonAsset, widgetId, buttonLabel, style);
        this.setRequiredAsset(UiAsset.get("icons", "contextmenupatch", 116, 116).getAsset());
        cell.getWidget().setPressedImage(UiAsset.get("icons", "contextmenupatch", 116, 116), 0, 0);
        cell.getWidget().setDisabledImage(UiAsset.get("icons", "contextmenupatch", 116, 116), 0, 0);
        cell.getWidget().padTop(padTop).padRight(padRight);
        cell.getWidget().getLabelCell().padBottom(0);

        return cell;
    }

    /**
     * The up asset doubles as the checked asset.
     */
    public Cell<IconButton> addIconButton(UiAsset upButtonAsset, UiAsset downButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle passedStyle, UiAsset iconAsset, float iconScaleX, float iconScaleY){
        return addIconButton(upButtonAsset, downButtonAsset, upButtonAsset, widgetId, buttonLabel, passedStyle, iconAsset, iconScaleX, iconScaleY);
    }

    /**
     * The caller's style is cloned before its drawables are replaced, so the passed style stays as
     * it was. Only the up and down textures become required, not the checked one.
     */
    public Cell<IconButton> addIconButton(UiAsset upButtonAsset, UiAsset downButtonAsset, UiAsset checkedButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle passedStyle, UiAsset iconAsset, float iconScaleX, float iconScaleY){

        TextButton.TextButtonStyle style = UiUtility.cloneTextButtonStyle(passedStyle);
        style.up = upButtonAsset.getPatch();
        style.down = downButtonAsset.getPatch();
        style.checked = checkedButtonAsset.getPatch();
        IconButton button = new IconButton(buttonLabel, style, widgetId.getName(), iconAsset, iconScaleX, iconScaleY);
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset());
        return add(button);
    }

    /**
     * Textures are required and the style cloned only when all three assets are non-null;
     * otherwise the passed style is used as is. The checked asset is required but not put into the
     * style; when it differs from the up asset the button is told to add a checked image instead.
     * The up asset also serves as the disabled image.
     */
    public Cell<CustomDisablingTextButton> addTextButton(UiAsset upButtonAsset, UiAsset downButtonAsset, UiAsset checkedButtonAsset, WidgetId widgetId, String buttonLabel, TextButton.TextButtonStyle passedStyle){

        TextButton.TextButtonStyle style = passedStyle;

        if(upButtonAsset != null && downButtonAsset != null && checkedButtonAsset != null){
            setRequiredAsset(upButtonAsset.getAsset(), downButtonAsset.getAsset(), checkedButtonAsset.getAsset());

            style = UiUtility.cloneTextButtonStyle(passedStyle);
            style.up = upButtonAsset.getPatch();
            style.down = downButtonAsset.getPatch();
        }

        CustomDisablingTextButton button = new CustomDisablingTextButton(buttonLabel, style, upButtonAsset);

        if((checkedButtonAsset != null) && (checkedButtonAsset != upButtonAsset)){
            button.setAddCheckedImage(true);
        }

        if(upButtonAsset != null){
            button.setDisabledImage(upButtonAsset, 0, 0);
        }

        button.setName(widgetId.getName());
        if(listener != null){
            button.addListener(listener);
        }
        register(widgetId, button);
        return add(button);
    }

    public Cell<com.badlogic.gdx.scenes.scene2d.ui.Label> addLabel(String labelText, Label.LabelStyle labelStyle){
        return addLabel(labelText, labelStyle, false, false, false);
    }

    /**
     * The text is set a second time through CustomLabel's setText so the translate and case flags
     * apply.
     */
    public Cell<com.badlogic.gdx.scenes.scene2d.ui.Label> addLabel(String labelText, Label.LabelStyle labelStyle, boolean translate, boolean isUpperCase, boolean isLowerCase){
        CustomLabel label;
        label = new CustomLabel(labelText, labelStyle);
        label.setText(labelText, translate, isUpperCase, isLowerCase);
        label.setAlignment(4);
        return add(label);
    }

    /**
     * Named after the id and given the shared listener when one exists, but not linked to the id
     * with register.
     */
    public Cell<com.badlogic.gdx.scenes.scene2d.ui.Label> addClickLabel(String labelText, Label.LabelStyle labelStyle, WidgetId widgetId){
        ClickLabel label;
        label = new ClickLabel(labelText, labelStyle, widgetId.getName());
        label.setAlignment(4);
        if(getListener() != null){
            label.addListener(getListener());
        }
        return add(label);
    }

    public Cell<CustomTextField> addTextField(String defaultText, String messageText, TextField.TextFieldStyle textFieldStyle, WidgetId widgetId){
        // Defaults to a general field with a length limit of 255.
        return addTextField(defaultText, messageText, textFieldStyle, widgetId, FieldType.GENERAL, 255);
    }

    public Cell<CustomTextField> addTextField(String defaultText, String messageText, TextField.TextFieldStyle textFieldStyle, WidgetId widgetId, FieldType fieldType){
        return addTextField(defaultText, messageText, textFieldStyle, widgetId, fieldType, 255);
    }

    /**
     * Requires the cursor texture and writes the cursor into the passed style itself, so every
     * other field sharing that style changes too. The field is linked to its id.
     */
    public Cell<CustomTextField> addTextField(String defaultText, String messageText, TextField.TextFieldStyle textFieldStyle, WidgetId widgetId, FieldType fieldType, int fieldLength){
        setRequiredAsset(getCursorIcon().getAsset());
        textFieldStyle.cursor = getCursorIcon().getPatch();
        CustomTextField textField = new CustomTextField(defaultText, messageText, textFieldStyle, widgetId.getName(), fieldType, fieldLength);
        register(widgetId, textField);
        return add(textField);
    }

    /**
     * Only names the label; unlike buttons it is not linked to the id.
     */
    public Cell<com.badlogic.gdx.scenes.scene2d.ui.Label> addLabel(String labelText, Label.LabelStyle labelStyle, WidgetId widgetId){
        Label label = new CustomLabel(labelText, labelStyle);
        label.setName(widgetId.getName());
        return add(label);
    }

    // Shuffle two buttons
    public void shuffleButtons(String showButtonName, String hideButtonName){
        // Both names are resolved to ids and their linked actors, and each widget is cast to
        // Button. The shown button's cell returns to the layout; the hidden one's cell is ignored
        // so it takes no space. A name without a cell is skipped.
        WidgetId showButton = WidgetId.getValue(showButtonName);
        Cell showCell = getCell(showButton);
        if(showCell != null){
            Button button = (Button) showCell.getWidget();
            button.setVisible(true);
            button.setTouchable(Touchable.enabled);
            showCell.ignore(false);
        }

        WidgetId hideButton = WidgetId.getValue(hideButtonName);
        Cell hideCell = getCell(hideButton);
        if(hideCell != null){
            Button button = (Button) hideCell.getWidget();
            button.setVisible(false);
            button.setTouchable(Touchable.disabled);
            hideCell.ignore(true);
        }

        invalidate();
    }

    /**
     * Returns true only when the button was hidden and is now shown; a missing cell or an already
     * visible button gives false.
     */
    public boolean showButton(WidgetId buttonWidgetId){
        Cell cell = getCell(buttonWidgetId);
        if(cell != null){
            Button button = (Button) cell.getWidget();
            if(!button.isVisible()){
                button.setVisible(true);
                button.setTouchable(Touchable.enabled);
                cell.ignore(false);
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a visible button was hidden; ignoring the cell takes it out of the
     * layout.
     */
    public boolean hideButton(WidgetId buttonWidgetId){
        boolean changed = false;
        Cell cell = getCell(buttonWidgetId);
        if(cell != null){
            Button button = (Button) cell.getWidget();
            if(button.isVisible()){
                button.setVisible(false);
                button.setTouchable(Touchable.disabled);
                cell.ignore();
                invalidate();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Finds the cell of the actor linked to the id by register.
     */
    public Cell getCell(WidgetId widgetId){
        return getCell(widgetId.getActor());
    }

    /**
     * Touch is turned off at once while the alpha fades to 0.3 over 0.05 seconds; the cell and
     * layout are unchanged.
     */
    public void disableButton(WidgetId buttonWidgetId){
        Cell cell = getCell(buttonWidgetId);
        if(cell != null){
            Button button = (Button) cell.getWidget();
            button.setTouchable(Touchable.disabled);
            button.addAction(Actions.alpha(0.3f, 0.05f, Interpolation.fade));
        }
    }

    /**
     * Restores touch and fades alpha back to full over 0.05 seconds.
     */
    public void enableButton(WidgetId buttonWidgetId){
        Cell cell = getCell(buttonWidgetId);
        if(cell != null){
            Button button = (Button) cell.getWidget();
            button.setTouchable(Touchable.enabled);
            button.addAction(Actions.fadeIn(0.05f));
        }
    }

    /**
     * Converts the anchor for the given side of the actor to stage coordinates in the shared
     * vector, then places this container against that point.
     */
    public void attach(Actor actor, RelativePosition position){
        Vector2 point = KiwiGame.uiStage.toStageCoordinates(actor, position, tmpPositionVector);
        setRelativePosition(point, position);
    }

    /**
     * Example: a 100x40 container with point (300, 200) and RIGHT gets x 300 and y 180, its left
     * edge on the point and centered vertically. Any side other than RIGHT, LEFT and BOTTOM puts
     * the bottom edge on the point, centered horizontally.
     */
    private void setRelativePosition(Vector2 point, RelativePosition position){
        switch(position){
            case RIGHT:
                setX(point.x);
                setY(point.y - getHeight() / 2);
                break;

            case LEFT:
                setX(point.x - getWidth());
                setY(point.y - getHeight() / 2);
                break;

            case BOTTOM:
                setX(point.x - getWidth() / 2);
                setY(point.y - getHeight());
                break;

            default:
                setX(point.x - getWidth() / 2);
                setY(point.y);
                break;
        }

    }

    public void setAllInitialRequiredImages(){
    }

    @Override
    public void addActor(Actor actor){
        // Images become required at scale 1,1 unless already registered, and a label whose font is
        // a ResolutionBitmapFont requires that font's texture.
        if(actor instanceof TextureAssetImage){
            setRequiredImage((TextureAssetImage) actor);
        }
        if(actor instanceof Label){
            Label.LabelStyle style = ((Label) actor).getStyle();
            if(style.font instanceof ResolutionBitmapFont){
                setRequiredAsset(((ResolutionBitmapFont) style.font).getAsset());
            }
        }

        // While activated, the new actor's textures are marked in-disposable: an image directly, a
        // Container through its own method, and a plain Group through the recursive walk.
        if(isActivated){
            if(actor instanceof TextureAssetImage){
                TextureAsset asset = ((TextureAssetImage) actor).getAsset();
                asset.setAsInDisposableAsset();
            }else if(actor instanceof Container){
                ((Container) actor).setAssetAsInDisposable();
            }else if(actor instanceof Group){
                recurseOnGroup((Group) actor, true);
            }
        }
        super.addActor(actor);
    }

    @Override
    public boolean removeActor(Actor actor){
        // Releases what addActor recorded: an image is dropped from requiredImages and its texture
        // marked disposable, and a Container releases its whole subtree.
        if(actor instanceof TextureAssetImage){
            removeRequiredImage((TextureAssetImage) actor);
            TextureAsset asset = ((TextureAssetImage) actor).getAsset();
            asset.setAsDisposableAsset();
        }else if(actor instanceof Container){
            ((Container) actor).setAssetAsDisposable();
        }else if(actor instanceof Group){
            recurseOnGroup((Group) actor, false);
        }
        return super.removeActor(actor);
    }

    private void addGroupAssets(Group group){
        Actor[] actors = group.getChildren().begin();
        for(Actor actor : actors){
            if(actor instanceof TextureAssetImage){
                setRequiredImage((TextureAssetImage) actor);
            }
            if(actor instanceof Group){
                addGroupAssets((Group) actor);
            }
        }
        group.getChildren().end();
    }

    @Override
    public void lazyInitialize(){
    }

    /*
     * forwards a tap as a click on this container's widget id to the click listener
     */
    public void tap(int count){

        // The count is ignored; nothing happens without both a listener and a widget id.
        if(listener != null){
            if(widgetId != null){
                listener.getClickListener().click(widgetId);
            }
        }

    }

    @Override
    public void click(WidgetId widgetId){
        // Click events are handled by subclasses
    }

    @Override
    public void doubleClick(WidgetId widgetId){

    }

    @Override
    public void unfocus(){

    }

    public void focus(){

    }

    // Lays out only once the assets are loaded
    @Override
    public void layout(){
        // No layout happens before the textures are loaded; checkRequiredAssets invalidates the
        // hierarchy once they are, so layout runs then.
        if(assetsLoaded){
            super.layout();
            // Pack when there is no background and the parent does not lay this container out
            if(getBackground() == null && !(getParent() instanceof Layout)){
                pack();
            }
        }
    }

    public BaseClickListener getListener(){
        return listener;
    }

    /**
     * Clears only the target inside the shared listener; the listener stays attached to widgets
     * and to this field.
     */
    public void removeListener(){
        if(getListener() != null){
            getListener().setClickListener(null);
        }
    }

    @Override
    public boolean addListener(EventListener listener){
        // Adding any listener sets the default touchability to enabled, which makes the
        // setTouchable override ignore later calls; the following setTouchable is therefore a
        // no-op.
        setDefaultTouchable(Touchable.enabled);
        setTouchable(Touchable.enabled);
        return super.addListener(listener);
    }

    /**
     * Used by tap; does not rename the actor.
     */
    public void setWidgetId(WidgetId widgetId){
        this.widgetId = widgetId;
    }

    public Cell<TimerLabel> addTimerLabel(long endTime, String prefixText, boolean smalFormat, Label.LabelStyle style){
        return addTimerLabel(endTime, prefixText, smalFormat, style, null);
    }

    /**
     * The timer listener may be null, as the shorter overload passes.
     */
    public Cell<TimerLabel> addTimerLabel(long endTime, String prefixText, boolean smalFormat, Label.LabelStyle style, TimerListener listener){
        TimerLabel label = new TimerLabel(endTime, prefixText, smalFormat, style, listener);
        label.setAlignment(4);
        return add(label);
    }

    /**
     * Called by setListener only when no listener exists yet; the wrapped target starts as null
     * until setListener stores one.
     */
    public BaseClickListener getDefaultListener(){
        return new BaseClickListener(null);
    }
}
