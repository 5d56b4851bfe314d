package com.dordavia.sdk;

import android.app.Application;

/**
 * The Application the app's own Application extends.
 */
public class PyzApplication extends Application {
}
