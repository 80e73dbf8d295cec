// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig,
// under the names the code calls: f() = getInstance, p = setConfigSettingsAsync,
// d = fetchAndActivate, e = getBoolean, i = getString, h = getLong. There is no Firebase backend
// here: the values come from a properties file on this machine, named by the system property
// "remoteconfig.file" (none by default, and then every fetch fails).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Remote values by key. fetchAndActivate reads the properties file again each time and makes
 * its values the active ones; a key it lacks reads as "", false or 0.
 */
public class f {

    private static final f instance = new f();

    private volatile Properties active = new Properties();

    private f() {
    }

    public static f f() {
        return instance;
    }

    public Task<Void> p(g settings) {
        // The file is read on every fetch, so the minimum fetch interval (which spares the
        // backend) holds nothing back here.
        return Tasks.forResult(null);
    }

    public Task<Boolean> d() {
        String path = System.getProperty("remoteconfig.file");
        if (path == null || path.isEmpty()) {
            return Tasks.forException(new IOException("no remote config on this machine (remoteconfig.file)"));
        }
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        active = values;
        return Tasks.forResult(true);
    }

    public boolean e(String key) {
        return Boolean.parseBoolean(i(key).trim());
    }

    public String i(String key) {
        return active.getProperty(key, "");
    }

    public long h(String key) {
        try {
            return Long.parseLong(i(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
