/*
 * Checks that SharedDataUtils persists server lists, note states and hot words across instances.
 * The values are saved through one instance and read back through a second one initialised on the
 * same application.
 */
package com.mivezo.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedDataUtilsTest {

    /**
     * Creates a new instance rather than the shared one, so reads in the second instance come from
     * storage and not from the first object's memory.
     */
    private static SharedDataUtils fresh() {
        SharedDataUtils prefs = new SharedDataUtils();
        prefs.init(RuntimeEnvironment.getApplication());
        return prefs;
    }

    @Test
    public void serversNoteStatesAndHotWordsAreKept() {
        SharedDataUtils prefs = fresh();
        String servers = "[{\"server\":\"1\",\"name\":\"艾欧尼亚\"}]";
        prefs.saveAllServers(servers);
        // An empty server string is refused, and the earlier list stays in place, as the later
        // read confirms.
        assertFalse(prefs.saveAllServers(""));
        prefs.saveNoteStatueData("12", 1);
        prefs.saveNoteStatueData("15", 2);
        // Note states are collected in memory, and only this call writes them out.
        prefs.saveNoteToXml();
        prefs.saveHotKeyList("[\"盖伦\",\"提莫\"]");

        SharedDataUtils later = fresh();
        // Compared as parsed JSON, so the formatting of the stored text does not matter.
        assertEquals(JsonParser.parseString(servers), JsonParser.parseString(later.getAllServers()));
        // A fresh instance knows no note state until getAllNoteData loads the saved ones.
        assertNull(later.getNoteState("12"));
        later.getAllNoteData();
        assertEquals(Integer.valueOf(1), later.getNoteState("12"));
        assertEquals(Integer.valueOf(2), later.getNoteState("15"));
        assertEquals(Arrays.asList("盖伦", "提莫"), later.getHotKeyList());
    }
}
