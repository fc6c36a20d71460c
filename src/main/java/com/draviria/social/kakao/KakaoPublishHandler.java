/*
 * A Kakao publish handler that adds nothing to PublishHandler; its constructor only passes the
 * network on.
 */
package com.draviria.social.kakao;

import com.draviria.social.ISocialNetwork;
import com.draviria.social.PublishHandler;

public class KakaoPublishHandler extends PublishHandler {

	public KakaoPublishHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}

}
