// Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity).
// Unity itself is not rebuilt here: this is a plain Activity that MainHunterActivity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
