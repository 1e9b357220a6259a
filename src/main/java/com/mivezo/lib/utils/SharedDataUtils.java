/*
 * Singleton front for one private SharedPreferences file that stores a server list, note states,
 * hot search keywords and arbitrary strings. init stores the context. Methods that touch
 * preferences first call initTools, which reports false until a context is set. Note states live
 * in an in-memory ArrayMap. saveNoteToXml writes that map as JSON, and getAllNoteData reloads it.
 */
package com.mivezo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * SharedPreferences data  utils;
 */
public class SharedDataUtils {

    private Context context;
    public SharedPreferences sharesPre;
    /**
     * One Editor is reused for all writes. Each save commits synchronously and returns the commit
     * result.
     */
    public SharedPreferences.Editor editor;
    public static SharedDataUtils instance;
    private ArrayMap<String, Integer> allNoteData;
    private ArrayList<String> hoteKeyList;

    public void init(Context context) {
        this.context = context;
        initTools();
    }

    public static SharedDataUtils getInstance() {
        if (instance == null)
            instance = new SharedDataUtils();
        return instance;
    }

    /**
     * Runs safely on every call: the preferences and editor are created only once, and after that
     * it only checks that a context is present.
     */
    private boolean initTools() {
        if (context != null) {
            if (sharesPre == null) {
                sharesPre = context.getSharedPreferences("szsapk", Context.MODE_PRIVATE);
            }
            if (editor == null) {
                editor = sharesPre.edit();
            }
            return true;
        }
        return false;
    }

    /**
     * 保存所有服务器列表信息
     *
     * @param serversStr serversStr
     * @return boolean
     */
    public boolean saveAllServers(String serversStr) {
        // Empty or null strings are not saved and yield false, which leaves any earlier stored
        // list in place.
        if (initTools() && !TextUtils.isEmpty(serversStr)) {
            editor.putString("servers_list", serversStr);
            return editor.commit();
        }
        return false;
    }

    /**
     * 得到保存在SharedPreferences里指定所有游戏服务器配置信息
     *
     * @return String
     */
    public String getAllServers() {
        if (initTools()) {
            return sharesPre.getString("servers_list", null);
        }
        return null;
    }

    /**
     * 保存所有笔记状态信息
     *
     * @param noteId noteId
     * @param statue statue
     */
    public void saveNoteStatueData(String noteId, int statue) {
        if (allNoteData == null) {
            allNoteData = new ArrayMap<>();
        } else {
            if (allNoteData.size() > 200) {
                for (int i = 0; i < 100; i++) {
                    allNoteData.removeAt(i);
                }
            }
        }
        // put replaces the state of an existing noteId. Nothing is persisted until saveNoteToXml
        // runs.
        allNoteData.put(noteId, statue);
    }

    /***
     * 保存笔记信息数据到XML文件里
     */
    public boolean saveNoteToXml() {
        // An empty or absent map is not written, so emptying the notes in memory leaves the stored
        // JSON unchanged.
        if (allNoteData != null && !allNoteData.isEmpty()) {
            if (initTools()) {
                Gson gson = new Gson();
                return editor.putString("notes_data", gson.toJson(allNoteData)).commit();
            }
        }
        return false;
    }

    /**
     * 得到保存在SharedPreferences里指定所有笔记信息
     *
     * @return ArrayMap<String, Integer>
     */
    public ArrayMap<String, Integer> getAllNoteData() {
        if (initTools()) {
            String jData = sharesPre.getString("notes_data", null);
            // When stored JSON exists, it replaces the map's contents. Otherwise the current map,
            // possibly null, is returned unchanged.
            if (!TextUtils.isEmpty(jData)) {
                Gson gson = new Gson();
                if (allNoteData == null)
                    allNoteData = new ArrayMap<>();
                else
                    allNoteData.clear();
                allNoteData.putAll((Map<String, Integer>) gson.fromJson(jData, new TypeToken<Map<String, Integer>>() {
                }.getType()));
            }
        }
        return allNoteData;
    }

    /**
     * 获取指定笔记为信息信息
     *
     * @param key key
     * @return Integer
     */
    public Integer getNoteState(Object key) {
        // Reads only the in-memory map, so it returns null until notes have been added or loaded
        // by getAllNoteData.
        if (allNoteData != null && !allNoteData.isEmpty()) {
            return allNoteData.get(key);
        }
        return null;
    }

    /**
     * 得到保存在SharedPreferences里指定所有热门搜索关键字
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getHotKeyList() {
        if (initTools()) {
            String jData = sharesPre.getString("hot_key", null);
            if (!TextUtils.isEmpty(jData)) {
                Gson gson = new Gson();
                if (hoteKeyList == null) {
                    hoteKeyList = new ArrayList<>();
                } else
                    hoteKeyList.clear();
                // The stored string must be a JSON array of strings; malformed JSON makes Gson
                // throw.
                hoteKeyList.addAll((ArrayList<String>) gson.fromJson(jData, new TypeToken<ArrayList<String>>() {
                }.getType()));
                hoteKeyList.trimToSize();
            }
        }
        return hoteKeyList;
    }

    /**
     * 保存热门搜索关键字
     *
     * @param hotKeys hotKeys
     * @return boolean
     */
    public boolean saveHotKeyList(String hotKeys) {
        if (initTools()) {
            // The string is stored exactly as given and is not checked for valid JSON here.
            return editor.putString("hot_key", hotKeys).commit();
        }
        return false;
    }

    /**
     * 保存指定key名的值
     *
     * @param key   key
     * @param value value
     * @return boolean
     */
    public boolean saveData(String key, String value) {
        if (initTools()) {
            return editor.putString(key, value).commit();
        }
        return false;
    }

    public SharedPreferences.Editor getEditor() {
        // If the preferences were never opened, initTools is tried; that leaves the editor null
        // while no context is set.
        if (editor == null) {
            if (sharesPre == null)
                initTools();
            else
                editor = sharesPre.edit();
        }
        return editor;
    }
}
