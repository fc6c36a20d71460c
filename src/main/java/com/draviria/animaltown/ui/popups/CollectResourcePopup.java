/*
 * Shows a one-button message popup with a title, a close button and a wrapped message on a brown
 * panel. The button's clicks come back to click through the content container. Only the button's
 * own widget id is handled here, and anything else goes to PopUp. For the steel and fuel collect
 * ids, the popup asks the resource actor to collect before it closes.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class CollectResourcePopup extends PopUp {

  /**
   * These defaults apply when the constructor gets a null button text or widget id, which the
   * two-argument constructor always passes.
   */
  private String buttonText         = UiText.OKAY_TEXT.getText();
  private WidgetId buttonWidgetId   = WidgetId.YES_BUTTON;
  private String title;
  private String message;
  private IClickListener listener;
  private ResourceGeneratingActor resourceGeneratingActor;

  /**
   * The listener is cast to the resource actor, so it must be null or a ResourceGeneratingActor,
   * or the cast throws ClassCastException. Layout can run before the listener is stored because it
   * only reads the texts and the button id.
   */
  public CollectResourcePopup(final String title, final String message, final String buttonText,
      final WidgetId buttonWidgetId, final IClickListener listener) {
    super(UiAsset.BACKGROUND_MEDIUM, WidgetId.COMMON);
    this.title = title;
    this.message = message;

    if (buttonText != null) {
      this.buttonText = buttonText;
    }

    if (buttonWidgetId != null) {
      this.buttonWidgetId = buttonWidgetId;
    }

    initializeLayout();
    this.listener = listener;
    resourceGeneratingActor = (ResourceGeneratingActor) listener;
  }

  /**
   * The button becomes an OK button with id YES_BUTTON and no listener, so a click only stashes
   * the popup.
   */
  public CollectResourcePopup(final String title, final String message) {
    this(title, message, null, null, null);
  }

  private void initializeLayout() {
    initTitleAndCloseButton(title, KiwiGame.getSkin().getStyle(
        LabelStyleName.BOLD_32_CUSTOM_BROWN), UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H)
        .padTop(10).padRight(10);

    Container mainContainer = new Container();
    final VerticalContainer contentContainer = new VerticalContainer();

    final Container messageContainer = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
    final Label promptLabel = new CustomLabel(message, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
    // centered horizontally and vertically
    promptLabel.setAlignment(1, 1);
    promptLabel.setWrap(true);

    messageContainer.add(promptLabel).expand();
    contentContainer.add(messageContainer).padRight(30).padBottom(10);

    contentContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,
      buttonWidgetId, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.RATE_APP_POPUP_BUTTON))
      .padBottom(10).padRight(30);
    contentContainer.setListener(this);
    mainContainer.add(contentContainer).expand().right();
    add(mainContainer).expand().fill();
  }

  @Override
  public void click(WidgetId widgetId) {
    // Example: with COLLECT_FUEL_BUTTON and an actor listener, a click collects, stashes the popup
    // and still forwards the click to the listener.
    if (widgetId == buttonWidgetId) {
      if (widgetId == WidgetId.COLLECT_STEEL_BUTTON || widgetId == WidgetId.COLLECT_FUEL_BUTTON) {
        resourceGeneratingActor.collectResource();
        this.stash();
      }
      if (listener != null) {
        listener.click(widgetId);
      } else {
        this.stash();
      }
    } else {
      // Other widgets, such as the close button, use PopUp's handling.
      super.click(widgetId);
    }
  }
  @Override
  protected void pushRequiredTextureAssets() {
  }
}
