package com.mivezo.lib.utils;

/**
 * 文件操作类
 */
public class FileUtil {

}
