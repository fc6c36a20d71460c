/*
 * Shows an alliance tournament standings popup: a league badge with a countdown bar, a scrollable
 * leaderboard of alliances, the rewards for ranks 1 to 3, and an attack button. The constructor
 * adds the title, then does one of two things. If the player has an alliance and
 * User.allianceTournamentLeaderBoardList is empty, it shows a loading actor and asks ServerApi for
 * the leaderboard. Otherwise it builds the body at once from that shared list. The server
 * callbacks fill the list and set dataFetched; the next act() call sees the flag, removes the
 * loading actor and builds the body. act() also refreshes the timer text and bar, at most once a
 * minute, and click() routes widget ids to closing the popup, opening other popups or showing the
 * rules.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.TournamentType;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.List;

public class AllianceWarPopUp extends PopUp implements GameAsyncTaskNotifier
{
	/**
	 * Set to true by both server callbacks and reset by act(); while it is true, the next frame
	 * builds the body.
	 */
	private boolean dataFetched = false;
	/**
	 * Assigned only in addTournamentDetails, so the enable and disable helpers check for null
	 * before the body exists.
	 */
	private CustomDisablingTextButton attackButton;

	protected Tournament tournament;
	protected UserAlliance alliance;
	/**
	 * Created in addLeagueAndProgressBar and later updated in place by updateProgressBar.
	 */
	protected Label remainingTimeLabel;
	/**
	 * act() calls updateProgressBar only once this bar is non-null, that is, after the body has
	 * been built.
	 */
	protected ProgressBar tournamentTimerProgressBar;
	/**
	 * Server epoch seconds of the last timer refresh. It starts at 0, so the first act() after the
	 * bar exists refreshes immediately.
	 */
	private int lastUpdateTime;
	/**
	 * Resolved in addLeagueAndProgressBar. addTournamentDetails reads league.id, so it must run
	 * after that method.
	 */
	protected League league;
	
	private static CustomNinePatch getBgAsset()
	{
		// Nine-patch background for the whole popup, passed to the PopUp constructor.
		return UiAsset.get("ui/tournament/bg/bgtournament", 49, 50, 738, 416, 13, 14, false);
	}
	public static UiAsset getLeagueIcon(int leagueid)
	{
		// The file name comes from the numeric league id; for example, league 3 loads
		// leagueicon3.png.
		return UiAsset.get("ui/tournament/leagueicon/leagueicon"+leagueid+".png" , 0, 0, 144, 31, false);
	}
	
	public static UiAsset getProgressBarBg() 
	{
		return UiAsset.get("ui/tournament/bgtournamentbarbase.png", 0, 0, 482, 32, false);
	}

	public static UiAsset getProgressBarFill() 
	{
		return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
	}

	public static UiAsset getProgressBarLeft() 
	{
		// The left end cap uses the same image and region as the fill.
		return  UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
	}

	public static UiAsset getProgressBarRight() 
	{
		return UiAsset.get("ui/tournament/bgtournamentbarfill2.png", 0, 0, 17, 19, false);
	}
	
	private static UiAsset getRowBg()
	{
		return UiAsset.get("ui/tournament/bgtournamenttile.png", 0, 0, 422, 67, false);
	}
	
	private static UiAsset getBlueOctagonBg()
	{
		return UiAsset.get("ui/tournament/bgblueoctegon.png", 0, 0, 64, 37, false);
	}
	
	private static UiAsset getRankBg(int rank)
	{
		// One background image per rank. addTournamentDetails only requests ranks 1 to 3.
		return  UiAsset.get("ui/tournament/bgrank"+rank+".png", 0, 0, 65, 50, false);
	}
	
	private static UiAsset getRewardDetailBg()
	{
		return  UiAsset.get("ui/tournament/bgrankright.png", 0, 0, 195, 50, false);
	}
	
	public static UiAsset getButtonShadowBg()
	{
		return  UiAsset.get("ui/buttons/redglowbtn.png", 0, 0, 294, 114, false);
	}
	
	public AllianceWarPopUp(Tournament tournament)
	{
		// The alliance is read once here; onGameAsyncServerResponse may replace it later with the
		// fetched one.
		super(getBgAsset(), WidgetId.ALLIANCE_WAR_TOURNAMENT_DETAILS_POP_UP);
		this.tournament = tournament;
		alliance = User.getUserAlliance();
		this.clear();
		initializeAll();
	}
	
	protected void initializeAll()
	{
		// The title and close button are added before initialize(), so they come ahead of the body
		// in the table.
		initTitleAndCloseButton(UiText.TOURNAMENT_STANDING.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
		initialize();
	}
	
	protected void initialize()
	{
		// Fetches only when the player has an alliance and the shared leaderboard is still empty.
		// With no alliance, or with a cached list, the body is built immediately. With no alliance
		// the body shows the not-joined message.
		if((alliance != null) && (User.allianceTournamentLeaderBoardList.size() == 0))
		{
			// Cleared so that act() waits for this request's callback before it builds the body.
			dataFetched = false;
			addLoadingActor();
			ServerApi.fetchTournamentLeaderBoard(this);
		}
		else
		{
			addLeagueAndProgressBar();
			addTournamentDetails();
		}
	}
	
	protected void addLeagueAndProgressBar()
	{
		// The league id falls back to "1" when there is no alliance or its league id is null or
		// empty. The id must be numeric, because it is parsed for the icon below.
		String leagueid;
		if(alliance != null)
		{
			if(alliance.getLeagueId() != null && !alliance.getLeagueId().equals(""))
				leagueid = alliance.getLeagueId();
			else 
				leagueid = "1";
		}
		else
			leagueid = "1";
		league = AssetHelper.getLeague(leagueid);
		
		Container leagueAndProgressBarContainer = new Container(this);
		Container leagueContainer = new Container(getLeagueIcon(Integer.parseInt(leagueid)));
		
		CustomLabel leagueText = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		leagueText.setText(league.name, true, true, false);
		leagueText.setColor(Color.BLACK);
		leagueText.drawShadow(Color.WHITE);
		leagueText.setAlignment(2);
		
		leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
		leagueAndProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), UIProperties.TWENTY_FIVE.getValue()).padBottom(UIProperties.THREE.getValue());
		
		// Times are epoch seconds compared against server time. The label has three cases: before
		// start, after end, and running. Example: start 1000 and now 400 gives the starting-in
		// text with a timer for 600 seconds.
		int startTime = tournament.getStartTime();
		int endTime = tournament.getEndTime();
		int currentTime = (int)Utility.getCurrentEpochTimeOnServer();
		Stack stack = new Stack();
		tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(),
				getProgressBarLeft(), getProgressBarRight(), startTime, endTime, currentTime,
				(int)UIProperties.TEN.getValue(), -(int)UIProperties.FOUR.getValue(), true);
		Container timerContainer = new Container();
		Label.LabelStyle timeLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE); 
		if(startTime > currentTime)
		{
			int timeLeftToStart = startTime - currentTime;
			String timeStr =  Utility.getTimerString(timeLeftToStart);
			// replaceAll takes a regex, so the escaped pattern replaces every literal question
			// mark in the localized text with the timer string.
			String startTimeText = UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timeStr);
			remainingTimeLabel = new CustomLabel(startTimeText, timeLabelStyle);
		}
		else if(currentTime > endTime)
		{
			remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_ENDED.getText(), timeLabelStyle);
		}
		else
		{
			int timeLeft = endTime - currentTime; 
			String timerStr = Utility.getTimerString(timeLeft);
			remainingTimeLabel = new CustomLabel(timerStr+UiText.TOURNAMENT_TIME_REMAINING.getText(), timeLabelStyle);
		}
		// The label is stacked on top of the progress bar below, so the text is drawn over the
		// bar.
		remainingTimeLabel.setAlignment(2, 1);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());
		
		stack.add(tournamentTimerProgressBar);
		stack.add(timerContainer);
		leagueAndProgressBarContainer.add(stack).expand().padLeft(UIProperties.TWENTY.getValue());
		
		// The comparisons are strict, so at exactly the start or end second no rules button is
		// added, although the label above shows the running branch.
		if((currentTime > startTime) && (currentTime < endTime))//putting condition to check if tournament is running
		{
			leagueAndProgressBarContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.TOURNAMENT_RULES_BUTTON, UiText.TOURNAMENT_RULES.getText(),
					KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE))
					.padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
		}
		
		// Both build paths call this before addTournamentDetails, so the league row is added to
		// the table ahead of the body.
		this.add(leagueAndProgressBarContainer).left().top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.FOURTY.getValue());
	}
	
	private void updateProgressBar()
	{
		int currentTime = (int)Utility.getCurrentEpochTimeOnServer();
		// refresh at most once a minute
		if(currentTime - lastUpdateTime > 60)
		{
			int startTime = tournament.getStartTime();
			int endTime = tournament.getEndTime();
		
			lastUpdateTime = currentTime;
			// The same three-way label choice as addLeagueAndProgressBar, but it sets text on the
			// existing label instead of creating one. The rules button is neither added nor
			// removed here.
			this.tournamentTimerProgressBar.updateProgress(currentTime);
			if(startTime > currentTime)
			{
				int timeLeftToStart = startTime - currentTime;
				String timeStr =  Utility.getTimerString(timeLeftToStart);
				String startTimeText = UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timeStr);
				remainingTimeLabel.setText(startTimeText);
			}
			else if(currentTime > endTime)
			{
				remainingTimeLabel.setText(UiText.TOURNAMENT_ENDED.getText());
			}
			else
			{
				int timeLeft = endTime - currentTime; 
				String timerStr = Utility.getTimerString(timeLeft);
				remainingTimeLabel.setText(timerStr+UiText.TOURNAMENT_TIME_REMAINING.getText());
			}
		}
	}
	
	/**
	 * Builds the body: a left scroll pane with the leaderboard rows, and a right column holding a
	 * scroll pane with the rank rewards above the attack button.
	 */
	private void addTournamentDetails() 
	{
		Container bottomContainer = new Container();
		VerticalContainer leftContainer= new VerticalContainer();
		VerticalContainer topLeftContainer= new VerticalContainer();
		new VerticalContainer();
		// Rows follow the list order. When the list is empty, the message depends on whether the
		// player has an alliance.
		if(User.allianceTournamentLeaderBoardList.size() > 0)
		{
			for(int i=0; i<User.allianceTournamentLeaderBoardList.size(); i++){
				topLeftContainer.add(getRowContainer(User.allianceTournamentLeaderBoardList.get(i))).top().left().padLeft(UIProperties.TEN.getValue());
			}
		}
		else{
			String message;
			if(alliance != null)
				message = UiText.CHECK_FOR_TOURNAMENT_LATER.getText();
			else
				message = UiText.ALLIANCE_NOT_JOINED.getText();
			Label NoTournamentDescription = new CustomLabel(message, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
			NoTournamentDescription.setAlignment(1);
			topLeftContainer.add(NoTournamentDescription).expand().center().padTop(UIProperties.NINETY.getValue());
		}
		// An empty expanding cell takes the spare height, so rows or the message stay at the top
		// of the pane.
		topLeftContainer.add(new Container()).expand().top();
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(topLeftContainer), SettingsPopUp.getScrollBarBody(topLeftContainer));
		ScrollPane chatPane = new ScrollPane(topLeftContainer, style);
		chatPane.setFadeScrollBars(false);
		// Horizontal scrolling is disabled and vertical scrolling stays on; the scroll bars remain
		// visible rather than fading.
		chatPane.setScrollingDisabled(true, false);
		leftContainer.add(chatPane).width(UIProperties.FOUR_HUNDRED_FOURTY_SIX.getValue()).fill().padTop(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TWENTY.getValue());
		
		bottomContainer.add(leftContainer);
		
		VerticalContainer rightContainer= new VerticalContainer(this);
		
		VerticalContainer rightTopContainer= new VerticalContainer(this);
		// The variable and style are reused for the right pane; the left pane has already been
		// added to leftContainer.
		chatPane = new ScrollPane(rightTopContainer, style);
		chatPane.setFadeScrollBars(false);
		chatPane.setScrollingDisabled(true, false);
		String tournamentid;
		if(tournament == null)
			tournamentid = "1";
		else
			tournamentid = ""+tournament.id;
		// Rewards are looked up by league id, tournament id and rank, all passed as strings.
		for(int rank=1; rank<=3; rank++)
		{
			List<TournamentReward> rewards = AssetHelper.getTournamentRewards(league.id+"", tournamentid, rank+"");
			Container rowRankContainer = new Container();
			Container rankLabelContainer = new Container(getRankBg(rank));
			Label rankLabel = new CustomLabel(getRankString(rank), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
			rankLabel.setAlignment(1);
			rankLabel.setColor(Color.BLACK);
			rankLabelContainer.add(rankLabel);
			rowRankContainer.add(rankLabelContainer);
			
			
			Container rewardsDetailContainer = new Container(getRewardDetailBg());
			
			for(int i =0; i<rewards.size(); i++)
			{
				// Rewards with a count of 0 or less are skipped. The type "asset" shows the unit
				// icon for the reward id; any other type shows the gold image.
				if(rewards.get(i).rewardCount > 0)
				{
					Container rewardUnitImage = new Container();
					Container rewardunitCount = new Container();
					if(rewards.get(i).rewardType.equals("asset"))
					{
						rewardUnitImage.addImage(ResearchBuildingPopUp.getTextureUnitIcon(rewards.get(i).rewardid, 1), 0.85f, 0.85f, false);
					}
					else
					{
						rewardUnitImage.addImage(new TextureAssetImage(DailyBonusPopup.getGoldImage()), 0.8f, 0.8f);
					}
					Label killedUnitLabel = new CustomLabel("x" + rewards.get(i).rewardCount, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
					rewardunitCount.add(killedUnitLabel).padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.THIRTY_FIVE.getValue());
					
					// stack overlays the count label on the icon. The padding inside
					// rewardunitCount moves the count toward the icon's lower right.
					rewardsDetailContainer.stack(rewardUnitImage, rewardunitCount).left().padLeft(UIProperties.FOURTY_FIVE.getValue()).padRight(UIProperties.EIGHT.getValue());
				}
			}
			// A trailing expanding cell pushes the reward icons to the left of the background.
			rewardsDetailContainer.add(new Container()).expand().left();
			rowRankContainer.add(rewardsDetailContainer).expand().left().padLeft(UIProperties.FOUR.getValue());
			rightTopContainer.add(rowRankContainer).expandX().fillX().top().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padTop(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue());
		}
		Label.LabelStyle detailLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE); 
		CustomLabel allianceDetailsMessage = new CustomLabel(UiText.ALLIANCE_DETAILS_MESSAGE.getText(), detailLabelStyle);
		// chatPane now refers to the right pane holding the rank rewards.
		rightContainer.add(chatPane).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY_FIVE.getValue()).padTop(UIProperties.FIVE.getValue());
		
		Container buttonContainer = new Container(getButtonShadowBg());
		buttonContainer.setListener(this);
		attackButton = buttonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON,UiText.ATTACK.getText(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
		
		attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
		
		// The button starts enabled every time the body is built.
		enableAttackButton();
		
		rightContainer.add(buttonContainer);
		
		bottomContainer.add(rightContainer).expand().fill().padLeft(UIProperties.EIGHTEEN.getValue());
		
		this.add(bottomContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue()).padTop(UIProperties.THREE.getValue());
	}
	
	private void disableAttackButton()
	{
		// Checked and disabled are set together, and enableAttackButton clears both. The null
		// check covers calls made before the body exists.
		if(attackButton != null)
		{
			attackButton.setChecked(true);
			attackButton.setDisabled(true);
		}
	}
	
	private void enableAttackButton()
	{
		if(attackButton != null)
		{
			attackButton.setChecked(false);
			attackButton.setDisabled(false);
		}
	}
	
	/**
	 * Builds an English ordinal. The last digit picks the suffix, and 11 to 13 in the last two
	 * digits force "th". For example, 1 gives 1st, 22 gives 22nd, 13 gives 13th and 111 gives
	 * 111th.
	 */
	private String getRankString(int rank)
	{
		String srank = "";
		int trank = rank % 10;
		switch(trank)
		{
			case 1:
				srank = "st";
				break;
			case 2:
				srank = "nd";
				break;
			case 3:
				srank = "rd";
				break;
			default:
				srank = "th";
				break;
			
		}
		trank = rank % 100;
		if((trank == 11) || (trank == 12) || (trank == 13))
			srank = "th";
		srank = rank+srank;
		return srank;
	}
	
	/**
	 * One leaderboard row: the rank in an octagon, the insignia chosen by the flag parsed as an
	 * int, the name, the medal count, the tournament type icon and a button. The button's widget
	 * id carries the alliance id as a suffix.
	 */
	private Container getRowContainer(UserAlliance tournamentAlliance)
	{
		Container rowContainer = new Container(getRowBg());
		
		
		Container octContainer = new Container(getBlueOctagonBg());
		Label rankLabel = new CustomLabel(""+tournamentAlliance.getTournamentRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		rankLabel.setAlignment(2);
		rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		octContainer.add(rankLabel).expand().fill();
		rowContainer.add(octContainer).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		
		
		rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(tournamentAlliance.getFlag()))).size(UIProperties.FOURTY_TWO.getValue(), UIProperties.FOURTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.SIXTEEN.getValue());
		Label allianceNameLabel = new CustomLabel(""+tournamentAlliance.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		allianceNameLabel.setAlignment(8);
		rowContainer.add(allianceNameLabel).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padBottom(UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue());
		// Formatted with the default locale's NumberFormat, so 12345 shows as 12,345 in an English
		// locale.
		Label medalCountLabel = new CustomLabel(NumberFormat.getInstance().format(tournamentAlliance.getTournamentMedalCount()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		medalCountLabel.setAlignment(8);
		medalCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		rowContainer.add(medalCountLabel).expand().right().padTop(UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue());
		
		rowContainer.addImage(TournamentType.getTournamentTypeIcon()).left().padTop(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY.getValue());
		
		
		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		// click() reads the alliance id back through getSuffix on the widget id it receives.
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.ALLIANCE_LOCAL_DETAILS_BUTTON.setSuffix(""+tournamentAlliance.getAllianceId()),
				"fight this alliance", KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
		rowContainer.add(buttonContainer).padRight(UIProperties.THIRTY_FOUR.getValue());
		
		return rowContainer;
	}

	@Override
	protected void pushRequiredTextureAssets()
	{
		
	}
	
	@Override
	public void act(float delta)
	{
		// The superclass act runs first. The body is then built at most once per fetch, league row
		// first, because addTournamentDetails reads league.
		super.act(delta);
		if(dataFetched)
		{
			removeLoadingActor();
			addLeagueAndProgressBar();
			dataFetched = false;
			addTournamentDetails();
		}
		// The timer refreshes only after the bar exists, which rules out the loading state.
		if(tournamentTimerProgressBar != null)
			updateProgressBar();
	}
	
	@Override
	public void click(WidgetId widgetId)
	{
		switch(widgetId)
		{
			case CLOSE_BUTTON:
				this.stash();
				break;
			case ALLIANCE_LOCAL_DETAILS_BUTTON:
				// Parses the suffix back to an alliance id and looks it up in the shared
				// leaderboard list.
				UserAlliance alliance = UserAlliance.findAlliance(Integer.parseInt(widgetId.getSuffix()), User.allianceTournamentLeaderBoardList);
				System.out.println("*************************************************Fighting Aliiance Name:"+alliance.getName()+"*********\n");
				break;
			case ATTACK_ENEMY_BUTTON:
					AllianceWarMenuPopUp warScreen = IntlObjGeneratorFactory.getIntlPopupObj(AllianceWarMenuPopUp.class, null);
					PopupGroup.addPopUp(warScreen);
				break;
			case ALLIANCE_TOURNAMENT_MEMBER_INFO_BUTTON :
				// The arguments are this popup, the current user alliance and a widget id,
				// matching the parameter types given after the array.
				AllianceTournamentMemberInfoPopUp alliancememberdetailspopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceTournamentMemberInfoPopUp.class, new Object[]{this, User.getUserAlliance(), WidgetId.ALLIANCE_TOURNAMENT_MEMBER_DETAILS_POP_UP}, PopUp.class, UserAlliance.class, WidgetId.class);
				PopupGroup.addPopUp(alliancememberdetailspopup);
				break;
			case TOURNAMENT_RULES_BUTTON:
				String title = UiText.TOURNAMENT_RULES_TITLE.getText();
				String message = UiText.TOURNAMENT_RULES_MESSAGE.getText();
				// The title and message default to UiText. They are replaced by the tournament
				// type's title and description when User's tournament has a type id and that type
				// is found.
				if(User.getTournament() != null && User.getTournament().getTournamentTypeId() != null )
				{
					TournamentType tournamentType = AssetHelper.getInstance(TournamentType.class, User.getTournament().getTournamentTypeId());
					if ( tournamentType != null )
					{
						title = tournamentType.title;
						message = tournamentType.description;
					}
				}
				GenericCharacterMessagePopup tournamentRulesPopUp = new GenericCharacterMessagePopup(title,message, WidgetId.TOURNAMENT_RULES_POPUP);
				PopupGroup.addPopUp(tournamentRulesPopUp);
				break;
		default:
			break;
		}
	}
	
	@Override
	public void onGameAsyncServerResponse(Object response_obj)
	{
		// A null response skips all updates but still sets dataFetched, so the body is built from
		// whatever the list already holds.
		UserAllianceWrapper data = (UserAllianceWrapper) response_obj;
		if (data != null)
		{
			// Locks the shared list while it is replaced, because this callback may run outside
			// the render loop that reads it.
			synchronized (User.allianceTournamentLeaderBoardList)
			{
				// The user's alliance is replaced only when the response carries at least one
				// member; member ranks are recalculated for equal medal counts first.
				if (data.userAlliance.getAllianceMembers() != null && data.userAlliance.getAllianceMembers().length > 0)
				{
					data.userAlliance.setAllianceTypeFromType();
					UserNeighbour.updateSameMedalRanks(data.userAlliance.getAllianceMembers());
					User.setUserAlliance(data.userAlliance);
					alliance = User.getUserAlliance();
				}
				if (data.allianceTournamentLeaderBoardList != null)
				{
					// The list is replaced as a whole, not merged: it is cleared, refilled in
					// response order, and then tournament ranks are set on it.
					User.allianceTournamentLeaderBoardList.clear();
					for (int index = 0; index < data.allianceTournamentLeaderBoardList.length; index++)
					{
						User.allianceTournamentLeaderBoardList.add(data.allianceTournamentLeaderBoardList[index]);
					}
					UserAlliance.setTournamentRanks(User.allianceTournamentLeaderBoardList);
				}
			}
		}
		// Set last, after the list is fully filled, so act() builds from the complete data.
		dataFetched = true;
	}
	
	@Override
	public void onGameAsyncRequestFailure()
	{
		// Shows a no-tournament message, then sets dataFetched so the loading actor is removed and
		// the body is built from the existing list. If that list is empty, the body shows the
		// check-later or not-joined text.
		GenericCharacterMessagePopup notournament = new GenericCharacterMessagePopup(UiText.NO_TOURNAMENT.getText(), UiText.NO_TOURNAMENT_MESSAGE.getText(), WidgetId.TOURNAMENT_NOT_ACTIVE_BUTTON);
		PopupGroup.addPopUp(notournament);
		dataFetched = true;
	}
}
