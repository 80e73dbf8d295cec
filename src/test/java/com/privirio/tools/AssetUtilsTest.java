/*
 * Checks AssetUtils against the app's real assets. The db_sqls folder must count as a directory. A
 * .sql file inside it must count as a file and not as a directory. A name that does not exist must
 * be neither. readBytes and readText must return the same content.
 */
package com.privirio.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {

    @Test
    public void foldersAndFilesAreToldApartAndReadWhole() throws Exception {
        // JsInjector takes scripts from a "js" folder if there is one, else from a packed file.
        Context context = RuntimeEnvironment.getApplication();
        String file = "db_sqls/videos_create.sql";
        assertTrue(AssetUtils.hasDirectory(context, "db_sqls"));
        // A path that opens as a file must still be rejected here, so hasDirectory has to tell
        // folders from files.
        assertFalse(AssetUtils.hasDirectory(context, file));
        assertFalse(AssetUtils.hasDirectory(context, "no_such_folder"));
        assertTrue(AssetUtils.hasFile(context, file));
        assertFalse(AssetUtils.hasFile(context, "data.dat"));
        byte[] bytes = AssetUtils.readBytes(context, file);
        assertTrue(bytes.length > 0);
        // Decoding as utf-8 and encoding back gives the same bytes, so readText neither drops nor
        // changes anything in this file.
        assertArrayEquals(bytes, AssetUtils.readText(context, file, "utf-8").getBytes(StandardCharsets.UTF_8));
    }
}
