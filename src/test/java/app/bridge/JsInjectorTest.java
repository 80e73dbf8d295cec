/*
 * Checks that JsInjector.unzipTo throws IOException when one zipped script cannot be written. A
 * directory already sits at the script's target name inside the app's private jscache folder, so
 * writing the file there must fail.
 */
package app.bridge;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unpacking the packed scripts fails as a whole when one script cannot be written.
 */
@RunWith(RobolectricTestRunner.class)
public class JsInjectorTest {

    @Test(expected = IOException.class)
    public void aScriptThatCannotBeWrittenFailsTheUnpack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a folder stands where the script goes
        assertTrue(new File(context.getDir("jscache", 0), "douyin.js").mkdirs());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which completes the archive before its bytes
        // are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("douyin.js"));
            zip.write("probe_video();".getBytes());
        }
        // The expected IOException has to come from this call. A failed assertTrue above raises
        // AssertionError instead and fails the test.
        JsInjector.unzipTo(context, bytes.toByteArray());
    }
}
