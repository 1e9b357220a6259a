/*
 * Lists the note sections, each with a numeric type and a display title.
 */
package com.renlerio.szsapk.enummanager;

public enum NoteEnum {
    Essence(0, "精华"),
    Ranking(1, "排行"),
    Discuss(2, "讨论区"),
    Reality(3, "真人秀"),
    SameServer(4, "同服"),
    Duel(5, "约战区"),
    Oauth(6, "认证区"),
    Issues(7, "站务区"),
    My(8, "我的")
    ;

    private String name;
    private int type;

    /**
     * Types run 0 through 8 in declaration order, so getValue equals ordinal() for every constant.
     */
    NoteEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getValue() {
        return type;
    }

    public String getTitleName() {
        return name;
    }
}
