/*
 * Base class for modal popups: it centers a popup on the UI viewport, builds its title, close and
 * back button rows, shows a loading spinner and routes close clicks, the back key and deferred
 * stash requests to deactivation. Setting a background sizes and centers the popup, then wraps it
 * in a center-anchored group so a short scale bounce can play on first draw. activate and
 * deactivate go through the PopupGroup singleton, the guided task group and both stages. activate
 * resets the first-act and first-draw flags, so the next act and the next drawable draw each run
 * their one-time hooks again. Analytics events are logged on show and close only for popups named
 * in the configured lists.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.FUEOutroPopUp;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.quest.QuestComplete;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;

import java.util.HashMap;

public abstract class PopUp extends VerticalContainer implements IClickListener {
    /**
     * Actor name given to every title label built here, so the title can be found by name; it is
     * public, static and not final.
     */
    public static String POPUP_TITLE = "titleName";
    protected TextureAssetImage loaderImage;
    protected CustomLabel titleLabel;
    protected CustomLabel subTitleLabel;
    protected CustomSkin skin;
    protected LabelStyle titleLabelStyle;

    /**
     * Wrapper group whose origin sits at the popup's center, so scaling it grows and shrinks the
     * popup around its middle rather than its corner.
     */
    Group iGroup = new Group();
    /**
     * Set only by initializeIGroup, from the popup's width; when false the opening bounce is
     * skipped.
     */
    private boolean playAnimation = false;
    /**
     * Reset to true by activate(HashMap) and cleared after the one-time work in draw and act.
     */
    boolean firstDraw = true;
    boolean firstAct = true;

    /**
     * Checked and cleared in act, which then stashes, so a close request made through markToStash
     * is carried out on the next frame.
     */
    public boolean isMarkedToStash = false;

    protected abstract void pushRequiredTextureAssets();

    /**
     * Every other constructor chains here, so the skin and default title style are loaded before
     * any background or title code runs.
     */
    public PopUp(WidgetId widgetId) {
        super(widgetId);
        initializeDefaultLayout();
        setListener(this);
    }

    /**
     * Size-only popup: sets the size directly instead of taking it from a background asset, then
     * centers and wraps the popup like the other constructors.
     */
    public PopUp(int width, int height, WidgetId widgetId) {
        this(widgetId);
        setBackground(width, height);
    }

    public PopUp(UiAsset uiAssetBG, WidgetId widgetId) {
        this(widgetId);
        setBackground(uiAssetBG);
        setListener(this);
    }

    public PopUp(NinePatch uiAssetBG, WidgetId widgetId) {
        this(widgetId);
        setBackground(uiAssetBG);
        setListener(this);
    }

    public PopUp(TextureAssetImage textureAssetImage, WidgetId widgetId) {
        this(widgetId);
        setBackground(textureAssetImage);
        setListener(this);
    }


    /**
     * Moves the group to the popup's center and the popup to minus half its size inside it.
     * Example: a 400×300 popup centered by setPosition on an 800×480 viewport sits at (200, 90);
     * the group goes to (400, 240) and the popup to (-200, -150). The on-screen position is the
     * same, but the group origin is now the popup center. Transform stays off until an animation
     * needs it.
     */
    private void initializeIGroup() {
        iGroup.setTransform(false);
        iGroup.addActor(this);

        iGroup.setX(getX() + getWidth() / 2);
        iGroup.setY(getY() + getHeight() / 2);

        setX(-(getWidth() / 2));
        setY(-(getHeight() / 2));

        // The bounce plays only for widths strictly between half the viewport width and the full
        // width; very small and full-width popups open without it.
        if (getWidth() > (Config.UI_VIEWPORT_WIDTH / 2) && getWidth() < Config.UI_VIEWPORT_WIDTH) {
            playAnimation = true;
        }
    }

    /**
     * Each background setter takes the size from the asset first, because setPosition and
     * initializeIGroup both read getWidth and getHeight.
     */
    @Override
    public void setBackground(UiAsset backgroundAsset) {
        super.setBackground(backgroundAsset);
        setPosition();
        initializeIGroup();
    }

    @Override
    public void setBackground(TextureAssetImage textureAssetImage) {
        super.setBackground(textureAssetImage);
        setPosition();
        initializeIGroup();
    }

    @Override
    public void setBackground(NinePatch backgroundAsset) {
        super.setBackground(backgroundAsset);
        setPosition();
        initializeIGroup();
    }

    protected void setBackground(int width, int height) {
        setWidth(width);
        setHeight(height);
        setPosition();
        initializeIGroup();
    }

    /**
     * Falls back to the skin's POPUP_TITLE label style; overloads that take a style name replace
     * titleLabelStyle, and later calls reuse that replacement.
     */
    private void initializeDefaultLayout() {
        //init skin
        skin = KiwiGame.getSkin();
        titleLabelStyle = skin.get(LabelStyleName.POPUP_TITLE.getName(), LabelStyle.class);
    }

    /**
     * Replaces the titleLabelStyle field before delegating, so the chosen style also applies to
     * later overloads that use the field.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, String labelStyle) {
        titleLabelStyle = skin.get(labelStyle, LabelStyle.class);
        return initTitleAndCloseButton(labelText);
    }

    /**
     * Defaults to the blue close button with this popup as click listener, which ends in
     * click(CLOSE_BUTTON) and then stash.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText) {
        return initTitleAndCloseButton(labelText, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H);
    }

    protected Cell<Container> initTitleAndCloseButton(String labelText, UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(labelText, titleLabelStyle, this, closeButton, closeButton_h);
    }

    protected Cell<Container> initTitleAndCloseButton(String labelText, LabelStyle titleStyle, UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(labelText, titleStyle, this, closeButton, closeButton_h);
    }

    /**
     * The second string is not a style: it is an announcement line shown under the title in the
     * HYBREA_18 style.
     */
    protected Cell<Container> initTitleAndCloseButton(String titleText, String popUpText, UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(titleText, popUpText, this, closeButton, closeButton_h);
    }

    /**
     * Does nothing before a title has been built. Titles from initTitle(String, int, int,
     * LabelStyleName) and initTitleDescAndCloseButton live in local labels, so this method cannot
     * reach them.
     */
    protected void setTitle(String title){
        if(titleLabel != null){
            titleLabel.setText(title, true, false, false);
        }
    }

    protected Cell<Container> initTitleAndCloseButton(String labelText, String labelStyle, int titleTopPadding, int closeButtonTopPadding, int closeButtonRightPadding) {
        titleLabelStyle = skin.get(labelStyle, LabelStyle.class);
        return initTitleAndCloseButton(labelText, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titleTopPadding, closeButtonTopPadding, closeButtonRightPadding);
    }

    /**
     * Defaults: no extra title padding, close button padded from the top by the NINE value and
     * from the right by the TWENTY_THREE value.
     */
    protected Cell<Container> initTitleSubTitleAndCloseButton(String titleLabelText, String labelStyle, String subLabelText, String subLabelStyle) {
        return initTitleSubTitleAndCloseButton(titleLabelText, labelStyle, subLabelText, subLabelStyle, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                0f, UIProperties.NINE.getValue(), UIProperties.TWENTY_THREE.getValue());
    }

    /**
     * Defaults, in order: title label top pad SIX, subtitle pad minus FIVE (pulls it up), row pad
     * 0, close button top pad THIRTEEN, right pad TWENTY_THREE, each cast to int.
     */
    protected Cell<Container> initTitleSubTitleAndCloseButtonIntl(String titleLabelText, String labelStyle, String subLabelText, String subLabelStyle) {
        return initTitleSubTitleAndCloseButtonIntl(titleLabelText, labelStyle, subLabelText, subLabelStyle, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                (int) UIProperties.SIX.getValue(), (int) -UIProperties.FIVE.getValue(), 0, (int) UIProperties.THIRTEEN.getValue(),
                (int) UIProperties.TWENTY_THREE.getValue());
    }

    /**
     * Stacks title and subtitle in one column and puts the close button to its right. The column
     * is padded left by the close button's width, so the text stays centered across the whole row
     * rather than only the space left of the button.
     */
    protected Cell<Container> initTitleSubTitleAndCloseButton(String titleLabelText, String labelStyle, String subLabelText, String subLabelStyle, UiAsset closeButton,
                                                              UiAsset closeButton_h, float titlePadTop, float closeButtonTopPad, float closeButtonPadRight) {

        titleLabelStyle = skin.get(labelStyle, LabelStyle.class);
        LabelStyle subLabelTextStyle = skin.get(subLabelStyle, LabelStyle.class);

        Container titleAndCloseTable = new Container();

        titleAndCloseTable.setListener(this);
        VerticalContainer titleAndSubTitleContainer = new VerticalContainer();

        titleLabel = new CustomLabel(titleLabelText, titleLabelStyle);
        titleLabel.setText(titleLabelText, true, false, false);
        titleLabel.setName(POPUP_TITLE);

        subTitleLabel = new CustomLabel(subLabelText, subLabelTextStyle);

        titleAndSubTitleContainer.add(titleLabel).expand().bottom().center().padTop(UIProperties.SIX.getValue());
        // The negative top pad of TEN pulls the subtitle up against the title.
        titleAndSubTitleContainer.add(subTitleLabel).expand().top().center().padTop(-UIProperties.TEN.getValue());

        titleAndCloseTable.add(titleAndSubTitleContainer).expand().center().padLeft(closeButton.getWidth()).padTop(titlePadTop);
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(closeButtonPadRight).padTop(closeButtonTopPad);
        Cell<Container> title = add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }

    /**
     * Same layout as initTitleSubTitleAndCloseButton, but every vertical padding is passed in as
     * an int so each caller can tune the spacing.
     */
    protected Cell<Container> initTitleSubTitleAndCloseButtonIntl(String titleLabelText, String labelStyle, String subLabelText, String subLabelStyle, UiAsset closeButton,
                                                                  UiAsset closeButton_h, int titleLabelPadTop, int subtitleLabelPadTop, int titlePadTop, int closeButtonTopPad, int closeButtonPadRight) {

        titleLabelStyle = skin.get(labelStyle, LabelStyle.class);
        LabelStyle subLabelTextStyle = skin.get(subLabelStyle, LabelStyle.class);

        Container titleAndCloseTable = new Container();

        titleAndCloseTable.setListener(this);
        VerticalContainer titleAndSubTitleContainer = new VerticalContainer();

        titleLabel = new CustomLabel(titleLabelText, titleLabelStyle);
        titleLabel.setText(titleLabelText, true, false, false);
        titleLabel.setName(POPUP_TITLE);
        subTitleLabel = new CustomLabel(subLabelText, subLabelTextStyle);

        titleAndSubTitleContainer.add(titleLabel).expand().bottom().center().padTop(titleLabelPadTop);
        titleAndSubTitleContainer.add(subTitleLabel).expand().top().center().padTop(subtitleLabelPadTop);

        titleAndCloseTable.add(titleAndSubTitleContainer).expand().center().padLeft(closeButton.getWidth()).padTop(titlePadTop);
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(closeButtonPadRight).padTop(closeButtonTopPad);
        Cell<Container> title = add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }

    /**
     * Back button on the left, close button on the right. The title is padded left by the close
     * button's width and right by the back button's width, so it stays centered between the two.
     * The title label is not registered under POPUP_TITLE here.
     */
    protected Cell<Container> initTitleAndCloseAndBackButton(String labelText, LabelStyle style, IClickListener closeListener, UiAsset closeButton, UiAsset closeButton_h,
                                                             UiAsset backButton, UiAsset backButton_h,
                                                             float titleTopPadding, float closeButtonTopPadding, float closeButtonRightPadding, float backButtonTopPadding, float backButtonLeftPadding) {

        Container titleAndCloseBackTable = new Container();
        titleAndCloseBackTable.setListener(closeListener);
        Cell<Button> backButtonCell = titleAndCloseBackTable.addImageButton(backButton, backButton_h, WidgetId.BACK_BUTTON);
        backButtonCell.width(backButton.getWidth()).height(backButton.getHeight()).left().padLeft(backButtonLeftPadding).padTop(backButtonTopPadding);
        //############ Table entry Details#################
        titleLabel = new CustomLabel(labelText, style, true);
        titleLabel.setName(POPUP_TITLE);
        titleAndCloseBackTable.add(titleLabel).expand().center().padLeft(closeButton.getWidth()).padTop(titleTopPadding).padRight(backButton.getWidth());
        //##########Close button details#######
        Cell<Button> closeButtonCell = titleAndCloseBackTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(closeButtonRightPadding).padTop(closeButtonTopPadding);
        Cell<Container> title = add(titleAndCloseBackTable).expandX().fillX().top();
        return title;
    }

    /**
     * Main title builder: marks the close button texture as a required asset, registers the title
     * under WidgetId.POPUP_TITLE and top-aligns both the title and the button. The row fills the
     * popup's width, so the right-aligned button lands at the popup's right edge.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, LabelStyle style, IClickListener closeListener, UiAsset closeButton, UiAsset closeButton_h,
                                                      float titleTopPadding, float closeButtonTopPadding, float closeButtonRightPadding) {
        setRequiredAsset(closeButton.getAsset());
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(closeListener);
        //############ Table entry Details#################
        titleLabel = new CustomLabel(labelText, style, true);
        titleLabel.setName(POPUP_TITLE);
        // centered
        titleLabel.setAlignment(1);
        register(WidgetId.POPUP_TITLE, titleLabel);
        titleAndCloseTable.add(titleLabel).expand().padLeft(closeButton.getWidth()).padTop(titleTopPadding).top();
        //##########Close button details#######
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().top().padRight(closeButtonRightPadding).padTop(closeButtonTopPadding);
        Cell<Container> title = add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }

    /**
     * Title-only row with no close button; the title is still registered, so setTitle and lookups
     * by WidgetId.POPUP_TITLE work.
     */
    protected Cell<Container> initTitle(String labelText, LabelStyle style, float titleTopPadding) {
        Container titleAndCloseTable = new Container();
        //############ Table entry Details#################
        titleLabel = new CustomLabel(labelText, style, true);
        titleLabel.setName(POPUP_TITLE);
        // centered
        titleLabel.setAlignment(1);
        register(WidgetId.POPUP_TITLE, titleLabel);
        titleAndCloseTable.add(titleLabel).expand().padTop(titleTopPadding).top();
        Cell<Container> title = add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }


    protected Cell<Container> initTitleBackAndCloseButton(String labelText, LabelStyle style,IClickListener closeListener, UiAsset closeButton, UiAsset closeButton_h,
                                                          UiAsset backButton, UiAsset backButton_h,
                                                          float titleTopPadding, float backButtonTopPadding, float backButtonLeftPadding, float closeButtonTopPadding, float closeButtonRightPadding) {
        setRequiredAsset(closeButton.getAsset());
        // The container is built with this popup as listener, but setListener below replaces it
        // with closeListener, so both buttons report to closeListener.
        Container titleAndCloseTable = new Container(this);
        Cell<Button> backButtonCell = titleAndCloseTable.addImageButton(backButton,backButton_h,WidgetId.BACK_BUTTON);
        backButtonCell.left().top().padLeft(backButtonLeftPadding).padTop(backButtonTopPadding);
        titleAndCloseTable.setListener(closeListener);
        //############ Table entry Details#################
        titleLabel = new CustomLabel(labelText, style,true);
        titleLabel.setName(POPUP_TITLE);
        // centered
        titleLabel.setAlignment(1);
        register(WidgetId.POPUP_TITLE, titleLabel);
        // Unlike the other builders, the button cells get no explicit size, so the buttons keep
        // the size of their own images.
        titleAndCloseTable.add(titleLabel).expand().padRight(backButton.getWidth()).padLeft(closeButton.getWidth()).padTop(titleTopPadding).top();
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.right().top().padRight(closeButtonRightPadding).padTop(closeButtonTopPadding);
        Cell<Container> title = add(titleAndCloseTable).expandX().fillX().top();
        return title;
    }

    /**
     * Title top padding 4, close button padding 0 on both sides.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, LabelStyle style, IClickListener closeListener,
                                                      UiAsset closeButton, UiAsset closeButton_h) {
        return initTitleAndCloseButton(labelText, style, closeListener, closeButton, closeButton_h, 4, 0, 0);
    }


    //add description with style.
    protected Cell<Container> addDescription(String descriptionText, String descriptionStyle) {
        // The description sits in a fixed 500×144 cell; longer text wraps within that width, and
        // the cell does not grow to fit it.
        LabelStyle descLabelStyle = skin.get(descriptionStyle, LabelStyle.class);
        Container descTable = new Container();
        Label descLabel = new CustomLabel(descriptionText, descLabelStyle);
        descLabel.setWrap(true);
        // centered
        descLabel.setAlignment(1);
        int height = 144;
        int width = 500;
        descTable.add(descLabel).width(width).height(height).center();
        return add(descTable).fillX().left().padTop(5);
    }

    /**
     * Builds a two-line title box (title, then announcement) beside the close button; it uses the
     * current titleLabelStyle and is the only builder whose row also expands vertically.
     */
    protected Cell<Container> initTitleAndCloseButton(String labelText, String popUpText, IClickListener closeListener, UiAsset closeButton, UiAsset closeButton_h) {
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(closeListener);
        //############# Popup title details
        Table titleBox = new Table();
        titleLabel = new CustomLabel(labelText, titleLabelStyle, true);
        titleBox.add(titleLabel).expand();
        titleBox.row();
        Label announcement = new CustomLabel(popUpText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class));
        titleBox.add(announcement).expand();
        titleAndCloseTable.add(titleBox).expand();
        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().padRight(7);
        Cell<Container> title = add(titleAndCloseTable).expand().fillX().top();
        return title;
    }


    /**
     * The spinner image is made once and reused, so repeated calls and the Container overload
     * share the same actor.
     */
    protected void addLoadingActor() {
        if (loaderImage == null) {
            loaderImage = new TextureAssetImage(SpriteAsset.getCached(SpriteAssetType.GENERAL_LOADER_SPINNER));
        }
        addImage(loaderImage).expand().center();
    }

    /**
     * Ignoring the cell first keeps the table from holding space for the removed spinner;
     * invalidateHierarchy then forces parent tables to lay out again without it.
     */
    protected void removeLoadingActor() {
        if (loaderImage != null) {
            Cell imageCell = getCell(loaderImage);
            if (imageCell != null) {
                imageCell.ignore();
            }
            removeActor(loaderImage);
            invalidateHierarchy();
        }
    }

    /**
     * Same spinner, placed in a child container; pair it with removeLoadingActor(Container) on the
     * same container, because the no-argument remover looks for the cell in this popup.
     */
    protected void addLoadingActor(Container container) {
        if (loaderImage == null) {
            loaderImage = new TextureAssetImage(SpriteAsset.getCached(SpriteAssetType.GENERAL_LOADER_SPINNER));
        }
        container.addImage(loaderImage).expand();

    }

    protected void removeLoadingActor(Container container) {
        if (loaderImage != null) {
            Cell imageCell = container.getCell(loaderImage);
            if (imageCell != null) {
                imageCell.ignore();
            }
            container.removeActor(loaderImage);
            container.invalidateHierarchy();
        }
    }


    /**
     * The close button is added as a table cell pinned top-right with 10 px padding, while the
     * title stack is placed absolutely by initTitle.
     */
    protected GameStack initTitleAndCloseButton(String titleText, int titleHeight, int stackWidth, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName labelStyleName) {
        GameStack titleStack = initTitle(titleText, titleHeight, stackWidth, labelStyleName);
        addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON).top().right().expand().padRight(10f).padTop(10f);
        return titleStack;
    }

    /**
     * The stack is added with addActor, not as a cell, so table layout ignores it and
     * setY(titleHeight) fixes its height above the popup's bottom edge. The label is a local
     * variable, so the titleLabel field is left unchanged.
     */
    protected GameStack initTitle(String titleText, int titleHeight, int stackWidth, LabelStyleName labelStyleName) {
        GameStack titleStack = new GameStack(WidgetId.TITLE_STACK, stackWidth, 0);
        Label titleLabel = new CustomLabel(titleText, KiwiGame.getSkin().getStyle(labelStyleName), true);
        titleLabel.setName(POPUP_TITLE);
        // label bottom, text centered
        titleLabel.setAlignment(4, 1);
        titleStack.addActor(titleLabel);
        titleStack.setY(titleHeight);
        addActor(titleStack);
        return titleStack;
    }

    /**
     * Title and subtitle share one table inside an absolutely placed stack at y = height. The
     * returned table lets the caller adjust the title block; the close button is positioned as in
     * initTitleAndCloseButton(String, int, ...).
     */
    protected Table initTitleDescAndCloseButton(String title, String subTitle, LabelStyleName titleStyle, LabelStyleName subTitleStyle, int height, int padSubtitleBelowTitle, int stackWidth, UiAsset closeButton, UiAsset closeButton_h) {

        GameStack titleStack = new GameStack();
        titleStack.setWidth(stackWidth);
        titleStack.setY(height);
        Table titleTable = new Table();
        Label titleLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(titleStyle), true);
        // label bottom, text centered
        titleLabel.setAlignment(4, 1);
        titleTable.add(titleLabel);
        titleTable.row();
        Label titleDesc = new CustomLabel(subTitle, KiwiGame.getSkin().getStyle(subTitleStyle), true);
        titleDesc.setAlignment(4, 1);
        titleTable.add(titleDesc).padTop(padSubtitleBelowTitle);
        titleStack.addActor(titleTable);
        addActor(titleStack);


        addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON).top().right().expand().padRight(10f).padTop(10f);
        return titleTable;
    }


    /**
     * Centers on the UI viewport: for a 400×300 popup on an 800×480 viewport, x = (800−400)/2 =
     * 200 and y = (480−300)/2 = 90.
     */
    protected void setPosition() {
        setX((Config.UI_VIEWPORT_WIDTH - getWidth()) / 2);
        setY((Config.UI_VIEWPORT_HEIGHT - getHeight()) / 2);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("POPUP DEACTIVATED : " + getClass().getSimpleName());
        PopupGroup.getInstance().deactivatePopUp(this);
        KiwiGame.uiStage.getGuidedTaskGroup().onDeactivate(this);

        if (KiwiGame.gameStage != null) {
            KiwiGame.gameStage.onPopupDeactivate(this);
        }
        if (KiwiGame.uiStage != null) {
            KiwiGame.uiStage.onPopupDeactivate(this);
        }


    }

    @Override
    public boolean activate() {
        // Stages are told before PopupGroup decides anything, so they are notified even if
        // checkAndActivatePopUp then refuses this popup. Calling activate(HashMap) directly skips
        // these notifications.
        if (KiwiGame.gameStage != null) {
            KiwiGame.gameStage.onPopupActivate(this);
        }
        if (KiwiGame.uiStage != null) {
            KiwiGame.uiStage.onPopupActivate(this);
        }
        return activate(null);
    }

    /**
     * Returns false without side effects when PopupGroup refuses the popup. Otherwise it re-arms
     * the first-act and first-draw hooks, logs the shown event and returns the base class's
     * result.
     */
    public boolean activate(HashMap<String, String> extraParams) {
        boolean activate = false;
        if (PopupGroup.getInstance().checkAndActivatePopUp(this)) {
            firstAct = true;
            firstDraw = true;
            sendPopUpShownEvent(extraParams);
            EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("POPUP ACTIVATED : " + getClass().getSimpleName());
            KiwiGame.uiStage.getGuidedTaskGroup().onActivate(this);
            activate = super.activate();
        }
        return activate;

    }

    /**
     * The widget name is lowercased before the lookup, so the configured list has to hold
     * lowercase names. The first-time-play flag is sent as the string "true" or "false".
     */
    public void sendPopUpShownEvent(HashMap<String, String> extraParams) {
        String eventSource = Utility.toLowerCase(popupWidgetName());
        if (GameParameter.genericPopupActivatedEvents != null && GameParameter.genericPopupActivatedEvents.contains(eventSource)) {
            EventManager.logGenericPopupEvent(Config.GENERIC_POPUP_SHOWN_EVENT, User.getLevel(DbResource.Resource.XP), eventSource, KiwiGame.deviceApp.isFirstTimePlay() + "", extraParams);
        }
    }

    protected void playSound() {
        if (this instanceof JamPopup || this instanceof FUEOutroPopUp) {
        } else if (this instanceof QuestComplete) {

        } else {
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (firstAct) {
            PopupGroup.getInstance().activate();
            firstAct = false;
        }
        if (isMarkedToStash) {
            isMarkedToStash = false;
            stash();
        }


    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (firstDraw && isDrawable()) {
            if (playAnimation) showOpenAnimation();
            if (KiwiGame.gameStage != null) {
                KiwiGame.gameStage.onPopupShow(this);
            }
            if (KiwiGame.uiStage != null) {
                KiwiGame.uiStage.onPopupShow(this);
            }
            playSound();

            firstDraw = false;
            PopupGroup.getInstance().onPopupFirstDraw(this);
        }
    }

    /**
     * Counts as full screen only at normal resolution and only when at least 800×480 in both
     * dimensions.
     */
    public boolean isFullScreen() {
        return !Config.HIGH_RESOLUTION && (getWidth() >= 800 && getHeight() >= 480);
    }

    /**
     * Transform is turned on only for the quarter-second bounce (0.15 s up to 104%, 0.05 s down to
     * 96%, 0.05 s back to 100%). The final action turns it off again and returns true to end at
     * once, so normal frames draw without the group transform.
     */
    private void showOpenAnimation() {
        iGroup.setTransform(true);
        iGroup.addAction(Actions.sequence(
                Actions.scaleTo(1.04f, 1.04f, .15f),
                Actions.scaleTo(.96f, .96f, .05f),
                Actions.scaleTo(1, 1, .05f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        ((Group) actor).setTransform(false);
                        return true;
                    }
                }
        ));
    }

    @Override
    public void doubleClick(WidgetId widgetId) {
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            default:
                break;
        }
    }

    public void onOuterTap() {
    }

    @Override
    public void unfocus() {
    }

    @Override
    public void focus() {
    }

    /**
     * Closing is deferred: act stashes the popup on the next frame.
     */
    public void markToStash() {
        isMarkedToStash = true;
    }

    /**
     * When this popup has a close button registered on the UI stage, back is routed through click,
     * so a subclass's own close handling runs; otherwise the popup is stashed directly.
     */
    public void onBackPressed() {
        Actor closeButton = KiwiGame.uiStage.getWidget(this, WidgetId.CLOSE_BUTTON);
        if (closeButton != null) {
            click(WidgetId.CLOSE_BUTTON);
        } else {
            stash();
        }
    }

    /**
     * Deactivates, then hides the on-screen keyboard in case a text field in the popup had opened
     * it.
     */
    public void stash() {
        deactivate();
        //hide keyboard on popup closed
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public String popupWidgetName() {
        return widgetId.name();
    }

    /**
     * Closes first; the close event is logged only for lowercased names found in the configured
     * close-event list, and the event label is always "close".
     */
    public void stash(HashMap<String, String> extraParams) {
        stash();
        String eventSource = Utility.toLowerCase(popupWidgetName());
        if (GameParameter.genericPopupCloseEvents != null && GameParameter.genericPopupCloseEvents.contains(eventSource)) {
            EventManager.logGenericPopupEvent(Config.GENERIC_POPUP_CLOSE_EVENT, User.getLevel(DbResource.Resource.XP), eventSource, "close", extraParams);
        }
    }

    /**
     * Both defaults come from PopUpMetaData.DEFAULT_META_DATA; subclasses override these to change
     * priority or override behavior.
     */
    public int getPriority() {
        return PopUpMetaData.DEFAULT_META_DATA.getPriority();
    }

    public boolean canOverride() {
        return PopUpMetaData.DEFAULT_META_DATA.getCanOverride();
    }

    /**
     * True only when the actor name equals one of the four listed widget names.
     */
    public boolean isUnblocked() {
        return getName().equals(WidgetId.JAM_POPUP.getName()) || getName().equals(WidgetId.GAME_EXIT_POPUP.getName()) || getName().equals(WidgetId.SELL_ITEM_POPUP.getName()) || getName().equals(WidgetId.SHOP_POPUP.getName());
    }

    /**
     * The flare is offset by half its size, so the group origin sits at the flare's center and
     * both the scale and the rotation of -75 degrees per second turn it about that point. x and y
     * place that center inside the container.
     */
    public static void addRotatingImage(Container container, float scale, float x, float y) {
        Group flareGroup = new Group();
        Image flare = new TextureAssetImage(UiAsset.FLARE);
        // drawn over the popup, the spinning flare takes no tap meant for the buttons under it
        flare.setTouchable(Touchable.disabled);
        flare.setX(-UiAsset.FLARE.getWidth() / 2);
        flare.setY(-UiAsset.FLARE.getHeight() / 2);
        flareGroup.addActor(flare);
        container.setRequiredAsset(UiAsset.FLARE.getAsset());
        flareGroup.setX(x);
        flareGroup.setY(y);
        flareGroup.setScale(scale);
        container.addActor(flareGroup);
        // large repeat count keeps the flare spinning practically forever
        flareGroup.addAction(Actions.repeat(1000000000,
                Actions.rotateBy(-75, 1)));
    }

    /**
     * Defaults to true; subclasses override it to say whether the popup may currently be shown.
     */
    protected boolean canDisplay() {
        return true;
    }

    // announcer stuff
    public GameAssetManager.TextureAsset getAnnouncer(String announcerImage) {
        // Builds the announcer path, falling back to panda.png in the same folder, and reads a
        // 256×512 region from the image's top-left corner.
        String imagePath = Config.ANNOUNCERS_PATH + announcerImage;
        String defaultImagePath = Config.ANNOUNCERS_PATH + "panda.png";
        GameAssetManager.TextureAsset announcer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 256, 512, false);
        return announcer;
    }
}
