/*
 * Maps a plan_items row that ties one item of a Plan to a quantity and a sale percentage, and
 * works out what that item is worth to the current user. getResourceQuantity treats STEEL and FUEL
 * as a percentage of the resource cap and every other item as a flat amount, optionally raised by
 * the plan's sale. isValidPlanItem uses the user's resource limits, asset instance caps and
 * unlocked skins to decide whether the item can still be granted. toString and getMD5HashString
 * read plan.id, so plan must be set before they are called.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "plan_items")
public class PlanItem extends VerifiableDaoEnabled<PlanItem, Integer> {

    @DatabaseField(columnName = "plan_item_id", id = true)
    public int id;
    @DatabaseField(columnName = "plan_id", foreign = true)
    private Plan plan;
    @DatabaseField(columnName = "item_id")
    private String itemId;
    @DatabaseField(columnName = "item_type")
    private String itemType;
    @DatabaseField
    public int quantity;
    @DatabaseField
    public int salePercentage;
    @DatabaseField
    public int version;

    public PlanItem() {
        super();
    }

    /**
     * salePercentage and version keep their default of zero until set elsewhere.
     */
    PlanItem(int id, Plan plan, String itemId, String itemType, int quan) {
        super();
        this.id = id;
        this.plan = plan;
        this.itemId = itemId;
        this.itemType = itemType;
        this.quantity = quan;
    }

    @Override
    public String toString() {
        return "[PlanItem: plan_id:" + plan.id + ", item_id: " + itemId + ", quantity: " + quantity + " ]";
    }

    @Override
    public String getMD5HashString() {
        // The leading "" makes the whole expression string concatenation; otherwise id + plan.id
        // would be added as numbers first. For example, id 3 and plan.id 12 give "312…". itemType
        // and version are not part of the hash.
        return "" + id + plan.id + itemId + quantity + salePercentage;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Percentage example: quantity 50, cap 1000 and 800 already held give min(500, 200) = 200.
     * Flat example: quantity 200, sale 25 and the plan's sale on give round(200 * 1.25) = 250.
     */
    public int getResourceQuantity(boolean includeSale) {
        int quantity = 0;
        DbResource.Resource resource = DbResource.findByID(getItemId());
        if (isResourceinPercentage()) {
            // quantity is a percentage of the resource cap, limited to the space left
            quantity = Math.min((this.quantity * resource.getMaxLimit())/100, (resource.getMaxLimit() - User.getResourceCount(resource).intValue()));
        } else {
            float temp = 0;
            // The sale bonus applies only when the caller asks for it and the plan reports a sale;
            // otherwise temp stays 0 and the stored quantity is returned.
            if (includeSale && plan.isSaleOn()) {
                temp = salePercentage * 1.0f / 100;
            }
            quantity = Math.round(this.quantity * (1 + temp));
        }
        return quantity;
    }

    public int getResourceQuantity() {
        return getResourceQuantity(false);
    }

    /**
     * Only STEEL and FUEL quantities are read as percentages of the cap.
     */
    public boolean isResourceinPercentage(){
        DbResource.Resource resource = DbResource.findByID(getItemId());
        return (resource == DbResource.Resource.STEEL || resource == DbResource.Resource.FUEL);
    }

    public boolean isResource() {
        // equals is case-sensitive, so the stored itemType must be the lowercase enum name to
        // match.
        return itemType.equals(Utility.toLowerCase(Plan.ItemType.RESOURCE.toString()));
    }

    public boolean isSkin() {
        return itemType.equals(Utility.toLowerCase(Plan.ItemType.SKIN.toString()));
    }

    public boolean isAsset() {
        return itemType.equals(Utility.toLowerCase(Plan.ItemType.ASSET.toString()));
    }

    public boolean isProtection() {
        return itemId.equals(Utility.toLowerCase("protection"));
    }

    /**
     * A quantity of zero or less counts as valid. For a percentage resource, 100 is rejected only
     * when the limit is reached. Any other value is rejected when it is at least the remaining
     * room as a truncated percentage: remaining 300 of 1000 gives 30, so 30 fails and 20 passes.
     * An asset fails only when a cap exists and no further instance is possible. A skin fails when
     * it is already unlocked on the command center asset.
     */
    public boolean isValidPlanItem() {
        boolean isValid = true;
        if (quantity > 0) {
            if (isResource() && isResourceinPercentage()) {
                DbResource.Resource resource = DbResource.findByID(getItemId());
                if (quantity == 100) {
                    if (resource.isResourceLimitReached()) {
                        isValid = false;
                    }
                } else if (quantity >= (resource.getRemainingLimit() * 100 / resource.getMaxLimit()) || resource.isResourceLimitReached()) {
                    isValid = false;
                }
            } else if (isAsset() && (quantity > 0)) {
                MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(getItemId());
                if (maxInstance != null) {
                    if (!maxInstance.isNextInstancePossible()) {
                        isValid = false;
                    }
                }
            } else if (isSkin() && quantity > 0) {
                if (User.commandCenter != null && User.commandCenter.userAsset != null) {
                    AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, itemId);
                    if (skin != null && User.commandCenter.userAsset.isSkinUnLocked(skin)) {
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public Plan getPlan() {
        return this.plan;
    }
}
