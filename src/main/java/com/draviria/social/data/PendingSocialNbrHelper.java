/*
 * Does the same pending bookkeeping as gifts, but for helper requests from neighbors, using public
 * fields instead of accessors plus an asset id. A static list holds the pending requests. init
 * rebuilds it and keeps only requests whose sender matches a user id from
 * SocialNeighbor.getAllNeighbors, remove prunes requests from departed neighbors, and
 * complete(true) removes a handled one. getStatus turns statusVal into the enum on first use and
 * caches it.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingSocialNbrHelper implements PendingSocialRequest {

    public enum PendingSocialNbrHelperStatus {
        INITIATED(0),
        ACCEPTED(1),
        REJECTED(2),
        REINITIATED(3),
        HELPERREQUEST(5),
        HELPERREQUESTACCEPTED(6),
        HELPERSEND(7),
        HELPERSENDACCEPTED(8),
        /**
         * As with gift statuses, the codes skip 4, so a statusVal of 4 resolves to null.
         */
        HELPERSENTFROMREQUEST(9);

        public int value = 0;

        private PendingSocialNbrHelperStatus(int value) {
            this.value = value;
        }

    };

    public static List<PendingSocialNbrHelper> all = new ArrayList<PendingSocialNbrHelper>();

    public int                    socialNbrHelperReqId;
    public long                   fromUserId;
    public String                 name;
    public String                 type;
    public int                    quantity;
    public String                 expiry_date;
    public String				  asset_id;

    public PendingSocialNbrHelperStatus  status;
    /**
     * The default of 0 resolves to INITIATED.
     */
    public int            statusVal = 0;


    public boolean                  canSendGiftBack = true;

    /**
     * Once status is non-null, statusVal is ignored. Because status is public, assigning it
     * directly also takes effect here.
     */
    public PendingSocialNbrHelperStatus getStatus() {
        if(status == null) {
            for(PendingSocialNbrHelperStatus pss: PendingSocialNbrHelperStatus.values() ) {
                if(statusVal==pss.value) {
                    status = pss;
                    break;
                }
            }
        }
        return status;
    }

    @Override
    public void complete(boolean success) {
        if(success) {
            removeItem(this);
        }
    }

    /**
     * Helper requests need no extra completion step.
     */
    @Override
    public void completeExtra(boolean success) {


    }

    @Override
    public SocialNeighbor getRequestingNeighbor(){
        return SocialNeighbor.get(fromUserId);
    }

    public static synchronized void init(PendingSocialNbrHelper[] pendingSocialNbrHelpers) {

        all.clear(); //is there a way to not lock when init has to be one of the first calls ?

        if (pendingSocialNbrHelpers != null) {
            for (int i = 0; i < pendingSocialNbrHelpers.length; i++) {
                boolean toAdd = false;
                // A linear scan over all neighbors for each request, stopping at the first match.
                // Three requests against 50 neighbors cost at most 150 comparisons.
                for(SocialNeighbor sn: SocialNeighbor.getAllNeighbors()){
                    if(pendingSocialNbrHelpers[i].fromUserId  == sn.userId){
                        toAdd = true;
                        break;
                    }
                }
                if(toAdd){
                    all.add(pendingSocialNbrHelpers[i]);
                }

            }
        }
    }

    /**
     * There is no location-switch overload here; this only clears the list.
     */
    public static void disposeOnFinish() {
        clearList();
    }
    public static synchronized void removeItem(PendingSocialNbrHelper pendingSocialNbrHelper){
        all.remove(pendingSocialNbrHelper);
    }

    public static synchronized void addItem(PendingSocialNbrHelper pendingSocialNbrHelper){
        all.add(pendingSocialNbrHelper);
    }

    public static synchronized void clearList(){
        all.clear();
    }

    /**
     * Same as the gift version: one full iterator pass per removed neighbor, matching on the
     * sender's user id.
     */
    public static synchronized void remove(List<SocialNeighbor> removedNeighbors){
        if (removedNeighbors != null) {
            int size = removedNeighbors.size();
            for(int i=0 ;i<size; i++){
                Iterator<PendingSocialNbrHelper> itr = all.iterator();
                while(itr.hasNext()){
                    PendingSocialNbrHelper temp = itr.next();
                    if(temp.fromUserId == removedNeighbors.get(i).userId){
                        itr.remove();
                    }
                }
            }
        }
    }
}
