package com.draviria.acore.ui;

/**
 * Interface to let a dialog object supply its priority and can-override values
 *
 */
public interface IPopupMetaData {

    /**
     * @return
     * AutoPopup Priority for a dialog.
     */
    int getPriority();

    /**
     * @return
     * should override any other displayed dialog
     */
    boolean getCanOverride();
}
