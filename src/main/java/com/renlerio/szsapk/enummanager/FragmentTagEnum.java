/*
 * Tags for the note detail and note comment dialog fragments.
 */
package com.renlerio.szsapk.enummanager;

public enum FragmentTagEnum {
    Note_Detail_Dialog,
    Note_Comment_Dialog
}
