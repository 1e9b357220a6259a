/*
 * Holds one game account record: an id, a current flag kept as a string, and the game identity.
 */
package com.renlerio.szsapk.bean;

public class GameAccount {

    public String id;

    public String iscurrent;

    /**游戏名*/
    public String game;

    /**服务器*/
    public String gameserver;

    /**房间名*/
    public String gameroom;

    /**角色名*/
    public String gamenick;

}
