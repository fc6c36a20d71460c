/*
 * Holds one user's gift and invite counters as public int fields that start at zero and can be set
 * directly. The five-argument constructor delegates to the six-argument one and passes zero for
 * the last counter, fbInvitesSent.
 */
package com.draviria.social;

public class UserSocialData {

    public int giftsSent=0;
    public int giftsAccepted=0;
    public int giftsRequested=0;
    public int invitesSent=0;
    public int invitesSentInLastMonth=0;
    public int fbInvitesSent=0; 


    public UserSocialData(){

    }


    public UserSocialData(int giftsSent, int giftsAccepted, int giftsRequested, int invitesSent, int invitesSentInLastMonth, int fbInvitesSent){
        this.giftsSent = giftsSent;
        this.giftsAccepted = giftsAccepted;
        this.giftsRequested = giftsRequested;
        this.invitesSent = invitesSent;
        this.invitesSentInLastMonth = invitesSentInLastMonth;
        this.fbInvitesSent = fbInvitesSent;
    }

    public UserSocialData(int giftsSent, int giftsAccepted, int giftsRequested, int invitesSent, int invitesSentInLastMonth){
        this(giftsSent, giftsAccepted, giftsRequested, invitesSent, invitesSentInLastMonth, 0);
    }


}
