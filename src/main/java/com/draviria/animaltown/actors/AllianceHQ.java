/*
 * Runs the alliance headquarters building. It shows the alliance insignia, offers the
 * collect-received-units callout, enforces a cooldown on kicking members and turns a unit request
 * into placed units. afterPlace must run before the other methods, because it builds calloutMenu
 * and sets this instance as User.allianceHQ. The other methods read calloutMenu unchecked and some
 * reach this instance through User.allianceHQ. The insignia is added only while the user is in an
 * alliance, the building is at full health and enemy mode is off. The callout is shown only while
 * currentAcceptableRequest is non-null.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UnitRequestDetail;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.common.FloatingText;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;

/**
 * The two property keys below are stored on userAsset and saved with saveProperties, so their
 * values persist with the building.
 */
public class AllianceHQ extends StorageActor implements ICallout {
    public static final String ALLIANCE_JOIN_TIME  ="alliance_join_time";
    public static final String ALLIANCE_MEMBER_KICK_TIME="memberkicktime";

    private AnimationActor.AnimationTextureAssetImage allianceInsigniaTextureImage;

    private String chatMessage;
    public AllianceHQ(String name, AssetState assetState, MyTileActor baseTile, boolean flipped ) {
        super(name, assetState, baseTile, flipped);
    }

    /**
     * The empty body replaces the parent's storage-limit update, so this building changes no
     * global storage limit on upgrade.
     */
    @Override
    public void updateGlobalStorageLimit(AssetState oldAssetState,AssetState newAssetState, int upgrade) {

    }

    /**
     * The callout menu is created before setUnitRequestIfExists and checkAndActivateCallOut,
     * because checkAndActivateCallOut calls activate or deactivate on it without a null check.
     */
    @Override
    public void afterPlace(){
        super.afterPlace();
        User.allianceHQ = this;
        if(User.hasAlliance()){
            addAllianceFlag();
        }
        calloutMenu = KiwiGame.gameStage.createCalloutMenu(this);
        placeCalloutMenu();
        setUnitRequestIfExists();
        checkAndActivateCallOut();

    }

    /**
     * With a skin present, the insignia is added again, and addAllianceFlag then uses the level-5
     * sprite path.
     */
    @Override
    public void afterSkinUpdate() {
        super.afterSkinUpdate();
        if(userAsset.getCurrentSkin() != null){
            addAllianceFlag();
        }
    }


    public int getEnemyResourceLooted() {
        return 0;
    }

    /**
     * Alliance entries are added only when the building is at full health and past its first
     * state. The kill-all entry also needs at least one alliance asset among the attacking combat
     * actors.
     */
    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();

