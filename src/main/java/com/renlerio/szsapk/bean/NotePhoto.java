/*
 * One picture entry of a note, with a label and two image sizes.
 */
package com.renlerio.szsapk.bean;

public class NotePhoto {
    /** 标签 */
    public String des;

    /** 小图 */
    public String ico;

    /** 大图 */
    public String pic;
}
