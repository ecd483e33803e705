/*
 * Builds the app's single greenDAO session over the "cache-db" database in onCreate and publishes
 * the Application object statically, so code such as DbUtil can reach the session with no Context.
 */
package com.xk.span.zutuan;

import android.app.Application;

import com.xk.span.zutuan.greendao.gen.DaoMaster;
import com.xk.span.zutuan.greendao.gen.DaoSession;

public class MainApplication extends Application {
    private static MainApplication instances;
    private DaoSession mDaoSession;

    public static MainApplication getInstances() {
        return instances;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the session is built; getInstances returns null until onCreate has run.
        instances = this;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "cache-db", null);
        mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
