/*
 * Shows a banner with a countdown while the base is under protection. updateProtectionTimer either
 * starts a new protection period from the current server time or extends the one running. act
 * refreshes the label each frame through updateTimer until the period runs out, then notifies
 * ProtectionItem and deactivates the banner. activate is refused while no protection is running,
 * so the banner can only appear during a period.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.util.Utility;

public class ProtectionShield extends Container implements IClickListener {

    Label sheildTimerLabel;
    /**
     * Elapsed milliseconds at the last label refresh, used to limit refreshes to about one per
     * second.
     */
    long lastTimerUpdateTime = 0l;
    boolean isBaseUnderProtection = false;
    long protectionTimeInSec = 0l;
    /**
     * Start of the current period in whole seconds since the epoch; updateTimer multiplies it back
     * to milliseconds.
     */
    long protectionStartTimeInSec = 0l;
    Container activeSheildContainer = new Container();

    private static UiAsset getShieldBgAsset() {
        return UiAsset.get("ui/sheild/dividershieldactive.png", 0, 0, 764, 29, false);
    }

    public ProtectionShield() {
        initializeButtons();
        // The inner container fills the whole viewport so the banner can be placed near the top
        // with top padding.
        add(activeSheildContainer).width(Config.UI_VIEWPORT_WIDTH).height(Config.UI_VIEWPORT_HEIGHT).expand().fill();
        deactivate();
        validate();
    }

    private void initializeButtons() {
        Container shieldContainer = new Container(getShieldBgAsset());
        Label.LabelStyle protectionLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE);
        sheildTimerLabel =  new CustomLabel(UiText.SHIELD_ACTIVE.getText() + " 00:00:00", protectionLabelStyle);
        shieldContainer.add(sheildTimerLabel).padBottom(UIProperties.TWO.getValue()).padRight(UIProperties.SIXTEEN.getValue());
        activeSheildContainer.stack(shieldContainer).expand().top().padTop(UIProperties.SEVENTY.getValue());
    }

    public void updateProtectionTimer(int timeInSec) {
        if(isBaseUnderProtection){
            // A running period is extended rather than restarted, so its start time stays the
            // same.
            protectionTimeInSec += timeInSec;
        }else{
            protectionStartTimeInSec = (int)(Utility.getCurrentEpochTimeMillisOnServer()/1000l);
            lastTimerUpdateTime = 0l;
            protectionTimeInSec = timeInSec;
            isBaseUnderProtection =true;
            // The flag is set before activating because activate refuses while it is false.
            activate();
        }
    }

    public String getProtectionLeftTime() {
        long timeLeftInSec;
        String timerString = null;
        if (isBaseUnderProtection) {
            // Returns null when no period is running; otherwise the remaining seconds are
            // formatted by Utility.getTimerString.
            long elapsedTime = Utility.getCurrentEpochTimeOnServer() - protectionStartTimeInSec;
            timeLeftInSec = protectionTimeInSec - elapsedTime;
            timerString = Utility.getTimerString(timeLeftInSec);
        }
        return timerString;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isBaseUnderProtection) {
            updateTimer();
        }
    }

    @Override
    public boolean activate() {
        // Keeps the banner hidden whenever no protection is running, even if activate is called
        // from elsewhere.
        return isBaseUnderProtection ? super.activate() : false;
    }

    private void updateTimer() {
        long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
        long timeLeftInSec;
        // Elapsed time in milliseconds, since the start is kept in seconds.
        long elapsedTime = currentEpochTime - protectionStartTimeInSec * 1000;
        // Integer division compares whole elapsed seconds, e.g. 3599900 ms against a 3600 s period
        // counts as 3599 and keeps running.
        if (elapsedTime/1000 >= protectionTimeInSec) {
            isBaseUnderProtection = false;
            ProtectionItem.onProtectionEnd();
            deactivate();
        } else if (elapsedTime - lastTimerUpdateTime >= 1000l || elapsedTime <= 1000l) {
            lastTimerUpdateTime = elapsedTime;
            // Example: a 3700 s period with 100500 ms elapsed leaves 3600 s, giving 1 hour, 0
            // minutes and 0 seconds; minutes and seconds here always fall in 0 to 59 when indexing
            // Utility.timeValues.
            timeLeftInSec = protectionTimeInSec - elapsedTime/1000;
            int hours = (int) (timeLeftInSec / 3600);
            int mins = (int) ((timeLeftInSec - hours * 60 * 60) / 60);
            int seconds = (int)timeLeftInSec - hours * 60 * 60 - mins * 60;
            sheildTimerLabel.setText(UiText.SHIELD_ACTIVE.getText() + " " + hours + ":" + Utility.timeValues[mins] + ":" + Utility.timeValues[seconds]);
        }
    }
}
