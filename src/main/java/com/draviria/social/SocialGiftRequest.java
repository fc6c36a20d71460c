/*
 * Empty class with no fields or methods.
 */
package com.draviria.social;

public class SocialGiftRequest
{
}
