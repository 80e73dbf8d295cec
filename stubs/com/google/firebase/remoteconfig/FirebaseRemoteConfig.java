// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig.
// There is no Firebase backend here: the values come from a properties file on this machine,
// named by the system property "remoteconfig.file" (none by default, and then every fetch fails).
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
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private volatile Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The file is read on every fetch, so the minimum fetch interval (which spares the
        // backend) holds nothing back here.
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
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

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads true; the real one also takes 1, yes, on.
        return Boolean.parseBoolean(getString(key).trim());
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
