/*
 * Holds one chat message with its sender, text and timestamp, ordered by time for sorting.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.util.Utility;

public class UserMessage implements Comparable<UserMessage>{
    
    public Long fromUserId;

    public Long messageId ;
    
    public String userId;
    
    public String message ;
    
    public Long time;
    
    public UserMessage(){
    }

    /**
     * The sender id is parsed from userId, so a non-numeric id throws NumberFormatException; time
     * comes from the server clock.
     */
    public UserMessage( String userId,String message){
        this.fromUserId =  Long.parseLong(userId);
        this.userId= userId;
        this.message = message;
        this.time =  Utility.getCurrentEpochTimeOnServer();
        
    }
    
    public String toString() {
        return this.fromUserId + ":" + this.message +"\n";
    }

    /**
     * Sorts ascending, oldest first.
     */
    @Override
    public int compareTo(UserMessage message) {
        // Throws if either time is null.
        return this.time < message.time ? -1 : (this.time > message.time ? 1 : 0);
    }
}
