/*
 * Names the supported networks and lazily builds one network instance per constant, caching it in
 * the constant so every caller shares it. get maps a name, upper-cased through Utilities, to a
 * constant.
 */
package com.draviria.social;

import com.draviria.social.facebook.FacebookNetwork;
import com.draviria.social.kakao.KakaoNetwork;
import com.draviria.social.kiwi.KiwiNetwork;
import com.draviria.util.Utilities;

public enum SocialNetworkSource {
	KIWI, FACEBOOK, KAKAO;
	
	/**
	 * Set on the first getSocialNetwork call and kept for the life of the constant.
	 */
	private ISocialNetwork socialNetwork;
	
	public String getName() {
		return Utilities.toLowerCase(this.name());
	}
	
	public ISocialNetwork getSocialNetwork() {
		if (this.socialNetwork == null) {
			switch (this) {
			case KIWI:
				this.socialNetwork = new KiwiNetwork();
				break;

			case FACEBOOK:
				this.socialNetwork = new FacebookNetwork();
				break;

			case KAKAO:
				this.socialNetwork = new KakaoNetwork();
				break;

			default:
				break;
			}
		}
		return this.socialNetwork;
	}
	
	public static SocialNetworkSource get(String networkName) {
		SocialNetworkSource source = null;
		try {
			source = valueOf(Utilities.toUpperCase(networkName));
		} catch (IllegalArgumentException e) {
		}
		return source;
	}
}
