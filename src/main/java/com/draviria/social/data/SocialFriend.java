/*
 * Extends SocialUser with an install flag, a device flag and a game count for a friend on a social
 * network. Two users count as equal when both network source and network user id match. Friends
 * from the source "kiwi" always report as installed.
 */
package com.draviria.social.data;

public class  SocialFriend extends SocialUser{

	public boolean installed = false;
	public boolean androidDevice = false;
	public int gameCount = 0;

    public boolean getInstalled(){
        if(networkSource.equalsIgnoreCase("kiwi")){
            return true;
        }else{
            return installed;
        }
    }
	
	public SocialFriend(){
		super();
	}

	public SocialFriend(String networkUserId, String name, 	String networkSource, String picture, boolean installed){
		this.networkUserId = networkUserId;
		setNetworkUserName(name);
		this.networkSource = networkSource;
		this.picture = picture;
		this.installed = installed;
	}
	public SocialFriend(String networkUserId, String name, 	String networkSource, String picture, boolean installed,boolean msgBlock){
		this.networkUserId = networkUserId;
		setNetworkUserName(name);
		this.networkSource = networkSource;
		this.picture = picture;
		this.installed = installed;
		this.messageBlocked=msgBlock;
	}


	@Override
	public boolean equals(Object o) {
		// Identity or the superclass rule is checked first; otherwise SocialUser instances are
		// compared on source and id, and any other type stays unequal.
		boolean isSameObj = super.equals(o);
		if(!isSameObj && o instanceof SocialUser ) {
			SocialUser su = (SocialUser) o;
			if((su.networkSource.equals(networkSource)) && (su.networkUserId.equals(networkUserId))){
				isSameObj = true;
			}else
			{
				isSameObj = false;
			}
		}
		return isSameObj;
	}

	public String getPictureName() {
		// Builds a file name from the id and the picture's extension: id 42 with picture a/b.png
		// gives 42.png. A picture with no dot makes lastIndexOf return -1, and substring then
		// throws.
		return "" + networkUserId + picture.substring(picture.lastIndexOf("."));
	}

}
