/*
 * Android activity that hosts Flutter content, inheriting every behavior from FlutterActivity
 * unchanged.
 */
package com.zennora.password.all;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity{}
