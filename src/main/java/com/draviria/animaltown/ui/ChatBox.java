/*
 * Singleton chat popup that shows a global and an alliance chat tab. A chat thread delivers live
 * messages and channel history into bounded per-channel queues in chatMessagesMap, and a throttled
 * server poll delivers unit requests and the latest message id; both only set fields and flags.
 * Each frame, act() on the UI side reads those flags to rebuild or extend the message list, starts
 * the next poll and enables or disables the request-troops button. flipChat, stash and several
 * callbacks set isRefillRequired, and refillMessageContainer then rebuilds the list by
 * interleaving sorted messages with unit requests by time. Muted user ids are read from a local
 * file on a separate thread and written back in disposeOnFinish.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.chat.ChatThread;
import com.draviria.animaltown.chat.IChatListener;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.UserMessage;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.ClickLabel;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceRequestUnitPopup;
import com.draviria.animaltown.ui.popups.AllianceSelectInsigniaPopUp;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.SettingsPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

public class ChatBox extends PopUp implements IClickListener, GameServerNotifier, GameAsyncTaskNotifier , TextField.TextFieldListener,IChatListener {
	/**
	 * The one shared popup, created lazily by getChatBoxInstance and set back to null by
	 * disposeOnFinish.
	 */
	private static ChatBox instance;
	/**
	 * Highest updatedAt seen on any unit request, sent with every poll next to lastMessageId;
	 * raised by addUnitsRequests, addUnitRequestinContainer and ShareUnitContainer.updateRequest.
	 */
	private static Long maxRequestUpdatedAt = 0l;
	/**
	 * Maps a request id to the row showing it, so a request that is drawn again replaces its old
	 * row; static so ShareUnitContainer can drop its own entry.
	 */
	private static HashMap<Long, ShareUnitContainer> addedUnitRequests = new HashMap<Long, ShareUnitContainer>();
	/**
	 * Highest messageId seen in poll responses, passed to the next poll.
	 */
	public static Long lastMessageId = 0l;

	TextField messageField;

	ScrollPane pane;
	private AllianceRequestUnitPopup requestPopup;
	private GenericCharacterMessagePopup muteUserPopup;
	private String toMuteuserId;

	/**
	 * Unit requests from the latest poll response, waiting for act() to merge them into the
	 * alliance; emptied after the merge.
	 */
	private List<UnitRequest> updatedRequests  = new ArrayList<UnitRequest>();
	/**
	 * The highlighted message row and its mute button; clicking another user's message moves the
	 * highlight and hides the previous button.
	 */
	private Button selectedButton;
	private Container selectedContainer;
	private ChatThread chatThread;
	/**
	 * Null until the thread started by populateMutedUsers assigns it; every reader treats null as
	 * nobody muted.
	 */
	private HashSet<String> mutedUsers;
	
	/**
	 * These names are matched against channel strings with contains in onMessage and
	 * onReceivingPastChats.
	 */
	public static enum ChatWindow {
		GLOBAL, ALLIANCE
	};
	
	/**
	 * Start time of the last poll in milliseconds; together with messagesUpdating it limits
	 * polling.
	 */
	private long asyncTaskStartTime = 0l;
	/**
	 * True while a poll is in flight; cleared by the response or the failure callback.
	 */
	private boolean messagesUpdating = false;

	Container messagesContainer = null;
	Container paneContainer = null;
	/**
	 * Collects polled messages; its lock also guards the appends to updatedRequests.
	 */
	private List<UserMessage> pendingMessages = new ArrayList<UserMessage>();

	private Label.LabelStyle bannedMessageStyle;

	private ChatWindow currentWindow = ChatWindow.GLOBAL;
	/**
	 * Set whenever the list must be rebuilt from scratch; refillMessageContainer does the rebuild
	 * on the next act() and clears it.
	 */
	private boolean isRefillRequired = false;

	// Filled from the chat thread's pool threads (live messages and each channel's history) at once.
	private Map<String, MessageQueue<UserMessage>> chatMessagesMap = new ConcurrentHashMap<String, MessageQueue<UserMessage>>();
	
	/**
	 * Set by onMessage for a message on the open tab's channel; tells addNewMessage to draw.
	 */
	private boolean receivedNewMessage = false;
	/**
	 * Number of live messages on the open tab not yet drawn; addNewMessage draws that many from
	 * the queue's end, then resets it.
	 */
	private int newMessageCount = 0;
	/**
	 * Set by the poll callback so act() merges updatedRequests on the UI side.
	 */
	private boolean receivedUnitRequests = false;
	/**
	 * Time of the last published message in seconds, used for the send cooldown.
	 */
	private long lastMessageTime = 0l;

	
	/**
	 * Half-transparent alliance insignia drawn behind the list, visible only on the alliance tab.
	 */
	Cell<TextureAssetImage> allianceInsigniaImage;

	/**
	 * Protected so instances come from getChatBoxInstance; the banned style is built here so later
	 * notices reuse it.
	 */
	protected ChatBox(WidgetId widgetId) {
		super(widgetId);
		initializeAll();
		getBannedMessageStyle();
	}

	public static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/alliancechat/bg/bgalliancechat", 49, 50 , 738, 416, 13, 14, false);
	}

	public static UiAsset getItemBgAsset() {
		return UiAsset.get("ui/alliancechat/mutebg.png", 0, 0, 3, 31, false);
	}

	private static UiAsset getBgTextBox() {
		return UiAsset.get("ui/alliancechat/txtboxchat.png", 0, 0, 438, 47, false);
	}

	/**
	 * If IntlObjGeneratorFactory names a localized ChatBox class that Class.forName can load, the
	 * popup is built through the factory with the widget id; a ClassNotFoundException falls back
	 * to a plain ChatBox. With create false, returns the current instance or null without building
	 * one.
	 */
	public static ChatBox getChatBoxInstance(boolean create) {
		if (instance == null && create) {
			try {
				Class.forName(IntlObjGeneratorFactory.getIntlClassName("ChatBox"));
				instance = IntlObjGeneratorFactory.getIntlPopupObj(ChatBox.class, new Object[]{WidgetId.CHAT_POP_UP}, WidgetId.class);
			} catch (ClassNotFoundException e) {
				instance = new ChatBox(WidgetId.CHAT_POP_UP);			
			}
		}
		return instance;
	}

	public static ChatBox getChatBoxInstance() {
		return getChatBoxInstance(true);
	}

	public static boolean isChatBoxCreated() {
		return instance != null;
	}

	protected void initializeAll() {
		// clear() empties the table first, so activate() can call this again to rebuild the whole
		// layout.
		clear();
		setBackground(getBgAsset());

		setListener(this);
		initTitleAndCloseButton(UiText.GLOBAL_CHAT.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H,
				UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue() , UIProperties.TWELVE.getValue());
		initilizeButtons();
		initializeLayout();
	}

	/**
	 * Global starts enabled and alliance disabled; flipChat then disables the button of whichever
	 * tab it opens.
	 */
	protected void initilizeButtons() {
		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		 buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT,UiAsset.BUTTON_BLUE_LEFT_H, WidgetId.GLOBAL_VIEW_MESSAGE, UiText.GLOBAL_CHAT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().getLabelCell().padLeft(UIProperties.FOURTEEN.getValue());
		((CustomDisablingTextButton)WidgetId.GLOBAL_VIEW_MESSAGE.getActor()).setDisabled(false);
		
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT,UiAsset.BUTTON_BLUE_RIGHT_H, WidgetId.ALLIANCE_VIEW_MESSAGE, UiText.ALLIANCE_CHAT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().getLabelCell().padRight(UIProperties.EIGHTEEN.getValue());
		add(buttonContainer).top().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.SIX.getValue());
		((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setDisabled(true);

		// Only for users in an alliance is the alliance tab button made visible and touchable
		// here.
		if (User.hasAlliance()) {
			((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setVisible(true);
			((CustomDisablingTextButton)WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setTouchable(Touchable.enabled);
		}
	}

	/**
	 * Any widget other than GLOBAL_VIEW_MESSAGE opens the alliance tab. Rows are cleared and
	 * isRefillRequired set, so the next act() rebuilds from the new tab's queue; every actor
	 * lookup is null-checked before use. The request-troops button and insignia show only on the
	 * alliance tab.
	 */
	public void flipChat(WidgetId widget) {
		if (widget.equals(WidgetId.GLOBAL_VIEW_MESSAGE)) {
			currentWindow = ChatWindow.GLOBAL;
			messagesContainer.clear();
			titleLabel.setText(UiText.GLOBAL_CHAT.getText());
			if(WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()!=null){
				((CustomDisablingTextButton) WidgetId.ALLIANCE_VIEW_MESSAGE.getActor()).setDisabled(false);
			}
			if(widget.getActor()!=null){
				((CustomDisablingTextButton) widget.getActor()).setDisabled(true);	
			}
			if(WidgetId.REQUEST_UNITS_BUTTON.getActor()!=null){
				WidgetId.REQUEST_UNITS_BUTTON.getActor().setVisible(false);
			}
			if (allianceInsigniaImage != null)
			allianceInsigniaImage.getWidget().setVisible(false);
		} else {
			messagesContainer.clear();
			currentWindow = ChatWindow.ALLIANCE;
			titleLabel.setText(UiText.ALLIANCE_CHAT.getText());
			if(WidgetId.GLOBAL_VIEW_MESSAGE.getActor()!=null){
				((CustomDisablingTextButton) WidgetId.GLOBAL_VIEW_MESSAGE.getActor()).setDisabled(false);
				}
			if(widget.getActor()!=null){
				((CustomDisablingTextButton) widget.getActor()).setDisabled(true);
			}
			if(WidgetId.REQUEST_UNITS_BUTTON.getActor()!=null){
				WidgetId.REQUEST_UNITS_BUTTON.getActor().setVisible(true);
				}
			if (allianceInsigniaImage != null)
			allianceInsigniaImage.getWidget().setVisible(true);
		}
		// The rebuild happens on the next act(), not here.
		isRefillRequired = true;
	}

	protected void addSendbutton(Container chatButtonContainer) {
		Cell<CustomDisablingTextButton> sendButtonCell = chatButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT,UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.SEND_MESSAGE_BUTTON, UiText.SEND.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FOUR.getValue());
		sendButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
	}

	/**
	 * Builds a row of text field, send and request-troops buttons, and below it a vertical-only
	 * scroll pane around messagesContainer, with the insignia placed behind it.
	 */
	protected void initializeLayout() {
		VerticalContainer container = new VerticalContainer(this);
		Container chatButtonContainer = new Container(this);

		TextField.TextFieldStyle textFieldStyle = KiwiGame.getSkin().get(Config.SETTINGS_TEXTFIELD, TextField.TextFieldStyle.class);
		Container chatTextFieldContainer = new Container(getBgTextBox());
		Cell<CustomTextField> messageFieldCell =  chatTextFieldContainer.addTextField("", UiText.TYPE_HERE.getText(), textFieldStyle, widgetId, CustomTextField.FieldType.GENERAL, 200).width(UIProperties.FOUR_HUNDRED_TWENTY.getValue()).padBottom(UIProperties.THREE.getValue());
		messageField = messageFieldCell.getWidget();
		messageField.setTextFieldListener(this);
		chatButtonContainer.add(chatTextFieldContainer);
		addSendbutton(chatButtonContainer);

		Cell<CustomDisablingTextButton> requestButtonCell = chatButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM,UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.REQUEST_UNITS_BUTTON, UiText.REQUEST_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_EIGHTY_FIVE.getValue()).padLeft(UIProperties.TEN.getValue()).padBottom(UIProperties.FOUR.getValue());
		requestButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
		requestButtonCell.getWidget().setDisabledImageScale(0.9f, 1f);
		container.add(chatButtonContainer).top().left().padLeft(UIProperties.TWENTY.getValue()).padTop(UIProperties.THREE.getValue());

		// Request troops belongs to the alliance tab only, so it starts hidden.
		if(WidgetId.REQUEST_UNITS_BUTTON.getActor()!=null){
			WidgetId.REQUEST_UNITS_BUTTON.getActor().setVisible(false);
		}

		messagesContainer = new Container();
		paneContainer = new Container();
		Container imageContainer = new Container();
		imageContainer.setX(UIProperties.FOUR_HUNDRED.getValue());
		imageContainer.setY(UIProperties.ONE_HUNDRED_AND_FIFTY_THREE.getValue());
		// Without an alliance the insignia index falls back to 1.
		String flag = "1";
		if (User.hasAlliance())
			flag = User.getUserAlliance().getFlag();
		allianceInsigniaImage = imageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(flag))).size(UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue(), UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue()).expand();	
		allianceInsigniaImage.getWidget().setVisible(false);
		// Alpha 0.5 makes the insignia half-transparent behind the messages.
		allianceInsigniaImage.getWidget().getColor().a = 0.5f;
		allianceInsigniaImage.padTop(UIProperties.TWENTY.getValue());
		paneContainer.add(messagesContainer).expand().fill().top().left();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(paneContainer), SettingsPopUp.getScrollBarBody(paneContainer));
		pane = new ScrollPane(paneContainer, scrollStyle);
		pane.setFadeScrollBars(false);
		// Horizontal scrolling is off; the pane only scrolls vertically.
		pane.setScrollingDisabled(true, false);
		// addActor keeps the image container out of the table layout, so it stays at the X and Y
		// set above.
		container.addActor(imageContainer);
		container.add(pane).width(UIProperties.SEVEN_HUNDRED_FIFTY.getValue()).left().padLeft(UIProperties.TEN.getValue()).padTop(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.TWENTY.getValue()).expand().top();
		add(container).expand().fill().top().padTop(UIProperties.THREE.getValue()).padLeft(UIProperties.SIX.getValue());
	}

	/**
	 * Runs every frame. It starts at most one poll at a time, and only after MESSAGE_POLL_TIMEOUT
	 * milliseconds since the previous start. The chat thread is created on the first call only,
	 * and it subscribes to the alliance channel only if the user is in an alliance then; later
	 * joins go through onJoinAlliance.
	 */
	private void initMessagePoll() {
		if (!messagesUpdating) {
			if (System.currentTimeMillis() - asyncTaskStartTime > Config.MESSAGE_POLL_TIMEOUT) {
				messagesUpdating = true;
				asyncTaskStartTime = System.currentTimeMillis();
				// The result arrives in onGameAsyncServerResponse, a failure in
				// onGameServerRequestFailure; both clear messagesUpdating.
				ServerApi.getLatestMessages(lastMessageId,maxRequestUpdatedAt, this);
				}
		}
		if (chatThread == null) {
			chatThread = new ChatThread();
			chatThread.addListener(Config.Channels.GLOBAL.getChannelId(), this);
			chatThread.start();
			if(User.hasAlliance()) {
				String allianceChannel = Config.Channels.ALLIANCE.getChannelId();
				chatThread.addListener(allianceChannel, this);
				chatThread.subscribe(allianceChannel);
			}
		}
	}

	/**
	 * Clearing rows on hide and forcing a rebuild makes reopening show the current queue.
	 */
	@Override
	public void stash() {
		super.stash();
		messagesContainer.clear();
		isRefillRequired = true;
	}

	public Container getMessagesContainer() {
		return messagesContainer;
	}

	/**
	 * Joins unlocked unit ids. Example: ids 3 and 7 give "  3, 7, ", and cutting the last two
	 * characters leaves "  3, 7". With no units, "  " is cut to "", which the request handler
	 * treats as nothing to request.
	 */
	private String getValidUnits() {
		String validUnits = "  ";
		for (Asset asset : User.getUnLockedUnits()) {
			validUnits += asset.id + ", ";
		}
		return validUnits.substring(0, validUnits.length() - 2);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		// With a mute confirmation open, close dismisses only that popup and forgets the pending
		// id; otherwise it hides the keyboard and stashes the chat.
		case CLOSE_BUTTON:
			if (muteUserPopup == null) {
				Gdx.input.setOnscreenKeyboardVisible(false);
				stash();
			} else {
				muteUserPopup.stash();
				muteUserPopup = null;
				toMuteuserId = null;
			}
			break;
		// Mute is applied locally and the list rebuilt at once, so that user's rows vanish before
		// the server is told.
		case MUTE_USER_POPUP:
			if (muteUserPopup != null) {
				muteUserPopup.stash();
				muteUserPopup = null;
				addToMutedUsers(toMuteuserId);
				isRefillRequired = true;
				refillMessageContainer();
				ServerApi.muteUser(toMuteuserId);
				toMuteuserId = null;
			}
			break;

		case GLOBAL_VIEW_MESSAGE:
			if (currentWindow != ChatWindow.GLOBAL) {
				flipChat(widgetId);
			}
			break;

		case ALLIANCE_VIEW_MESSAGE:
			if (!User.hasAlliance()) {
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ALLIANCE_REQUIRED_TITLE.getText(), UiText.AW_ALLIANCE_REQUIRED_CHAT_MESSAGE.getText(), WidgetId.NO_ALLIANCE_BUTTON));
			} else {
				if (!isAllianceChatOpen()) {
					flipChat(widgetId);
				}
			}
			break;
		case MUTE_USER:
			// The suffix is "userId--basename", set per row by addMessageInContainer; the id is
			// kept until the user confirms or closes.
			String userDetails[] = widgetId.getSuffix().split("--");
			toMuteuserId = userDetails[0];
			String username = userDetails[1];
			muteUserPopup = new GenericCharacterMessagePopup(UiText.MUTE_USER_TITLE.getText()+" "+username, UiText.MUTE_USER_DESCRIPTION.getText(), WidgetId.MUTE_USER_POPUP, this, true);
			PopupGroup.addPopUp(muteUserPopup);
			break;

		// The text gets a "BaseName: " prefix and is drawn at once. A profane text, or one sent
		// inside the cooldown, is turned into a red notice and removed from the queues instead of
		// being published.
		case SEND_MESSAGE_BUTTON:
			if(!messageField.getText().trim().equals("")){
				UserMessage message = new UserMessage(User.getUserId(), User.getBaseName()+": "+messageField.getText());
				Label msgLabel = addMessage(message);
				messageField.setText("");
				if (User.isProfane(msgLabel.getText().toString().trim())) {
					new ChatPublishListener(msgLabel, message).onMessageFailed(msgLabel.getText().toString());
				} else if (((System.currentTimeMillis() / 1000L) - lastMessageTime) < GameParameter.GameParam.CHAT_COOLDOWN_TIMER.getIntValue()) {
					new ChatPublishListener(msgLabel, message).onMessageBeforeCoolDownTimer();
				} else {
					lastMessageTime = System.currentTimeMillis() / 1000L;
					switch (currentWindow) {
					case GLOBAL:
						// isBanned shows its own popup when it returns true, and the global
						// publish is then skipped.
						if (!isBanned()) {
							chatThread.publish(message.message, Config.Channels.GLOBAL.getChannelId(), true, new ChatPublishListener(msgLabel, message));
						}
						break;
					case ALLIANCE:
						if (User.hasAlliance())
							chatThread.publish(message.message, Config.Channels.ALLIANCE.getChannelId(), true, new ChatPublishListener(msgLabel, message));
						break;
					default:
						break;
					}
					Gdx.input.setOnscreenKeyboardVisible(false);
				}
			}
			break;
		case REQUEST_UNITS_BUTTON:
			requestPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceRequestUnitPopup.class,new Object[] { this
					},IClickListener.class);
			PopupGroup.addPopUp(requestPopup);
			break;

		// Needs an alliance HQ and at least one unlocked unit. A local request with the HQ
		// capacity and the current server time is recorded before the server call, so act() keeps
		// the request button disabled until REQUEST_UNITS_TIMEOUT has passed.
		case ALLIANCE_UNIT_RECEIVED_BUTTON:
			if (requestPopup != null) {
				requestPopup.stash();
			}
			AllianceHQ hq = User.allianceHQ;
			if (hq == null) {
				GenericCharacterMessagePopup genPopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_NO_HQ_TITLE.getText(), UiText.ALLIANCE_NO_HQ_DESCRIPTION.getText(), WidgetId.ALLIANCE_NO_HQ_BUTTON);
				PopupGroup.addPopUp(genPopup);
			} else {
				if (User.hasAlliance()) {
					if (getValidUnits().trim().equals("")) {
						GenericCharacterMessagePopup genPopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_UNLOCK_UNITS_TITLE.getText(), UiText.ALLIANCE_UNLOCK_UNITS_DESCRIPTION.getText(), WidgetId.ALLIANCE_UNLOCK_UNITS_TO_REQUEST_BUTTON);
						PopupGroup.addPopUp(genPopup);
					} else {
						UnitRequest ureq = new UnitRequest();
						ureq.requestedSupplyCount = hq.getCapacity();
						ureq.createdAt = Utility.getCurrentEpochTimeOnServer();
						User.getUnitRequests().add(ureq);
						ServerApi.requestUnits(hq.getCapacity(), getValidUnits(), this);
						((TextButton)widgetId.getActor()).setDisabled(true);
						((TextButton)widgetId.getActor()).setTouchable(Touchable.disabled);
						
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until the muted set is loaded. Past MAX_MUTED_USERS one entry is dropped: the
	 * iterator's first element, which for a HashSet is not the oldest. The loop breaks right after
	 * the removal, so the iterator is never advanced again.
	 */
	private void addToMutedUsers(String userId) {
		if (mutedUsers != null) {
			synchronized (mutedUsers) {
				mutedUsers.add(toMuteuserId);
				if (mutedUsers.size() > Config.MAX_MUTED_USERS) {
					for (Iterator<String> iterator = mutedUsers.iterator(); iterator.hasNext();) {
						mutedUsers.remove(iterator.next());
						break;
					}
				}
			}
		}
	}

	private boolean isMutedUser(String userId) {
		// A null set counts as nobody muted.
		return mutedUsers == null ? false : mutedUsers.contains(userId);
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
		// nothing to be done
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	@Override
	public void onGameServerResponse(GameResponse response) {
	}

	@Override
	public void onGameAsyncRequestFailure() {
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}

	/**
	 * Runs on the callback thread. It appends under the pendingMessages lock, raises lastMessageId
	 * to the largest id seen, and sets receivedUnitRequests whenever a request list came back,
	 * even an empty one.
	 */
	@Override
	public void onGameAsyncServerResponse(Object obj) {
		UserAllianceWrapper wrapper = (UserAllianceWrapper)obj;
		synchronized (pendingMessages) {
			if (wrapper.userMessages != null) {
				for (UserMessage message : wrapper.userMessages) {
					pendingMessages.add(message);
					if (lastMessageId < message.messageId)
						lastMessageId = message.messageId;
				}
			}
			if (wrapper.unitRequests != null) {
				for (UnitRequest req : wrapper.unitRequests) {
					updatedRequests.add(req);
				}
				receivedUnitRequests = true;
			}
		}
		// Cleared last, so the next poll cannot start before this response is stored.
		messagesUpdating = false;
	}

	/**
	 * Each frame: rebuild if needed, draw new live messages, merge polled requests, maybe poll,
	 * and load muted users if not loaded. The request button is enabled when no request is
	 * pending, else by the last request's age. Example: timeout 3600, created at 1000, now 4700,
	 * so the age is 3700 > 3600 and it is enabled.
	 */
	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		refillMessageContainer();
		addNewMessage();
		addNewUnitRequests();
		initMessagePoll();
		populateMutedUsers();
		if (WidgetId.REQUEST_UNITS_BUTTON.getActor() != null) {
			if (User.getUnitRequests().isEmpty()) {
				((TextButton)WidgetId.REQUEST_UNITS_BUTTON.getActor()).setDisabled(false);
			} else {
				UnitRequest request = User.getUnitRequests().get(User.getUnitRequests().size() -1);
				if (Utility.getCurrentEpochTimeOnServer() - request.createdAt > GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue()) {
					((TextButton)WidgetId.REQUEST_UNITS_BUTTON.getActor()).setDisabled(false);
					((TextButton)WidgetId.REQUEST_UNITS_BUTTON.getActor()).setTouchable(Touchable.enabled);
				} else {
					((TextButton)WidgetId.REQUEST_UNITS_BUTTON.getActor()).setDisabled(true);
					((TextButton)WidgetId.REQUEST_UNITS_BUTTON.getActor()).setTouchable(Touchable.disabled);
				}
			}
		}
	}

	/**
	 * Called every frame, but starts a reader thread only while the set is null. The thread
	 * assigns an empty set and then fills it under its lock, one trimmed id per line; a missing
	 * file leaves it empty and read errors are printed.
	 */
	private void populateMutedUsers() {
		if (mutedUsers == null) {
			Thread readMutedUsers = new Thread() {
				@Override
				public void run() {
					mutedUsers = new HashSet<String>();
					synchronized (mutedUsers) {
						FileHandle mutedUsersList = Gdx.files.local("mutedUsers");
						try {
							if (mutedUsersList.exists()) {
								for (String userId : mutedUsersList.readString().split("\n")) {
									userId = userId.trim();
									mutedUsers.add(userId);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			readMutedUsers.start();
		}
	}

	/**
	 * Deletes the stored file and empties the live set, passing false so no popup is created just
	 * for this.
	 */
	public static void deleteMutedUsers() {
		FileHandle mutedUsersList = Gdx.files.local("mutedUsers");
		if (mutedUsersList.exists()) {
			mutedUsersList.delete();
		}
		ChatBox box = ChatBox.getChatBoxInstance(false);
		if (box != null && box.mutedUsers != null) {
			synchronized (box.mutedUsers) {
				box.mutedUsers.clear();
			}
		}
	}

	private void addNewUnitRequests() {
		if (receivedUnitRequests) {
			addUnitsRequests();
			receivedUnitRequests = false;
		}
	}

	/**
	 * Each polled request replaces any alliance copy with the same identity (remove, then add) and
	 * raises maxRequestUpdatedAt. Then the list is cleared and the rows rebuilt at once. Without
	 * an alliance nothing is merged or cleared.
	 */
	private void addUnitsRequests() {
		if (updatedRequests.size() > 0 && User.hasAlliance()) {
			for (int i = 0; i < updatedRequests.size(); i++) {
				UnitRequest request = updatedRequests.get(i);
				User.getUserAlliance().removeExistingUnitRequest(request);
				User.getUserAlliance().addUnitRequest(request);
				if (request.updatedAt > maxRequestUpdatedAt) {
					maxRequestUpdatedAt = request.updatedAt;
				}
			}
			updatedRequests.clear();
			isRefillRequired = true;
			refillMessageContainer();
		}
	}
	private static UiAsset getMuteUserButton() {
		return UiAsset.get("ui/alliancechat/block.png", 0, 0, 29, 29, false);
	}

	/**
	 * Shows the newest entries of the current queue, the ones counted by onMessage. The shade is
	 * chosen from the current cell count so it continues the alternation.
	 */
	private void addNewMessage() {
		if (receivedNewMessage) {
			MessageQueue<UserMessage> messages = getMessageQueueOfCurrentWindow() ;
			if (messages != null) {
				synchronized (messages) {
					// Draws the last newMessageCount entries. Example: size 10 and count 3 draw
					// indexes 7 to 9. Math.max covers a count larger than the trimmed queue, for
					// example 25 against 20 kept entries, which starts at 0.
					for (int i = Math.max(0, messages.size() - newMessageCount); i < messages.size(); i++) {
						UserMessage message = messages.get(i);
						if (!isMutedUser(message.userId)) {
							boolean color = false;
							if (messagesContainer != null) {
								// The shade comes from the current row count's parity, so new rows
								// continue the alternation.
								color = messagesContainer.getCells().size() % 2 == 0 ? true : false;
							}
							addMessageInContainer(message,!color);
						}
					}
					newMessageCount = 0;
				}
			}
			receivedNewMessage = false;
		}
	}

	/**
	 * Shown only on the alliance tab, while createdAt plus REQUEST_UNITS_TIMEOUT is not before
	 * now, and while fewer units are shared than requested. Any old row for the id is removed, and
	 * the new row is moved to the top and registered in addedUnitRequests.
	 */
	private void addUnitRequestinContainer(UnitRequest request) {
		if (request.updatedAt > maxRequestUpdatedAt) {
			maxRequestUpdatedAt = request.updatedAt;
		}
		if (isAllianceChatOpen() && request.createdAt + GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue() >= Utility.getCurrentEpochTimeOnServer() && request.sharedSupplyCount < request.requestedSupplyCount) {
			removeUnitRequestsIfExists(request);
			ShareUnitContainer container = new ShareUnitContainer(request, this);
			messagesContainer.add(container).expand().left();
			messagesContainer.row();
			reOrderMessages();
			addedUnitRequests.put(request.id, container);			
		}
	}

	/**
	 * For the user's own messages, the name before the first colon is replaced with the current
	 * base name when they differ; any exception in that step is printed and drawing goes on. The
	 * row is a wrapped label plus a hidden mute button whose suffix carries "userId--basename".
	 * Own messages are drawn light blue whatever the shade flag says.
	 */
	private Label addMessageInContainer(UserMessage message,boolean color) {
		try{
			if(message.userId != null) {
				if(message.userId.equals(User.getUserId())) {
					String basename = message.message.substring(0, message.message.indexOf(":"));
					if(!basename.equals(User.getBaseName())) {
						basename = User.getBaseName();
						message.message = basename+message.message.substring(message.message.indexOf(":"), message.message.length()-1);	
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Container container = new Container(this);
		ClickLabel clickLabel = new  ClickLabel(message.message , KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24), WidgetId.CHAT_TEXT_LABEL.getName());
		Cell<Label> labelCell = container.add(clickLabel).width(UIProperties.SIX_HUNDRED_AND_NINETY.getValue()).left();
		Label label = labelCell.getWidget();
		label.setAlignment(8);
		label.setWrap(true);
		if(color) {
			label.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.WHITE));
		} else {
			label.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.SEMIWHITE));
		}
		// The sender name shown in the mute popup is the text before the first colon.
		String basename = message.message.substring(0, message.message.indexOf(":"));
		Button button = (Button)container.addButton(getMuteUserButton(), getMuteUserButton(), WidgetId.MUTE_USER.setSuffix(message.userId+"--"+basename)).padRight(UIProperties.TEN.getValue()).getWidget();
		button.setVisible(false);
		// Only other users' labels get the click that highlights the row and reveals its mute
		// button.
		if (message.userId != null && !message.userId.equals(User.getUserId())) {
			label.addListener(new BaseClickListener(new IClickListener() {
				@Override
				public void unfocus() {
				}

				@Override
				public void focus() {
				}

				@Override
				public void doubleClick(WidgetId widgetId) {
				}

				@Override
				public void click(WidgetId widgetId) {
					if (selectedButton != null) {
						selectedButton.setVisible(false);
					}
					if (selectedContainer != null) {
						selectedContainer.setBackground((Drawable)null);
					}
					selectedButton = button;
					selectedContainer = container;
					selectedContainer.setBackground(getItemBgAsset());
					button.setVisible(true);
				}
			}));
		}
		if(message.userId != null) {
			if(message.userId.equals(User.getUserId())) {
				label.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
			}
		}

		// Appended last, then moved to the top by reOrderMessages.
		messagesContainer.add(container);
		messagesContainer.row();
		reOrderMessages();
		return label;
	}

	/**
	 * A red copy of the HYBREA_24 style, created once and reused for the mute hint and
	 * rejected-message notices.
	 */
	private Label.LabelStyle getBannedMessageStyle() {
		if (bannedMessageStyle == null) {
			bannedMessageStyle = new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			bannedMessageStyle.fontColor = Color.RED;
		}
		return bannedMessageStyle;
	}

	/**
	 * Rebuild: the mute hint first on the global tab, then messages in sorted order. Before each
	 * message, every request with updatedAt earlier than its time is placed, and requestIndex
	 * moves past them; the rest follow at the end. Example: requests at 5 and 15 and messages at
	 * 10 and 20 are added R5, M10, R15, M20. Because each added row goes to the top, the screen
	 * shows M20, R15, M10, R5 with the hint at the bottom.
	 */
	private void refillMessageContainer() {
		if (isRefillRequired) {
			messagesContainer.clear();
			MessageQueue<UserMessage> messages = getMessageQueueOfCurrentWindow();
			addMuteUserMessage();
			int requestIndex = 0;
			List<UnitRequest> unitRequests = new ArrayList<UnitRequest>();
	
			if (User.hasAlliance())
			unitRequests = User.getUserAlliance().getUnitRequests();
			
			if (messages == null) {
				if (unitRequests != null && unitRequests.size() > 0 && isAllianceChatOpen()) {
					for (int i = requestIndex; i < unitRequests.size(); i++) {
						addUnitRequestinContainer(unitRequests.get(i));
					}
				}
			} else {
				synchronized (messages) {
					Collections.sort(messages);
					if (messages.size() > 0) {
						int k = 0;
						for (int i = 0; i < messages.size(); i++) {
							UserMessage message = messages.get(i);
							for (int j = requestIndex; j < unitRequests.size(); j++) {
								UnitRequest request = unitRequests.get(j);
								if (request.updatedAt >= message.time) {
									requestIndex = j;
									break;								
								} else {
									addUnitRequestinContainer(request);
									requestIndex = j+1;
								}
							}
							if (!isMutedUser(message.userId)) {
								// k counts only drawn messages, so muted senders do not break the
								// shading.
								addMessageInContainer(messages.get(i),k % 2 == 0);
								k++;
							}
						}
					}
					for (int i = requestIndex; i < unitRequests.size(); i++) {
						addUnitRequestinContainer(unitRequests.get(i));
					}
				}
			}
			isRefillRequired = false;
		}
	}

	/**
	 * Global tab only: a red hint row whose hidden, untouchable mute button fills the same column
	 * as in message rows.
	 */
	private void addMuteUserMessage() {
		if (!ChatWindow.ALLIANCE.equals(currentWindow)) {
			Container container = new Container();
			Cell labelCell = container.addLabel(UiText.MUTE_USER_TEXT.getText(), getBannedMessageStyle()).width(UIProperties.SIX_HUNDRED_AND_NINETY.getValue()).expandX().left();
			Label label = (Label) labelCell.getWidget();
			label.setWrap(true);
			label.setAlignment(8);
			Button button = (Button)container.addButton(getMuteUserButton(), getMuteUserButton(), WidgetId.MUTE_USER).padRight(UIProperties.TEN.getValue()).getWidget();
			button.setVisible(false);
			button.setTouchable(Touchable.disabled);
			messagesContainer.add(container);
			messagesContainer.row();			
		}
	}

	/**
	 * Detaches the displayed row for every id in updatedRequests; ids without a row are skipped.
	 */
	private void removeUpdatedUnitRequests() {
		ArrayList<ShareUnitContainer> units = new ArrayList<ShareUnitContainer>();
		for (int i = 0 ; i < updatedRequests.size(); i++) {
			UnitRequest request = updatedRequests.get(i);
			ShareUnitContainer container = addedUnitRequests.get(request.id);
			if (container != null) {
				container.removeFromMessageContainer();
			}
		}
	}

	/**
	 * Removes the row shown for this request id, if any, and its map entry.
	 */
	private boolean removeUnitRequestsIfExists(UnitRequest request) {
		boolean requestExists = false;
		ShareUnitContainer container = addedUnitRequests.get(request.id);
		if (container != null) {
			container.removeFromMessageContainer();
			addedUnitRequests.remove(request.id);
		}
		return requestExists;
	}

	/**
	 * One row per open unit request: its text and a send-troops button. It removes itself once
	 * expired, and a click opens the send popup and hides the chat.
	 */
	public static class ShareUnitContainer extends Container implements IClickListener, GameServerNotifier {
		private UnitRequest unitRequest;
		private Label label;
		private ChatBox wall;

		public ShareUnitContainer(UnitRequest request, ChatBox wall) {
			super(WidgetId.SHARE_TROOPS);
			this.unitRequest = request;
			setListener(this);
			Cell<Label> labelCell = addLabel(request.toString() , KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			this.label = labelCell.getWidget();
			addTextButton(UiAsset.BUTTON_BLUE_MEDIUM,UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.SHARE_TROOPS, UiText.ALLIANCE_SEND_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padLeft(UIProperties.TWENTY.getValue()).expand().left();
			this.wall = wall;
		}

		/**
		 * Copies the shared count and creation time into the held request, raises
		 * maxRequestUpdatedAt and refreshes the label.
		 */
		public void updateRequest(UnitRequest request) {
			unitRequest.sharedSupplyCount = request.sharedSupplyCount; 
			unitRequest.createdAt = request.createdAt;
			if (maxRequestUpdatedAt < request.updatedAt) {
				maxRequestUpdatedAt = request.updatedAt;
			}
			label.setText(unitRequest.toString());
		}

		@Override
		public void act(float deltaTime) {
			super.act(deltaTime);
			// The strict < keeps the row at exactly createdAt plus the timeout, matching the >=
			// check used when rows are added.
			if (unitRequest.createdAt + GameParameter.GameParam.REQUEST_UNITS_TIMEOUT.getIntValue() < Utility.getCurrentEpochTimeOnServer()) {
				removeFromMessageContainer();
			}
		}

		/**
		 * ignore() excludes the cell from layout while it stays in the table's cell list;
		 * invalidate() relayouts, remove() detaches the actor, and the id leaves
		 * addedUnitRequests.
		 */
		public void removeFromMessageContainer() {
			Cell cell = wall.getMessagesContainer().getCell(this);
			if (cell != null) {
				cell.ignore();
			}
			wall.getMessagesContainer().invalidate();
			remove();
			addedUnitRequests.remove(unitRequest.id);
		}

		@Override
		public void click(WidgetId widgetId) {
			// The row is its own listener, so a click anywhere in it opens the send popup for this
			// request.
			AllianceSendUnitPopup popup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceSendUnitPopup.class, new
					Object[]{this.getRequest()},UnitRequest.class);
			PopupGroup.addPopUp(popup);
			if (wall != null){
				wall.stash();
			}
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
		
		}

		@Override
		public void unfocus() {
		}

		@Override
		public void focus() {
		}

		@Override
		public void onGameServerResponse(GameResponse response) {
		}

		@Override
		public void onGameServerRequestFailure() {
		}

		@Override
		public String updateUserAssetIdInUrl(String url) {
			return url;
		}

		public UnitRequest getRequest() {
			return unitRequest;
		}
	}

	@Override
	public void onGameServerRequestFailure() {
		// Lets the next frame start a new poll after a failure.
		messagesUpdating = false;
	}

	@Override
	protected void pushRequiredTextureAssets() {
		//nothing to be added
	}

	/**
	 * Unsubscribes from the alliance pattern, then drops every queue whose key contains the
	 * alliance channel name. Keys are collected first and removed in a second loop, each removal
	 * under that queue's lock.
	 */
	public void onLeaveAlliance() {
		if (chatThread != null) {
			chatThread.punsubscribe(Config.Channels.ALLIANCE.toString());
			List<String> channelsToBeRemoved = new ArrayList<String>();
			for (Iterator<String> iterator = chatMessagesMap.keySet().iterator(); iterator.hasNext();) {
				String channels = iterator.next();
				if (channels.contains(Config.Channels.ALLIANCE.toString())) {
					channelsToBeRemoved.add(channels);
				}
			}
			for (Iterator<String> iterator = channelsToBeRemoved.iterator(); iterator.hasNext();) {
				String channels = iterator.next();
				MessageQueue<UserMessage> allianceChatMessages = chatMessagesMap.get(channels);
				synchronized (allianceChatMessages) {
					chatMessagesMap.remove(channels);
				}
			}
		}
	}

	/**
	 * Subscribes to "<ALLIANCE>_<id>"; does nothing until initMessagePoll has created the chat
	 * thread.
	 */
	public void onJoinAlliance(int allianceId) {
		if (chatThread != null) {
			chatThread.addListener(Config.Channels.ALLIANCE.toString()+"_"+allianceId, this);
			chatThread.subscribe(Config.Channels.ALLIANCE.toString()+"_"+allianceId);
		}
	}

	/**
	 * Stops the chat thread and saves muted ids one per line, overwriting the file in the format
	 * populateMutedUsers splits on. Clearing instance makes the next getChatBoxInstance build a
	 * fresh popup.
	 */
	public static void disposeOnFinish() {
		if (instance != null) {
			if (instance.chatThread != null) {
				instance.chatThread.exitChat();
			}
			if (instance.mutedUsers != null) {
				Iterator<String> iterator = instance.mutedUsers.iterator(); String text = "";
				while (iterator.hasNext()) {
					text += iterator.next() + "\n";				
				}
				FileHandle file = Gdx.files.local("mutedUsers");
				file.writeString(text, false);
			}
		}
		instance = null;
	}

	@Override
	public void keyTyped(TextField textField, char key) {
		// Enter or Return works as the send button.
		if (key == '\n' || key == '\r') {
			click(WidgetId.SEND_MESSAGE_BUTTON);
			Gdx.input.setOnscreenKeyboardVisible(false);
		}
	}

	/**
	 * Called from the chat thread. Unparseable messages (time 0) and the user's own echoes are
	 * dropped. Otherwise the message goes into the queue keyed by the exact channel string, for
	 * each Channels value whose name that string contains. It counts as new only when the channel
	 * contains the open tab's name.
	 */
	@Override
	public void onMessage(String channel, String chat) {
		UserMessage userMessage = parseChat(chat);
		if(userMessage.time > 0) {
			if(userMessage.userId == null || !userMessage.userId.equals(User.getUserId())) {
				for (Config.Channels chnl : Config.Channels.values()) { 
					String s = chnl.toString();
					if(channel.contains(s)) {
						if(!chatMessagesMap.containsKey(channel)) {
							chatMessagesMap.put(channel, new MessageQueue<UserMessage>());	
						}
						MessageQueue<UserMessage> messages = chatMessagesMap.get(channel); 
						synchronized (messages) {
							chatMessagesMap.get(channel).add(userMessage);
							if(channel.contains(currentWindow.toString())) {
								receivedNewMessage = true;
								newMessageCount++;
							}
						}
					} 
				} 					
			}
		}
	}

	
	/**
	 * The key is getChannelId of the open tab; a missing queue is created empty.
	 */
	private MessageQueue<UserMessage> getMessageQueueOfCurrentWindow() {
		String channel = Config.Channels.GLOBAL.toString();
		switch (currentWindow) {
			case GLOBAL :channel = Config.Channels.GLOBAL.getChannelId(); break;
			case ALLIANCE :channel = Config.Channels.ALLIANCE.getChannelId(); break;
		}
		MessageQueue<UserMessage> messages = chatMessagesMap.get(channel); 
		if(messages == null) {
			chatMessagesMap.put(channel, new MessageQueue<UserMessage>());	
			messages = chatMessagesMap.get(channel);
		}
		return messages;
	}

	/**
	 * Expects "time:userId:text". The split stops after the first two colons, so the text may
	 * contain colons. With fewer than three parts, time stays 0, and callers drop such
	 * messages by requiring time > 0.
	 */
	private UserMessage parseChat(String chat) {
		UserMessage userMessage = new UserMessage();
		userMessage.time = 0l;
		String[] payload = chat.split(":", 3);
		if(payload.length == 3) {
			// A first part that is not a number makes Long.parseLong throw NumberFormatException
			// to the caller.
			userMessage.time = Long.parseLong(payload[0]);
			userMessage.userId = payload[1];
			userMessage.message = payload[2];
		}
		return userMessage;
	}

	@Override
	public void onPMessage(String pattern, String channel, String message) {
	}

	@Override
	public void onPSubscribe(String pattern, int subscribedChannels) {
	}
	
	@Override
	public void onPUnsubscribe(String pattern, int subscribedChannels) {
	}

	/**
	 * After each subscription the channel's history is requested; it arrives in
	 * onReceivingPastChats.
	 */
	@Override
	public void onSubscribe(String channel, int subscribedChannels) {
		chatThread.getPastChats(channel, this);
	}

	@Override
	public void onUnsubscribe(String channel, int subscribedChannels) {
	}

	/**
	 * History is parsed, invalid entries are dropped, and the rest are appended and sorted under
	 * the queue's lock. A rebuild is requested only when something arrived and the channel belongs
	 * to the open tab.
	 */
	@Override
	public void onReceivingPastChats(String channel, List<String> chats) {
		if(!chatMessagesMap.containsKey(channel)) {
			chatMessagesMap.put(channel, new MessageQueue<UserMessage>());
		}
		MessageQueue<UserMessage> messages = chatMessagesMap.get(channel);
		synchronized (messages) {
			for(String chat : chats) {
				UserMessage message = parseChat(chat);
				if(message.time > 0) {
					messages.add(message);
				}
			}	 
			Collections.sort(messages);
		}
		if(chats.size() > 0) {
			if(channel.contains(currentWindow.toString())) {
				isRefillRequired = true;
			}
		}
	}

	/**
	 * Moves the last-added widget into the first cell and shifts the others down one. Example: [A,
	 * B, C] with C just added becomes [C, A, B]. While shifting, every row except the selected one
	 * loses its background.
	 */
	public void reOrderMessages() {
		List<Cell> cells = messagesContainer.getCells();
		if (cells.size() > 1) {
			Object newWidget = cells.get(cells.size() - 1).getWidget();
			cells.get(cells.size() - 1).setWidget(null);
			for (int i = 0; i < cells.size(); i++) {
				Object currentWidget = cells.get(i).getWidget();
				if (currentWidget != selectedContainer && currentWidget instanceof Container) {
					Container container = (Container) currentWidget;
					container.setBackground((Drawable)null);
				}
				cells.get(i).setWidget(newWidget);
				newWidget = currentWidget;
			}
		}
	}

	/**
	 * Each time the popup opens, the whole layout is rebuilt, and the alliance tab is reopened
	 * only if it was the last tab and the user is still in an alliance.
	 */
	@Override
	public boolean activate() {
		boolean activate = super.activate();
		if (activate) {
			initializeAll();
			if(WidgetId.ALLIANCE_VIEW_MESSAGE.getActor() != null) {
				if(User.hasAlliance() && isAllianceChatOpen()) {
					flipChat(WidgetId.ALLIANCE_VIEW_MESSAGE);
				} else {
					flipChat(WidgetId.GLOBAL_VIEW_MESSAGE);
				}
			} else {
				flipChat(WidgetId.GLOBAL_VIEW_MESSAGE);
			}
		}
		return activate;
	}

	private boolean isAllianceChatOpen() {
		return currentWindow == ChatWindow.ALLIANCE;
	}

	/**
	 * Links a sent message's label to its queue entry, so a rejected message can be shown as a red
	 * notice and dropped from every queue.
	 */
	private class ChatPublishListener implements ChatThread.IChatPublishListener {
		private Label chatLabel;
		private UserMessage userMessage;

		private ChatPublishListener(Label chatLabel, UserMessage userMessage) {
			this.chatLabel = chatLabel;
			this.userMessage = userMessage;
		}

		public void onMessageBeforeCoolDownTimer() {
			chatLabel.setStyle(ChatBox.this.getBannedMessageStyle());
			String message = chatLabel.getText().toString();
			// Skipping past the first colon and the space drops the "Name: " prefix, so "Bo: hi"
			// gives "hi". That text replaces every "?" in the notice, and quoteReplacement keeps $
			// and \ in it literal.
			chatLabel.setText(UiText.SLOW_DOWN_CHAT.getText().replaceAll("\\?", Matcher.quoteReplacement(message.substring(message.indexOf(":")+2))));
			ChatBox.this.removeMessage(userMessage);
		}

		@Override
		public void onMessageSend(String message) {
		}

		@Override
		public void onMessageFailed(String message) {
			chatLabel.setStyle(ChatBox.this.getBannedMessageStyle());
			String s = chatLabel.getText().toString();
			chatLabel.setText(UiText.INAPPROPRIATE_MESSAGE.getText().replaceAll("\\?", Matcher.quoteReplacement(s.substring(s.indexOf(":")+2))));
			ChatBox.this.removeMessage(userMessage);
		}

	}

	/**
	 * Adds to the open tab's queue and draws it, shading by the queue size's parity; a muted
	 * sender returns null.
	 */
	private Label addMessage(UserMessage message) {
		MessageQueue<UserMessage> messages = getMessageQueueOfCurrentWindow();
		if (messages != null) {
			synchronized (messages) {
				if (!isMutedUser(message.userId)) {
					messages.add(message);
					return addMessageInContainer(message,messages.size() % 2 == 0);					
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes the message from every channel queue, matching with equals.
	 */
	private void removeMessage(UserMessage message) {
		for (Iterator<MessageQueue<UserMessage>> iterator = chatMessagesMap.values().iterator(); iterator.hasNext();) {
			MessageQueue<UserMessage> messages = iterator.next();
			messages.remove(message);
		}
	}

	/**
	 * The ban time comes from the server preferences, and 0 means never banned. Remaining time is
	 * ban duration plus ban time minus now. Example: banned at 1000, duration 600, now 1300 leaves
	 * 300 seconds, so a popup with "#" replaced by the timer text is shown and true returned.
	 */
	private boolean isBanned() {
		boolean banned = false;
		long chatBannedTime = User.getServerPreference(User.UserPreferenceName.CHAT_BANNED_TIME, 0);
		if (chatBannedTime != 0l) {
			Long timeBeforeResume = ((long)GameParameter.GameParam.CHAT_BAN_DURATION.getIntValue(0) + chatBannedTime) - Utility.getCurrentEpochTimeOnServer();
			if (timeBeforeResume > 0) {
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.CHAT_BAN_TITLE.getText(), UiText.CHAT_BAN_TEXT.getText().replaceAll("#", Utility.getTimerString(timeBeforeResume)), WidgetId.ALLIANCE_WAIT_TO_KICK_BUTTON));
				banned = true;
			}
		}
		return banned;
	}

	// Keeps only the newest GameParameter.chatWindowSize entries
	public static class MessageQueue<UserMessage> extends LinkedList<UserMessage> { public boolean add(UserMessage o){ super.add(o); while(size() > GameParameter.chatWindowSize){ super.remove(); } return true; }}
}
