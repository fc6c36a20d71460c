/*
 * Popup that lets the player pick units to donate to an alliance unit request and then sends them.
 * The constructor builds one button for each id in the request's comma-separated valid units list,
 * and each label shows how many fully healthy units of that kind the user holds. A click on such a
 * button moves one unit from the available tally into the pending tally, as long as the request's
 * supply cap is not exceeded. Pressing the share button turns the pending tally into asset
 * deletions, local resource updates and one share call to the server, then stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.ui.CustomTextButton;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener and as the notifier passed to every server call it makes; its
 * server callbacks do nothing.
 */
public class ShareUnitPopup extends PopUp implements IClickListener, GameServerNotifier {

    /**
     * Units still available for each asset id; it starts at the healthy count and drops by one for
     * each accepted selection.
     */
    Map<String, Integer> totalUnitCountMap = new HashMap<String, Integer>();
    /**
     * Pending selections for each asset id; it is empty until the first accepted click and is
     * cleared after sharing.
     */
    Map<String, Integer> sharedCountMap = new HashMap<String, Integer>();

    /**
     * Supply of the pending selections, checked together with the request's already shared supply
     * against the requested cap.
     */
    private int totalSharedSupplyCount = 0;
    /**
     * Keyed by trimmed asset id, so a click can relabel its own button.
     */
    private HashMap<String, TextButton> assetButtons = new HashMap<String, TextButton>();

    ChatBox.ShareUnitContainer shareUnitContainer;

    public ShareUnitPopup(ChatBox.ShareUnitContainer shareUnitContainer) {
        super(WidgetId.SHARE_UNIT_POPUP);
        setListener(this);
        setBackground(UiAsset.BACKGROUND_MEDIUM);
        this.shareUnitContainer = shareUnitContainer;
        initTitleAndCloseButton(UiText.SHARE.getText());
        addTextButton(WidgetId.SHARE_UNITS_BUTTON, KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), UiText.SHARE.getText().toUpperCase());
        addUnitsButton();

        updateRequestStatus();
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    private void addUnitsButton() {
        UnitRequest request = shareUnitContainer.getRequest();
        int count = 0;
        // Ids are split on commas and trimmed, and each button's widget id carries the asset id as
        // a suffix that click reads back.
        for(String assetId:request.validUnits.split(",")) {
            assetId = assetId.trim();
            Asset asset = AssetHelper.getAsset(assetId);
            totalUnitCountMap.put(asset.id, UserAsset.getCompleteHealthAssetStateCount(asset.getLastState()));
            // Starts a new table row before every third button, so the buttons are laid out three
            // to a row.
            if(count % 3 == 0) {
                row();
            }
            CustomTextButton textButton = new CustomTextButton(assetId + "(" + String.valueOf(totalUnitCountMap.get(asset.id)) + ")", KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), WidgetId.COMMON + ":" + assetId);
            assetButtons.put(assetId, textButton);
            textButton.addListener(getListener());
            add(textButton);
            count++;
        }

    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId){
            case CLOSE_BUTTON:
                stash();
                break;
            case SHARE_UNITS_BUTTON:
                // When nothing is selected, a message is shown instead of sharing and the popup
                // stays open.
                if(sharedCountMap.isEmpty()) {
                    GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_NO_UNIT_SELECTED.getText(), UiText.ALLIANCE_NO_UNIT_SELECTED_MESSAGE.getText(), WidgetId.ALLIANCE_NO_UNIT_SELECTED_TO_SHARE_BUTTON);
                    PopupGroup.addPopUp(popup);
                }else{
                    shareUnits();
                    stash();
                }
                break;
            case COMMON:
                String assetId = widgetId.getSuffix();
                int existingCount = totalUnitCountMap.get(assetId);
                UnitRequest request = shareUnitContainer.getRequest();
                int supplyCount = AssetHelper.getAsset(assetId).getIntProperty("supply");
                // A selection is accepted only if shared supply plus pending supply plus this
                // unit's supply stays within the request; e.g. 4 shared, 2 pending, supply 3 and
                // 10 requested gives 9, which is accepted.
                if(request.sharedSupplyCount + totalSharedSupplyCount + supplyCount <= request.requestedSupplyCount) {
                    // With no units left, the break also skips the label refresh below.
                    if(existingCount < 1) {
                        GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE.getText().replaceAll("\\?", assetId), UiText.ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE_MESSAGE.getText().replaceAll("\\?", assetId), WidgetId.ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE_BUTTON);
                        PopupGroup.addPopUp(popup);
                        break;
                    }
                    totalUnitCountMap.put(assetId, existingCount - 1);
                    Integer sharedCount = sharedCountMap.get(assetId);
                    if(sharedCount == null)
                        sharedCount = 0;
                    sharedCountMap.put(assetId, sharedCount + 1);
                    totalSharedSupplyCount += supplyCount;
                    updateRequestStatus();
                } else {
                    GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED.getText(), UiText.ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_MESSAGE.getText(), WidgetId.ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_BUTTON);
                    PopupGroup.addPopUp(popup);
                }
                // Reached after an accepted selection or after the limit message, so the label
                // shows the current available count.
                TextButton textButton = assetButtons.get(assetId);
                textButton.setText(assetId + "(" + String.valueOf(totalUnitCountMap.get(assetId)) + ")");
                break;
            default:
                break;
        }
    }

    private void shareUnits() {
        int totalSupplyShared = 0;
        UnitRequest request = shareUnitContainer.getRequest();
        for(String assetId:sharedCountMap.keySet()) {
            assetId = assetId.trim();
            Asset asset = AssetHelper.getAsset(assetId);
            int supply = asset.getIntProperty("supply");
            List<UserAsset> uAssets = UserAsset.assetStateMap.get(asset.getLastState());
            List<UserAsset> uAssetTobeRemoved = new ArrayList<UserAsset>();
            // Removes at most the selected count, taking non-meta assets in list order from those
            // in the asset's last state.
            int maxLimit = sharedCountMap.get(assetId);
            int assetLimit = uAssets.size();
            for(int i =0; i<assetLimit && uAssetTobeRemoved.size()<maxLimit; i++) {
                UserAsset uAsset = uAssets.get(i);
                if(!uAsset.isMetaAsset()) {
                    uAssetTobeRemoved.add(uAsset);
                    Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
                    resourceMap.put(DbResource.Resource.SUPPLY, -supply);
                    // Each removed unit gets its own delete call with a negative supply
                    // difference, which is also applied locally and added to the request's shared
                    // supply.
                    ServerApi.deleteAsset(uAsset, this, resourceMap, BIEvents.DeleteSource.ALLIANCE);
                    User.updateResourceCount(resourceMap);
                    request.sharedSupplyCount += supply;
                    totalSupplyShared += supply;
                }
            }
            // Rewrites the selection to the number actually removed, so the share call reports
            // real counts when fewer non-meta units were found.
            sharedCountMap.put(assetId, uAssetTobeRemoved.size());
            for(UserAsset uAssetRemove:uAssetTobeRemoved){
                KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
            }
        }

        // The share call is skipped when no unit was removed.
        if(totalSupplyShared > 0)
            ServerApi.shareUnits(request, sharedCountMap, totalSupplyShared, this);

        // Resets the pending selections after they have been sent.
        sharedCountMap.clear();
    }

    private void updateRequestStatus() {
        shareUnitContainer.getRequest();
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
    public void onGameServerResponse(GameResponse response) {

    }

    @Override
    public void onGameServerRequestFailure() {

    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }
}
