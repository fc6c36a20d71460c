/*
 * Holds a type string with the NewReward entries grouped under it.
 */
package com.draviria.backend;

class TypeReward
{
    public String type;
    public NewReward[] value;
}
