/*
 * Declares what a user source must supply: preferences, the social user for each network, the id
 * and the level.
 */
package com.draviria.social.data;

import com.draviria.social.SocialNetworkSource;
import com.draviria.util.UserPreference;

public interface IUserInfo {
    public UserPreference getUserPreferences();

    public SocialUser getSocialUser(SocialNetworkSource source);

    public String getUserId();
    
    public int getUserLevel();
}
