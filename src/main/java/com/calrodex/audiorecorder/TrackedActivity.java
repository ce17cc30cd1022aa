package com.calrodex.audiorecorder;

import android.app.Activity;

/**
 * Base class of the log and settings screens.
 */
public class TrackedActivity extends Activity 
{
}
