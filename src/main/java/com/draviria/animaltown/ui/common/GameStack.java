/*
 * A Stack that skips drawing itself and its children until every registered UiAsset reports
 * loaded, and that keeps one focused IClickListener at a time. The widget-id constructor names the
 * actor after the id so getWidgetId can map it back, sets its size, and attaches a
 * BaseClickListener that reports to this stack.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.BaseClickListener;

import java.util.ArrayList;
import java.util.List;

public class GameStack extends Stack implements IClickListener{

    private UiAsset backgroundAsset;
    /**
     * Separate from the BaseClickListener added in the constructor; this holds the listener that
     * setListener gives focus.
     */
    private IClickListener listener = null;
    private List<UiAsset> requiredAssets = new ArrayList<UiAsset>();

	protected boolean assetsLoaded = false;
	
	public GameStack(){
		
	}

    public GameStack(WidgetId widgetId, int _width, int _height) {
        setName(widgetId.getName());
        setWidth(_width);
        setHeight(_height);
        BaseClickListener listener = new BaseClickListener(this);
        addListener(listener);
    }

    public IClickListener getListener() {
        return listener;
    }

	@Override
	public void click(WidgetId widgetId) {
	}

    public void removeListener() {
        if (listener != null) {
            listener.unfocus();
        }
        listener = null;
    }

    public void setListener(IClickListener listener) {
        // Passing the current listener again does nothing; otherwise the old one is unfocused
        // before the new one is focused.
        if (this.listener != listener) {
            removeListener();
            this.listener = listener;
            this.listener.focus();
        }
    }
    
    /**
     * Appends without checking for duplicates; assets are never removed from the list.
     */
    public void setRequiredAsset(UiAsset ... assets){
    	for (int i=0; i<assets.length; i++){
    		requiredAssets.add(assets[i]);
    	}
    }


	@Override
	public void doubleClick(WidgetId widgetId) {

	}

	@Override
	public void unfocus() {

	}

	@Override
	public void focus() {

	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Checked every frame: any unloaded asset clears assetsLoaded and skips drawing, which
		// subclasses can read through the protected flag.
		for (int i=0; i<requiredAssets.size(); i++){
			if (!requiredAssets.get(i).isLoaded()){
				assetsLoaded = false;
				return;
			}
		}
		if (!assetsLoaded){
			assetsLoaded = true;
		}

		 super.draw(batch, parentAlpha);
	}
	
	public WidgetId getWidgetId(){
		// Relies on the name set by the widget-id constructor; the no-argument constructor sets
		// none.
		return WidgetId.valueOf(getName());
	}
	
	/**
	 * Returns the live list, so changes made by callers affect the load check in draw.
	 */
	public List<UiAsset> getRequiredAssets(){
		return requiredAssets;
	}
	
}
