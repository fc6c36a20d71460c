/*
 * Holds a source string with its array of TypeReward groups.
 */
package com.draviria.backend;

class SourceTypeRewardArray
{
    public String source;
    public TypeReward[] value;
}
