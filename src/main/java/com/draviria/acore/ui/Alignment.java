package com.draviria.acore.ui;

/*
 * DomainEntity to manage common alignments
 */
public enum Alignment {
	/**
	 * Nine anchor points combining a horizontal and a vertical side.
	 */
	LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, CENTER_TOP, CENTER_BOTTOM, CENTER_LEFT, CENTER_RIGHT, CENTER
}
