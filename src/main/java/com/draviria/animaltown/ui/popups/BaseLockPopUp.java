/*
 * Shows a lock message when a base cannot be entered. The message, the button id and the button
 * text are each chosen from the user status and from whether the base is the user's own. Any of
 * the six lock buttons clears both enemy references, returns to the user's current base and
 * stashes the popup. showPressedEffect dims the button and blocks touches for three seconds.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class BaseLockPopUp extends GenericCharacterMessagePopup{

	public BaseLockPopUp(Config.UserStatus userStatus, WidgetId widgetId, boolean isUserBase) {
		// The helpers are static because they run before the super constructor call, when no
		// instance methods can be used.
		super(UiText.LOCK_TITLE.getText(), getMessageText(userStatus, isUserBase), getWidgetId(isUserBase, userStatus), getWidgetText(userStatus, isUserBase), null, widgetId, false, false);
	}

    Label promptLabel;
    /**
     * Only the user's own base under attack gets Reconnect; every other case gets Return.
     */
    private static String getWidgetText(Config.UserStatus userStatus, boolean isUserBase) {
        String widgetButtonText;
        if (userStatus == Config.UserStatus.UNDERATTACK && isUserBase ) {
            widgetButtonText = UiText.RECONNECT.getText();
        } else {
            widgetButtonText = UiText.RETURN.getText();
        }
        return widgetButtonText;
    }

    /**
     * Returns an empty string for combinations not listed, e.g. the user's own base while ONLINE.
     * String.replace is literal, so "?" needs no escaping; the blocked message uses "#" as its
     * placeholder instead.
     */
    private static String getMessageText(Config.UserStatus userStatus, boolean isUserBase) {
        String messageText = "";
        if (userStatus == Config.UserStatus.UNDERATTACK && isUserBase) {
            messageText = UiText.USER_UNDER_ATTACK.getText();
        } else if (userStatus == Config.UserStatus.UNDERATTACK && !isUserBase) {
            messageText = UiText.ENEMY_UNDER_ATTACK.getText().replace("?", User.getEnemyBaseName());
        } else if (userStatus == Config.UserStatus.ONLINE && !isUserBase) {
            messageText = UiText.ENEMY_ONLINE.getText().replace("?", User.getEnemyBaseName());
        } else if (userStatus == Config.UserStatus.UNDERPROTECTION && !isUserBase) {
            messageText = UiText.ENEMY_UNDER_PROTECTION.getText().replace("?", User.getEnemyBaseName());
        } else if (userStatus == Config.UserStatus.BLOCKED && !isUserBase) {
            messageText = UiText.ENEMY_BLOCKED.getText().replace("#", User.getEnemyBaseName());
        }
        return messageText;
    }

    /**
     * The user's own base always gets LOCK_USER_BASE_BUTTON whatever the status. For an enemy
     * base, statuses other than the four listed get LOCK_ENEMY_BASE_BUTTON.
     */
    private static WidgetId getWidgetId(boolean isUserBase, Config.UserStatus userStatus) {
        WidgetId id;
        if(isUserBase) {
			id = WidgetId.LOCK_USER_BASE_BUTTON;
		} else {
			switch (userStatus) {
				case ONLINE:
					id = WidgetId.LOCK_ENEMY_BASE_ONLINE_BUTTON;
					break;
				case UNDERATTACK:
					id = WidgetId.LOCK_ENEMY_BASE_UNDER_ATTACK_BUTTON;
					break;
				case UNDERPROTECTION:
					id = WidgetId.LOCK_ENEMY_BASE_UNDER_PROTECTION_BUTTON;
					break;
				case BLOCKED:
					id = WidgetId.LOCK_ENEMY_BASE_BLOCKED_BUTTON;
					break;
				default:
					id = WidgetId.LOCK_ENEMY_BASE_BUTTON;
			}
		}
		return id;
	}

	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void click(WidgetId widgetId) {
        // All six lock ids share the same handling.
        switch (widgetId) {
            case LOCK_USER_BASE_BUTTON:
                case LOCK_ENEMY_BASE_BUTTON:
                    case LOCK_ENEMY_BASE_ONLINE_BUTTON:
                        case LOCK_ENEMY_BASE_UNDER_ATTACK_BUTTON:
                            case LOCK_ENEMY_BASE_UNDER_PROTECTION_BUTTON:
                                case LOCK_ENEMY_BASE_BLOCKED_BUTTON:
                // Both enemy references are cleared before switching back.
                User.setEnemyUser(null);
                User.setUserEnemy(null);
                User.switchToCurrentBase();
                stash();
                break;
            default:
                break;
        }
	}

    public void showPressedEffect() {
        // The button drops to 30% alpha in 0.05 s and stops taking touches. After a 3 s delay it
        // fades back in and takes touches again.
        getTextButton().addAction(Actions.sequence(
                Actions.sequence(Actions.alpha(0.3f, 0.05f), Actions.touchable(Touchable.disabled)),
                Actions.delay(3.0f, Actions.sequence(Actions.fadeIn(0.05f), Actions.touchable(Touchable.enabled)))
        ));
    }
}
