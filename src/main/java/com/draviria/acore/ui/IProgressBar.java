/*
 * A progress bar is given an integer range, then advanced to or by a value.
 */
package com.draviria.acore.ui;

public interface IProgressBar {
    void initialize(int start,int end);
    float getCurrentProgressValue();
    void updateProgress(float progress);
    void updateProgressBy(float increment);
}
