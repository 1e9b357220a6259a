package com.renlerio.szsapk.enummanager;

/**
 * Dialog 的 Tag 和 Key
 */
public enum DialogEnum {
    /**
     * Renaming a constant changes any tag built from its name.
     */
    DIALOG_TYPE,
    Note_Detail_Dialog,
    Note_Comment_Dialog,
    Friend_Type

}
