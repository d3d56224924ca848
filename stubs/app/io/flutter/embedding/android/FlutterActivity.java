package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for Flutter's FlutterActivity (the Flutter engine is a host program that can't be had
 * here): a plain Activity, so that MainActivity starts.
 */
public class FlutterActivity extends Activity {
}
