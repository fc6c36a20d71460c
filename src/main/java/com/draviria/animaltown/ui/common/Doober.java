/*
 * Shows a touchable reward icon in the UI stage's doober group that credits its resource to the
 * user when trashed, either directly or after a timeout. The factories go through a private
 * constructor that adds the icon to that group, registers it as a game stage pan listener and
 * starts its timer. act checks the timer each frame, deActivate and reActivate pause and resume
 * it, and pan shifts the icon with the game stage.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.stages.PanListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.intl.IntlFontGenerator;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

public class Doober extends TextureAssetImage implements PanListener{
	public enum DooberState {POPPING_UP, RESTING, DISAPPEARING};
	DbResource.Resource resourceType = null;
	Collectable collectableType = null;
	int resourceOrCollectableQuantity = 0;
	private long startTimer = 0;
	private long timeLapsed = 0;
	public DooberState currentState = null;
	
	Vector2 terminationPoint;
	
	/**
	 * Ignores overlay, isUi, scaling and align in favour of fixed values and, unlike the private
	 * constructor, neither registers the doober nor starts its timer, so act never times it out.
	 */
	public Doober(GameAssetManager.TextureAsset textureAsset, Object overlay, boolean isUi, Scaling scaling, int align, String debugName) {
		super(textureAsset, null, false, Scaling.none, 1, debugName);
	}

	private Doober(GameAssetManager.TextureAsset textureAsset, String debugName, int quantity){
		super(textureAsset, null, false, Scaling.none, 1, debugName);
		
		this.setTouchable(Touchable.enabled);
		this.setVisible(true);
		terminationPoint = new Vector2(0, 0);
		resourceOrCollectableQuantity = quantity;
		setCreationTime();
		resourceType = null;
		KiwiGame.uiStage.getDooberGroup().addActor(this);
		KiwiGame.gameStage.addPanListener(this);
	}
	
	public DbResource.Resource getResource(){
		return this.resourceType;
	}
	
	public int getQuantity(){
		return this.resourceOrCollectableQuantity;
	}
	
	private Doober(GameAssetManager.TextureAsset textureAsset, Collectable collectable, int quantity){
		this(textureAsset, WidgetId.DOOBER.setSuffix( collectable.getName()).getName(),  quantity);
	}

	private Doober(GameAssetManager.TextureAsset textureAsset, DbResource.Resource resource, int quantity){
		this(textureAsset, WidgetId.DOOBER.setSuffix(( Config.LOCALE.equalsIgnoreCase(IntlFontGenerator.IntlLanguages.ENGLISH.getName()) ? resource.getName() : DbResource.Resource.getIntlVersion(resource))).getName(),  quantity);
		// Assigned after this(...) because the chained constructor sets resourceType to null.
		resourceType = resource;
	}
	
	/**
	 * Factory method returning a doober for a resource, already added to the ui stage.
	 */
	public static Doober getDoober(GameAssetManager.TextureAsset textureAsset, DbResource.Resource resource, int quantity){
		Doober doober = new Doober(textureAsset, resource, quantity);
		return doober;
	}
	
	/**
	 * Factory method returning a doober for a collectable, already added to the ui stage.
	 */
	public static Doober getDoober(GameAssetManager.TextureAsset textureAsset, Collectable collectable, int quantity){
		Doober doober = new Doober(textureAsset, collectable, quantity);
		// Only resources are credited in trash; here the collectable feeds just the credit text.
		doober.collectableType = collectable;
		return doober;
	}
	
	
	@Override
	public void act(float delta) {
		// The timeout is the ceiling of DOOBER_VELOCITY plus twice DOOBER_SCALE_TIME, plus
		// DOOBER_DISAPPEAR_TIMEOUT, counted from startTimer; 0 disables the check, and the
		// Long.MAX_VALUE set by deActivate makes the difference negative, so a hidden doober never
		// expires.
		super.act(delta);
		
		// This is the case when the time lapsed since the doober arrives to the current position exceeds timeout. Dispose self.
		if(startTimer != 0 && (Utility.getCurrentEpochTime() - startTimer >= Math.ceil(Config.DOOBER_VELOCITY + 2*Config.DOOBER_SCALE_TIME) + Config.DOOBER_DISAPPEAR_TIMEOUT)){
			//In edit mode the timeout is restarted instead of disposing.
			if(!KiwiGame.gameStage.editMode)
				trash();
			else
				startTimer = Utility.getCurrentEpochTime();
		}
	}
	
	/**
	 * Runs from the timeout too, so a resource doober that is never tapped still pays out.
	 */
	public void trash(){
		//Crediting resources to User.
		if(resourceType!=null)
			User.updateResourceCount(resourceType, resourceOrCollectableQuantity);
		KiwiGame.gameStage.removePanListener(this);
		this.remove();
	}
	
	private void setCreationTime(){
		startTimer = Utility.getCurrentEpochTime();
	}
	
	private void resetCreationTime(){
		startTimer = 0;
	}

	private void notifyUserAboutResourceOrCollectableCredit(){
		if(resourceType!=null){
			FloatingText resourceCredit = new FloatingText(KiwiGame.getSkin(), resourceType.getName(), "+ " + resourceOrCollectableQuantity + " " + ( Config.LOCALE.equalsIgnoreCase(IntlFontGenerator.IntlLanguages.ENGLISH.getName()) ? resourceType.getName() : DbResource.Resource.getIntlVersion(resourceType)), 0);
			resourceCredit.setX(this.getX() + this.getWidth()/2);
			resourceCredit.setY(this.getY() + this.getHeight()/2);
			KiwiGame.uiStage.getNonOverlayGroup().addActor(resourceCredit);
			resourceCredit.startMovingAnimation();
		}
		
		if(collectableType!=null){
			FloatingText collectableCredit = new FloatingText(KiwiGame.getSkin(), "specialitems", "+ " + resourceOrCollectableQuantity + " " + collectableType.getName(), 0);
			collectableCredit.setX(this.getX() + this.getWidth()/2);
			collectableCredit.setY(this.getY() + this.getHeight()/2);
			KiwiGame.uiStage.getNonOverlayGroup().addActor(collectableCredit);
			collectableCredit.startMovingAnimation();
		}
	}
	
	/**
	 * Loops a squash to the idle scale, a return to DOOBER_SCALE, a squash over twice the scale
	 * time and another return, then a scale to the unchanged size that acts as a pause.
	 */
	private static Action animateHeartBeat(){
		Action animateAction = Actions.forever(Actions.sequence(
						Actions.scaleTo(Config.IDLE_DOOBER_SCALEX, Config.IDLE_DOOBER_SCALEY, Config.IDLE_DOOBER_SCALE_TIME),
						Actions.scaleTo(Config.DOOBER_SCALE, Config.DOOBER_SCALE, Config.DOOBER_SCALE_TIME),
						Actions.scaleTo(Config.IDLE_DOOBER_SCALEX, Config.IDLE_DOOBER_SCALEY, Config.DOOBER_SCALE_TIME*2),
						Actions.scaleTo(Config.DOOBER_SCALE, Config.DOOBER_SCALE, Config.DOOBER_SCALE_TIME),
						Actions.scaleTo(Config.DOOBER_SCALE, Config.DOOBER_SCALE, Config.IDLE_DOOBER_WAIT_TIME)));
			
		return animateAction;
	}
	
	/**
	 * The visibility check stops a second call from overwriting timeLapsed with a value measured
	 * against Long.MAX_VALUE.
	 */
	public void deActivate(){
		if(this.isVisible()){
			this.setVisible(false);
			this.setTouchable(Touchable.disabled);
			timeLapsed  = Utility.getCurrentEpochTime() - startTimer;
			startTimer = Long.MAX_VALUE;
		}
	}
	
	/**
	 * Backdates startTimer by the saved elapsed time; e.g. created at 100, hidden at 130 and shown
	 * at 500 gives 470, so 30 have elapsed again. Without an earlier deActivate, the last saved
	 * timeLapsed is used, which is 0 at first.
	 */
	public void reActivate() {
		this.setVisible(true);
		this.setTouchable(Touchable.enabled);
		startTimer = Utility.getCurrentEpochTime() - timeLapsed;
	}
	
	/**
	 * deltaY is applied with the opposite sign, so the doober follows the game stage as it pans.
	 */
	public void pan(float deltaX, float deltaY){
		this.setX(this.getX() + deltaX);
		this.setY(this.getY() - deltaY);
	}
}
