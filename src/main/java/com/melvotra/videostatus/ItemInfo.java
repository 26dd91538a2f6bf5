/*
 * Holds a description string and an untyped extra value as public fields.
 */
package com.melvotra.videostatus;

public class ItemInfo {
    public String description;
    public Object extra;
}
