/*
 * Plain field holder for one element of the list that SZSRequest parses from JSON.
 */
package com.renlerio.szsapk.bean;

/**
 * 随真是
 */
public class SZSInfo {

    public String content;
    public int luyun;
    public int danchang;
    public String header;
    public String url;
    public int star;
    public String room;
    public String nick;
}
