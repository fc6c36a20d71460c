/*
 * Shows a quest narration popup: an announcer portrait slides in from a screen edge, then a
 * dialogue box shows the quest text one "//"-separated segment per tap, and then the portrait
 * slides back out. The isIntro and isEnemy flags choose the text, the orientation and the
 * portrait, and on exit they decide which quest popup opens next. The constructor fixes the text
 * and the orientation before the three initialize methods run, because those methods read
 * orientation and place their widgets inside mainContainer. animationType is set with each slide
 * and tells the shared completion action whether to reveal the dialogue or to stash the popup and
 * hand over.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.OverlayContainer;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopUpMetaData;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.Arrays;
import java.util.List;

public class QuestIntro extends PopUp implements IClickListener {
    private CustomSkin skin;
    private Quest quest;
    /**
     * Records which slide was started last. The completion action reads it when a slide ends, and
     * next() checks it so that a second exit cannot start.
     */
    private AnimationType animationType;
    /**
     * Holds the segments from splitting the translated text on "//". String.split drops trailing
     * empty segments, so "A//B//" gives two.
     */
    private List<String> descriptionList;
    private Label descLabel;
    /**
     * These four fields are filled lazily by the matching getters, so each portrait asset is
     * looked up at most once per popup.
     */
    private GameAssetManager.TextureAsset introAnnouncer;
    private GameAssetManager.TextureAsset enemyIntroAnnouncer;
    private GameAssetManager.TextureAsset outroAnnouncer;
    private GameAssetManager.TextureAsset enemyOutroAnnouncer;

    private Action entryAnimation;
    private Action exitAnimation;
    /**
     * A single Action, created on first use and appended after both the entry slide and the exit
     * slide.
     */
    private Action completionListener;
    /**
     * Index of the next segment to show, not the one on screen. It is already 1 after
     * initializeDialogueBox sets the first segment.
     */
    private int currentDescriptionIndex = 0;
    private TextButton nextButton;
    private Container announcerImageContainer;
    private Container dialogueContainer;
    private Quest.Orientaition orientation;
    private OverlayContainer mainContainer;
    private boolean isIntro;
    private boolean isEnemy;

    private enum AnimationType {
        ENTRY_ANIMATION,
        EXIT_ANIMATION,
    }

    private static UiAsset getDialogBoxBg() {
        return UiAsset.get("ui/quest/quest_intro/bgnarrationblue.png", 0,0,537,168, false);
    }

    private static UiAsset getArrowButton() {
        return UiAsset.get("ui/quest/quest_intro/btnarrowdown.png", 0,0,64,48, false);
    }

    /**
     * Announcer frame used only by the two centred orientations; RIGHT_CENTER draws it mirrored.
     */
    private static UiAsset getAnnouncerBg() {
        return UiAsset.get("ui/quest/quest_intro/bgnarration2left.png", 0,0,249,178, false);
    }


    public QuestIntro(Quest quest, boolean isIntro, boolean isEnemy, CustomSkin _skin) {
        // The popup id depends only on isIntro and carries the quest id as a suffix.
        super(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT - 1, isIntro ? WidgetId.QUEST_INTRO_POPUP.setSuffix(quest.id) : WidgetId.QUEST_OUTRO_POPUP.setSuffix(quest.id));
        this.quest = quest;
        this.skin = _skin;
        this.isIntro = isIntro;
        this.isEnemy = isEnemy;

        // Each of the four flag combinations has its own translated text and orientation getter.
        // The same combination later picks the portrait in initializeAnnouncer and the follow-up
        // popup in the completion action.
        if (isIntro && !isEnemy) {
            descriptionList = Arrays.asList(IntlTranslation.getTranslation(this.quest.description).split("//"));
            orientation = quest.getQuestOrientation();
        } else if (isIntro && isEnemy) {
            descriptionList = Arrays.asList(IntlTranslation.getTranslation(this.quest.enemyDescription).split("//"));
            orientation = quest.getEnemyQuestOrientation();
        } else if (!isIntro && isEnemy) {
            descriptionList = Arrays.asList(IntlTranslation.getTranslation(this.quest.enemyFinishedDescription).split("//"));
            orientation = quest.getEnemyQuestOutroOrientation();
        } else {
            descriptionList = Arrays.asList(IntlTranslation.getTranslation(this.quest.finishedDescription).split("//"));
            orientation = quest.getQuestOutroOrientation();
        }        
        
        // Registers this popup as its own click listener so that taps on it reach click().
        setListener(this);
        addListener(getListener());
        // Order matters here: mainContainer must exist before the dialogue box and the announcer
        // are added to it.
        initializeMainContainer();
        initializeDialogueBox();
        initializeAnnouncer();
    }

    private void initializeMainContainer() {
        mainContainer = new OverlayContainer();
        mainContainer.size(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT);
        // RIGHT anchors the overlay to the bottom-right. Every other orientation, the centred ones
        // included, anchors it to the bottom-left.
        if (orientation == Quest.Orientaition.RIGHT)
            add(mainContainer).expand().bottom().right();
        else
            add(mainContainer).expand().bottom().left();
    }

    private void initializeAnnouncer() {
        TextureAssetImage announcerImage;
        if (isIntro && !isEnemy)
            announcerImage = new TextureAssetImage(getIntroAnnouncer());
        else if (isIntro && isEnemy)
            announcerImage = new TextureAssetImage(getEnemyIntroAnnouncer());
        else if (!isIntro && isEnemy)
            announcerImage = new TextureAssetImage(getEnemyOutroAnnouncer());
        else
            announcerImage = new TextureAssetImage(getOutroAnnouncer());

        // Each branch places the portrait off screen and stores the slide in and the slide back.
        // RIGHT and RIGHT_CENTER start at x = W, just past the right edge; the other cases start
        // at minus their own width, just left of 0.
        if (orientation == Quest.Orientaition.RIGHT ) {
            announcerImageContainer = new Container();
            // flip() mirrors the portrait for the two right-hand placements; the left cases leave
            // it as loaded.
            announcerImage.flip();
            announcerImageContainer.addImage(announcerImage);
            mainContainer.add(announcerImageContainer, Config.UI_VIEWPORT_WIDTH, -UIProperties.SEVEN_HUNDRED_SEVENTY.getValue());
            entryAnimation = Actions.moveTo(Config.UI_VIEWPORT_WIDTH - announcerImage.getWidth() + UIProperties.ONE_HUNDRED_AND_TEN.getValue(),
                    -UIProperties.THREE_HUNDRED_SEVENTY.getValue(),
                    0.25f);
            exitAnimation = Actions.moveTo(Config.UI_VIEWPORT_WIDTH,
                    -UIProperties.SEVEN_HUNDRED_SEVENTY.getValue(),
                    0.25f);
        } else if (orientation == Quest.Orientaition.RIGHT_CENTER) {
            // Draws the frame mirrored. flip(true, false) toggles the region's horizontal flip, so
            // flipping again after drawing leaves the region as it was for any later draw.
            announcerImageContainer = new Container(getAnnouncerBg()) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    backgroundAsset.getAsset().flip(true, false);
                    super.draw(batch, parentAlpha);
                    backgroundAsset.getAsset().flip(true, false);
                }
            };
            announcerImage.flip();
            announcerImageContainer.addImage(announcerImage).expand().right().top().padRight(UIProperties.SIX.getValue()).padTop(UIProperties.SIX.getValue()) ;
            mainContainer.add(announcerImageContainer, Config.UI_VIEWPORT_WIDTH, 0);
            // Worked example, assuming the asset widths are the 537 and 249 passed to UiAsset.get
            // and FIFTY is 50. Here x = (W + 238) / 2, while the box spans (W - 736) / 2 to (W +
            // 338) / 2. The frame therefore overlaps the box by 50, and the 736-wide pair is
            // centred.
            entryAnimation = Actions.moveTo((Config.UI_VIEWPORT_WIDTH + getDialogBoxBg().getWidth() - getAnnouncerBg().getWidth() - (int)UIProperties.FIFTY.getValue())/2,
                    0,
                    0.25f);
            exitAnimation = Actions.moveTo(Config.UI_VIEWPORT_WIDTH,
                    0,
                    0.25f);
        } else if (orientation == Quest.Orientaition.LEFT_CENTER) {
            announcerImageContainer = new Container(getAnnouncerBg());
            announcerImageContainer.addImage(announcerImage).expand().left().top().padLeft(UIProperties.SIX.getValue()).padTop(UIProperties.SIX.getValue());
            mainContainer.add(announcerImageContainer, -getAnnouncerBg().getWidth(), 0);
            // This is the mirror of RIGHT_CENTER. With widths 249 and 537 and FIFTY at 50, x = (W
            // - 736) / 2 and the box starts at (W - 338) / 2. That is 199 past the frame's left
            // edge, so the two overlap by 50.
            int x = (Config.UI_VIEWPORT_WIDTH - getAnnouncerBg().getWidth() - getDialogBoxBg().getWidth() + (int)UIProperties.FIFTY.getValue())/2;
            entryAnimation = Actions.moveTo(x, 0, 0.25f);
            exitAnimation = Actions.moveTo(-getAnnouncerBg().getWidth(), 0, 0.25f);
        } else {
            announcerImageContainer = new Container();
            announcerImageContainer.addImage(announcerImage);
            mainContainer.add(announcerImageContainer, -announcerImage.getWidth(), -UIProperties.SEVEN_HUNDRED_SEVENTY.getValue());
            entryAnimation = Actions.moveTo(-UIProperties.ONE_HUNDRED_AND_TEN.getValue(), -UIProperties.FOUR_HUNDRED_FIFTEEN.getValue(), 0.25f);
            exitAnimation = Actions.moveTo(-announcerImage.getWidth(), -UIProperties.SEVEN_HUNDRED_SEVENTY.getValue(), 0.25f);
        }

        // When the slide ends, the completion action sees ENTRY_ANIMATION and makes the box
        // visible. Until then next() may still advance segments, but it will not start the exit,
        // because it requires a visible box.
        announcerImageContainer.addAction(Actions.sequence(entryAnimation, getCompletionListener()));
        animationType = AnimationType.ENTRY_ANIMATION;
    }

    private void initializeDialogueBox() {
        dialogueContainer = new VerticalContainer(getDialogBoxBg(), WidgetId.QUEST_INTRO_NEXT_BUTTON);
        // Stays hidden until the entry slide completes; see getCompletionListener.
        dialogueContainer.setVisible(false);
        currentDescriptionIndex = 0;

        // Set quest description.
        Label.LabelStyle descStyle = skin.getStyle(LabelStyleName.HYBREA_18);
        descLabel = new CustomLabel("", descStyle, true);
        descLabel.setWrap(true);
        descLabel.setAlignment(8);
        // Shows the first segment and moves the index to 1, so the first tap shows the second
        // segment.
        setDescription(getNextDescription());
        Cell<Label> descLabelCell = dialogueContainer.add(descLabel).expandX().top().left()
                .padTop(UIProperties.FOURTEEN.getValue())
                .padLeft(UIProperties.THIRTY.getValue());
        // A wrapping label needs a width from its cell to break lines against, so the cell gets a
        // fixed width here.
        descLabelCell.width((int)dialogueContainer.getWidth() - UIProperties.SIXTY.getValue());

        // Set Action Button.
        Cell<Button> nextButtonCell = dialogueContainer.addTextButton(getArrowButton(), getArrowButton(),
                WidgetId.QUEST_INTRO_NEXT_BUTTON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21))
                .expand().bottom().padBottom(-UIProperties.TEN.getValue());
        if (orientation == Quest.Orientaition.RIGHT || orientation == Quest.Orientaition.RIGHT_CENTER) {
            nextButtonCell.left().padLeft(UIProperties.FOURTY.getValue());
        } else { 
            nextButtonCell.right().padRight(UIProperties.FOURTY.getValue());
        }
        // Kept so that setNextButtonText can reach the button later.
        nextButton = (TextButton)nextButtonCell.getWidget();
        // Taps on the box reach click() through the same listener as the popup.
        dialogueContainer.setListener(this);
        dialogueContainer.addListener(getListener());

        // Sets the box x for each orientation. For the centred cases these formulas pair with the
        // announcer targets above, so the frame and the box overlap.
        if (orientation == Quest.Orientaition.RIGHT)
            mainContainer.add(dialogueContainer, Config.UI_VIEWPORT_WIDTH - getDialogBoxBg().getWidth() - UIProperties.TWO_HUNDRED_TWELVE.getValue(), UIProperties.TEN.getValue());
        else if (orientation == Quest.Orientaition.RIGHT_CENTER) {
            int x = (Config.UI_VIEWPORT_WIDTH - getAnnouncerBg().getWidth() - getDialogBoxBg().getWidth() + (int)UIProperties.FIFTY.getValue())/2;
            mainContainer.add(dialogueContainer, x, UIProperties.TEN.getValue());
        } else if (orientation == Quest.Orientaition.LEFT_CENTER) {
            mainContainer.add(dialogueContainer, (Config.UI_VIEWPORT_WIDTH - getDialogBoxBg().getWidth() + getAnnouncerBg().getWidth() - (int)UIProperties.FIFTY.getValue())/2, UIProperties.TEN.getValue());
        } else
            mainContainer.add(dialogueContainer, UIProperties.TWO_HUNDRED_TWELVE.getValue(), UIProperties.TEN.getValue());
    }

    private void setDescription(String description) {
        descLabel.setText(description);
    }

    private void setNextButtonText() {
        nextButton.setText("");
    }

    private boolean hasNextDescription() {
        return currentDescriptionIndex < descriptionList.size();
    }

    /**
     * Returns the segment at the index and advances the index. Once all segments are shown it
     * returns null, which next() takes as the signal to leave.
     */
    private String getNextDescription() {
        String nextDesc = null;
        if (hasNextDescription()) {
            nextDesc = descriptionList.get(currentDescriptionIndex);
            currentDescriptionIndex++;
        }
        return nextDesc;
    }

    @Override
    public void onBackPressed() {
        performExitAnimation();
    }

    @Override
    public void click(WidgetId widgetId) {
        // The popup, outro and arrow button ids all advance the narration; any other id is
        // ignored.
        switch (widgetId) {
            case QUEST_INTRO_POPUP:
            case QUEST_OUTRO_POPUP:
            case QUEST_INTRO_NEXT_BUTTON:
                next();
                break;
        }
    }

    /**
     * Example with three segments A, B and C: A is shown at build time, taps show B and then C,
     * and the third tap finds no segment and starts the exit.
     */
    private void next() {
        String nextDesc = getNextDescription();
        if (nextDesc != null) {
            setDescription(nextDesc);
            setNextButtonText();
        } else if (animationType != AnimationType.EXIT_ANIMATION && dialogueContainer.isVisible()) {
            performExitAnimation();
            // Restarts the quest queue's animation as the popup starts to leave.
            KiwiGame.uiStage.questQueueUI.restartAnimation();
        }
    }

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    /**
     * Looks up the portrait once and caches it. The path is the quest's announcer name under the
     * characters folder, with a default path passed alongside; the centred orientations use a box
     * default and the smaller region size.
     */
    public GameAssetManager.TextureAsset getIntroAnnouncer() {
        if (introAnnouncer == null) {
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + quest.getQuestAnnouncer() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if (orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyboxneutral.png";
                introAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.ONE_HUNDRED_AND_SIXTY_THREE.getValue(), (int)UIProperties.ONE_HUNDRED_AND_FOURTY_FIVE.getValue(), false);
            }
            else
                introAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue(), (int)UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue(), false);
        }
        return introAnnouncer;
    }

    /**
     * Same as getIntroAnnouncer, but with the enemy announcer name and a different box default.
     */
    public GameAssetManager.TextureAsset getEnemyIntroAnnouncer() {
        if (enemyIntroAnnouncer == null) {
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + quest.getEnemyQuestAnnouncer() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if (orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyboxready.png";
                enemyIntroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.ONE_HUNDRED_AND_SIXTY_THREE.getValue(), (int)UIProperties.ONE_HUNDRED_AND_FOURTY_FIVE.getValue(), false);
            }
            else
                enemyIntroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue(), (int)UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue(), false);
        }
        return enemyIntroAnnouncer;
    }

    public GameAssetManager.TextureAsset getOutroAnnouncer() {
        if (outroAnnouncer == null) {
            // When no outro announcer is named, the intro portrait is returned and outroAnnouncer
            // stays null. Each call then goes back through getIntroAnnouncer, which caches its own
            // result.
            String announcer = quest.getQuestOutroAnnouncer();
            if (announcer == null)
                return getIntroAnnouncer();
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + announcer + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if (orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyboxready.png";
                outroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.ONE_HUNDRED_AND_SIXTY_THREE.getValue(), (int)UIProperties.ONE_HUNDRED_AND_FOURTY_FIVE.getValue(), false);
            }
            else
                outroAnnouncer =  GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue(), (int)UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue(), false);
        }
        return outroAnnouncer;
    }

    public GameAssetManager.TextureAsset getEnemyOutroAnnouncer() {
        if (enemyOutroAnnouncer == null) {
            // Falls back to the enemy intro portrait in the same way.
            String announcer = quest.getEnemyQuestOutroAnnouncer();
            if (announcer == null)
                return getEnemyIntroAnnouncer();
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + announcer + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            if (orientation == Quest.Orientaition.LEFT_CENTER || orientation == Quest.Orientaition.RIGHT_CENTER) {
                defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyboxready.png";
                enemyOutroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.ONE_HUNDRED_AND_SIXTY_THREE.getValue(), (int)UIProperties.ONE_HUNDRED_AND_FOURTY_FIVE.getValue(), false);
            }
            else
                enemyOutroAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int)UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue(), (int)UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue(), false);
        }
        return enemyOutroAnnouncer;
    }

    /**
     * Both slides share this one action. It finishes in a single act call by returning true, and
     * what it does depends on animationType at that moment.
     */
    public Action getCompletionListener() {
        if (completionListener == null) {
            completionListener = new Action() {
                @Override
                public boolean act(float delta) {
                    if (AnimationType.ENTRY_ANIMATION == animationType) {
                        dialogueContainer.setVisible(true);
                    }
                    if (AnimationType.EXIT_ANIMATION == animationType) {
                        // Exit hand-over: the intro leads to the enemy intro, the enemy intro to
                        // the task popup, the outro to the enemy outro, and the enemy outro to the
                        // completion popup.
                        stash();
                        if (QuestIntro.this.isIntro && !QuestIntro.this.isEnemy) {
                            quest.getQuestUI().showQuestEnemyIntroPopup();
                        } else if (QuestIntro.this.isIntro && QuestIntro.this.isEnemy) {
                            quest.getQuestUI().showQuestTaskPopup();
                        } else if (!QuestIntro.this.isIntro && !QuestIntro.this.isEnemy) {
                            quest.getQuestUI().showQuestEnemyOutroPopup();
                        } else {
                            quest.getQuestUI().showQuestCompletePopup();
                        }
                    }
                    return true;
                }
            };
        }
        return completionListener;
    }

    @Override
    public int getPriority() {
        // Priority and override both come from the QUEST_POPUP entry of PopUpMetaData.
        return PopUpMetaData.QUEST_POPUP.getPriority();
    }

    @Override
    public boolean canOverride() {
        return PopUpMetaData.QUEST_POPUP.getCanOverride();
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    private void performExitAnimation() {
        // animationType is set after addAction because the sequence only runs on a later act call.
        // By then the completion action sees EXIT_ANIMATION.
        dialogueContainer.deactivate();
        announcerImageContainer.addAction(Actions.sequence(exitAnimation, getCompletionListener()));
        animationType = AnimationType.EXIT_ANIMATION;
    }

    @Override
    public void onOuterTap() {
        // A tap outside the popup also advances the narration, after the base handling runs.
        super.onOuterTap();
        next();
    }
}
