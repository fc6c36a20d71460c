/*
 * Constants for the four directions left, right, up and down.
 */
package com.draviria.acore.ui;

public enum Direction {
      LEFT, RIGHT, UP, DOWN
}
