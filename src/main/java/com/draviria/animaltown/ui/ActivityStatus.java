/*
 * Floating status widget placed over a placeable actor that switches between two displays: a
 * countdown panel (a caption, hour/minute/second labels and a circular timer) and a clipping
 * health bar. Only the display held in currentActor is drawn, acted, moved and measured.
 * initializeTimer selects the countdown and showHealthProgressBar selects the health bar; attach
 * should follow a selection because its centring uses getWidth of the current display. updateTimer
 * receives elapsed milliseconds and tells the owning actor to deactivate the status once the
 * circular timer's maximum is reached.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.ui.common.ClippingProgressBar;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.util.Utility;

public class ActivityStatus extends Actor{
	
	/**
	 * Records which display was last selected, so showHealthProgressBar can skip a swap when the
	 * health bar is already up and visible.
	 */
	private enum ContainerType{
		UPGRADE,
		HEALTH,
	}
	/**
	 * Minimum gap in milliseconds between refreshes of the countdown text; the circular bar itself
	 * is updated on every call.
	 */
	private static int TIMER_UPDATE_INTERVAL= 1000;

	/**
	 * Scale for the health bar, 1 unless the asset has a trainingcenter property; then a
	 * percentage from Config is divided by 100, e.g. 80 gives 0.8 and a missing entry defaults to
	 * 100, giving 1.0.
	 */
	private float scaleFactor = 1;
	//TotalDuration in milliseconds
	float totalDurationInMillis = 0;
	/**
	 * Elapsed-milliseconds value at which the countdown text was last refreshed; initializeTimer
	 * resets it to 0.
	 */
	int lastTimerUpdateTime = 0; 

	/**
	 * Stays null until the first shuffle, so draw, act, setX, setY and getWidth do nothing or
	 * return 0 until a display is selected.
	 */
	protected Actor currentActor;
	private MyPlaceableActor actor;

	public VerticalContainer progressBarContainer;
	private CustomLabel textLabel;
	private Label countDownHourLabel;
	private Label countDownMinLabel;
	private Label countDownSecLabel;
	private CircularTimerProgressBar progressBar;
	private ClippingProgressBar healthprogressbar;
	private ContainerType currentContainer;

	public ActivityStatus(Skin skin, MyPlaceableActor actor){
		this.actor = actor;  

		String  trainingCenter = actor.userAsset.getAsset().getProperty("trainingcenter");
		if(trainingCenter != null){
			scaleFactor =  Config.HEALTHBAR_SCALED_VALUES.get(trainingCenter, 100)/100f;
		}
		
		progressBarContainer = new VerticalContainer();

		Label.LabelStyle countDownLabelStyle = new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
		countDownLabelStyle.fontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
		textLabel = new CustomLabel(UiText.READY_IN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
		// Alignment 4 is libGDX's bottom alignment, keeping the caption on the edge next to the
		// countdown row.
		textLabel.setAlignment(4);
		VerticalContainer textContainer = new VerticalContainer();
		textContainer.setBackground(getNinePatchBackground());
		
		textContainer.add(textLabel).expandX().fillX().padLeft(UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue()).padBottom(-UIProperties.EIGHT.getValue());
		

		Container countDownContainer = new Container();
		countDownHourLabel = new CustomLabel("00", countDownLabelStyle);
		countDownContainer.add(countDownHourLabel);
		countDownContainer.add(new CustomLabel(":", countDownLabelStyle));
		countDownMinLabel = new CustomLabel("00", countDownLabelStyle);
		countDownContainer.add(countDownMinLabel);
		countDownContainer.add(new CustomLabel(":", countDownLabelStyle));
		countDownSecLabel = new CustomLabel("00", countDownLabelStyle);
		countDownContainer.add(countDownSecLabel);
		
		textContainer.add(countDownContainer).padBottom(UIProperties.TWENTY.getValue());
		
		// The negative bottom padding overlaps the text panel onto the circular timer below it.
		progressBarContainer.add(textContainer).expandX().fillX().padBottom(-UIProperties.TWENTY_FOUR.getValue());

		// The 60000 ms duration is only the starting value; initializeTimer later passes the real
		// duration to the bar.
		this.progressBar = new CircularTimerProgressBar(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE), 60000f);
		progressBarContainer.add(progressBar).expand();
		progressBarContainer.setListener(actor);

		//Health progress bar
		healthprogressbar = new ClippingProgressBar(getProgressBarBaseAsset().getAsset(), getProgressBarGreenFill().getAsset(), getProgressBarBrownFill().getAsset(), getProgressBarRedFill().getAsset());
		// The health range is 0 to full health truncated to an int, and the bar starts filled to
		// the actor's current health.
		healthprogressbar.initialize(0, (int) actor.getFullHealth());
		healthprogressbar.setScale(scaleFactor);
		healthprogressbar.updateProgress(actor.getHealth());

		currentContainer = ContainerType.UPGRADE;
	}
	
	public static UiAsset getProgressBarBaseAsset(){
		return UiAsset.get("healthmeter", "healthbarbase", 108, 20);
	}
	
	public static UiAsset getProgressBarBrownFill(){
		return UiAsset.get("healthmeter", "healthbarhalf", 108, 20);
	}
	public static UiAsset getProgressBarGreenFill(){
		return UiAsset.get("healthmeter", "healthbarprogress", 108, 20);
	}
	public static UiAsset getProgressBarRedFill(){
		return UiAsset.get("healthmeter", "healthbarempty", 108, 20);
	}
	
	public static NinePatch getNinePatchBackground() {
		return UiAsset.get("callout", "textShadow", 27, 22).getNinePatch((int) UIProperties.SEVEN.getValue(), (int) UIProperties.SEVEN.getValue(), (int) UIProperties.SEVEN.getValue(), (int) UIProperties.SEVEN.getValue());
	}
	

	/**
	 * Shows one display, hides the other and makes the shown one the target that draw, act and
	 * positioning forward to.
	 */
	protected void shuffle(Actor toShowContainer, Actor toHideContainer) {
		toShowContainer.setVisible(true);
		toHideContainer.setVisible(false);
		currentActor = toShowContainer;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(currentActor!=null){
			currentActor.draw(batch, parentAlpha);
		}
	}

	
	@Override
	public void act(float delta) {
		if(currentActor!=null){
			currentActor.act(delta);
		}
	}


	@Override
	public void setX(float x) {
		super.setX(x);
		if(currentActor != null){
			currentActor.setX(x);	
		}
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		if(currentActor != null){
			currentActor.setY(y);	
		}
	}

	@Override
	public float getWidth() {
		return currentActor != null ? currentActor.getWidth(): 0;
	}


	/**
	 * Seeds the labels with the whole duration in seconds (90000 ms gives 90), restarts the
	 * text-refresh bookkeeping and switches to the countdown display.
	 */
	public void initializeTimer(float activationTimeMillis) {
		totalDurationInMillis = activationTimeMillis;
		lastTimerUpdateTime = 0;
		Utility.updateTimer((long)(activationTimeMillis/1000), countDownHourLabel, countDownMinLabel, countDownSecLabel);
		this.progressBar.initializeTimer(activationTimeMillis);
		shuffle(progressBarContainer, healthprogressbar);
		currentContainer = ContainerType.UPGRADE;
	}

	/**
	 * delta is total elapsed time since the timer started, not a frame step. Example: total 90000,
	 * delta 2500, last refresh 1000: the 1500 ms gap passes the interval, secIntervals is 2 and
	 * the labels show (90000 - 2000) / 1000 = 88 seconds.
	 */
	public void updateTimer(int delta){ //in Millis
		if(!isVisible()){
			return;
		}
		progressBar.updateTimer(delta);
		// Deactivation is requested once elapsed time reaches the bar's maximum, but the text
		// refresh below still runs in the same call.
		if(delta >= progressBar.getMaximumValue()){
			actor.deactivateActivityStatus();
		}
		if(delta - lastTimerUpdateTime >= TIMER_UPDATE_INTERVAL){
			lastTimerUpdateTime = delta;
			int secIntervals = delta/1000;
			// update timer display
			Utility.updateTimer((long)(totalDurationInMillis-secIntervals*1000)/1000, countDownHourLabel, countDownMinLabel, countDownSecLabel);
		}
	}

	public void showCallout(Activity activity){
	}

	/**
	 * Swaps when the countdown is showing or the whole widget is hidden; it sets visibility but
	 * not touchability.
	 */
	public void showHealthProgressBar(){
		if(currentContainer != ContainerType.HEALTH || !isVisible()){
			shuffle(healthprogressbar, progressBarContainer);
			setVisible(true);
			currentContainer = ContainerType.HEALTH;
		}
	}

	/**
	 * Closing hides the whole widget and disposes the circular timer, exactly as deactivate does.
	 */
	public void closeHealthProgressBar(){
		deactivate();
	}

	public void updateHealthProgressBar(){
		healthprogressbar.updateProgress(actor.getHealth());
	}

	/**
	 * When alignment bit 8 is set, centres over the image width and sits above the image by its
	 * height plus ten, capped at the Config maximum: with a cap of 150, an image 200 high gives y
	 * + 150 and one 100 high gives y + 110. Otherwise it centres over the actor width and sits
	 * twenty below the image top.
	 */
	public void attach(MyPlaceableActor actor){
		if ((actor.getAlignment()&8) != 0) {
			setX(actor.getX()+(actor.getImageWidth()-getWidth())/2);
			float offset = actor.getY();
			offset += (actor.getImageHeight() > Config.CONTAINER_ATTACH_MAX_HEIGHT)?Config.CONTAINER_ATTACH_MAX_HEIGHT:(actor.getImageHeight() + UIProperties.TEN.getValue());
			setY(offset);
		}else{
			setX(actor.getX()+(actor.getWidth()-getWidth())/2);
			setY(actor.getY()+actor.getImageHeight() - UIProperties.TWENTY.getValue());
		}
	}

	public Container getProgressBarContainer() {
		return progressBarContainer;
	}

	public void setLabelText(String text){
		this.textLabel.setText(text);
	}

	public CircularTimerProgressBar getProgressBar(){
		return progressBar;
	}

	public ClippingProgressBar getHealthProgressBar(){
		return healthprogressbar;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void activate() {
		setVisible(true);
		setTouchable(Touchable.enabled);
	}

	/**
	 * Besides hiding and disabling touch, this disposes the circular timer.
	 */
	public void deactivate() {
		setVisible(false);
		setTouchable(Touchable.disabled);
		progressBar.dispose();
	}

	/**
	 * Hidden means touch is disabled; since showHealthProgressBar leaves touchability alone, only
	 * activate clears this state.
	 */
	public boolean isHidden() {
		return getTouchable() == Touchable.disabled;
	}
}
