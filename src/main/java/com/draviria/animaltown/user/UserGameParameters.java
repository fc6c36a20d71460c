/*
 * Declares a class with no fields or methods of its own.
 */
package com.draviria.animaltown.user;

public class UserGameParameters {
}
