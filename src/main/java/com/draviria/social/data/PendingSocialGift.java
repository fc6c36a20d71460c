/*
 * Tracks incoming gifts in one static list shared by all instances. The static mutators lock on
 * the class while they change it. init rebuilds the list and keeps only gifts whose sender
 * SocialNeighbor.get finds, remove drops gifts from departed neighbors, and complete(true) removes
 * a gift once it is handled. Status is held both as an int (sV) and as an enum (st), and getStatus
 * maps the int to the enum on its first call.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingSocialGift implements PendingSocialRequest {
    public enum PendingSocialGiftStatus {
        INITIATED(0),
        ACCEPTED(1),
        REJECTED(2),
        REINITIATED(3),
        /**
         * The codes skip 4, and getStatus matches on getValue, so an sV of 4 or any other unlisted
         * code resolves to null.
         */
        GIFTREQUEST(5),
        GIFTREQUESTACCEPTED(6),
        GIFTSEND(7),
        GIFTSENDACCEPTED(8),
        GIFTSENTFROMREQUEST(9);

        private int value = 0;

        private PendingSocialGiftStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Every static synchronized method below locks PendingSocialGift.class while changing this
     * list.
     */
    public static List<PendingSocialGift> all = new ArrayList<PendingSocialGift>();

    private int                    rI;
    private long                   fI;
    private String                 n;
    private String                 t;
    private int                    q;
    private String                 eD;

    private PendingSocialGiftStatus  st;
    /**
     * The default of 0 makes an unset status resolve to INITIATED.
     */
    private int            sV = 0;


    private boolean                  sB = true;

    /**
     * The enum is resolved once and cached. After st is set, here or through setStatus, later
     * setStatusVal calls no longer change what this returns.
     */
    public PendingSocialGiftStatus getStatus() {
        if(st == null) {
            for(PendingSocialGiftStatus pss: PendingSocialGiftStatus.values() ) {
                if(getStatusVal()==pss.getValue()) {
                    st = pss;
                    break;
                }
            }
        }
        return st;
    }

    @Override
    public void complete(boolean success) {
        // A failed completion leaves the gift in the shared list.
        if(success) {
            removeItem(this);
        }
    }

    /**
     * Gifts need no extra completion step, so this does nothing.
     */
    @Override
    public void completeExtra(boolean success) {


    }

    @Override
    public SocialNeighbor getRequestingNeighbor(){
        return SocialNeighbor.get(getFromUserId());
    }

    public static synchronized void init(PendingSocialGift[] pendingSocialGifts) {

        all.clear(); //is there a way to not lock when init has to be one of the first calls ?

        if (pendingSocialGifts != null) {
            for (int i = 0; i < pendingSocialGifts.length; i++) {
                // A gift is kept only if SocialNeighbor.get returns non-null for its sender id.
                if ((SocialNeighbor.get(pendingSocialGifts[i].getFromUserId())) != null) {
                    all.add(pendingSocialGifts[i]);
                }
            }
        }
    }

    /**
     * Forwards with false, which gives the same result because the flag is ignored.
     */
    @Deprecated
    public static void disposeOnFinish() {
        disposeOnFinish(false);
    }

    /**
     * isLocationSwitch is not read, so both overloads only clear the list.
     */
    public static void  disposeOnFinish(Boolean isLocationSwitch) {

        clearList();

    }
    public static synchronized void removeItem(PendingSocialGift pendingSocialGift){
        all.remove(pendingSocialGift);
    }

    public static synchronized void addItem(PendingSocialGift pendingSocialGift){
        all.add(pendingSocialGift);
    }

    public static synchronized void clearList(){
        all.clear();
    }

    /**
     * For each removed neighbor, this makes a full pass over the list and removes matches through
     * the iterator, so removing during iteration does not throw. With 2 removed neighbors and 10
     * gifts, that is 20 comparisons.
     */
    public static synchronized void remove(List<SocialNeighbor> removedNeighbors){
        if (removedNeighbors != null) {
            int size = removedNeighbors.size();
            for(int i=0 ;i<size; i++){
                Iterator<PendingSocialGift> itr = all.iterator();
                while(itr.hasNext()){
                    PendingSocialGift temp = itr.next();
                    if(temp.getFromUserId() == removedNeighbors.get(i).userId){
                        itr.remove();
                    }
                }
            }
        }
    }

    public void setStatus(PendingSocialGiftStatus status) {
        st = status;
    }

    public int getStatusVal() {
        return sV;
    }

    public void setStatusVal(int statusVal) {
        sV = statusVal;
    }

    public int getSocialGiftReqId() {
        return rI;
    }

    public void setSocialGiftReqId(int socialGiftReqId) {
        rI = socialGiftReqId;
    }

    public long getFromUserId() {
        return fI;
    }

    public void setFromUserId(long fromUserId) {
        fI = fromUserId;
    }

    public String getName() {
        return n;
    }

    public void setName(String name) {
        n = name;
    }

    public String getType() {
        return t;
    }

    public void setType(String type) {
        t = type;
    }

    public int getQuantity() {
        return q;
    }

    public void setQuantity(int quantity) {
        q = quantity;
    }

    public boolean isCanSendGiftBack() {
        return sB;
    }

    public void setCanSendGiftBack(boolean canSendGiftBack) {
        sB = canSendGiftBack;
    }

    /**
     * The expiry is kept as the raw string and never parsed here.
     */
    public String getExpiry_date() {
        return eD;
    }

    public void setExpiry_date(String expiry_date) {
        eD = expiry_date;
    }



}
