/*
 * Pairs a string key with an array of Reward entries.
 */
package com.draviria.backend;

class SourceResourceArray
{
    public String key;
    public Reward[] value;
}
