/*
 * Holds one FloatIconAdDao per session, built from a copy of the master's config so that each
 * session has its own identity scope.
 */
package com.example.servicejar.common.dao.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig floatIconAdDaoConfig;
    private final FloatIconAdDao floatIconAdDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so that initIdentityScope changes only this session's config and not the shared
        // one other sessions start from; get returns null here if FloatIconAdDao was never
        // registered on the master.
        floatIconAdDaoConfig = daoConfigMap.get(FloatIconAdDao.class).clone();
        floatIconAdDaoConfig.initIdentityScope(type);
        floatIconAdDao = new FloatIconAdDao(floatIconAdDaoConfig, this);
        registerDao(FloatIconAd.class, floatIconAdDao);
    }

    public FloatIconAdDao getFloatIconAdDao() {
        return floatIconAdDao;
    }
}