        if (isCompleteHealth() && !userAsset.getState().isFirstState()) {
            listWidgitId.add(WidgetId.ALLIANCE_MENU_BUTTON);
            if(User.getAllianceAssets(AttackingCombatActor.allActors).size() > 0){
                listWidgitId.add(WidgetId.KILL_ALL_ALLIANCE_UNIT_BUTTON);
            }
            listWidgitId.add(WidgetId.ALL_PROJECT_INFO_BUTTON);
        }
        return listWidgitId;

    }

    FloatingText chatmessages = null;


    /**
     * The insignia is rebuilt after a state change, because the sprite path depends on the current
     * level.
     */
    @Override
    protected void afterStateTransition(AssetState oldState, AssetState newState) {
        super.afterStateTransition(oldState, newState);
        removeAllianceFlag();
        addAllianceFlag();
    }

    public void updateAllianceFlag(){
        removeAllianceFlag();
        addAllianceFlag();
    }
    /**
     * This detaches the image from the animation list, while the field keeps its old reference.
     */
    public void removeAllianceFlag() {
            if (allianceInsigniaTextureImage != null)
                removeAnimation(allianceInsigniaTextureImage);
    }

    /**
     * The sprite sheet is "<asset id>/<asset id>_level_<n>" and the region is "insignia" plus the
     * alliance flag. With no skin at level 3, n is 3. With any skin, n is fixed at 5. A null flag
     * adds nothing.
     */
    public void addAllianceFlag() {
        if(User.hasAlliance() && isCompleteHealth() && !Config.isEnemyMode()){
            String flag = User.getUserAlliance().getFlag();
            if(flag != null){
                SpriteAsset insigniaAsset;
                if(userAsset.getCurrentSkin() != null){
                    insigniaAsset = SpriteAsset.get(userAsset.getAsset().id + "/" + userAsset.getAsset().id + "_level_5", "insignia" + flag , 1);
                    allianceInsigniaTextureImage = addAnimation(insigniaAsset);
                }
                else{
                    insigniaAsset = SpriteAsset.get(userAsset.getAsset().id + "/" + userAsset.getAsset().id + "_level_" +  userAsset.getLevel(), "insignia" + flag , 1);
                    allianceInsigniaTextureImage = addAnimation(insigniaAsset);
                }
            }
        }
    }

    /**
     * The callout is hidden while a transition runs. completeStateTransition decides again
     * afterwards whether it should show.
     */
    @Override
    public void startStateTransition() {
        if (calloutMenu.isVisible()) {
            calloutMenu.deactivate();
        }
        super.startStateTransition();
    }

    @Override
    public void completeStateTransition() {
        super.completeStateTransition();
        checkAndActivateCallOut();
    }

    @Override
    public void completeRepairActivity() {
        super.completeRepairActivity();
        checkAndActivateCallOut();
        addAllianceFlag();
    }

    @Override
    public UiAsset getCalloutUiAsset() {
        return UiAsset.COLLECT_RECEIVED_UNITS_TILE;
    }

    @Override
    public WidgetId getCalloutWidgetId() {
        return WidgetId.COLLECT_RECEIVED_UNITS;
    }

    /**
     * This holds the unit request the collect callout acts on. acceptUnits sets it back to null
     * once units are deployed.
     */
    private UnitRequest currentAcceptableRequest;

    public UnitRequest getCurrentAcceptableRequest() {
        return currentAcceptableRequest;
    }

    public synchronized void setCurrentAcceptableRequest(UnitRequest currentAcceptableRequest) {
        this.currentAcceptableRequest = currentAcceptableRequest;
    }

    /**
     * Only the first request in User.getUnitRequests() is looked at. It is taken only while
     * accepted supply is below shared supply: 2 accepted of 5 shared qualifies, 5 of 5 does not.
     * Otherwise the field keeps its previous value.
     */
    public void setUnitRequestIfExists(){
        if(User.getUnitRequests().size() > 0 && User.getUnitRequests().get(0).acceptedSupplyCount < User.getUnitRequests().get(0).sharedSupplyCount){
            currentAcceptableRequest = User.getUnitRequests().get(0);
        }
    }

    public void checkAndActivateCallOut() {
        if (!Config.isEnemyMode() && !isUnderTransition() && isCompleteHealth() && currentAcceptableRequest != null) {
            calloutMenu.activate();
        }else{
            calloutMenu.deactivate();
        }
    }

    /**
     * Only the first message is stored until the delayed action in notifyUserAboutAllianceChat
     * clears isChatMessageActive. Later messages are dropped meanwhile.
     */
    public void chatMessageNotification(String message) {
         if (!isChatMessageActive) {
                isChatMessageActive = true;
                chatMessage = message +"...";
            }
    }

    private long lastChatMessageTime = 0;
    private boolean isChatMessageActive = false;
    private boolean isNotificationActive = false;

    /**
     * The label text is always updated. A new floating animation is scheduled only after
     * FloatingText.ANIMATION_TIME has passed since the last one, which keeps overlapping
     * animations from stacking.
     */
    public void notifyUserAboutAllianceChat(String messageCount, float delay) {
        isNotificationActive = true;
        if (chatmessages == null) {
            chatmessages = new FloatingText(KiwiGame.getSkin(), "", messageCount, 0L, true);
        } else {
            chatmessages.setLabelText(messageCount);
        }

        if (Utility.getCurrentEpochTime() < (lastChatMessageTime + FloatingText.ANIMATION_TIME)) {
            return;
        }
        lastChatMessageTime = Utility.getCurrentEpochTime();

        // The delayed action returns true, so it runs once. It attaches the text above
        // User.allianceHQ, adds it to the UI stage, starts it and clears both notification flags.
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                chatmessages.attach(User.allianceHQ, RelativePosition.TOP);
                KiwiGame.uiStage.getNonOverlayGroup().addActor(chatmessages);
                chatmessages.startBasicAnimation();
                isNotificationActive = false;
                isChatMessageActive = false;

                return true;
            }
        }));
    }

    @Override
    public void act(float delta){
        super.act(delta);
    }

    /**
     * A kick is allowed when no kick time is stored, or when at least the kick duration has passed
     * since it. For example, with a duration of D and a last kick at T, a kick at T+D is allowed,
     * while one at T+D-1 returns false and removes nobody.
     */
    public boolean kickAllianceUser(String memberId){
        long current =  Utility.getCurrentEpochTimeOnServer();
        boolean result = true;
        // check if user is eligible to kick user
        if(userAsset.getLongProperty(ALLIANCE_MEMBER_KICK_TIME) != null ){
            if( (current - userAsset.getLongProperty(ALLIANCE_MEMBER_KICK_TIME))  >= AssetHelper.getAllianceMemberKickDuration()){
                kickAllianceMember(memberId);
            }
            else{
                result = false;
            }
        }else{
            kickAllianceMember(memberId);
        }
        return result;
    }

    /**
     * The member is removed on the server, from the local alliance and from the local request log.
     * The kick time is then stamped with server time and saved, which starts the next cooldown.
     */
    private void kickAllianceMember(String memberId){
        UserAlliance.removeMemberFromAllianceOnServer(memberId);
        User.getUserAlliance().removeMemberInAlliance(memberId);
        UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, memberId);
        userAsset.setLongProperty(ALLIANCE_MEMBER_KICK_TIME, Utility.getCurrentEpochTimeOnServer());
        this.userAsset.saveProperties();
    }

    public void onJoinAlliance(){
        addAllianceFlag();
        userAsset.setLongProperty(ALLIANCE_JOIN_TIME, Utility.getCurrentEpochTimeOnServer());
        userAsset.saveProperties();

    }

    /**
     * Every alliance project skin with a resolvable asset has its skin reset to null on that asset
     * id, so those buildings fall back to their unskinned look.
     */
    public void onLeaveAlliance(){
        removeAllianceFlag();
        List<AssetSkin> allianceProjectSkins = AssetHelper.getAllAllianceProjectSkins();
        if(allianceProjectSkins!=null){
            for(AssetSkin assetSkin : allianceProjectSkins){
                if(assetSkin!=null && assetSkin.getAsset()!=null){
                    UserAsset.updateSkin(assetSkin.assetid, null,true);
                }
            }
        }
    }

    /**
     * This adds to leaving by clearing the stored join time.
     */
    public void onRemovedFromAlliance(){
        onLeaveAlliance();
        userAsset.setProperty(ALLIANCE_JOIN_TIME, null);
        userAsset.saveProperties();

    }

    /**
     * The supply property of each user asset flagged as an alliance unit is summed across every
     * state bucket of UserAsset.assetStateMap. An asset without the property counts as 0.
     */
    public int getCurrentAllianceSupplyCount(){
        int count = 0;
        for(AssetState state : UserAsset.assetStateMap.keySet()){
            for(UserAsset u : UserAsset.assetStateMap.get(state)){
                if(u.isUnitFromAlliance()){
                    count = count + u.getAsset().getIntProperty("supply", 0);
                }
            }
        }
        return count;
    }


    /**
     * Each unit in every request detail is checked one at a time against the capacity. With a
     * capacity of 20, a current alliance supply of 15 and a unit supply of 4, the unit fits, since
     * 19 is at most 20. A unit supply of 6 gives 21, so that unit is skipped.
     */
    public boolean acceptUnits(UnitRequest unitRequest){
        boolean isAccepted = false;
        boolean shouldDeployUnits = false;
        for(UnitRequestDetail requestDetail: unitRequest.requestDetails){
            Asset asset = AssetHelper.getAsset(requestDetail.assetId);
            for(int i = 0; i<requestDetail.sharedCount;i++){
                if(User.allianceHQ.getCapacity() >= (User.allianceHQ.getCurrentAllianceSupplyCount() + asset.getIntProperty("supply", 0))){
                    shouldDeployUnits = true;
                    BIEvents.addBIPayload("alliance_member_id", "" + requestDetail.fromUserId);
                    // The BI payload carrying the sender id is set only around generateActor and
                    // cleared right after. This way the member id goes only with this unit's
                    // reward event.
                    DraggableActor allanceUnit = asset.generateActor(BIEvents.RewardSource.ALLIANCE);
                    BIEvents.clearBIPayload();
                    allanceUnit.userAsset.setProperty("unit_source", Config.UNIT_SOURCE.ALLIANCE.toString());
                    allanceUnit.userAsset.saveProperties();
                }
            }
        }

        // If even one unit was generated, the whole request is sent to the server, dropped locally
        // and cleared as current. If none fitted, the request stays pending and only the
        // supply-limit popup is shown.
        if(shouldDeployUnits){
            ServerApi.deployUnits(unitRequest, null);
            User.getUnitRequests().remove(unitRequest);
            setCurrentAcceptableRequest(null);
            GenericCharacterMessagePopup popUp = new GenericCharacterMessagePopup(UiText.ALLIANCE_UNITS_DEPLOYED.getText() , UiText.ALLIANCE_UNITS_DEPLOYED_MESSAGE.getText(), WidgetId.ALLIANCE_UNIT_DEPLOYED_BUTTON);
            PopupGroup.addPopUp(popUp);
            isAccepted = true;
        }else{
            GenericCharacterMessagePopup popUp = new GenericCharacterMessagePopup(UiText.ALLIANCE_SUPPLY_LIMIT_TITLE.getText() , UiText.ALLIANCE_SUPPLY_LIMIT_TEXT.getText(), WidgetId.ALLIANCE_SUPPLY_LIMIT_REACHED_BUTTON);
            PopupGroup.addPopUp(popUp);
        }

        return isAccepted;
    }


}
