// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings, under the names the code
// calls: b_2 = Builder, d = setMinimumFetchIntervalInSeconds, c = build.
package com.google.firebase.remoteconfig;

/**
 * Remote config settings: the minimum time between fetches.
 */
public class g {

    private final long minimumFetchIntervalInSeconds;

    private g(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class b_2 {

        private long minimumFetchIntervalInSeconds;

        public b_2 d(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public g c() {
            return new g(minimumFetchIntervalInSeconds);
        }
    }
}
