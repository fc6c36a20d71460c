/*
 * Drives the boss building in the player's base: it decides whether a timed boss war is running
 * and shows its health bar and countdown. When the boss is tapped, it opens either a minimum-level
 * message or the raid popup. The war state lives in user preferences (start time, button status,
 * health), which the constructor, recomputeBossWarParams and act read. The isBossWarOn field
 * caches that state. While the war runs, act updates the timer each frame. When the war ends, it
 * clears the war preferences and tints the boss black.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.BossRaidPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class DefensiveBossStaticCombatActor extends DefensiveStaticCombatActor {

    /**
     * Vertical lift of the status bars above the actor, and horizontal shift of the health bar,
     * both converted to UI stage units.
     */
    public float Y_BAR_OFFSET = Config.convertWidthToUiStageDimension(350);
    public float X_BAR_OFFSET = Config.convertWidthToUiStageDimension(50);
    /**
     * Extra hit area in pixels above the image top, returned by getHitMarginY and used in hit.
     */
    private static final int HIT_MARGIN = 300;
    /**
     * Epoch time, in the same units as Utility.getCurrentEpochTimeOnServer, when the war began,
     * read from BOSS_WAR_START_TIME. getBossWarTimeElapsedOrReamining measures from it, so it must
     * be set before onReturn or isBossWarOn() runs.
     */
    private long bossWarStartTime = -1;
    public long timeRemaining = 0;

    private long initialStartTime = 0;

    /**
     * Cached war state, set in the constructor and recomputeBossWarParams and cleared by
     * updateBossShowStatus; act relies on it being non-null.
     */
    Boolean isBossWarOn = null;

    public DefensiveBossStaticCombatActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
        super(name, state, baseTile, isFlipped);
        bossWarStartTime = 0;
        if (User.getPreference(Config.BOSS_WAR_START_TIME) != null) {
            bossWarStartTime = Long.parseLong(User.getPreference(Config.BOSS_WAR_START_TIME));
        }
        // Called only after bossWarStartTime is loaded, because the check measures elapsed time
        // from it and can reset the war preferences if the war is over.
        isBossWarOn = isBossWarOn();
        if (isBossWarOn) {
            bossWarStartTime = Long.parseLong(User.getPreference(Config.BOSS_WAR_START_TIME));
        }
        // Registers this instance with User so other code can reach the boss, for example to call
        // recomputeBossWarParams.
        User.setBossActor(this);
    }

    @Override
    public boolean canPlaceOn(TileActor baseTile) {
        return true;
    }

    @Override
    public ActivityStatus getActivityStatus() {
        // Builds the status widget once, on first request, adds it to the active mode group and
        // reuses it afterwards.
        if (this.activityStatus == null) {
            ActivityStatus aStat;
            if (!Config.isBaseMode()) {
                // Outside base mode, the normal status widget is used, only lifted by
                // Y_BAR_OFFSET.
                aStat = new ActivityStatus(KiwiGame.getSkin(), this) {
                    @Override
                    public void setY(float y) {
                        super.setY(y + Y_BAR_OFFSET);
                    }

                    @Override
                    public void setX(float x) {
                        super.setX(x);
                    }
                };
            } else {
                // In base mode, only the health bar and the progress bar container are drawn and
                // updated. The health bar is shifted right by X_BAR_OFFSET, and the widget's width
                // is the container's width.
                aStat = new ActivityStatus(KiwiGame.getSkin(), this) {
                    @Override
                    public void draw(SpriteBatch batch, float parentAlpha) {
                        getHealthProgressBar().draw(batch, parentAlpha);
                        getProgressBarContainer().draw(batch, parentAlpha);
                    }

                    @Override
                    public void act(float delta) {
                        getHealthProgressBar().act(delta);
                        getProgressBarContainer().act(delta);
                    }

                    @Override
                    public void setX(float x) {
                        super.setX(x);
                        getHealthProgressBar().setX(X_BAR_OFFSET + x);
                        getProgressBarContainer().setX(x);
                    }

                    @Override
                    public void setY(float y) {
                        float barY = y + Y_BAR_OFFSET;
                        super.setY(barY);
                        getHealthProgressBar().setY(barY);
                        getProgressBarContainer().setY(barY);
                    }

                    @Override
                    public float getWidth() {
                        return getProgressBarContainer().getWidth();
                    }
                };
            }

            KiwiGame.gameStage.activeModeGroup.addActor(aStat);
            this.activityStatus = aStat;
        }

        return this.activityStatus;
    }

    @Override
    protected void showTimer(long totalTimerDurationInMillis) {
        // Do Nothing
    }

    /**
     * Shows the boss health and a countdown of the given length in milliseconds. A health equal to
     * full health is reduced by 1, so full health 500 is shown as 499. The plain progress bar is
     * hidden and only the health bar and the timer container stay visible.
     */
    protected void showHealthAndTimer(float health, long totalTimerDurationInMillis) {
        this.timeRemaining = totalTimerDurationInMillis;
        setHealth(health - (health == getFullHealth() ? 1 : 0));
        getActivityStatus().getHealthProgressBar().setVisible(true);
        getActivityStatus().showHealthProgressBar();
        getActivityStatus().setLabelText(UiText.BOSS_DISAPPEARS_IN.getText());
        getActivityStatus().initializeTimer(totalTimerDurationInMillis);
        getActivityStatus().getProgressBarContainer().setVisible(true);
        getActivityStatus().getProgressBar().setVisible(false);
        activateActivityStatus();
    }

    @Override
    public boolean isTransitionAbleInEditmode() {
        return false;
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // In base mode, health comes from the BOSS_HEALTH preference; when that is null or blank,
        // the actor's full health is used. The bar and timer appear only while the war is on.
        setCurrentRotation(225);
        if (Config.isBaseMode()) {
            String bossHealth = User.getPreference(Config.BOSS_HEALTH);
            float boss_health;
            if (bossHealth != null && !bossHealth.trim().equals("")) {
                boss_health = Float.parseFloat(User.getPreference(Config.BOSS_HEALTH));
            } else {
                boss_health = userAsset.associatedActor.getFullHealth();
            }

            if (isBossWarOn) {
                showHealthAndTimer(boss_health, getBossWarDuration() * 1000);
            }
        }
    }

    @Override
    public String getCalloutText() {
        return "";
    }

    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {
        }
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        return null;
    }

    @Override
    public void tap(float x, float y, int count) {
        super.tap(x, y, count);
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {

    }

    @Override
    public void onTap(InputEvent event, float x, float y, int count) {
        // Taps are ignored in edit mode. Outside base mode, the parent class handles the tap.
        if (!KiwiGame.gameStage.editMode) {
            if (Config.isBaseMode()) {
                flashOnTap();
                // A player below the boss's minimum level gets a message with that level
                // substituted for the "<>" placeholder. Otherwise the raid popup opens, unless one
                // is already open.
                if (!User.isRequiedLevelThresholdForBoss()) {
                    GenericCharacterMessagePopup popUp = new GenericCharacterMessagePopup(UiText.BOSS_MIN_LEVEL_TITLE.getText(), UiText.BOSS_MIN_LEVEL_MESSAGE.getTextWithPlaceholders("<>", BossDetail.getCurrentBoss().getMinLevel() + ""), WidgetId.GENERIC_POPUP);
                    PopupGroup.addPopUp(popUp);
                } else {
                    if (PopupGroup.findPopUp(WidgetId.BOSS_RAID_POPUP) == null) {
                        BossRaidPopup bossRaidPopup = IntlObjGeneratorFactory.getIntlPopupObj(BossRaidPopup.class, null);
                        PopupGroup.addPopUp(bossRaidPopup);
                    }
                }
            } else {
                super.onTap(event, x, y, count);
            }
        }
    }

    @Override
    public int getHitMarginX() {
        return 1;
    }

    @Override
    public int getHitMarginY() {
        return HIT_MARGIN;
    }

    @Override
    public void focus() {
        if (!KiwiGame.gameStage.editMode) {
            super.focus();
        }
    }

    /**
     * When the actor is touchable and both margins are positive, the hit box is the image widened
     * by 1 on each side and extended 300 above its top. For an image at x 100 and width 200, x
     * from 99 up to 301 hits. Otherwise the parent class decides.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (getTouchable() != Touchable.disabled && getHitMarginX() > 0 && getHitMarginY() > 0) {
            return x >= getImageX() - getHitMarginX() && x < getImageX() + getImageWidth() + getHitMarginX() && y >= getImageY() && y < getImageY() + getImageHeight() + getHitMarginY() ? this : null;
        } else {
            return super.hit(x, y, touchable);
        }
    }

    @Override
    protected void flashOnTap() {
        if (Config.isBaseMode()) {
            Color flashColor = null;
            flashColor = Color.GREEN;
            if (flashColor != null) {
                // Tints the actor green, then fades back to white over half a second; outside base
                // mode, the parent class's flash is used.
                getColor().set(flashColor);
                Action actorTapAction = Actions.color(Color.WHITE, 0.5f);
                addAction(actorTapAction);
            }
        } else {
            super.flashOnTap();
        }
    }

    /**
     * The war counts as on only in base mode, and only when the configured status is ACTIVATED and
     * onReturn confirms it.
     */
    private boolean isBossWarOn() {
        boolean result = false;
        if (Config.isBaseMode()) {
            Config.BOSS_WARSTATUS bossWarShowStatus = Config.getBossWarStatus();
            switch (bossWarShowStatus) {
                case ACTIVATED:
                    result = onReturn();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Returns true only when the BOSS_WAR_BUTTON_STATUS preference is 1 and the war time has not
     * run out. If the time has run out, it resets the war preferences, clears the stored health
     * and returns false. A missing preference also gives false, and a non-numeric one makes
     * parseInt throw.
     */
    public boolean onReturn() {
        boolean result = false;
        String warButtonFlag = User.getPreference(Config.BOSS_WAR_BUTTON_STATUS);
        if (warButtonFlag != null) {
            int warButtonStatus = Integer.parseInt(warButtonFlag);
            if (warButtonStatus == 1) {
                if (isBossWarPast()) {
                    User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "" + Config.BOSS_WARSTATUS.DEACTIVATED.ordinal());
                    User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "0");
                    User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, "-1");
                    String lastBossWarRaidEndTime = User.getPreference(Config.BOSS_LAST_BOSS_WAR_COMPLETED_TIME);
                    if (lastBossWarRaidEndTime != null) {
                        // A victory status of 2 is written only if a previous war completion time
                        // exists.
                        User.setPreference(Config.BOSS_LAST_WAR_VICTORY_STATUS, "" + 2);
                    }
                    User.setPreference(Config.BOSS_HEALTH, "");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Called each frame from act while the war is on: it refreshes timeRemaining and the timer.
     * When the war time is used up or the current boss is no longer active, it ends the war with
     * the same preference resets as onReturn.
     */
    private void updateBossShowStatus() {
        if (isBossWarOn) {
            long timeElapsed = getBossWarTimeElapsedOrReamining(true);
            long timeLeft = getBossWarTimeElapsedOrReamining(false);
            int warDuration = getBossWarDuration();
            timeRemaining = timeLeft;
            getActivityStatus().updateTimer((int) timeElapsed * 1000);
            if (timeElapsed - warDuration >= 0 || !BossDetail.getCurrentBoss().isActive()) {
                User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "0");
                isBossWarOn = false;
                User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "0");
                String lastBossWarRaidEndTime = User.getPreference(Config.BOSS_LAST_BOSS_WAR_COMPLETED_TIME);
                if (lastBossWarRaidEndTime != null) {
                    User.setPreference(Config.BOSS_LAST_WAR_VICTORY_STATUS, "" + 2);
                }
                User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, "-1");
                User.setPreference(Config.BOSS_HEALTH, "");
            }
        }
    }

    private boolean isBossWarPast() {
        int warDuration = getBossWarDuration();
        long timeElapsed = getBossWarTimeElapsedOrReamining(true);
        // The war is past once elapsed time reaches the duration; elapsed 604800 with duration
        // 604800 counts as past.
        if (warDuration > timeElapsed) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the time elapsed since bossWarStartTime, or the duration minus that when isElapsed
     * is false. With start 1000, now 1600 and duration 604800, this gives 600 elapsed or 604200
     * remaining; the remaining value goes negative after the end.
     */
    private long getBossWarTimeElapsedOrReamining(boolean isElapsed) {
        long currentTime = Utility.getCurrentEpochTimeOnServer();
        long startTime = bossWarStartTime;
        long timeElapsed = currentTime - startTime;
        int totalWarTime = getBossWarDuration();
        if (!isElapsed) {
            timeElapsed = totalWarTime - timeElapsed;
        }
        return timeElapsed;
    }

    /**
     * War length in seconds from the game parameter, with 604800 as fallback; callers multiply by
     * 1000 for millisecond timers.
     */
    private static int getBossWarDuration() {
        return GameParameter.GameParam.BOSS_RAID_WAR_TIME.getIntValue(604800);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (Config.isBaseMode()) {
            // With no war in base mode, the boss is tinted black every frame, and it is also
            // hidden once the current boss has expired.
            if (isBossAvailable()) {
                updateBossShowStatus();
            } else {
                if (BossDetail.getCurrentBoss().isExpired()) {
                    setVisible(false);
                }
                setColor(Color.BLACK);
            }
        }
    }

    protected boolean isBossAvailable() {
        return isBossWarOn;
    }

    /**
     * Re-reads the war start time and re-checks the war through onReturn. If the war is running,
     * it clears the black tint, shows health and timer, and always adds a new raid popup;
     * otherwise the cached state becomes off.
     */
    public void recomputeBossWarParams() {
        isBossWarOn = true;
        bossWarStartTime = Long.parseLong(User.getPreference(Config.BOSS_WAR_START_TIME));
        if (!onReturn()) {
            isBossWarOn = false;
        } else {
            setColor(Color.WHITE);
            String bossHealth = User.getPreference(Config.BOSS_HEALTH);
            float boss_health;
            if (bossHealth != null && !bossHealth.trim().equals("")) {
                boss_health = Float.parseFloat(User.getPreference(Config.BOSS_HEALTH));
            } else {
                boss_health = userAsset.associatedActor.getFullHealth();
            }
            showHealthAndTimer(boss_health, getBossWarDuration() * 1000);
            BossRaidPopup bossRaidPopup = IntlObjGeneratorFactory.getIntlPopupObj(BossRaidPopup.class, null);
            PopupGroup.addPopUp(bossRaidPopup);
        }
    }
}
