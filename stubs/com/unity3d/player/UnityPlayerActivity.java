// Stand-in for Unity's launcher activity, which no registry serves: it only makes itself
// UnityPlayer.currentActivity, as the engine's activity does when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
