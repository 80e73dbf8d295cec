// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings, under the names the code
// calls: b_2 = Builder, d = setMinimumFetchIntervalInSeconds, c = build.
package com.google.firebase.remoteconfig;

/**
 * Remote config settings; the minimum time between fetches holds nothing back here, since a fetch
 * reads a local file.
 */
public class g {

    private g() {
    }

    public static class b_2 {

        public b_2 d(long seconds) {
            return this;
        }

        public g c() {
            return new g();
        }
    }
}
