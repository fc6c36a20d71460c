/*
 * Shows a popup describing an inspected asset, with a narrator portrait, a title and narration
 * text taken from an AssetInspectTask. Tasks are kept in a static map keyed by their target Asset.
 * The map is filled through add or initializeAssetMessageMap, which reads a comma-separated list
 * of task ids from a user preference, and convertMessageMaptoString writes that list back. show
 * opens the popup only for an asset's last state when a task is registered for it. The task's
 * hasImage flag chooses between a fullscreen layout that includes a picture of the asset and a
 * medium layout. Closing the popup reports the action through AssetInspectTask.notifyAction.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.quests.AssetInspectTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.GameStack;
import com.draviria.animaltown.ui.common.OverlayContainer;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class InspectableAssetPopup extends PopUp implements IClickListener{
    private TextureAssetImage narratorImage = null;
    public static int IMAGE_NARRATION_LENGTH = 145;
    public static int NARRATION_LENGTH = 200;
    /**
     * Narrator texture cache keyed by narrator name; image-layout names carry an "image_" prefix,
     * so the two sizes are stored as separate entries.
     */
    private static Map<String, TextureAsset> narratorAssetMap = new HashMap<String, TextureAsset>();
    /**
     * One task per asset: a later add for the same target replaces the earlier one.
     */
    private static Map<Asset, AssetInspectTask> assetMessageMap = new HashMap<Asset, AssetInspectTask>();
    private Asset asset = null;
    private AssetInspectTask assetInspectTask = null;
    private CustomSkin skin = null;
    Label narrationTitleLabel = null;
    private Cell<Label> narrationTextLabelCell = null;

    public InspectableAssetPopup(Asset asset) {
        super(WidgetId.INSPECTABLE_ASSET_POPUP);
        this.skin = KiwiGame.getSkin();
        this.asset = asset;
        // Fetched before initializeLayout, which reads this task's narrator, text and title at its
        // end.
        assetInspectTask = assetMessageMap.get(this.asset);
        initializeLayout();
    }

    /**
     * Looks the task up in the static map again instead of using the field.
     */
    private boolean hasImage() {
        AssetInspectTask task = assetMessageMap.get(asset);
        return task != null ? task.hasImage: false;
    }

    public static void add(AssetInspectTask assetInspectTask) {

        assetMessageMap.put(assetInspectTask.getTarget(), assetInspectTask);
    }

    public static void show(final AssetState assetState) {

        // Opens the popup only for a non-null state that is the asset's last state and whose asset
        // has a registered task.
        if (assetState != null && assetMessageMap.containsKey(assetState.getAsset()) && assetState.isLastState()) {

            PopUp inspectableAssetPopup = new InspectableAssetPopup(assetState.getAsset());
            PopupGroup.addPopUp(inspectableAssetPopup);
        }
    }

    private void initHeader(LabelStyleName titleLabelStyle, UiAsset closeButtonAsset, UiAsset closeButtonAssetH) {

        // The title stack is placed at a fixed offset below the popup's top: 86 for the image
        // layout and 62 for the medium one, each with its own close-button padding.
        GameStack titleStack = new GameStack(WidgetId.TITLE_STACK, (int) getWidth(), 0);
        this.narrationTitleLabel = new CustomLabel("", skin.getStyle(titleLabelStyle));
        narrationTitleLabel.setAlignment(4, 1);
        titleStack.addActor(narrationTitleLabel);
        if(hasImage()) {
            titleStack.setY(getHeight() - 86);
            addImageButton(closeButtonAsset, closeButtonAssetH, WidgetId.CLOSE_BUTTON).right().top().padTop(11).padRight(10).expand();
        }
        else {
            titleStack.setY(getHeight() - 62);
            addImageButton(closeButtonAsset, closeButtonAssetH, WidgetId.CLOSE_BUTTON).right().top().padTop(10).padRight(18).expand();
        }
        addActor(titleStack);
    }

    private void initHeader() {
        initHeader(LabelStyleName.INSPECTABLE_ASSET_POPUP_TITLE, UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H);
    }

    private void initImageHeader() {
        initHeader(LabelStyleName.INSPECTABLE_ASSET_POPUP_IMAGE_TITLE, UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H);
    }

    protected void initializeImageLayout() {
        setBackground(UiAsset.BACKGROUND_FULLSCREEN);
        initImageHeader();
        Container narrationTextContainer = new Container(UiAsset.BACKGROUND_FULLSCREEN_WINDOW);

        Label narrationTextLabel = new CustomLabel("", skin.getStyle(LabelStyleName.INSPECTABLE_ASSET_POPUP_IMAGE_DESC));
        narrationTextLabel.setWrap(true);
        narrationTextLabel.setAlignment(1, 1);

        this.narrationTextLabelCell = narrationTextContainer.add(narrationTextLabel);
        // Text wraps 40 units narrower than the window background, leaving margins inside it.
        narrationTextLabelCell.prefWidth(UiAsset.BACKGROUND_FULLSCREEN_WINDOW.getWidth() - 40).padTop(8);
        narrationTextContainer.row();
        OverlayContainer imageContainer = new OverlayContainer();
        TextureAsset imageAsset = getImageAsset();
        TextureAssetImage image = new TextureAssetImage(imageAsset);
        // The asset picture is offset by the image-narrator width minus 53, and the narrator is
        // placed at -25, so it overlaps the left edge.
        imageContainer.add(image, Config.INSPECTABLE_ASSET_NARRATOR_IMAGE_WIDTH - 53, 25);

        TextureAsset narratorAsset = getNarratorAsset(Config.INSPECTABLE_ASSET_POPUP_DEFAULT_NARRATOR_NAME);

        narratorImage = new TextureAssetImage(narratorAsset);
        imageContainer.add(narratorImage, -25, 10);

        narrationTextContainer.add(imageContainer).expand().right().fill().padRight(20);
        // Centres the text window horizontally, for example a popup 600 wide and a window 500 wide
        // give x = 50.
        narrationTextContainer.setX((getWidth() - narrationTextContainer.getWidth()) / 2);
        narrationTextContainer.setY(12); 
        addActor(narrationTextContainer);

    }


    protected void initializeLayout() {

        // Chooses the layout from the task's hasImage flag; both branches set narratorImage,
        // narrationTextLabelCell and narrationTitleLabel, which the three setters below depend on.
        if (hasImage()) {
            initializeImageLayout();
        }
        else {
            setBackground(UiAsset.BACKGROUND_MEDIUM);
            initHeader();
            Container narrationTextContainer = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM_2);
            TextureAsset narratorAsset = getNarratorAsset(Config.INSPECTABLE_ASSET_POPUP_DEFAULT_NARRATOR_NAME);
            this.narratorImage = new TextureAssetImage(narratorAsset);
            this.narratorImage.setX(-29);
            this.narratorImage.setY(8);
            narrationTextContainer.addActor(this.narratorImage);
            Label narrationTextLabel = new CustomLabel("", skin.getStyle(LabelStyleName.INSPECTABLE_ASSET_POPUP_DESC));
            narrationTextLabel.setWrap(true);
            narrationTextLabel.setAlignment(1);
            narrationTextLabel.setAlignment(1, 8);
            this.narrationTextLabelCell = narrationTextContainer.add(narrationTextLabel).width(205).expand().right().padRight(35).top().padTop(20);
            narrationTextContainer.setX((getWidth() - narrationTextContainer.getWidth()) / 2);
            narrationTextContainer.setY(32);
            addActor(narrationTextContainer);
            // Only the medium layout shifts the popup by half its size, which centres it on the
            // parent's origin.
            setX(-getWidth() / 2);
            setY(-getHeight() / 2);
        }
        // The default narrator image from the layout is swapped for the task's narrator here,
        // after every widget it writes to exists.
        setNarrator(assetInspectTask.narrator);
        setNarrationText(assetInspectTask.narrationText);
        setNarrationTitle(Utility.toUpperCase(assetInspectTask.narrationTitle));
    }

    private void setNarrator(String narratorName) {

        TextureAsset narratorAsset = getNarratorAsset(narratorName);
        this.narratorImage.setAsset(narratorAsset);
    }

    private void setNarrationText(String narrationText) {

        String narration = narrationText;
        narrationTextLabelCell.getWidget().setText(narration);
    }

    private void setNarrationTitle(String narrationTitle) {

        this.narrationTitleLabel.setText(narrationTitle);
    }

    private TextureAsset getImageAsset() {

        // The asset picture path is the inspect folder followed by "/<asset id>.png".
        String actualImagePath = Config.ASSET_FOLDER_INSPECTABLE_ASSET_POPUP + "/" + this.asset.id + ".png";
        return TextureAsset.get(actualImagePath, 0, 0, Config.INSPECTABLE_ASSET_IMAGE_WIDTH, Config.INSPECTABLE_ASSET_IMAGE_HEIGHT, false);
    }

    private TextureAsset getNarratorAsset(String narratorName) {
        
        int width = Config.INSPECTABLE_ASSET_NARRATOR_WIDTH;
        int height = Config.INSPECTABLE_ASSET_NARRATOR_HEIGHT;
        // The image layout uses prefixed names and its own narrator dimensions, so a narrator has
        // one texture per layout.
        if (hasImage()) {
            narratorName = "image_"+narratorName;
            width = Config.INSPECTABLE_ASSET_NARRATOR_IMAGE_WIDTH;
            height = Config.INSPECTABLE_ASSET_NARRATOR_IMAGE_HEIGHT;
        }
        if (!narratorAssetMap.containsKey(narratorName)) {
            // Both paths point into the inspect folder; the default narrator's path is passed to
            // TextureAsset.get alongside the requested one.
            String actualImagePath = Config.ASSET_FOLDER_INSPECTABLE_ASSET_POPUP + "/" + "narrator_" + narratorName + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_INSPECTABLE_ASSET_POPUP + "/" + "narrator_"
                            + Config.INSPECTABLE_ASSET_POPUP_DEFAULT_NARRATOR_NAME + ".png";
            TextureAsset tAsset = TextureAsset.get(actualImagePath, defaultImagePath, 0, 0, width, height, false);
            narratorAssetMap.put(narratorName, tAsset);
        }
        return narratorAssetMap.get(narratorName);
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    @Override
    public void click(WidgetId widgetId) {

        // Notifies the inspect task before super.click handles the close.
        if (widgetId == WidgetId.CLOSE_BUTTON) {
            AssetInspectTask.notifyAction(this.asset);
        }
        super.click(widgetId);
    }
    
    public static void initializeAssetMessageMap() {

        // Stored as comma-separated task ids, for example "3,7".
        String assetInspectTaskIds = User.getPreference("kiwi_inspect_task_ids");
        if (assetInspectTaskIds != null && !assetInspectTaskIds.equals("")) {
            String[] assetInspectTaskIdArray = assetInspectTaskIds.split(",");
            // A SQLException from the DAO stops the loop; tasks loaded before it stay in the map.
            try {
                for (String taskIdString : assetInspectTaskIdArray) {
                    int taskId = 0;
                    try {
                        // Entries that fail to parse are skipped, so "3,x,7" loads tasks 3 and 7.
                        taskId = Integer.parseInt(taskIdString);
                    }
                    catch (Exception e) {
                        continue;
                    }
                    AssetInspectTask assetInspectTask = AssetHelper.getAssetInspectTaskDao().queryForId(taskId);
                    if (assetInspectTask == null) {
                        Gdx.app.debug("WARNING", "Failed to load Asset Inspect Task for id = " + taskId);
                    }
                    else {
                        assetMessageMap.put(assetInspectTask.getTarget(), assetInspectTask);
                        Gdx.app.debug("LOADING_TAG", "Loaded Asset Inspect Task for id = " + taskId);

                    }
                }
            }
            catch (SQLException ex) {
                Gdx.app.debug(InspectableAssetPopup.class.getName(), "Exception in getting the Asset inspect task dao.", ex);
            }
        }
    }

    /**
     * Joins the ids of all registered tasks with commas and stores the result in the same
     * preference key that initializeAssetMessageMap reads; an empty map stores an empty string.
     */
    public static void convertMessageMaptoString() {
        
        String assetInspectTaskIds = "";
        for(Asset asset : assetMessageMap.keySet()) {
            assetInspectTaskIds += assetMessageMap.get(asset).getTaskId()+",";
        }
        if(!assetInspectTaskIds.equals("")){
            // Drops the trailing comma, so "3,7," becomes "3,7".
            assetInspectTaskIds = assetInspectTaskIds.substring(0, assetInspectTaskIds.length() - 1);
        }
        User.setPreference("kiwi_inspect_task_ids", assetInspectTaskIds);
    }
}
