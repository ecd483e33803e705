package com.xk.span.zutuan.greendao.gen;

import com.xk.span.zutuan.MainApplication;

import java.util.List;

/**
 * The cache of list answers, one row per request key.
 */
public class DbUtil {
    private final CacheTableDao mDao = MainApplication.getInstances().getDaoSession().getCacheTableDao();

    /**
     * Stores the row, replacing any earlier answer for the same key.
     */
    public void insert(CacheTable cacheTable) {
        mDao.queryBuilder().where(CacheTableDao.Properties.Key.eq(cacheTable.getKey()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        mDao.insert(cacheTable);
    }

    /**
     * The rows stored for the key, or null when there is none.
     */
    public List<CacheTable> queryList(String key) {
        List<CacheTable> list = mDao.queryBuilder().where(CacheTableDao.Properties.Key.eq(key)).list();
        return list.isEmpty() ? null : list;
    }
}
