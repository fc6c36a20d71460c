/*
 * Implements one-shot combat powerups (air strike, nuclear bomb, meteor, repair, bonus damage,
 * shield, mine activation and two control effects) as hidden, non-walking combat actors. After
 * placement, the powerup type and range are read from the user asset. select() makes one actor the
 * static selection and shows a stage-wide tap group and a scan-line overlay; a tap on the base
 * tiles then calls activate() with the tap point. activate() dispatches on the type, and area
 * effects first place a shared static ellipse image whose center and half-size are the state that
 * isInEffectRange tests, so showEffectCircle must run before any range check. Bomb effects drop
 * falling images through a BombDropArm, and an applied effect consumes the asset in onPowerupApply
 * and hides the tap group through setUsed.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveHiddenStaticCombatActor;
import com.draviria.animaltown.combat.arms.CombatArm;
import com.draviria.animaltown.combat.arms.SuicideArm;
import com.draviria.animaltown.combat.behaviour.AttackingCollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.CombatBehaviour;
import com.draviria.animaltown.combat.behaviour.DefensiveCollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.StealthCombatBehaviour;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.Random;

public class PowerupCombatActor extends CombatActor {
    /**
     * The one powerup waiting for a target, shared by all instances, so selecting another replaces
     * it; both the tap group and the ellipse image activate whatever it holds.
     */
    public static PowerupCombatActor selectedActor;
    /**
     * Filled by getArm on first use; later getArm calls return this same arm unchanged.
     */
    private BombDropArm arm;
    /**
     * When true, the first onPowerupApply deletes the backing user asset and restores supply;
     * afterPlace turns it on.
     */
    private boolean canDelete = false;
    
    /**
     * Stays NONE until afterPlace resolves it, and activate runs no type-specific effect for NONE.
     */
    private PowerupType type = PowerupType.NONE;
    public boolean isUsed = false;
    /**
     * Guards onPowerupApply so asset deletion and zeroing of health happen only once, even when an
     * effect path reaches it more than once.
     */
    private boolean isApplied = false;
    /**
     * Scratch list refilled by setActorsInRange on each repair, so no new list is allocated per
     * activation.
     */
    private Array<CombatActor> actorsInRange = new Array<CombatActor>();

    public PowerupCombatActor(String name, AssetState state, MyTileActor baseTile, boolean horizontalDirection) {
        super(name, state, baseTile, horizontalDirection);
        // Powerups start hidden and act only through activate.
        setHidden(true);
        // In base mode the powerup collides as a defender, otherwise as an attacker; the
        // enemy-side bomb effects later swap this to the opposite behaviour.
        collisionBehaviour = Config.isBaseMode() ? new DefensiveCollisionBehaviour(this) : new AttackingCollisionBehaviour(this);
    }
    
    /**
     * Powerups never move across the map.
     */
    protected boolean canWalk() {
        return false;
    }

    /**
     * Sets canDelete; afterPlace enables it, so placed powerups are deleted when used.
     */
    public void toggleDelete(boolean canTap) {
        this.canDelete = canTap;
    }

    /**
     * Powerups show no activity callout.
     */
    @Override
    protected void showNextActivityCallout() {

    }

    /**
     * Clears only the static reference; the tap group and the overlay stay as they are.
     */
    public static void removeSelection() {
        PowerupCombatActor.selectedActor = null;
    }
    
    @Override
    public void afterPlace() {
        super.afterPlace();
        try {
            // The type comes from the asset's poweruptype property, or from the asset id when that
            // is missing, uppercased to match the enum constant names.
            String poweruptype = this.userAsset.getAsset().getProperty("poweruptype");
            if (poweruptype == null) {
                poweruptype = this.userAsset.getAsset().id;
            }
            this.type = PowerupType.valueOf(Utility.toUpperCase(poweruptype));
        }
        catch (Exception e) {
            this.type = PowerupType.NONE;
        }
        // The selected powerup's range scales the effect ellipse in showEffectCircle; it defaults
        // to 2 when the asset defines none.
        this.range = UserAssetPropertyName.RANGE.get(userAsset, 2F);
        toggleDelete(true);
    }

    private static Group powerupGroup;
    /**
     * Lazily builds one group shared by all powerups and adds it to the game stage only once.
     */
    public static Group getPowerupGroup() {
        if (PowerupCombatActor.powerupGroup == null) {
            PowerupCombatActor.powerupGroup = new Group() {
                // Returns itself for every point when touch is enabled, or when touchability is
                // not being checked, so while enabled it claims any tap tested against it before
                // the base below does.
                public Actor hit(float x, float y, boolean touchable) {
                    return (touchable && this.getTouchable() != Touchable.enabled) ? null : this;
                }
            };
            PowerupCombatActor.powerupGroup.setName("POWERUP GROUP");
            PowerupCombatActor.powerupGroup.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Hit-testing the base tiles with touchability ignored confirms that the tap
                    // landed on the base; taps elsewhere are dropped and the selection stays in
                    // place.
                    Actor actor = KiwiGame.gameStage.baseTileGroup.hit(x, y, false);
                    if (actor != null) {
                        if (PowerupCombatActor.selectedActor != null) {
                            // The selection can be null if it was cleared before the tap arrived;
                            // then only the listener's default tap handling runs.
                            PowerupCombatActor.selectedActor.activate(x, y, true);
                        }
                        super.tap(event, x, y, count, button);
                    }
                }
            });
            KiwiGame.gameStage.addActor(PowerupCombatActor.powerupGroup);
        }

        return PowerupCombatActor.powerupGroup;
    }

    /**
     * The order matters: clear the old selection, reset isUsed so this actor can fire again, then
     * enable and show the tap group and add the scan-line overlay to the HUD layer.
     */
    public void select() {
        removeSelection();
        isUsed = false;
        PowerupCombatActor.selectedActor = this;
        PowerupCombatActor.getPowerupGroup().setTouchable(Touchable.enabled);
        PowerupCombatActor.getPowerupGroup().setVisible(true);
        KiwiGame.uiStage.getBeforeHudGroup().addActor(getScanLineActor());
    }

    private static TextureAssetImage scanLineActor;
    private static Actor getScanLineActor() {
        if (PowerupCombatActor.scanLineActor == null) {
            // The scan-line region is UIProperties TEN wide and NINE_HUNDRED_SIXTY tall; it is
            // tinted black and ignores input so taps pass through to the tap group.
            PowerupCombatActor.scanLineActor = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_MISC+"/scanlines.png", 0, 0, (int)UIProperties.TEN.getValue(), (int)UIProperties.NINE_HUNDRED_SIXTY.getValue(), false));
            PowerupCombatActor.scanLineActor.setColor(Color.BLACK);
            PowerupCombatActor.scanLineActor.setTouchable(Touchable.disabled);
            // Stretches the narrow strip horizontally across the full UI viewport width.
            PowerupCombatActor.scanLineActor.setScaleX(Config.UI_VIEWPORT_WIDTH / PowerupCombatActor.scanLineActor.getAsset().getWidth());
        }
        return PowerupCombatActor.scanLineActor;
    }

    @SuppressWarnings("unused")
    private String getPowerUpInfoText() {
        return UiText.DEFAULT_INFO_TEXT.getText();
    }

    /**
     * Finishes an effect: it runs the empty onCompleteDamage hook, then releases the tap group
     * through setUsed.
     */
    private void done() {
        onCompleteDamage();
        setUsed();
    }

    /**
     * Disabling and hiding the group stops it from swallowing taps; a later select() enables it
     * again.
     */
    private void setUsed() {
        this.isUsed = true;
        PowerupCombatActor.getPowerupGroup().setTouchable(Touchable.disabled);
        PowerupCombatActor.getPowerupGroup().setVisible(false);
    }

    private static TextureAssetImage effectImage;
    /**
     * Lazily creates the red ellipse image that marks the effect area and adds it to the game
     * stage, hidden and ignoring input.
     */
    private static TextureAssetImage getEffectImage() {
        if (PowerupCombatActor.effectImage == null) {
            int width = 128;
            int height = 64;
            // High-resolution builds scale the 128 by 64 base size by the ratio of HD to SD tile
            // size; for example, a tile twice as wide and high gives 256 by 128.
            if (Config.HIGH_RESOLUTION) {
                width = width * Config.hdTileWidth / Config.sdTileWidth;
                height = height * Config.hdTileHeight / Config.sdTileHeight;
            }
            PowerupCombatActor.effectImage = new EffectImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/rangered.png", 0, 0, width, height, false));
            PowerupCombatActor.effectImage.getColor().set(Color.RED);
            PowerupCombatActor.effectImage.setVisible(false);
            PowerupCombatActor.effectImage.setTouchable(Touchable.disabled);
            KiwiGame.gameStage.addActor(PowerupCombatActor.effectImage);
        }

        return PowerupCombatActor.effectImage;
    }
    
    /**
     * Center and half-axes of the current effect ellipse, shared static state read by both
     * isInEffectRange methods and kept in step by EffectImage.setX and setY.
     */
    private static Vector2 effectImageCenter = new Vector2();
    private static Vector2 effectImageSize = new Vector2();
    /**
     * Centers the ellipse on the given point. With a 128 by 64 asset and range 2, the scale is 2
     * and the half-size becomes 128 by 64, so the image is placed at (x-128, y-64).
     */
    private static void showEffectCircle (float x, float y) {
        TextureAssetImage effectImage = getEffectImage();
        effectImage.getColor().a = 1F;
        effectImage.setVisible(true);
        // Uses the selected powerup's range, which need not be this actor's; without a selection
        // the previous scale is kept.
        if (PowerupCombatActor.selectedActor != null) {
            effectImage.setScale(PowerupCombatActor.selectedActor.range);
        }
        // Alpha was reset to 1 above, so each activation restarts the four-second fade from fully
        // opaque.
        effectImage.addAction(Actions.fadeOut(4f));
        effectImageCenter.set(x, y);
        effectImageSize.set(effectImage.getAsset().getWidth()*effectImage.getScaleX()/2F, effectImage.getAsset().getHeight()*effectImage.getScaleY()/2F);
        effectImage.setX(effectImageCenter.x-effectImageSize.x);
        effectImage.setY(effectImageCenter.y-effectImageSize.y);
    }

    /**
     * Runs the type's effect at the given point; isUser picks which side's actors are affected.
     * Types that test actors against the ellipse call showEffectCircle first, because that call
     * sets the center and size that isInEffectRange reads.
     */
    public boolean activate(float x, float y, boolean isUser) {
        KiwiGame.uiStage.getActiveEnemyModeHud().actionOnPowerupActivate();
        switch (this.type) {
        case AIRSTRIKE:
            showEffectCircle(x,y);
            startAirStrike(x, y, isUser);
            break;
        case NUCLEARBOMB:
            startNuclearAttack(x, y, isUser);
            break;
        case REPAIR:
            showEffectCircle(x,y);
            doRepair(isUser);
            break;
        case BONUSDAMAGE:
            activateBonusDamage(isUser);
            break;
        case SHIELD:
            activateShield(isUser);
            break;
        case ACTIVATEMINE:
            showEffectCircle(x,y);
            activateMines(x, y, isUser);
            break;
        case METEOR:
            startMeteorAttack(x, y, isUser);
            break;
        case DEFENSECONTROL:
            showEffectCircle(x,y);
            controlUnitsAndDefense(x,y,isUser);
            break;
        case BEHAVIOURCONTROLLED:
            showEffectCircle(x,y);
            applyBehaviourControlledPowerup(x,y,isUser);
            break;
        default:
            break;
        }
        // The overlay and the HUD info message are cleared whether or not the chosen effect found
        // a valid target.
        PowerupCombatActor.scanLineActor.remove();
        KiwiGame.uiStage.getActiveEnemyModeHud().hideInfoMessage();
        // Returns true regardless of the outcome of the effect.
        return true;
    }
    
    @Override
    protected void onCompleteDamage() {
    }

    /**
     * Consumes the powerup once: the first call deletes the user asset when canDelete allows it
     * and sets health to 0. The HUD is notified on every call.
     */
    private void onPowerupApply() {
        if (!this.isApplied) {
            if (this.canDelete) {
                deleteUserAssetAndRestoreSupply();
            }
            this.setHealth(0);
        }
        this.isApplied = true;

        KiwiGame.uiStage.getActiveEnemyModeHud().actionOnPowerupUse();
    }

    /**
     * Standard ellipse test (dx/a)^2 + (dy/b)^2 <= 1 against the shared center and half-axes.
     * Example: half-axes 64 by 32, center (100,100) and actor center (132,116) give 0.25 + 0.25 =
     * 0.5, so the actor is in range.
     */
    private boolean isInEffectRange(PlaceableActor actor) {
        Vector2 center = actor.getCenter();
        if (actor instanceof CombatActor) {
            // Combat actors are tested at their center shifted up by their elevation from the
            // ground.
            center = center.add(0, ((CombatActor) actor).getElevationFromGround());
        }
        return ((center.x - effectImageCenter.x) * (center.x - effectImageCenter.x)) / (effectImageSize.x * effectImageSize.x) + ((center.y - effectImageCenter.y) * (center.y - effectImageCenter.y)) / (effectImageSize.y * effectImageSize.y) <= 1F;
    }

    /**
     * The player's powerup gathers attacking actors and the enemy's gathers defensive ones; the
     * list is cleared first so actors from an earlier call never remain.
     */
    private void setActorsInRange(boolean isUser) {
        this.actorsInRange.clear();
        if (isUser) {
            for (AttackingCombatActor attackingActor : AttackingCombatActor.allActors) {
                boolean isInRange = isInEffectRange(attackingActor);
                if (isInRange) {
                    this.actorsInRange.add(attackingActor);
                }
            }
        }
        else {
            for (DefensiveCombatActor defensiveActor : DefensiveCombatActor.allDefensiveCombatActors) {
                boolean isInRange = isInEffectRange(defensiveActor);
                if (isInRange) {
                    this.actorsInRange.add(defensiveActor);
                }
            }
        }
    }

    private void activateBonusDamage(boolean isUser) {
        // Duration in seconds comes from the state property misc and defaults to 0.
        final int bonusDamageTimeInSecs = userAsset.getStateIntProperty("misc", 0);
        // bdpothers is a percentage, so 25 becomes 0.25 extra damage; anything below -100 percent
        // is clamped, so -150 becomes -1.
        float extraBonusDamage = userAsset.getStateFloatProperty("bdpothers", 0F)/100f;
        if (extraBonusDamage < -1f) {
            extraBonusDamage = -1;
        }
        // Final copy so the anonymous actions can capture the clamped value.
        final float extraBonusDamage2 = extraBonusDamage;
        
        if (isUser) {
            // With no attacking actors, nothing is buffed and no reset is scheduled, but the
            // powerup is still consumed below.
            if (AttackingCombatActor.allActors.size > 0) {
                SoundList.EventSoundList.BONUS_DAMAGE.play();
                for (int i = 0; i < AttackingCombatActor.allActors.size; i++) {
                    // Bot-controlled attackers are left out both when buffing and when resetting.
                    if (!AttackingCombatActor.allActors.get(i).isBotActor()) {
                        AttackingCombatActor.allActors.get(i).getCombatArm().extraBonusDamage = extraBonusDamage2;
                        Action fadingAction = getFadingColorAction(Color.YELLOW);
                        AttackingCombatActor.allActors.get(i).addGlowingAction(fadingAction);
                        // A reset action is queued on this powerup inside the loop, once per
                        // buffed actor. When its delay ends, each such action clears the bonus and
                        // the glow on all non-bot attackers and calls done.
                        addAction(Actions.delay(bonusDamageTimeInSecs, new Action() {
                            public boolean act(float delta) {
                                for (int i = 0; i < AttackingCombatActor.allActors.size; i++) {
                                    AttackingCombatActor attackingActor = AttackingCombatActor.allActors.get(i);
                                    if (!attackingActor.isBotActor()) {
                                        attackingActor.getCombatArm().extraBonusDamage = 0;
                                        attackingActor.removeGlowingAction();
                                    }
                                }
                                ((PowerupCombatActor) getActor()).done();

                                return true;
                            }
                        }));
                    }
                }
            }
        }
        else {
            SoundList.EventSoundList.BONUS_DAMAGE.play();
            // Against a boss, only the boss actor is buffed, and only if it exists; otherwise
            // every defensive combat actor is buffed.
            if (Config.isEnemyBoss()) {
                CombatActor actor = User.getBossActor();
                if (actor != null) {
                    actor.getCombatArm().extraBonusDamage = extraBonusDamage2;
                    Action fadingAction = getFadingColorAction(Color.YELLOW);
                    actor.addGlowingAction(fadingAction);
                }
            }
            else {
                for (DefensiveCombatActor defensiveCombatActor : DefensiveCombatActor.allDefensiveCombatActors) {
                    defensiveCombatActor.getCombatArm().extraBonusDamage = extraBonusDamage2;
                    Action fadingAction = getFadingColorAction(Color.YELLOW);
                    defensiveCombatActor.addGlowingAction(fadingAction);
                }
            }
            // A single timed action on this actor's own queue undoes the bonus on the same side
            // after the duration, then finishes through done.
            addAction(Actions.delay(bonusDamageTimeInSecs, new Action() {
                public boolean act(float delta) {
                    if (Config.isEnemyBoss()) {
                        CombatActor actor = User.getBossActor();
                        if (actor != null) {
                            actor.getCombatArm().extraBonusDamage = 0;
                            actor.removeGlowingAction();
                        }
                    }
                    else {
                        for (DefensiveCombatActor defensiveCombatActor : DefensiveCombatActor.allDefensiveCombatActors) {
                            defensiveCombatActor.getCombatArm().extraBonusDamage = 0;
                            defensiveCombatActor.removeGlowingAction();
                        }
                    }
                    ((PowerupCombatActor) getActor()).done();

                    return true;
                }
            }));
        }
        // Consumption and hiding the tap group happen at once; done runs again when the timer
        // fires.
        onPowerupApply();
        setUsed();
    }

    /**
     * Follows the bonus-damage structure, but sets isImmune with a blue glow for the misc
     * duration.
     */
    private void activateShield(boolean isUser) {
        SoundList.EventSoundList.SHIELD.play();
        final int shieldTimeInSecs = userAsset.getStateIntProperty("misc", 0);
        if (isUser) {
            // A single reset is scheduled for all player units here; with no attacking actors
            // nothing is shielded or scheduled.
            if (AttackingCombatActor.allActors.size > 0) {
                for (int i = 0; i < AttackingCombatActor.allActors.size; i++) {
                    AttackingCombatActor attackingActor = AttackingCombatActor.allActors.get(i);
                    if (!attackingActor.isBotActor()) {
                        attackingActor.isImmune = true;
                        Action fadingAction = getFadingColorAction(Color.BLUE);
                        attackingActor.addGlowingAction(fadingAction);
                    }
                }
                addAction(Actions.delay(shieldTimeInSecs, new Action() {
                    public boolean act(float delta) {
                        for (int i = 0; i < AttackingCombatActor.allActors.size; i++) {
                            AttackingCombatActor attackingActor = AttackingCombatActor.allActors.get(i);
                            if (!attackingActor.isBotActor()) {
                                attackingActor.isImmune = false;
                                attackingActor.removeGlowingAction();
                            }
                        }
                        ((PowerupCombatActor) getActor()).done();

                        return true;
                    }
                }));
            }
        }
        else {
            // The enemy side shields the boss when one exists, otherwise every defensive combat
            // actor.
            if (Config.isEnemyBoss()) {
                CombatActor actor = User.getBossActor();
                if (actor != null) {
                    actor.isImmune = true;
                    Action fadingAction = getFadingColorAction(Color.BLUE);
                    actor.addGlowingAction(fadingAction);
                }
            }
            else {
                for (DefensiveCombatActor defensiveCombatActor : DefensiveCombatActor.allDefensiveCombatActors) {
                    defensiveCombatActor.isImmune = true;
                    Action fadingAction = getFadingColorAction(Color.BLUE);
                    defensiveCombatActor.addGlowingAction(fadingAction);
                }
            }
            addAction(Actions.delay(shieldTimeInSecs, new Action() {
                public boolean act(float delta) {
                    if (Config.isEnemyBoss()) {
                        CombatActor actor = User.getBossActor();
                        if (actor != null) {
                            actor.isImmune = false;
                            actor.removeGlowingAction();
                        }
                    }
                    else {
                        for (DefensiveCombatActor defensiveCombatActor : DefensiveCombatActor.allDefensiveCombatActors) {
                            defensiveCombatActor.isImmune = false;
                            defensiveCombatActor.removeGlowingAction();
                        }
                    }
                    ((PowerupCombatActor) getActor()).done();

                    return true;
                }
            }));
        }
        // Consumed immediately on either side; the timed reset only restores immunity and calls
        // done.
        onPowerupApply();
        setUsed();
    }

    protected Action getFadingColorAction() {
        return getFadingColorAction(Color.BLACK);
    }
    
    /**
     * Pulses to the target color and back to white, 0.25 s each way (0.5 s per cycle), and never
     * ends on its own.
     */
    protected Action getFadingColorAction(Color targetColor) {
        return Actions.forever(Actions.sequence(
                                        Actions.color(targetColor, 0.25f),
                                        Actions.color(Color.WHITE, 0.25f)
                          ));
    }

    /**
     * Needs a tap on a tile inside the base; otherwise nothing happens and the powerup is not
     * consumed. Relies on showEffectCircle having placed the ellipse.
     */
    private void activateMines(float x, float y, boolean isUser) {
        MyTileActor actor = MyTileActor.getTileActorAt(x, y);
        if (actor != null) {
            if (actor.isInsideBaseArea()) {
                List<UserAsset> defensiveAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.DEFENSE));
                if (defensiveAssets != null && !defensiveAssets.isEmpty()) {
                    for (UserAsset uAsset : defensiveAssets) {
                        // Hidden static defenses from the DEFENSE category that fall inside the
                        // ellipse are triggered.
                        if (uAsset.associatedActor != null && uAsset.associatedActor instanceof DefensiveHiddenStaticCombatActor) {
                            DefensiveHiddenStaticCombatActor dActor = (DefensiveHiddenStaticCombatActor)uAsset.associatedActor;
                            boolean isInRange = isInEffectRange(dActor);
                            if (isInRange) {
                                dActor.activate(null);
                            }
                        }
                    }
                }
                List<UserAsset> suicideAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.COMBAT));
                if (suicideAssets != null && !suicideAssets.isEmpty()) {
                    for (int i = 0; i < suicideAssets.size(); i++) {
                        MyPlaceableActor combatActor = suicideAssets.get(i).associatedActor;
                        if (combatActor != null && combatActor instanceof DefensiveCombatActor) {
                            DefensiveCombatActor dActor = (DefensiveCombatActor)combatActor;
                            // Combat-category defenders armed with a SuicideArm are detonated only
                            // when they are inside the ellipse.
                            if (dActor.getCombatArm() instanceof SuicideArm) {
                                boolean isInRange = isInEffectRange(dActor);
                                if (isInRange) {
                                    ((SuicideArm)dActor.getCombatArm()).activate(true);
                                }
                            }
                            // This exposure is not gated by the range test, so every stealth
                            // defender among the COMBAT assets is revealed.
                            if (dActor.hasCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)) {
                                ((StealthCombatBehaviour)dActor.getCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)).onExpose();
                            }
                        }
                    }
                }
                onPowerupApply();
                done();
            }
        }
    }

    /**
     * Requires only a tile under the tap, not the base area. Undamaged non-attacking combat actors
     * in range are passed to onFire with 0, first from the DEFENSE assets and then from all
     * defensive combat actors, which are also exposed and made visible.
     */
    private void applyBehaviourControlledPowerup(float x, float y, boolean isUser) {
        MyTileActor actor = MyTileActor.getTileActorAt(x, y);
        if (actor != null) {
            List<UserAsset> defensiveAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.DEFENSE));
            if (defensiveAssets != null && !defensiveAssets.isEmpty()) {
                for (UserAsset uAsset : defensiveAssets) {
                    if (uAsset.associatedActor != null && uAsset.associatedActor instanceof CombatActor && !(uAsset.associatedActor instanceof AttackingCombatActor)) {
                        CombatActor dActor = (CombatActor)uAsset.associatedActor;
                        boolean isInRange = isInEffectRange(dActor);
                        if (isInRange && !dActor.isDamaged()) {
                            onFire(dActor, 0);
                        }
                    }
                }
            }
            // An actor that appears both among the DEFENSE assets and in this list is handled by
            // both loops.
            for (DefensiveCombatActor dActor : DefensiveCombatActor.allDefensiveCombatActors) {
                boolean isInRange = isInEffectRange(dActor);
                if (isInRange && !dActor.isDamaged()) {
                    if (dActor.hasCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)) {
                        ((StealthCombatBehaviour)dActor.getCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)).onExpose();
                    }
                    dActor.setVisible(true);
                    onFire(dActor, 0);
                }
            }
            onPowerupApply();
            done();
        }
    }
    
    /**
     * Runs only when this powerup has the CONTROL behaviour and the tap hits a tile; otherwise
     * nothing happens and the powerup is not consumed.
     */
    private void controlUnitsAndDefense(float x, float y, boolean isUser) {
        if (hasCombatBehaviour(CombatBehaviour.CombatBehaviourType.CONTROL)) {
            MyTileActor actor = MyTileActor.getTileActorAt(x, y);
            if (actor != null) {
                if (isUser) {
                    // Player side without a boss: undamaged defensive structures and non-attacking
                    // combat units in range are revealed and passed to onFire.
                    if (!Config.isEnemyBoss()) {
                        List<UserAsset> defensiveAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.DEFENSE));
                        if (defensiveAssets != null && !defensiveAssets.isEmpty()) {
                            for (UserAsset uAsset : defensiveAssets) {
                                if (uAsset.associatedActor != null && uAsset.associatedActor instanceof CombatActor && !(uAsset.associatedActor instanceof AttackingCombatActor)) {
                                    CombatActor dActor = (CombatActor)uAsset.associatedActor;
                                    boolean isInRange = isInEffectRange(dActor);
                                    if (isInRange && !dActor.isDamaged()) {
                                        dActor.setVisible(true);
                                        onFire(dActor, 0);
                                    }
                                }
                            }
                        }
                        List<UserAsset> combatAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.COMBAT));
                        if (combatAssets != null && !combatAssets.isEmpty()) {
                            for (int i = 0; i < combatAssets.size(); i++) {
                                MyPlaceableActor combatActor = combatAssets.get(i).associatedActor;
                                if (combatActor != null && combatActor instanceof CombatActor && !(combatActor instanceof AttackingCombatActor)) {
                                    CombatActor dActor = (CombatActor)combatActor;
                                    boolean isInRange = isInEffectRange(dActor);
                                    if (isInRange && !dActor.isDamaged()) {
                                        if (dActor.hasCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)) {
                                            ((StealthCombatBehaviour)dActor.getCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)).onExpose();
                                        }
                                        dActor.setVisible(true);
                                        onFire(dActor, 0);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // In a boss fight, the defensive combat actor list replaces the COMBAT
                        // asset scan as the second source of targets.
                        List<UserAsset> defensiveAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.DEFENSE));
                        if (defensiveAssets != null && !defensiveAssets.isEmpty()) {
                            for (UserAsset uAsset : defensiveAssets) {
                                if (uAsset.associatedActor != null && uAsset.associatedActor instanceof CombatActor && !(uAsset.associatedActor instanceof AttackingCombatActor)) {
                                    CombatActor dActor = (CombatActor)uAsset.associatedActor;
                                    boolean isInRange = isInEffectRange(dActor);
                                    if (isInRange && !dActor.isDamaged()) {
                                        dActor.setVisible(true);
                                        onFire(dActor, 0);
                                    }
                                }
                            }
                        }
                        for (DefensiveCombatActor dActor : DefensiveCombatActor.allDefensiveCombatActors) {
                            boolean isInRange = isInEffectRange(dActor);
                            if (isInRange && !dActor.isDamaged()) {
                                if (dActor.hasCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)) {
                                    ((StealthCombatBehaviour)dActor.getCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)).onExpose();
                                }
                                dActor.setVisible(true);
                                onFire(dActor, 0);
                            }
                        }
                    }
                }
                else {
                    // The enemy side targets the player's COMBAT units that are not
                    // DefensiveCombatActors.
                    List<UserAsset> combatAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.COMBAT));
                    if (combatAssets != null && !combatAssets.isEmpty()) {
                        for (int i = 0; i < combatAssets.size(); i++) {
                            MyPlaceableActor combatActor = combatAssets.get(i).associatedActor;
                            if (combatActor != null && combatActor instanceof CombatActor && !(combatActor instanceof DefensiveCombatActor)) {
                                CombatActor dActor = (CombatActor)combatActor;
                                boolean isInRange = isInEffectRange(dActor);
                                if (isInRange && !dActor.isDamaged()) {
                                    if (dActor.hasCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)) {
                                        ((StealthCombatBehaviour)dActor.getCombatBehaviour(CombatBehaviour.CombatBehaviourType.STEALTH)).onExpose();
                                    }
                                    dActor.setVisible(true);
                                    onFire(dActor, 0);
                                }
                            }
                        }
                    }
                }
                onPowerupApply();
                done();
            }
        }
    }

    /**
     * Heals by a percentage of full health taken from misc, capped at the missing health. Example:
     * full 200, health 150 and misc 40 give min(50, 80) = 50, ending at 200.
     */
    private void doRepair(boolean isUser) {
        final float repairPercentage = userAsset.getStateFloatProperty("misc", 0F);
        setActorsInRange(isUser);
        // If the ellipse holds no actor, nothing is consumed and the tap group stays enabled for
        // another try.
        if (actorsInRange.size > 0) {
            SoundList.EventSoundList.START_REPAIR.play();
            for (int i = 0; i < actorsInRange.size; i++) {
                CombatActor combatActor = actorsInRange.get(i);
                // Bots among the attackers are skipped; non-attacking actors are always repaired.
                if (!(combatActor instanceof AttackingCombatActor) || !((AttackingCombatActor)combatActor).isBotActor()) {
                    float deltaHealth = Math.min(actorsInRange.get(i).getFullHealth() - actorsInRange.get(i).getHealth(), actorsInRange.get(i).getFullHealth() * repairPercentage/100f);
                    actorsInRange.get(i).setHealth(actorsInRange.get(i).getHealth() + deltaHealth);
                    Action action = Actions.sequence(
                            Actions.color(Color.BLACK, 0.25f),
                            Actions.color(Color.WHITE, 0.25f)
                            );
                    // Five black and white flashes of 0.5 s each, 2.5 s in total.
                    actorsInRange.get(i).addAction(Actions.repeat(5, action));
                    // Reports the healed amount, then calls onDamage with 0.
                    actorsInRange.get(i).onRepair(deltaHealth);
                    actorsInRange.get(i).onDamage(0);
                }
            }
            // Consumed even if every actor in range was a skipped bot.
            onPowerupApply();
            done();
        }
    }

    /**
     * The first call fixes the delay and shake of the cached arm; later calls ignore their
     * arguments.
     */
    public BombDropArm getArm(float delay, boolean shouldShake) {
        if (this.arm == null) {
            float dpb = userAsset.getStateFloatProperty("dpb", 1F);
            this.arm = getNewArm(delay, shouldShake, dpb);
        }
        return this.arm;
    }
    
    public BombDropArm getNewArm(float delay, boolean shouldShake, float dpb) {
        // Bullet art defaults to the default folder; the explosion is looked up with the combat
        // default particles as its second argument.
        String explosionType = userAsset.getStateProperty("explosion");
        String bulletType = userAsset.getStateProperty("bullet");
        if (bulletType == null) {
            bulletType = "default";
        }
        GameAssetManager.TextureAsset bulletAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT_PARTICLES + bulletType + "/default.png", false);
        PooledParticleEffect explosion = PooledParticleEffect.get(Config.ASSET_FOLDER_COMBAT_EXPLOSIONS + explosionType, Config.ASSET_FOLDER_COMBAT_DEFAULT_PARTICLES);
        // Bombs fall for 1 second from 400 units above their target, after the given delay.
        BombDropArm arm = new BombDropArm(this, dpb, explosion, bulletAsset, 1f, 400, delay, shouldShake);
        float splashDamageRadius = userAsset.getStateFloatProperty("sdradius", 0F);
        float splashDamageDpbReductionRate = userAsset.getStateFloatProperty("sddrpp", 0F);
        float splashDamageTotalDpb = userAsset.getStateFloatProperty("sdtotaldpb", 0F);
        // Splash damage is enabled only for a positive sdradius, with total damage from sdtotaldpb
        // and the per-step reduction from sddrpp.
        if (splashDamageRadius > 0) {
            arm.enableSplashDamage(splashDamageTotalDpb, splashDamageRadius, splashDamageDpbReductionRate);
        }
        return arm;
    }
    
    // Damage per bomb comes from "misc", falling back to "dpb"
    public BombDropArm getSubArm(float delay, boolean shouldShake) {
        // Each call builds a fresh arm, so sub-bombs never share the cached main arm.
        float dpb = userAsset.getStateFloatProperty("misc", userAsset.getStateFloatProperty("dpb", 1F));
        return getNewArm(delay, shouldShake, dpb);
    }

    /**
     * Planes fly this far above their tile's y.
     */
    private static final int AIR_STRIKE_ELEVATION = 400;
    /**
     * Base hop length; with 3, each hop covers 3 to 5 tiles.
     */
    private static final int AIR_STRIKE_HOP_TILE_COUNT = 3;
    /**
     * Seconds per tile moved, so a 4-tile hop takes 0.4 s.
     */
    private static final float AIR_STRIKE_PER_HOP_TIME = 0.1f;
    private static Random random = new Random();
    /**
     * An enemy-side strike swaps the collision behaviour between attacking and defensive before
     * bombing.
     */
    private void startAirStrike(float x, float y, boolean isUser) {
        if (!isUser) {
            if (getCollisionBehaviour() instanceof AttackingCollisionBehaviour) {
                changeCollisionBehaviour(new DefensiveCollisionBehaviour(this));
            }
            else if (getCollisionBehaviour() instanceof DefensiveCollisionBehaviour) {
                changeCollisionBehaviour(new AttackingCollisionBehaviour(this));
            }
        }
        MyTileActor targetTile = MyTileActor.getTileActorAt(x, y);
        if (targetTile != null) {
            if (targetTile.isInsideBaseArea()) {
                BombDropArm arm = getArm(0, false);
                // misc gives the plane count. It must be at least 1 and at most the base height,
                // because it divides that height and the resulting gap is passed to nextInt.
                int airStrikeCount = userAsset.getStateFloatProperty("misc", 1F).intValue();
                SharedConfig.soundManager.play(getCombatArmSound());
                
                // The base rows are split into equal bands, one per plane; for example, baseStartY
                // 10, baseEndY 40 and 3 planes give a gap of 10.
                int tileGap = (Config.baseEndY - Config.baseStartY)/airStrikeCount;

                for (int i = 0; i<airStrikeCount; i++) {
                    MyTileActor startTile = null;

                    // Plane i owns distances from baseEndY in (i*gap, (i+1)*gap]. A target at isoY
                    // 25 has distance 15, so plane 1 starts on the target's row and is locked onto
                    // it.
                    boolean shouldHitTargetTile = (Config.baseEndY-targetTile.isoY) <= (i+1)*tileGap && (Config.baseEndY-targetTile.isoY) > (i)*tileGap;
                    if (shouldHitTargetTile) {
                        startTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, targetTile.isoY);
                    }
                    else {
                        // Other planes start on a random row of their band; with gap 10, plane 2
                        // starts at baseEndY minus 20 to 29.
                        startTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, Config.baseEndY - (i*tileGap + random.nextInt(tileGap)));
                    }
                    // The first plane leaves immediately, and the others wait 0 to 4 seconds.
                    AirStrike airUnit = new AirStrike(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/air_strike.png", false), startTile, AIR_STRIKE_HOP_TILE_COUNT, arm, i==0 ? 0 : random.nextInt(5));
                    if (shouldHitTargetTile) {
                        airUnit.setTargetTile(targetTile);
                    }
                    KiwiGame.gameStage.afterObjectGroup.addActor(airUnit);
                    airUnit.start();
                }
                onPowerupApply();
                done();
            }
        }
    }

    /**
     * A plane image that hops along the x axis of one row, dropping a bomb through the shared arm
     * at each stop until no next tile exists.
     */
    private static class AirStrike extends TextureAssetImage {
        private int hopTileCount = 4;
        private float startDelay = 0;
        /**
         * Tile the plane is flying to; the completion action bombs it on arrival.
         */
        private TileActor nextTile;
        private BombDropArm arm;
        private TileActor targetTile;
        /**
         * Created once and appended to every hop sequence, so each arrival bombs the tile and
         * starts the next hop.
         */
        private Action completionListener;

        private AirStrike(GameAssetManager.TextureAsset actualAsset, TileActor startTile, int hopTileCount, BombDropArm arm, float startDelay) {
            super(actualAsset);
            setVisible(false);
            this.nextTile = startTile;
            this.hopTileCount = hopTileCount;
            setX(startTile.getX());
            // Starts hidden over the start tile, raised by AIR_STRIKE_ELEVATION, and appears when
            // its first hop begins.
            setY(startTile.getY() + AIR_STRIKE_ELEVATION);
            this.arm = arm;
            this.startDelay = startDelay;
        }

        public void setTargetTile(TileActor actor) {
            this.targetTile = actor;
        }

        private boolean moveToNextTile(float delay) {
            // Random hop of hopTileCount to 2*hopTileCount-1 tiles, which is 3 to 5 here.
            int hops = hopTileCount + random.nextInt(hopTileCount);
            if (targetTile != null && nextTile != targetTile) {
                // When the target lies 1 to 2*hopTileCount tiles ahead, the plane hops exactly
                // onto it; for example, a target at isoX 20 and a plane at 15 give a 5-tile hop
                // onto the target.
                boolean shouldHitTargetTile = (targetTile.isoX - nextTile.isoX) <= (hopTileCount*2) && (targetTile.isoX - nextTile.isoX) > (0);
                if (shouldHitTargetTile) {
                    hops = targetTile.isoX - nextTile.isoX;
                    nextTile = targetTile;
                }
                else {
                    nextTile = nextTile.getNextTileActorOnXAxis(hops);    
                }
            }
            else {
                nextTile = nextTile.getNextTileActorOnXAxis(hops);
            }
            // Returns false when no tile lies that far along the axis, so the caller can remove
            // the plane.
            if (nextTile != null) {
                addAction(Actions.delay(delay, Actions.sequence(
                        new Action() {
                            public boolean act(float delta) {
                                getActor().setVisible(true);
                                return true;
                            }
                        },
                        Actions.moveTo(nextTile.getX(), nextTile.getY()+AIR_STRIKE_ELEVATION, AIR_STRIKE_PER_HOP_TIME * hops),
                        getCompletionListener()
                )));
                return true;
            }
            return false;
        }

        /**
         * On arrival it bombs the reached tile and chains the next hop with no delay, removing the
         * plane when the row runs out.
         */
        private Action getCompletionListener() {
            if (completionListener == null) {
                completionListener = new Action() {
                    public boolean act(float delta) {
                        arm.dropBomb(nextTile);
                        if (!moveToNextTile(0)) {
                            remove();
                        }
                        return true;
                    }
                };
            }
            return completionListener;
        }

        /**
         * Only the first hop uses the start delay.
         */
        private void start() {
            moveToNextTile(this.startDelay);
        }
    }

    /**
     * Drops one bomb on the tapped tile after a 2 second delay with camera shake; it needs a tile
     * inside the base, or nothing is consumed.
     */
    private void startNuclearAttack(float x, float y, boolean isUser) {
        if (!isUser) {
            if (getCollisionBehaviour() instanceof AttackingCollisionBehaviour) {
                changeCollisionBehaviour(new DefensiveCollisionBehaviour(this));
            }
            else if (getCollisionBehaviour() instanceof DefensiveCollisionBehaviour) {
                changeCollisionBehaviour(new AttackingCollisionBehaviour(this));
            }
        }
        // Builds or reuses the cached arm before the tile is checked; the first call fixes the 2 s
        // delay and the shake.
        BombDropArm arm = getArm(2F, true);
        MyTileActor tile = MyTileActor.getTileActorAt(x, y);
        if (tile != null) {
            if (tile.isInsideBaseArea()) {
                SharedConfig.soundManager.play(getCombatArmSound());
                arm.dropBomb(tile);
                onPowerupApply();
                done();
            }
        }
    }
    
    /**
     * Drops the main bomb on the tapped tile, then one sub-bomb per quadrant half a second later.
     */
    private void startMeteorAttack(float x, float y, boolean isUser) {
        if (!isUser) {
            if (getCollisionBehaviour() instanceof AttackingCollisionBehaviour) {
                changeCollisionBehaviour(new DefensiveCollisionBehaviour(this));
            }
            else if (getCollisionBehaviour() instanceof DefensiveCollisionBehaviour) {
                changeCollisionBehaviour(new AttackingCollisionBehaviour(this));
            }
        }
        BombDropArm arm = getArm(2F, true);
        MyTileActor tile = MyTileActor.getTileActorAt(x, y);
        if (tile != null) {
            if (tile.isInsideBaseArea()) {
                SharedConfig.soundManager.play(getCombatArmSound());
                arm.dropBomb(tile);
                // Sub-bombs wait 2.5 s against 2 s for the main bomb and take their damage from
                // misc.
                BombDropArm subArm = getSubArm(2.5F, true);
                // Quadrants 1 to 4 each get one half-scale sub-bomb. A quadrant that yields no
                // tile inside the base is skipped, and the powerup is still consumed.
                for (int i=1; i<5; i++) {
                    tile = MyTileActor.getRandomAttackTileByQuadrant(i);
                    if (tile != null && tile.isInsideBaseArea()) {
                        SharedConfig.soundManager.play(getCombatArmSound());
                        subArm.dropBomb(tile);
                        // getBomb returns the image made by the dropBomb call just before, so only
                        // that sub-bomb is shrunk.
                        subArm.getBomb().setScale(0.5F);
                    }
                    else {
                        continue;
                    }
                }
                onPowerupApply();
                done();
            }
        }
    }

    @Override
    protected void resetCombatArm() {
    }

    @Override
    public boolean isBody() {
        return false;
    }

    /**
     * Only drops the static references so the getters rebuild them next time; taking them off the
     * stages happens in onAttackFinish.
     */
    public static void disposeOnFinish() {
        removeSelection();
        PowerupCombatActor.effectImage = null;
        PowerupCombatActor.powerupGroup = null;
        PowerupCombatActor.scanLineActor = null;
    }

    /**
     * Takes the overlays off the stages and finishes any pending selection through done, which
     * hides the tap group.
     */
    public static void onAttackFinish() {
        if (PowerupCombatActor.scanLineActor != null) {
            PowerupCombatActor.scanLineActor.remove();
        }
        if (PowerupCombatActor.powerupGroup != null) {
            PowerupCombatActor.powerupGroup.remove();
        }
        if (PowerupCombatActor.selectedActor != null) {
            PowerupCombatActor.selectedActor.done();
        }
    }

    private enum PowerupType {
        NONE, NUCLEARBOMB, AIRSTRIKE, REPAIR, BONUSDAMAGE, SHIELD, ACTIVATEMINE, METEOR, DEFENSECONTROL, BEHAVIOURCONTROLLED
    }

    /**
     * Deals damage by dropping a falling bomb image onto a tile instead of firing bullets; the
     * other base-arm numbers are passed as 0.
     */
    public static class BombDropArm extends CombatArm {
        private float bombDropTime = 1;
        /**
         * The most recent bomb image; each dropBomb replaces it, which is why the completion
         * listener keeps its own references.
         */
        private TextureAssetImage bomb;
        private TextureAssetImage target;
        private float bombElevation = 400;
        /**
         * Seconds the bomb stays hidden before it starts to fall.
         */
        private float bombDropDelay = 2;
        private TileActor droppingTile;
        private boolean shouldShake = false;

        public BombDropArm(PowerupCombatActor actor, float dpb, PooledParticleEffect explosion, GameAssetManager.TextureAsset bulletAsset, float bombDropTime, float bombElevation, float bombDropDelay, boolean shouldShake) {
            super(actor, 0, dpb, 0, 0, explosion, bulletAsset);
            this.bombDropTime = bombDropTime;
            this.bombElevation = bombElevation;
            this.bombDropDelay = bombDropDelay;
            this.shouldShake = shouldShake;
        }

        /**
         * Draws nothing, because bombs are stage actors moved by actions.
         */
        @Override
        protected void drawBullets(SpriteBatch spriteBatch, float deltaTime) {

        }

        public TextureAssetImage getBomb() {
            return bomb;
        }

        /**
         * Places a faded target marker at the tile origin, then a hidden bomb centered above it at
         * bombElevation. Example: tile at (300,200), a marker 128 wide and 64 high and a bomb 32
         * wide put the bomb at (348,600) with elevation 400, falling to y 232.
         */
        private void dropBomb(TileActor droppingTile) {
            this.droppingTile = droppingTile;
            float originX = this.droppingTile.getX();
            float originY = this.droppingTile.getY();
            target = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/rangered.png", false));
            target.setX(originX);
            target.setY(originY);
            target.fade(0.8f);
            KiwiGame.gameStage.afterObjectGroup.addActor(target);
            bomb = new TextureAssetImage(bulletAsset);
            bomb.setX(originX + target.getWidth()/2F - bomb.getWidth()/2F);
            bomb.setY(originY + bombElevation);
            KiwiGame.gameStage.afterObjectGroup.addActor(bomb);
            bomb.setVisible(false);
            // After bombDropDelay the bomb shows, falls in bombDropTime to the marker's vertical
            // center, and then the listener explodes it.
            bomb.addAction(Actions.delay(bombDropDelay, Actions.sequence(
                    new Action() {
                        public boolean act(float delta) {
                            getActor().setVisible(true);
                            return true;
                        }
                    }, 
                    Actions.moveTo(bomb.getX(), originY + target.getHeight()/2F, bombDropTime),
                    new BombDropCompletionListener(bomb, target, droppingTile, shouldShake)
            )));
        }

        /**
         * Keeps its own bomb, marker and tile because the arm's fields are overwritten by the next
         * dropBomb, for example at later air-strike stops.
         */
        private class BombDropCompletionListener extends Action {
            private TextureAssetImage bomb;
            private TextureAssetImage target;
            private TileActor droppingTile;
            private boolean shouldShake = false;

            private BombDropCompletionListener(TextureAssetImage bomb, TextureAssetImage target, TileActor droppingTile, boolean shouldShake) {
                this.bomb = bomb;
                this.target = target;
                this.droppingTile = droppingTile;
                this.shouldShake = shouldShake;
            }
            /**
             * Nudges the camera four times, 0.1 s apart after a 0.2 s wait. Odd calls shift each
             * axis by 40 to 49 units with a random sign, and even calls undo that same shift, so
             * the camera ends where it started.
             */
            private void shake() {
                Action listener = new Action() {
                    private float xShift = 0;
                    private float yShift = 0;
                    private int maxShift = 50;
                    private int minShift = 40;
                    
                    private boolean translateBack = false;
                    public boolean act(float delta) {
                        if (translateBack) {
                            xShift = -xShift;
                            yShift = -yShift;
                        }
                        else {
                            xShift = (random.nextBoolean() ? 1 : -1)*(minShift + random.nextInt(maxShift-minShift));
                            yShift = (random.nextBoolean() ? 1 : -1)*(minShift + random.nextInt(maxShift-minShift));
                        }
                        KiwiGame.gameStage.getCamera().translate(xShift, yShift, 0);
                        translateBack = !translateBack;
                        return true;
                    }
                };
                float delayTime = 0.1F;
                Actions.delay(delayTime, listener);
                // The same listener instance runs all four times, sharing translateBack and the
                // last shift between calls.
                KiwiGame.gameStage.getRoot().addAction(Actions.delay(0.2F, Actions.sequence(
                        Actions.delay(delayTime, listener), 
                        Actions.delay(delayTime, listener),
                        Actions.delay(delayTime, listener),
                        Actions.delay(delayTime, listener)
                        )));
            }
            /**
             * Removes both images before exploding; the effect goes on the placed actor at the
             * marker center, or on the tile itself when it is empty.
             */
            public boolean act(float delta) {
                bomb.remove();
                target.remove();
                if (droppingTile.placedActor != null) {
                    droppingTile.placedActor.addEffect(explosionEffect, target.getX()+target.getWidth()/2F, target.getY()+target.getHeight()/2F);
                }
                else {
                    droppingTile.addEffect(explosionEffect);
                }
                // Splash damage is centered on the position of the acting bomb image.
                doSplashDamage(getActor().getX(), getActor().getY());
                if (shouldShake) {
                    shake();
                }
                return true;
            }
        }
    }

    /**
     * Draggable version of the effect ellipse; moving it keeps the shared center up to date
     * through setX and setY.
     */
    private static class EffectImage extends TextureAssetImage {
        public Array<MyPlaceableActor> actorsInRange = new Array<MyPlaceableActor>();
        public Array<TileActor> tilesInRange = new Array<TileActor>();
        /**
         * Touch-down point in the image's local coordinates, used as the drag anchor.
         */
        float dragOffsetX = 0;
        float dragOffsetY = 0;

        public EffectImage(GameAssetManager.TextureAsset actualAsset) {
            super(actualAsset);
        }

        @Override
        public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
            dragOffsetX = x;
            dragOffsetY = y;
            return true;
        }

        @Override
        public void onTap(InputEvent event, float x, float y, int count) {
            super.onTap(event, x, y, count);
            // A double tap on the ellipse activates the selected powerup at the tap point; single
            // taps only run the base handling.
            if (count > 1) {
                if (PowerupCombatActor.selectedActor != null) {
                    PowerupCombatActor.selectedActor.activate(x, y, true);
                }
            }
        }

        @Override
        public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
            // Moves by how far the pointer travelled from the touch-down point; grabbed at (10,5)
            // and dragged to (14,9), the image shifts by (4,4).
            this.setX(this.getX() + x - dragOffsetX);
            this.setY(this.getY() + y - dragOffsetY);
            // Recolors listed actors white when outside the ellipse and black when inside, then
            // empties the list and resets the listed tiles to white.
            for (MyPlaceableActor actor : actorsInRange) {
                if (!isInEffectRange(actor)) {
                    actor.setColor(Color.WHITE);
                }
                else {
                    actor.setColor(Color.BLACK);
                }
            }
            actorsInRange.clear();
            for (TileActor actor : tilesInRange) {
                actor.setColor(Color.WHITE);
            }
        }
        
        @Override
        public void setX(float x) {
            super.setX(x);
            // Keeps the shared center at the left edge plus the half-width; effectImageSize must
            // be set before positioning, as showEffectCircle does.
            effectImageCenter.x = effectImageSize.x + x;
        }
        @Override
        public void setY(float y) {
            super.setY(y);
            effectImageCenter.y = effectImageSize.y + y;
        }
        /**
         * Same ellipse test as the outer method, but with no elevation adjustment.
         */
        private boolean isInEffectRange(PlaceableActor actor) {
            Vector2 center = actor.getCenter();
            return ((center.x - effectImageCenter.x) * (center.x - effectImageCenter.x)) / (effectImageSize.x * effectImageSize.x) + ((center.y - effectImageCenter.y) * (center.y - effectImageCenter.y)) / (effectImageSize.y * effectImageSize.y) <= 1F;
        }
    }
}
