/*
 * Scene2d group, created once, that shows the game's popups and decides which one appears next. A
 * popup is added by addPopUp or checkAndActivatePopUp. It is either placed in the inner visible
 * group or put in a wait queue sorted by priority. When deactivatePopUp removes it, the next
 * waiting popup is promoted, or the whole group is hidden once nothing is left. A separate queue
 * of scheduled popups is drained from draw, one entry at a time and only when nothing is visible,
 * with an optional delay run by one shared action. A half-transparent backdrop is kept just below
 * the top non-full-screen popup, and taps outside that popup call its onOuterTap.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;

import java.util.LinkedList;
import java.util.List;

public class PopupGroup extends BaseGroup {
    /**
     * Cap on visible plus waiting popups; at or above it, isPopUpAddable trims the wait queue
     * instead of growing it.
     */
    private static final int GAME_MAX_POPUPS = 10;
    /**
     * Popups held back. Kept sorted by ascending priority number by addPopUpToWaitQ, so index 0 is
     * the next to show.
     */
    private List<PopUp> waitQ = new LinkedList<PopUp>();
    /**
     * Entries are taken from the head one at a time by checkScheduledPopups.
     */
    private Array<ScheduledPopup> scheduledPopupQueue = new Array<ScheduledPopup>();
	/**
	 * Only one instance exists, so at most one delayed popup can be pending at a time; its
	 * finished flag gates the next start.
	 */
	private ScheduledPopupAction scheduledPopupAction = new ScheduledPopupAction();
	private VisiblePopupGroup visiblePopupGroup = new VisiblePopupGroup(WidgetId.VISIBLE_POPUP_GROUP.getName());
    /**
     * Backdrop behind non-full-screen popups. While visible it returns itself from hit, so it
     * swallows touches meant for anything beneath it.
     */
    private Table fadedTable = new Table() {
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            return !isVisible() ? super.hit(x, y, touchable) : this;
        }
    };

    private PopupGroup() {
        super("POPUP_GROUP");

        fadedTable.addListener(new ActorGestureListener());
        fadedTable.setName(WidgetId.FADED_POPUP_GROUP.getName());
        // Fades the backdrop to half opacity over 0.05 seconds.
        fadedTable.addAction(Actions.alpha(0.5f, 0.05f));
        fadedTable.setWidth(Config.UI_VIEWPORT_WIDTH);
        fadedTable.setHeight(Config.UI_VIEWPORT_HEIGHT);
        fadedTable.add(new TextureAssetImage(UiAsset.FADED_BG)).expand().fill();

        addActor(visiblePopupGroup);

        // Decides whether a tap landed inside the top popup by hit-testing it in its own
        // coordinates; a miss counts as an outer tap.
        this.addListener(new ActorGestureListener(){
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                PopUp top = getCurrentPopUp();
                if(top != null){
                    // The event's stage position has to be converted because hit expects
                    // coordinates local to the popup.
                    Vector2 local = top.stageToLocalCoordinates(new Vector2(event.getStageX(), event.getStageY()));
                    Actor hit = top.hit(local.x, local.y, false);
                    if(hit != null){
                        // Do nothing
                    }else if(top != null){
                        top.onOuterTap();
                    }
                }
            }
        });
    }

    /**
     * Cleared by onExit so the next getInstance builds a fresh group.
     */
    private static PopupGroup instance;

    /**
     * Wraps the popup so it goes through addPopUp when its turn comes, with the delay in
     * milliseconds.
     */
    public void schedulePopup(PopUp popup, long delay){
        DefaultScheduledPopup sPopup = new DefaultScheduledPopup(popup, delay);
        schedulePopup(sPopup);
    }

    /**
     * Changes the delay of the head of the scheduled queue, which is the entry
     * checkScheduledPopups will start next.
     */
    public void setDelayForLastScheduledPopup(long delay){
        if(scheduledPopupQueue.size > 0){
            scheduledPopupQueue.first().setDelay(delay);
        }
    }

    /**
     * Makes the group visible and touchable so draw runs and the queue gets checked.
     */
    public void schedulePopup(ScheduledPopup sPopup){
        scheduledPopupQueue.add(sPopup);
        activate();
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
		// Scheduled popups are started from the render pass, so they only progress while this
		// group is drawn.
		super.draw(batch, parentAlpha);
		checkScheduledPopups();
    }

    /**
     * Starts the head of the scheduled queue and reports whether it did. With a delay of 1500 it
     * attaches a 1.5 second delay action; with 0 or less it shows the popup at once.
     */
    private boolean checkScheduledPopups(){
    	boolean started = false;
		// Waits until nothing is visible and no earlier delayed entry is still pending, so
		// scheduled popups never stack.
		if(!hasVisiblePopup() && hasScheduledPopups() && scheduledPopupAction.isFinished()){
    		ScheduledPopup sPopup = scheduledPopupQueue.first();
    		if(sPopup.getDelay() > 0){
    			scheduledPopupAction.reset(sPopup);
    			// delay is in milliseconds, the action expects seconds
    			addAction(Actions.delay(sPopup.getDelay()/1000f, scheduledPopupAction));
    		}else{
    			sPopup.showPopup();
    		}
    		// The entry is dequeued at start time, even when its display is still delayed.
    		scheduledPopupQueue.removeIndex(0);
    		started = true;
    	}
    	return started;
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized PopupGroup getInstance() {
        if (instance == null) {
            instance = new PopupGroup();
        }
        return instance;
    }

    /**
     * Switches on continuous rendering so the popup and its actions animate. Textures and images
     * are loaded only when the popup's own activate returns true.
     */
    public static void addPopUp(PopUp popUp) {
        if (popUp != null && popUp.canDisplay() && KiwiGame.getInstance() != null) {
            KiwiGame.getInstance().startContinousRendering();
            if (popUp != null) {
                if (popUp.activate()) {
                    popUp.pushRequiredTextureAssets();
                    popUp.setAllInitialRequiredImages();
                }
            }
        }
    }

    /**
     * Looks in the visible group by widget name first, then scans the wait queue for a popup with
     * that name; returns null if neither has it.
     */
    public static PopUp findPopUp(WidgetId widgetId) {
    	String popUpName = widgetId.getName(); 
        PopUp popUp = (PopUp) getInstance().visiblePopupGroup.findActor(popUpName);
        if (popUp == null) {
            for (PopUp activePopUp : getInstance().waitQ) {
                if (activePopUp.getName().equals(popUpName)) {
                    popUp = activePopUp;
                    break;
                }
            }
        }
        return popUp;
    }

    /**
     * Adds the popup only if none with the same name is visible and the capacity, edit-mode and
     * override rules allow it. A false result may still mean the popup was queued.
     */
    public boolean checkAndActivatePopUp(PopUp popUp) {
        boolean activated = false;
        if (visiblePopupGroup.findActor(popUp.getName()) == null) {
            if (isPopUpAddable(popUp)) {
                visiblePopupGroup.addActor(popUp);
                activated = true;
            }
        }
        return activated;
    }

    /**
     * Shown and touchable together, so a hidden group never catches input.
     */
    public void activate() {
        setVisible(true);
        setTouchable(Touchable.enabled);
    }

    public void deactivate() {
        setVisible(false);
        setTouchable(Touchable.disabled);
    }

    /**
     * Promotes the head of the wait queue, which has the lowest priority number, through that
     * popup's own activate. This is skipped in edit mode.
     */
    public boolean activateWaitQPopup() {
        boolean activated = false;
        if (waitQ.size() > 0 && !KiwiGame.gameStage.editMode) {
            waitQ.remove(0).activate();
            activated = true;
        }
        return activated;
    }

    /**
     * A popup that is not on screen is just dropped from the wait queue. Otherwise it is removed,
     * and when nothing is visible or scheduled the next waiting popup is promoted, or the group is
     * hidden if none waits.
     */
    public void deactivatePopUp(PopUp popUp) {
        if (visiblePopupGroup.findActor(popUp.getName()) == null) {
            waitQ.remove(popUp);
        } else {
        	visiblePopupGroup.removeActor(popUp);
            if (hasNoPopups()) {
                if (!activateWaitQPopup()) {
                    deactivate();
                }
            } else {
                Gdx.app.debug(this.getClass().getSimpleName(), "has active popups, no deactivation...");
                for (Actor actor : visiblePopupGroup.getChildren()) {
                    Gdx.app.debug(this.getClass().getSimpleName(), "has active popup : " + actor);
                }
                Gdx.app.debug(this.getClass().getSimpleName(), "Current Target Popup : " + popUp);
            }
        }
    }

    /**
     * Returns true only when the popup may go on screen now. The full and blocked branches put it
     * in the wait queue themselves. Example when full with waiting priorities [2,5,6]: an incoming
     * 3 evicts the 6 and gives [2,3,5], while an incoming 6 is discarded.
     */
    private boolean isPopUpAddable(PopUp popUp) {
        boolean addable = true;
        if (getVisiblePopupCount() + waitQ.size() >= GAME_MAX_POPUPS) {
            // when full, a higher priority popup replaces the last one in the wait queue
            if (waitQ.size() > 0) {
                if (popUp.getPriority() >= waitQ.get(waitQ.size() - 1).getPriority()) {
                    addable = false;
                } else {
                    waitQ.remove(waitQ.size() - 1);
                    addPopUpToWaitQ(popUp);
                }
            }
            addable = false;
        } else if (KiwiGame.gameStage != null && KiwiGame.gameStage.editMode) {
            if (!popUp.isUnblocked()) {
                addPopUpToWaitQ(popUp);
                addable = false;
            }
        } else {
            // A popup that may not override waits while another is visible; one that may override
            // is stacked on top.
            if (!popUp.canOverride()) {
                if (hasVisiblePopup()) {
                    addPopUpToWaitQ(popUp);
                    addable = false;
                }
            }
        }
        return addable;
    }

    /**
     * The backdrop stays hidden from addActor until the new popup's first draw, so it appears
     * together with that popup.
     */
    public void onPopupFirstDraw(PopUp popup) {
    	fadedTable.setVisible(true);
    }
    
    /**
     * Treats one child as the backdrop, so 3 children count as 2 popups, and 0 children count as
     * 0.
     */
    private int getVisiblePopupCount() {
        int childrenSize = visiblePopupGroup.getChildren().size;
        return childrenSize > 0 ? childrenSize - 1 : 0;
    }

    public PopUp getCurrentPopUp() {
        return hasVisiblePopup() ? visiblePopupGroup.getTopPopUp() : null;
    }
    
    private boolean hasVisiblePopup() {
        return visiblePopupGroup.getTopPopUp() != null;
    }
    
    public boolean hasScheduledPopups(){
    	return scheduledPopupQueue.size > 0;
    }

    /**
     * True while anything is visible or scheduled. Used to decide whether the group may be hidden.
     */
    private boolean hasPopup(){
    	return hasVisiblePopup() || hasScheduledPopups();
    }
    
    /**
     * Inserts before the first entry with a strictly larger priority number, so equal numbers keep
     * arrival order: adding 3 to [1,3,3,6] gives [1,3,3,3,6].
     */
    private void addPopUpToWaitQ(PopUp popUp) {
        boolean isAdded = false;
        int i;
        for (i = 0; i < waitQ.size(); i++) {
            if(waitQ.get(i).getPriority() > popUp.getPriority()){
                waitQ.add(i, popUp);
                isAdded = true;
                break;
            }
        }
        if(!isAdded) {
            waitQ.add(i, popUp);
        }
    }

    public static void disposeOnFinish() {
    }

    /**
     * Detaches the group from its parent and forgets the instance.
     */
    public static void onExit() {
        if (instance != null) instance.remove();
        instance = null;
    }

    /**
     * Returns false when no instance exists, so callers cannot take "no instance" to mean "no
     * popups".
     */
    public static boolean hasNoPopups() {
        return (instance != null && !instance.hasPopup());
    }

    public static boolean hasNoVisiblePopup() {
        return (instance != null && !instance.hasVisiblePopup());
    }

    /**
     * Returns true when a visible popup received the back press, which tells the caller the event
     * was handled.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        PopUp popup = getCurrentPopUp();
        if(popup != null){
            handled = true;
            popup.onBackPressed();
        }
        return handled;
    }

	/**
	 * Returns the live array, so changes made by callers affect what checkScheduledPopups starts.
	 */
	public Array<ScheduledPopup> getScheduledPopupQueue() {
		return scheduledPopupQueue;
	}

    /**
     * Delay-action payload that shows its stored popup after the delay and marks itself finished.
     * reset must be called before it is attached.
     */
    private static class ScheduledPopupAction extends Action{
    	private ScheduledPopup sPopup;
		private boolean isFinished = true;
    	
		private void reset(ScheduledPopup sPopup){
			this.sPopup = sPopup;
			this.isFinished = false;
		}
		
		private boolean isFinished(){
			return isFinished;
		}
		
		@Override
		public boolean act(float delta) {
			sPopup.showPopup();
			isFinished = true;
			return true;
		}
    }

    /**
     * Holds each visible popup's iGroup wrapper and the shared backdrop. Transform is off, so
     * children are drawn without an extra matrix push.
     */
    private class VisiblePopupGroup extends Group{
    	
    	public VisiblePopupGroup(String name) {
    		setName(name);
    		setTransform(false);
		}
    	
    	private PopUp getTopPopUp(){
    		// The last child must be a wrapper group other than the backdrop, and that wrapper's
    		// last child must be a PopUp; any other layout yields null.
    		return getChildren().size > 0 ? getChildren().peek() != fadedTable && getChildren().peek() instanceof Group ? 
    				((Group)getChildren().peek()).getChildren().peek() instanceof PopUp ?
    						(PopUp)((Group)getChildren().peek()).getChildren().peek() : null : null : null;
    	}
    	
    	/**
    	 * While a popup is shown, touches outside its subtree hit this group instead, so popups
    	 * and the game underneath get nothing. With no popup it returns null and touches pass
    	 * through.
    	 */
    	@Override
    	public Actor hit(float x, float y, boolean touchable) {
    		Actor actor = super.hit(x, y, touchable);
    		if(getTopPopUp() != null){
	            if(actor == null || (!getTopPopUp().isAscendantOf(actor))){
	            	actor = this;
	            }
    		}else{
    			actor = null;
    		}
    		return actor;
    	}
    	
		@Override
		public void addActor(Actor actor) {
			if (actor instanceof PopUp) {
				if (!((PopUp) actor).isFullScreen()) {
					// Re-adding the backdrop moves it to the top, just before the new popup's
					// wrapper is placed above it.
					addActor(fadedTable);
				}
				// Hidden even for full-screen popups; onPopupFirstDraw shows it again.
				fadedTable.setVisible(false);
				super.addActor(((PopUp) actor).iGroup);
			} else {
				super.addActor(actor);
			}
		}

		/**
		 * After removing a popup's wrapper, the backdrop is reinserted just below the new top
		 * child. Example: [A, fade, B] minus B gives [A], then [fade, A].
		 */
		@Override
		public boolean removeActor(Actor actor) {
			boolean removed = false;
			if (actor instanceof PopUp) {
				PopUp popup = (PopUp) actor;
				removed = super.removeActor(popup.iGroup);
				removeActor(fadedTable);
				int noOfChildrens = visiblePopupGroup.getChildren().size;
				// When the removed popup was full-screen, the backdrop is left out, even if other
				// popups remain.
				if (noOfChildrens != 0 && !popup.isFullScreen()) {
					addActorAt(noOfChildrens - 1, fadedTable);
				}
			} else {
				removed = super.removeActor(actor);
			}
			return removed;
		}
    	
    }

    /**
     * Schedules a ready-made popup, which then passes through addPopUp's checks at the moment it
     * is shown.
     */
    public static class DefaultScheduledPopup extends ScheduledPopup{

    	private PopUp popup;
    	
		public DefaultScheduledPopup(PopUp popup, long delay) {
			super(delay);
			this.popup = popup;
		}

		@Override
		public void showPopup() {
			addPopUp(popup);
		}
    	
    }
    
    /**
     * Base for queued popup requests. The delay is read once, when the entry reaches the head of
     * the queue and nothing is visible.
     */
    public static abstract class ScheduledPopup{

    	private long delay = 0;

		public ScheduledPopup(long delay) {
			setDelay(delay);
		}
	
		public ScheduledPopup(){
			this(0);
		}
		
		public long getDelay() {
			return delay;
		}

		public void setDelay(long delay) {
			this.delay = delay;
		}
		
		public abstract void showPopup();
    }

	/**
	 * Each stash call must take the popup off the visible group, because the loop only ends when
	 * no top popup remains.
	 */
	public void stashAllVisiblePopUps() { 
		while(getCurrentPopUp() != null){
			getCurrentPopUp().stash();
		}
	}

}
