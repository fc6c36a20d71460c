/*
 * Records a bought plan id and answers purchase checks by scanning User.userPlans linearly,
 * returning false when the list has no match.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.GameParameter;

public class UserPlan {

    public static boolean hasBoughtPlan(int planid) {
        for(UserPlan userPlan : User.userPlans) {
            if(userPlan.planId == planid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both starter pack ids come from game parameters, falling back to the literal defaults, and
     * owning either one counts as having bought the pack.
     */
    public static boolean hasBoughtStarterPack() {
        int currentStarterPackPlanId = GameParameter.GameParam.CURRENT_STARTER_PACK_PLAN_ID.getIntValue(16);
        int alternateStarterPackPlanId = GameParameter.GameParam.ALTERNATE_STARTER_PACK_PLAN_ID.getIntValue(24);
        for(UserPlan userPlan : User.userPlans) {
            if(userPlan.planId == currentStarterPackPlanId || userPlan.planId == alternateStarterPackPlanId) {
                return true;
            }
        }
        return false;
    }

    private int userPlanId;
    private int planId;

    public UserPlan(int planId) {
        this.planId = planId;
    }
}
