package com.xk.span.zutuan;

import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of the app's activities; the layouts carry their own title bars.
 */
public class BaseActivity extends AppCompatActivity {
}
