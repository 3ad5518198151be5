package com.garrorel.pcradip;


import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.db.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Loads the list server's catalogue (stubs/data) into the database the way ListUpdateService does,
 * and drops the RadioList singleton that an earlier test's application left behind.
 */
public class TestData {

    public static final File DATA_DIR = new File("stubs/data");

    public static void resetRadioList() throws Exception {
        Field instance = RadioList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static RadioList loadCatalogue() throws Exception {
        resetRadioList();
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .parseJsonList(new File(DATA_DIR, "catalogue.json").getAbsolutePath());
        return RadioList.getInstance();
    }
}
