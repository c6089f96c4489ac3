package ost.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Starts each test as the game does: Unity's activity is created, then a script calls Util.Init.
@RunWith(RobolectricTestRunner.class)
public abstract class UnityCase {
    protected Activity activity;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The stub activity sets currentActivity in onCreate, so it is read only after setup.
        activity = UnityPlayer.currentActivity;
        // Messages then go to the object Game, which received() strips off.
        Util.Init(activity, "Game");
    }

    // Util keeps its dialogs in static fields, which outlive a test.
    @After
    public void closeDialogs() {
        Util.HideDialog();
        Util.StopActivityIndicator();
    }

    // What the game object received, as "Method(message)", once the main looper has run.
    protected static List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg.substring(item.msg.indexOf("Game.") + 5));
        return messages;
    }
}
