package com.renlerio.szsapk.enummanager;

/**
 * Intent 传递 bundle  Key  集合
 */
public enum BundleEnum {

    /**
     * Enum names serve as keys, so renaming a constant changes the key.
     */
    Note_Array_Data, Note_Head_Data, Note_Array_Page, DATA,

    Share_Content



}
