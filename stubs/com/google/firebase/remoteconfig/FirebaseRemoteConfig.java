// Stand-in for Firebase Remote Config: there is no server, so it holds no values (getString gives "");
// fetch and activate complete successfully with nothing new.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>();
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return new Task<>();
    }

    public Task<Boolean> activate() {
        return new Task<>();
    }

    public String getString(String key) {
        return "";
    }
}
