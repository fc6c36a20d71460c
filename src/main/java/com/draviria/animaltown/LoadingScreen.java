/*
 * Draws the game's start-up screens with libGDX: a logo that fades in and out, then a loading
 * screen with a background, an optional progress bar and a description label, plus a
 * location-switch variant and a resume screen. render() picks the painter from currentState, which
 * moves from LOGO to LOADING through the logo's final action, to RESUMING through pause(), and to
 * INACTIVE through hide(). Each painter builds its actors and textures lazily on first use and
 * reuses them until hide() disposes them. After each frame the shared UI stage is drawn on top
 * when there is a connection error or a launch popup.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.assets.CustomETC1TextureData;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;

public class LoadingScreen implements Screen {
	public ScreenState currentState = null;
	private Texture logoTexture, resumeTexture, loadingText;
	private Image logo = null, resumeImage = null, loadingLabel = null, loadingScreenImage, characterImage;
	private Texture characterTexture,loadingScreenTexture;
	private Group group = null, resumeGroup = new Group();
	private ProgressBar progressBar;
	private VerticalContainer progressBarContainer = new VerticalContainer();
	private SpriteBatch batch;
	/**
	 * Set once in the constructor from the screen size, and resize() is empty, so it keeps that
	 * size.
	 */
	private Matrix4 projectionMatrix = new Matrix4();
	private int renderIndex = 0;
	/**
	 * Base size, multiplied by Config.UI_SCALE_FACTOR in the constructor and truncated to int; it
	 * is the region size for the logo and resume images and the reference for centring.
	 */
	private int width = 800, height = 480;
	public boolean hasProgressBar = true;
	
	private static final int PROGRESS_BAR_SCALE = 1;
	/**
	 * Compared against a difference in milliseconds from System.currentTimeMillis(), not seconds.
	 */
	private static final float PER_PERCENTAGE_UPDATE_TIME = 1f;
	private static final int PER_UPDATE_UNIT = 1;
	private static final int BUFFER_LOADING_MAX_PERCENTAGE = 90;
	/**
	 * Milliseconds without a progress step before the bar starts creeping toward
	 * BUFFER_LOADING_MAX_PERCENTAGE.
	 */
	private static final int BUFFER_LOADING_TIME = 5000;
	private long lastUpdateTime = 0;
	private Label loadingDescLabel;
	/**
	 * Static, so a description label created later, even by another instance, starts with the last
	 * message passed to showLoadingDesc.
	 */
	private static String loadingDescMsg = "";
	
	/**
	 * Seconds since the epoch, cast to int, written each time the loading group is built.
	 */
	public static int loadStartTime = 0;
	
	enum ScreenState {
		LOGO, LOADING, RESUMING, INACTIVE,SWITCHING
	}
	
	public LoadingScreen(SpriteBatch batch) {
		super();
		this.batch = batch;
		currentState = ScreenState.LOGO;
		projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        width *= Config.UI_SCALE_FACTOR;
        height *= Config.UI_SCALE_FACTOR;

	}
	
	@Override
	public void render(float delta) {
		if (currentState == ScreenState.INACTIVE) {
			return;
		} else if (currentState == ScreenState.LOGO) {
			renderLogoScreen();
			// Building the loading group during the logo phase means it already exists when the
			// logo's final action switches to LOADING.
			initializeProgressbarContainer(false);
		} else if(currentState == ScreenState.LOADING){
			initializeProgressbarContainer(false);
			renderLoadingScreen();
		} else if(currentState == ScreenState.SWITCHING) {
			initializeSwitchLocationScreen();
			renderSwitchLocationScreen();
		}
		else if(currentState == ScreenState.RESUMING){
            renderResumeScreen();
        } else {
            renderResumeScreen();
        }
		// Drawn after the screen's own batch so any popup or connection error stays visible above
		// the loading art.
		if (KiwiGame.getNetworkMonitor().isConnectionError() || KiwiGame.showPopupDuringLaunch) {
			KiwiGame.uiStage.act(Gdx.graphics.getDeltaTime());
			KiwiGame.uiStage.draw();
		}
	}
	
	private void renderLogoScreen() {
		if (logo == null) {
			initializeLogoScreen();
		}
		// renderIndex is 0 on the first logo frame and again after pause() or the sequence's last
		// action, so the fade sequence is added once per reset.
		if (renderIndex == 0) {
			// Fade in for 1s, wait 3s, fade out for 1s, then the custom action runs; it returns
			// true so it runs once and the sequence finishes.
			SequenceAction actions = Actions.sequence(Actions.fadeIn(1.0f), Actions.delay(3.0f, Actions.fadeOut(1.0f)), new Action() {
				
				@Override
				public boolean act(float delta) {
					currentState = ScreenState.LOADING;
					renderIndex = 0;
					LoadingScreen.this.progressBarContainer.addAction(Actions.moveTo(0, 0, 2));
					return true;
				}
			});
			logo.addAction(actions);
			renderIndex++;
		}
		// The background is cleared only in the logo phase; the other painters cover the screen
		// with full-size images.
		paintWhiteScreen();
		logo.act(Gdx.graphics.getDeltaTime());
		batch.setProjectionMatrix(projectionMatrix);
		batch.begin();
		logo.draw(batch, 1);
		batch.end();
	}


	
	
	// Moves the bar toward the reported progress; while loading stalls it creeps up slowly to a cap.
	private void updateProgress(){
		// Target in bar units; with a scale of 1, a reported 40 means a target of 40 on the 0..100
		// bar.
		int currentProgress = KiwiGame.getProgress() * PROGRESS_BAR_SCALE;
		long currentTime = System.currentTimeMillis();
		if(progressBar.getCurrentProgressValue() < currentProgress){
			// lastUpdateTime starts at 0, so the first call always takes the one-unit step.
			// Example: bar 30, target 40, frames 16 ms apart, so the bar rises by one per frame.
			if(currentTime - lastUpdateTime > PER_PERCENTAGE_UPDATE_TIME){
				progressBar.updateProgressBy(PER_UPDATE_UNIT);
			} else {
				progressBar.updateProgress(currentProgress);
			}
			lastUpdateTime = currentTime;
		} else if(currentTime - lastUpdateTime > BUFFER_LOADING_TIME && progressBar.getCurrentProgressValue() < BUFFER_LOADING_MAX_PERCENTAGE){
			progressBar.updateProgressBy(PER_UPDATE_UNIT);
			lastUpdateTime = currentTime;
		} 
	}

    /**
     * With a bar this waits for the animated value to reach 100, not just the reported progress,
     * so completion lags behind loading.
     */
    public boolean isProgressComplete() {
        if (hasProgressBar) {
            return (progressBar.getCurrentProgressValue() >= 100);
        } else {
            return (KiwiGame.getProgress() >= 100);
        }
    }
	
	private void renderLoadingScreen() {
		if (hasProgressBar){
			updateProgress();
		}
        // This check runs on every loading frame, so logLoadTime is called on every frame once the
        // bar is full.
        if (isProgressComplete()) {
            BIEvents.logLoadTime();
        }
		group.act(Gdx.graphics.getDeltaTime());
		batch.setProjectionMatrix(projectionMatrix);
		batch.begin();
		if (hasProgressBar){
			progressBar.draw(batch, 1);
		}
		group.draw(batch, 1);
		batch.end();
	}

    public void renderResumeScreen() {
        if (resumeImage == null) {
            // Uses the same image as the normal loading screen, cut to the scaled width and
            // height.
            FileHandle resumeFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(Config.getLoadingScreenImagePath()));
            resumeTexture = new Texture(new CustomETC1TextureData(resumeFileHandle, false));
            resumeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            TextureRegion resumeScreen = new TextureRegion(resumeTexture, width, height);
            resumeImage = new Image(resumeScreen);
            getLoadingLabel();
            // Centres the label horizontally; width / 2 is integer division before the float
            // subtraction.
            loadingLabel.setX(width / 2 - loadingLabel.getPrefWidth() / 2);
            loadingLabel.setY(UIProperties.TWENTY_FIVE.getValue());
            resumeGroup.addActor(resumeImage);
            resumeGroup.addActor(loadingLabel);
            resumeGroup.setScaleX(Config.scaleX);
            resumeGroup.setScaleY(Config.scaleY);
        }
        resumeImage.act(Gdx.graphics.getDeltaTime());
        loadingLabel.act(Gdx.graphics.getDeltaTime());
        batch.setProjectionMatrix(projectionMatrix);
        batch.begin();
        resumeGroup.draw(batch, 1);
        batch.end();
    }
	
	private void paintWhiteScreen() {
		Gdx.gl.glClearColor(Config.LOADING_BACKGROUND_COLOR.r, Config.LOADING_BACKGROUND_COLOR.g, Config.LOADING_BACKGROUND_COLOR.b, Config.LOADING_BACKGROUND_COLOR.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
	
	@Override
	public void resize(int width, int height) {
	
	}
	
	@Override
	public void show() {
	
	}
	
	@Override
	public void hide() {
		// Nulling group makes the next initializeProgressbarContainer rebuild it, and INACTIVE
		// makes render return at once.
		disposeUnUsedTextures();
		group = null;
		currentState = ScreenState.INACTIVE;
	}
	
	@Override
	public void pause() {
		// Resetting renderIndex restarts the fade sequence if the screen is still in the logo
		// phase after resuming.
		renderIndex = 0;
		// Switches to the resume screen only once the game's stages exist; otherwise the current
		// state is kept.
		if (KiwiGame.areStagesInitialized()) {
			currentState = ScreenState.RESUMING;
		}
	}
	
	@Override
	public void resume() {
		
	}
	
	@Override
	public void dispose() {
	}
	
	private void initializeLogoScreen() {
		logoTexture = new Texture(new CustomETC1TextureData(Gdx.files.internal(Config.LOGO_IMAGE), false));
		logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion logoTextureRegion = new TextureRegion(logoTexture, width, height);
		logo = new Image(logoTextureRegion);
		logo.setScaleX(Config.scaleX);
		logo.setScaleY(Config.scaleY);
	}
	
	private void renderSwitchLocationScreen(){
		renderLoadingScreen();
	}
	
	void initializeSwitchLocationScreen(){
		initializeProgressbarContainer(true);
	}
	
	private void disposeUnUsedTextures() {
		// Each image is created together with its texture, so a non-null image means that texture
		// exists and can be disposed.
		if (logo != null) {
			logoTexture.dispose();
			logo = null;
		}
		
		if (resumeImage != null) {
			resumeTexture.dispose();
			resumeImage = null;
		}
		if (loadingLabel != null) {
			loadingText.dispose();
			loadingLabel = null;
		}
		if (loadingScreenImage != null) {
			loadingScreenTexture.dispose();
			loadingScreenImage = null;
		}
		if(characterImage != null){
			characterTexture.dispose();
			characterImage = null;
		}
	}
	
	private void getLoadingLabel() {
		if (loadingLabel == null) {
			loadingText = new Texture(Gdx.files.internal(Config.LOADING_TEXT_IMAGE), Config.TEXTURE_FORMAT, false);
			loadingText.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            loadingLabel = new Image(loadingText);
		}
	}

	/**
	 * Built once with the current static message and centred; hide() does not reset it, so later
	 * calls reuse the same label.
	 */
	private Label getLoadingDescLabel() {

		if (loadingDescLabel == null) {
			loadingDescLabel = new CustomLabel(loadingDescMsg, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, CustomSkin.FontColor.TIMERBLUE), true);
			loadingDescLabel.setAlignment(1, 1);
		}
		return loadingDescLabel;
	}

	public void showLoadingDesc(String msg) {
		loadingDescMsg = msg;
		getLoadingDescLabel().setText(msg);
		getLoadingDescLabel().setVisible(true);
		getLoadingDescLabel().setWrap(true);
	}
	/**
	 * Does its building only while group is null, so the first call after construction or hide()
	 * decides whether the normal or the transition art is used. Later calls only run the group's
	 * actions.
	 */
	void initializeProgressbarContainer(boolean locationSwitch){
        if (group == null) {
            group = new Group();
            // progressBarContainer is a field that survives rebuilds, so its old children are
            // cleared before new ones are added.
            progressBarContainer.clearChildren();
            String loadTextureFileName;
            if (locationSwitch) {
                loadTextureFileName = Config.TRANSITION_SCREEN_IMAGE;
            } else {
                loadTextureFileName = Config.getLoadingScreenImagePath();
            }
            FileHandle loadTextureFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(loadTextureFileName));
            boolean lowResLoaded = false;
            // Only the transition image is scaled up on high-resolution devices; the normal
            // loading image is drawn at its texture size.
            if (Config.HIGH_RESOLUTION && locationSwitch) {
                lowResLoaded = true;
            }
            loadingScreenTexture = new Texture(new CustomETC1TextureData(loadTextureFileHandle, false));
            loadingScreenTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            loadingScreenImage = new Image(new TextureRegion(loadingScreenTexture));
            if (lowResLoaded) {
                loadingScreenImage.setScale(Config.UI_SCALE_FACTOR);
            }
            group.addActor(loadingScreenImage);
            if (locationSwitch) {
                String s;
                if (Config.isEnemyMode()) {
                    s = Config.TRANSITION_ENEMY_IMAGE;
                } else {
                    s = Config.TRANSITION_BASE_IMAGE;
                }
                FileHandle charFileHandle = Gdx.files.internal(AssetStorage.getRelativeAssetPath(s));
                lowResLoaded = false;
                float imageWidth;
                if (Config.HIGH_RESOLUTION) {
                    lowResLoaded = true;
                }
                characterTexture = new Texture(charFileHandle, Config.TEXTURE_FORMAT, false);
                characterTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                characterImage = new Image(new TextureRegion(characterTexture));
                imageWidth = characterTexture.getWidth();
                if (lowResLoaded) {
                    characterImage.setScale(Config.UI_SCALE_FACTOR);
                    imageWidth *= Config.UI_SCALE_FACTOR;
                }
                // Right-aligns the character. Example: width 1600, a 300-pixel texture with a
                // scale factor of 2 gives imageWidth 600 and x 1000.
                characterImage.setX(width - imageWidth);
                group.addActor(characterImage);
				progressBarContainer.debug();
				// The description label is added only in the location-switch layout, ahead of the
				// progress bar, at the full UI viewport width.
				progressBarContainer.add(getLoadingDescLabel()).width(Config.UI_VIEWPORT_WIDTH);


            }
            if (hasProgressBar) {
                // Range 0..100 starting at 0, which is what updateProgress and isProgressComplete
                // assume.
                progressBar = new ProgressBar(UiAsset.LOADING_PROGRESSBAR_BG_VALUE, UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE,
                        UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT, UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT,
                        0, 100, 0, true);
                progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_BG_VALUE.getAsset());
                progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE.getAsset());
                progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT.getAsset());
                progressBar.setRequiredAsset(UiAsset.LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT.getAsset());
                progressBarContainer.add( progressBar );
            } else {
                UiText text;
                if (Config.isEnemyMode()) {
                    text = UiText.ENEMY_LOADING;
                } else {
                    text = UiText.BASE_LOADING;
                }
                CustomLabel progressLabel = new CustomLabel(text.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,
                        CustomSkin.FontColor.TIMERBLUE));
                // Without a bar, a static loading text chosen by enemy or base mode is placed near
                // the centre instead.
                progressLabel.setX(width / 2 - UIProperties.SEVENTY.getValue());
                progressLabel.setY(height / 2);
                group.addActor(progressLabel);
            }
            group.addActor(progressBarContainer);
            group.setScaleX(Config.scaleX);
            group.setScaleY(Config.scaleY);
            loadStartTime = (int)(System.currentTimeMillis() / 1000);
        }
			// Runs the group's actions on every call, including during the logo phase, when
			// renderLoadingScreen does not run.
			group.act(Gdx.graphics.getDeltaTime());

	}
	
}
