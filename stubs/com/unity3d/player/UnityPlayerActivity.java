/*
 * Stand-in for Unity's host activity (the game engine is not part of this project). It is a plain
 * Activity, so MainActivity runs without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
