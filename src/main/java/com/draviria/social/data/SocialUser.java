/*
 * Holds one player's identity on a social network with game id, picture and a colon-separated
 * demographics string, and stores the display name in a sanitized underscore form that the getters
 * turn back into readable text. Two users are equal when network source and network user id match.
 */
package com.draviria.social.data;

import com.draviria.social.kakao.KakaoFriend;
import com.draviria.util.Config;

/**
 * User with some added info. Base for the neighbour model class.
 */
public class SocialUser 
{
	
	/**
	 * Joins id and source with an underscore, e.g. ("123", "facebook") gives "123_facebook";
	 * SocialNeighbor's map keys use this format.
	 */
	public static String formHashKey( String networkUserId,String networkSource)
	{
		return networkUserId + "_"+networkSource;
	}
	
	public String gameId;
	
	/**
	 * -1 means no game user id; SocialNeighbor.isNeighbor skips the id lookup then.
	 */
	public long userId = -1;
	
	public String networkSource;
	
	public String networkUserId;
	
	private String networkUserName="";
	public String demo="";
	
	public String picture;
	
	public boolean messageBlocked;
	
	public SocialUser() 
	{
	}
	
	public SocialUser(long userId, String networkSource, String networkUserId, String networkUserName) 
	{
		this.userId = userId;
		this.networkSource 		= networkSource;
		this.networkUserId = networkUserId;
		setNetworkUserName(networkUserName);
		// Copies the message-blocked flag from the Kakao friend with the same network user id, or
		// false when there is none.
		if(KakaoFriend.getFriend(this.networkUserId)!= null)
		{
			messageBlocked = KakaoFriend.getFriend(this.networkUserId).messageBlocked;
		}
		else
		{
			messageBlocked = false;
		}
	}
	
	public String toString() {
		return "User ID : "+userId+", Source : "+networkSource+", Network UID : "+networkUserId +", Name : "+ getNetworkUserName();
	}
	
	public String getProfilePicUrl() {
		return String.format(Config.FACEBOOK_IMAGE_URL_FORMAT,this.networkUserId);
	}
	
	public boolean equals(Object o) {
		boolean isSameObj = super.equals(o);
		if (!isSameObj) {
			if (o instanceof SocialUser) {
				SocialUser socialUser = (SocialUser)o;
				// Throws NullPointerException if the other user's networkSource or networkUserId
				// is null.
				if (socialUser.networkSource.equals(this.networkSource) && 
						socialUser.networkUserId.equals(this.networkUserId)) {
					isSameObj = true;
				} else {
					isSameObj = false;
				}
			}
		}
		return isSameObj;
	}
	
	
	public String getNetworkUserName()
	{
		String name= "";
		// Example: stored "john__doe" splits into "john", "" and "doe"; empty parts are skipped
		// and the rest capitalized, giving "John Doe" once the trailing space is cut.
		if(networkUserName.length() >=1)
		{
			 String[] tmpArray = networkUserName.split("_");
			 for( int i=0; i<tmpArray.length;i++)
			 {
				 if(!tmpArray[i].equals(""))
				 {
				 char b= tmpArray[i].charAt(0);
				 b= Character.toUpperCase(b);
				 name= name+b;
				 name+=tmpArray[i].substring(1);
				 name+=" ";
				 }
			 }
		}
		if(name.length() >=1)
			name=name.substring(0,name.length()-1);
			
		return name;
	}
	
	public String getNetworkUserNameForServer()
	{
		String str = "";
		if(this.networkUserName!= null && this.networkUserName.length() >0)
		{
			// Applies the same steps as setNetworkUserName, so on the stored value it returns it
			// unchanged.
			str = this.networkUserName.replaceAll("\"", "");
			str = str.replaceAll("\\s+", " ");//replace all multiple spaces with single space
			str = str.replaceAll("\\s", "_");//replace all spaces to underscores
			str = str.replaceAll("[^a-zA-Z0-9_]", "");
		}
		
		return str;
	}
	
	
	public void setNetworkUserName(String str)
	{
		String replacedString= "";
		if(str != null)
		{
			// Example: Mary, two spaces, Ann "J" loses the quotes, collapses the spaces and
			// becomes "Mary_Ann_J"; letters outside A–Z, such as "é", are dropped.
			replacedString = str.replaceAll("\"", "");
			replacedString = replacedString.replaceAll("\\s+", " ");//replace all multiple spaces with single space
			replacedString = replacedString.replaceAll("\\s", "_");//replace all spaces to underscores
			replacedString = replacedString.replaceAll("[^a-zA-Z0-9_]", "");
		}
		
		this.networkUserName = replacedString;
	}
	
	public String userNameDislayString()
	{
		String fullName = getNetworkUserName();
		String name = "";
		
		if(fullName.length() >0)
		{
			String[] token = fullName.split("\\s") ;
			name = token[0];
		}
		
		// Keeps only the first word, cut to 12 characters plus "..", so "Christopherson" shows as
		// "Christophers..".
		if(name.length()>12)
			name = name.substring(0, 12) + "..";
		
		return name;
	}
	
	public String getAge()
	{
		String age = null;
		if(demo != null)
		{
			// demo holds "age:gender", e.g. "25:M" gives age "25"; an empty demo gives "" here and
			// null from getGender, and a null demo gives null from both.
			String[] token = demo.split(":") ;
			if(token.length >= 1)
			{
				age = token[0];
				if(age == null)
					age = "";
			}
		}
		
		return age;
	}
	
	public String getGender()
	{
		String gender = null;
		if(demo != null)
		{
			String[] token = demo.split(":") ;
			if(token.length >= 2)
			{
				gender = token[1];
				if(gender == null)
					gender = "";
			}
		}
		
		return gender;
	}
	
}
