/*
 * Data holder wrapping a single third-party name string.
 */
package com.wellaza.apzone.singleting.model.sound;

public class ThirdpartyName {
    public String name ;
}
