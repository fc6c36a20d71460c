/*
 * Shows an alliance fortification project and takes resource donations to it. The layout has a
 * shield image and info button on the left. On the right are the project's name, description,
 * level progress (only for multi-level projects), resource progress and one donate button per
 * percentage group. A donate click either goes through JamPopup or straight to onDonate, which
 * deducts resources locally, sends the donation with this popup as the server notifier, and swaps
 * the layout for a loading actor. The server callbacks only set flags, and act reads those flags
 * on the next frame to rebuild the layout and show unlock, completion or failure popups. The three
 * flags are static, so every instance shares them until disposeOnFinish resets them.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class AllianceFortificationProjectPopup extends PopUp implements IClickListener, GameServerNotifier, IAfterResourcePurchaseActionListener {
    /**
     * Static and shared by every instance. It is true from onDonate until a server callback
     * arrives, and the constructor checks it so that a popup reopened during a pending request
     * shows the loading actor instead of stale data.
     */
    public static boolean donationInProgress = false;
    /**
     * Set by both server callbacks; act consumes it to trigger a rebuild once no donation is
     * pending.
     */
    public static boolean donationDone = false;
    /**
     * Set by the callbacks so that the rebuild happens in act rather than inside the callback
     * itself.
     */
    public static boolean reloadData = false;
    ProgressBar donationProgressBar;
    Label donationProgressLabel;
    ProgressBar levelProgressBar;
    Label levelProgressLabel;
    private GenericCharacterMessagePopup messagepopup;
    Label timeLeftLabel;
    Container detailContainer = new Container();
    /**
     * Amount chosen in click. onDonate deducts it and revertResources gives it back, so it must
     * stay unchanged between those calls.
     */
    private int resourceDonated = 0;
    /**
     * Filled in by initializeProgressLayout. click relies on it having run, because the donation
     * cap is requiredQuanity minus this value.
     */
    private int currentQuantity = 0;
    /**
     * The cumulative total for the next level, not the amount still missing.
     */
    private int requiredQuanity = 0;
    /**
     * Server epoch time in seconds (updateTime multiplies durations by 1000L before formatting),
     * used to pace label refreshes.
     */
    private long lastUpdateTime = Utility.getCurrentEpochTimeOnServer();
    /**
     * The level known when the layout was last built. reloadData compares it with the fresh
     * project level to detect an unlock, and onDonate uses the level above it to choose the shield
     * count.
     */
    private int lastUnlockedLevel = 0;
    /**
     * Raised by onFailure and cleared by act after the failure popup has been shown once.
     */
    private boolean serverRequestFailure = false;
    /**
     * Read once at construction; the constructor tolerates null and then leaves allianceProject
     * null.
     */
    private UserAlliance alliance = User.getUserAlliance();
    private Project project;
    private AllianceProject allianceProject;

    public static UiAsset getShieldAsset() {
        return UiAsset.get("ui/fortification/shield5.png", 0, 0, 284, 330, false);
    }

    public static CustomNinePatch getBgAsset() {
        return UiAsset.getNonFullScreenBg("ui/training_unitinfo/bg/bgtrainingunitinfo01", 48, 49, 635, 329, 25, 25, false);
    }

    /**
     * Builds a per-level path: for asset id "a" at level 3 it is the combat folder plus
     * "/a/a-l3.png".
     */
    private static GameAssetManager.TextureAsset getUnitIcon(String assetId, int level) {
        return GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/" + assetId + "/" + assetId + "-l" + level + ".png", 0, 0, (int) UIProperties.TWO_HUNDRED_FIFTY.getValue(), (int) UIProperties.ONE_HUNDRED_AND_EIGHTY_NINE.getValue(), false);
    }

    private static GameAssetManager.TextureAsset getFallBackUnitIcon(String assetId) {
        return GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/" + assetId + "/" + assetId + "-l1.png", 0, 0, (int) UIProperties.TWO_HUNDRED_FIFTY.getValue(), (int) UIProperties.ONE_HUNDRED_AND_EIGHTY_NINE.getValue(), false);
    }

    public static UiAsset getProgressBarBg() {
        return UiAsset.get("ui/donation/progressbarborder.png", 0, 0, 336, 15, false);
    }

    public static UiAsset getGridBarBg() {
        return UiAsset.get("ui/donation/gridbar.png", 0, 0, 360, 15, false);
    }


    public static UiAsset getProgressBarFill() {
        return UiAsset.get("ui/donation/progressbarfill.png", 0, 0, 328, 15, false);
    }

    /**
     * Only levels above 1 get a fallback, because the fallback is the level-1 image itself; level
     * 1 passes a null fallback.
     */
    public static TextureAssetImage getUnitTextureIcon(String assetId, int level) {
        GameAssetManager.TextureAsset fallBackAsset = null;
        if (level > 1) {
            fallBackAsset = getFallBackUnitIcon(assetId);
        }
        TextureAssetImage unitIconImage = new TextureAssetImage(getUnitIcon(assetId, level), fallBackAsset, true);
        return unitIconImage;
    }

    /**
     * A null allianceProject means the alliance has not started this project, so lastUnlockedLevel
     * stays 0 and the start button is shown.
     */
    public AllianceFortificationProjectPopup(Project project) {
        super(getBgAsset(), WidgetId.ALLIANCE_FORTIFICATION_PROJECT);
        this.project = project;
        if (alliance != null) {
            allianceProject = alliance.getAllianceProject(this.project);
        }
        if (allianceProject != null) {
            lastUnlockedLevel = allianceProject.getLevel();
        }
        initTitleAndCloseButton(UiText.FORTIFICATION_ALLIANCE_PROJECTS.getText(), LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), (int) UIProperties.TEN.getValue(), (int) UIProperties.TEN.getValue(), (int) UIProperties.TWENTY.getValue());

        // A donation left pending by another instance blocks building the layout; act rebuilds it
        // once the callback flips the static flags.
        if (!donationInProgress) {
            initializeLayout();
        } else {
            addLoadingActor();
        }
    }

    /**
     * detailContainer is a reused field, so it is emptied before being refilled on every reload.
     */
    protected void initializeLayout() {
        detailContainer.clear();
        detailContainer.setListener(this);
        initilizeProjectDetailLayout(detailContainer);
        add(detailContainer).expand().fill().padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue()).padLeft(UIProperties.EIGHT.getValue());
    }

    protected void addAssetImage(VerticalContainer imageContainer) {
        imageContainer.addImage(getShieldAsset()).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY.getValue()).expand().top().padLeft(UIProperties.FOUR.getValue());
    }

    /**
     * Builds the two columns. The right column uses the project's static data plus the alliance's
     * progress, if any.
     */
    protected void initilizeProjectDetailLayout(Container detailContainer) {
        VerticalContainer imageContainer = new VerticalContainer(this);
        addAssetImage(imageContainer);
        imageContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.PROJECT_RULES_BUTTON, UiText.INFO_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).bottom().padBottom(-UIProperties.SIXTY.getValue());
        detailContainer.add(imageContainer).expand().top().width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue());

        VerticalContainer rightContainer = new VerticalContainer();
        rightContainer.setListener(this);

        Label nameLabel = new CustomLabel(project.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
        nameLabel.setColor(Color.CYAN);
        rightContainer.add(nameLabel).expand().center().top();

        Label descLabel = new CustomLabel(project.getDescription(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
        Cell labelCell = rightContainer.add(descLabel).expand().center().top().width(UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue());
        ((Label) labelCell.getWidget()).setWrap(true);

        // A started project shows its remaining time; an unstarted one shows its total duration as
        // the limit.
        long timeDuration;
        String timeLeft;
        if (allianceProject != null) {
            timeDuration = allianceProject.getTimeLeft();
            timeLeft = UiText.TIME_LEFT.getText() + ":" + Utility.getTimerString(timeDuration);
        } else {
            timeDuration = project.getDuration();
            timeLeft = UiText.TIME_LIMIT.getText() + ":" + Utility.getTimerString(timeDuration);
        }
        timeLeftLabel = new CustomLabel(timeLeft, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMRED));
        Label contriLabel;
        // Multi-level projects also get the level bar and a caption for the next level; with
        // lastUnlockedLevel 2 the caption asks for level 3.
        if (project.getMaxLevel() > 1) {
            contriLabel = new CustomLabel(UiText.LEVELS_UNLOCKED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
            rightContainer.add(contriLabel).expand().center().top();
            rightContainer.add(initializeLevelProgressLayout()).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expand().center().top();
            Label levelLabel = new CustomLabel(UiText.LEVEL_REQUIREMENTS_TEXT.getTextWithPlaceholders("" + (lastUnlockedLevel + 1)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
            rightContainer.add(levelLabel).expand().center().top().padTop(-UIProperties.EIGHT.getValue());
        } else {
            contriLabel = new CustomLabel(UiText.ALLIANCE_CONTRIBUTIONS.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMCYAN));
            rightContainer.add(contriLabel).expand().center().top();
        }


        // Must be built before any donate click can happen, since it sets currentQuantity and
        // requiredQuanity, which click uses.
        rightContainer.add(initializeProgressLayout()).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expand().center().top();
        Label contributeLabel = new CustomLabel(UiText.CONTRIBUTE_NOW.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        contributeLabel.setColor(Color.CYAN);
        rightContainer.add(contributeLabel).expand().center().top().padTop(-UIProperties.EIGHT.getValue());
        rightContainer.add(initializeDonationButtons()).expand().left().top().padLeft(UIProperties.THREE.getValue());
        detailContainer.add(rightContainer).width(UIProperties.THREE_HUNDRED_EIGHTY_FIVE.getValue()).expand().center().padRight(UIProperties.THIRTY.getValue()).padTop(-UIProperties.TWENTY.getValue());
    }

    /**
     * Without an alliance project there is a single start button; otherwise there is one donate
     * button per comma-separated entry of the project's percentage groups.
     */
    private Container initializeDonationButtons() {
        Container buttonsContainer = new Container(this);
        if (allianceProject == null) {
            Container buttonContainer = new Container(this);
            buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.PROJECT_START_BUTTON, UiText.START.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_14)).getWidget();
            buttonsContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
        } else {
            UiAsset resourceAsset = getResourceAsset();
            String[] percentageGroups = project.getPercentageGroups().split(",");
            DbResource.Resource resource = project.getResource();
            for (int i = 0; i < percentageGroups.length; i++) {
                Container buttonContainer = new Container(this);
                // Integer math with the multiplication first: group "10" with a max limit of
                // 500000 gives 50000. The label then reads "50K", and 1500 would show as "1K".
                int quantity = (Integer.parseInt(percentageGroups[i]) * resource.getMaxLimit()) / 100;
                CustomDisablingTextButton donateButton =
                        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.PROJECT_DONATION_BUTTON.setSuffix("" + quantity), "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_14)).getWidget();
                CustomLabel resourceQuantityLabel = new CustomLabel(((quantity / 1000) + "K"), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
                TextureAssetImage resourceImage = new TextureAssetImage(resourceAsset);
                donateButton.add(resourceImage).left().size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.FIVE.getValue());
                donateButton.add(resourceQuantityLabel).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
                buttonsContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.FOUR.getValue());
            }
        }
        return buttonsContainer;
    }

    /**
     * Falls back to the crystal icon when the resource is null or matches none of the four cases.
     */
    private UiAsset getResourceAsset() {
        UiAsset resourceAsset = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
        if (project.getResource() != null) {
            switch (project.getResource()) {
                case CRYSTAL:
                    resourceAsset = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
                    break;
                case FUEL:
                    resourceAsset = UiAsset.POPUP_FUEL_GLOW_ICON;
                    break;
                case GOLD:
                    resourceAsset = UiAsset.POPUP_GOLD_GLOW_ICON;
                    break;
                case STEEL:
                    resourceAsset = UiAsset.POPUP_STEEL_GLOW_ICON;
                    break;
            }
        }
        return resourceAsset;
    }

    private Container initializeLevelProgressLayout() {
        Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();
        // Percent of levels unlocked in integer math: 2 of 5 gives 40. It is only called when the
        // max level is above 1, so the divisor is never zero.
        int currentProgress = (lastUnlockedLevel * 100) / project.getMaxLevel();
        levelProgressBar = new ProgressBar(getGridBarBg(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarLeft(), 0, 100, currentProgress, UIProperties.ONE.getValue(), 0f, false);
        Container progessContainer = new Container();

        Container levelTextContainer = new Container();
        // Adds one label per level, laid over the bar by the Stack; the levelProgressLabel field
        // ends up holding the last one.
        for (int i = 0; i < project.getMaxLevel(); i++) {
            levelProgressLabel = new CustomLabel(UiText.PROJECT_LEVEL.getText() + (i + 1), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            levelProgressLabel.setColor(Color.WHITE);
            levelProgressLabel.setAlignment(2, 8);
            levelTextContainer.add(levelProgressLabel).padLeft(UIProperties.TWENTY_FIVE.getValue());
        }
        progessContainer.add(levelTextContainer).left().expand().padTop(-UIProperties.TWO.getValue()).padLeft(-UIProperties.TEN.getValue());
        progressBar.add(levelProgressBar).padRight(UIProperties.FIVE.getValue());
        progressBarStack.add(progressBar);
        progressBarStack.add(progessContainer);
        progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue());

        return progressBarContainer;
    }

    private Container initializeProgressLayout() {
        Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
        UiAsset resourceAsset = getResourceAsset();
        progressBarContainer.addImage(resourceAsset).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();
        int initialQuantity = 0;

        // With no project started, the target is level 1's quantity, and the bar starts at 0.
        requiredQuanity = project.getQuantityforLevel(1);
        if (allianceProject != null) {
            currentQuantity = allianceProject.getCurrentQuantity();
            // The bar spans from the current level's total to the next level's. At level 2 with
            // totals 1000 and 3000 and current 1800, it runs 1000 to 3000, is filled to 1800 and
            // reads "1,800/3,000".
            requiredQuanity = project.getQuantityforLevel(allianceProject.getLevel() + 1);
            lastUnlockedLevel = allianceProject.getLevel();
            if (allianceProject.getLevel() > 0) {
                initialQuantity = project.getQuantityforLevel(allianceProject.getLevel());
            }
        }

        // The value is held to at least required divided by the fill width minus 3. With a
        // 328-wide fill and required 32500, that floor is 100.
        donationProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), initialQuantity, requiredQuanity, Math.max(currentQuantity, requiredQuanity / (getProgressBarFill().getWidth() - 3)), UIProperties.ONE.getValue(), 0f, false);
        Container progessContainer = new Container();
        // NumberFormat uses the default locale, so digit grouping follows the device settings.
        donationProgressLabel = new CustomLabel(NumberFormat.getInstance().format(currentQuantity) + "/" + NumberFormat.getInstance().format(requiredQuanity), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        donationProgressLabel.setColor(Color.WHITE);
        donationProgressLabel.setAlignment(2, 1);
        progessContainer.add(donationProgressLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
        progressBar.add(donationProgressBar).padRight(UIProperties.FIVE.getValue());
        progressBarStack.add(progressBar);
        progressBarStack.add(progessContainer);
        progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue());

        return progressBarContainer;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {
            case PROJECT_RULES_BUTTON:
                RulesPopUp rulesPopup = new RulesPopUp(project.rules);
                PopupGroup.addPopUp(rulesPopup);
                break;
            case PROJECT_DONATION_BUTTON:
                // The suffix set in initializeDonationButtons is parsed back. For limited
                // resources it is also capped at the resource's max limit.
                int amount = Integer.parseInt(widgetId.getSuffix());
                if (project.getResource().isLimited()) {
                    amount = Math.min(amount, project.getResource().getMaxLimit());
                }
                // Capped at what the next level still needs and floored at 0. A 50000 button with
                // 3000 required and 1800 current donates 1200; once the target is met it donates
                // 0.
                resourceDonated = Math.max(0, Math.min(amount, requiredQuanity - currentQuantity));
                // Here the amount is positive, as the cost shown to JamPopup; onDonate builds its
                // own negative map for the deduction.
                Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
                resourceMap.put(project.getResource(), resourceDonated);
                // This popup is passed as the purchase listener. When show returns false the
                // donation goes ahead at once; otherwise afterResourcePurchaseFinish calls
                // onDonate.
                boolean jam = JamPopup.show(AssetHelper.getAsset(UserAlliance.ASSET_ID), resourceMap, JamPopup.JamPopupSource.ALLIANCE_PROJECTS, "", "", this);
                if (!jam) {
                    onDonate();
                }
                break;
        }
        // Runs after every click, whatever widget was pressed.
        if (messagepopup != null) {
            messagepopup.stash();
        }
    }

    /**
     * Resources leave the local count before the request is sent, and revertResources undoes this
     * on failure. currentQuantity is the pre-donation amount. The shield count comes from the
     * entry for lastUnlockedLevel + 1, so the layout must have run first.
     */
    public void onDonate() {
        Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
        resourceMap.put(project.getResource(), -resourceDonated);
        HashMap<String, Integer> shieldToBeAddedMap = new HashMap<String, Integer>();
        shieldToBeAddedMap.put("fortificationshield", AllianceProject.getFortificationShieldMap().get(lastUnlockedLevel + 1));
        User.updateResourceCount(resourceMap);
        alliance.donateToFortificationProject(project, currentQuantity, resourceMap, this, shieldToBeAddedMap);
        // The layout is replaced by the loading actor and the static flag is raised. A popup
        // reopened before the reply then also shows loading.
        detailContainer.clear();
        removeActor(detailContainer);
        addLoadingActor();
        donationInProgress = true;
    }

    /**
     * Gives back the donated amount, capped so the count never goes above the max limit. With 1200
     * donated, 499500 held and a limit of 500000, only 500 is added back.
     */
    public void revertResources() {
        Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
        int resourceReverted = Math.min(resourceDonated, project.getResource().getMaxLimit() - User.getUserResourceCount(project.getResource()));
        resourceMap.put(project.getResource(), resourceReverted);
        User.updateResourceCount(resourceMap);
    }

    @Override
    public void onGameServerRequestFailure() {
        // onFailure already gives the donated resources back
        onFailure();
    }

    @Override
    public void onGameServerResponse(GameResponse response) {
        // Success needs an item id of "success". A null response, or any other id, counts as
        // failure.
        boolean success = false;
        if (response != null) {
            if (response.itemId.equals("success")) {
                success = true;
            }
            // Returned projects are applied even on failure. They are copied to this popup's
            // alliance and, under its lock, to the user's current alliance.
            if (response.jsonObject != null) {
                UserAllianceWrapper wrapper = (UserAllianceWrapper) response.jsonObject;
                if (wrapper != null && wrapper.allianceProjects != null) {
                    this.alliance.allianceProjects = wrapper.allianceProjects;
                    if (User.hasAlliance()) {
                        synchronized (User.getUserAlliance().lock) {
                            User.getUserAlliance().allianceProjects = wrapper.allianceProjects;
                        }
                    }
                }
            }
        }
        // Whatever the outcome, the flags are set so that act rebuilds on its next frame.
        if (!success) {
            onFailure();
        }
        reloadData = true;
        donationInProgress = false;
        donationDone = true;
    }

    /**
     * Reverts resources and raises the failure flag for act's popup, then releases the
     * pending-donation state.
     */
    public void onFailure() {
        revertResources();
        reloadData = true;
        serverRequestFailure = true;
        donationInProgress = false;
        donationDone = true;
    }


    /**
     * The unlocked message only appears for a multi-level project that is not yet complete; the
     * unlock state is returned either way.
     */
    public boolean onProjectUnlock() {
        boolean isunLocked = alliance.isProjectUnlocked(project);
        if (isunLocked && project.getMaxLevel() > 1 && !alliance.isProjectComplete(project)) {
            GenericCharacterMessagePopup unlocked = new GenericCharacterMessagePopup(UiText.PROJECT_UNLOCKED_TITLE.getText(), UiText.PROJECT_UNLOCKED_MESSAGE.getTextWithPlaceholders("" + allianceProject.getLevel()), WidgetId.PROJECT_UNLOCKED_BUTTON);
            PopupGroup.addPopUp(unlocked);
            allianceProject.unlock();
        }
        return isunLocked;
    }

    /**
     * A complete project shows its message and stashes this popup, so reloadData builds nothing
     * further.
     */
    private boolean isProjectComplete() {
        boolean isComplete = alliance.isProjectComplete(project);
        if (isComplete) {
            GenericCharacterMessagePopup unlocked = new GenericCharacterMessagePopup(UiText.PROJECT_COMPLETE_TITLE.getText(), UiText.PROJECT_COMPLETE_MESSAGE.getText(), WidgetId.PROJECT_COMPLETE_BUTTON);
            PopupGroup.addPopUp(unlocked);
            stash();
            allianceProject.unlock();
        }
        return isComplete;
    }

    /**
     * Fetches the project again; when its level has risen, it shows the unlock message and
     * advances lastUnlockedLevel by one. initializeProgressLayout later sets lastUnlockedLevel to
     * the project's actual level.
     */
    public void reloadData() {
        if (!isProjectComplete()) {

            this.allianceProject = alliance.getAllianceProject(this.project);
            if (lastUnlockedLevel < allianceProject.getLevel()) {
                onProjectUnlock();
                lastUnlockedLevel++;
            }
            this.removeLoadingActor();
            // clear removes everything, title and close button included, so they are re-added
            // (with the ALLIANCE_PROJECTS title text) before the layout.
            this.clear();
            initTitleAndCloseButton(UiText.ALLIANCE_PROJECTS.getText(), LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), (int) UIProperties.TEN.getValue(), (int) UIProperties.TEN.getValue(), (int) UIProperties.TWENTY.getValue());
            initializeLayout();
        }
    }

    /**
     * Refreshes the time label first. An expired project then gets the timed-out message, and this
     * popup is stashed.
     */
    public void updateData() {
        updateTime();
        if (allianceProject != null && allianceProject.isExpired()) {
            GenericCharacterMessagePopup timedOut = new GenericCharacterMessagePopup(UiText.PROJECT_TIMED_OUT_TITLE.getText(), UiText.PROJECT_TIMED_OUT_MESSAGE.getTextWithPlaceholders(project.getName()), WidgetId.PROJECT_DONATION_TIMED_OUT_BUTTON);
            PopupGroup.addPopUp(timedOut);
            stash();
        }
    }

    /**
     * An upcoming project counts down to its start date; otherwise the alliance project's
     * remaining time is shown. With more than 60 seconds left, getTimerString formats the seconds;
     * at 60 or fewer, getTimeTextFromDuration gets milliseconds. With neither, the label is left
     * unchanged, but lastUpdateTime still advances.
     */
    public void updateTime() {
        if (timeLeftLabel != null && lastUpdateTime < Utility.getCurrentEpochTimeOnServer() + 1) {
            if (project.isUpComing()) {
                if ((project.getStartDate() - Utility.getCurrentEpochTimeOnServer()) > 60) {
                    if (lastUpdateTime < Utility.getCurrentEpochTimeOnServer() + 60) {
                        timeLeftLabel.setText(UiText.STARTING_IN.getText() + " : " + Utility.getTimerString(project.getStartDate() - Utility.getCurrentEpochTimeOnServer()));
                    }
                } else {
                    timeLeftLabel.setText(UiText.STARTING_IN.getText() + " : " + Utility.getTimeTextFromDuration((project.getStartDate() - Utility.getCurrentEpochTimeOnServer()) * 1000L));
                }
            } else if (allianceProject != null) {
                if (allianceProject.getTimeLeft() > 60) {
                    if (lastUpdateTime < Utility.getCurrentEpochTimeOnServer() + 60) {
                        timeLeftLabel.setText(UiText.TIME_LEFT.getText() + " : " + Utility.getTimerString(allianceProject.getTimeLeft()));
                    }
                } else {
                    timeLeftLabel.setText(UiText.TIME_LEFT.getText() + " : " + Utility.getTimeTextFromDuration(allianceProject.getTimeLeft() * 1000L));
                }
            }
            lastUpdateTime = Utility.getCurrentEpochTimeOnServer();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A reload here also consumes a finished donation, so the layout is rebuilt once per frame.
        if (reloadData) {
            reloadData();
            reloadData = false;
            if (!donationInProgress) {
                donationDone = false;
            }
        }
        // Rebuilds when donationDone is set without reloadData, as long as no donation is pending.
        if (!donationInProgress && donationDone) {
            reloadData();
            donationDone = false;
        }
        // The failure popup is raised from act, so it appears once per failure.
        if (serverRequestFailure) {
            GenericCharacterMessagePopup donationFailure = new GenericCharacterMessagePopup(UiText.DONATION_FAILED_TITLE.getText(), UiText.DONATION_FAILED_MESSAGE.getText(), WidgetId.PROJECT_DONATION_FAILURE_BUTTON);
            PopupGroup.addPopUp(donationFailure);
            serverRequestFailure = false;
        }
    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }

    /**
     * Resets the shared static flags, so that the next popup neither shows loading nor reloads on
     * its first frame.
     */
    public static void disposeOnFinish() {
        donationDone = false;
        donationInProgress = false;
        reloadData = false;
    }

    /**
     * Called after the resource purchase started from click, so the donation goes ahead with the
     * resourceDonated amount computed there.
     */
    @Override
    public void afterResourcePurchaseFinish() {
        onDonate();
    }
}
