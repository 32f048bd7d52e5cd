package com.welvirix.service;

import android.app.Activity;

/**
 * Base of the activities that the SDK shows over the game, such as the leaderboard web view.
 */
public abstract class Welvirix_Activity extends Activity {
}
