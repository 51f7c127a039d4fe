/*
 * Maps FloatIconAd to FLOAT_ICON_AD for greenDAO. Properties fixes the column order, createTable
 * and dropTable issue the DDL, and bindValues writes an entity into an insert or update statement.
 * The two readEntity methods rebuild an entity from a cursor row. The property ordinals, SQL
 * column order, bind indexes and cursor offsets must all agree; changing one without the others
 * puts data into the wrong fields.
 */
package com.example.servicejar.common.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FLOAT_ICON_AD.
 */
public class FloatIconAdDao extends AbstractDao<FloatIconAd, Long> {

    public static final String TABLENAME = "FLOAT_ICON_AD";

    /**
     * Properties of entity FloatIconAd.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 equal the cursor offsets from the start of a row; the primary key maps
         * to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdId = new Property(1, String.class, "adId", false, "AD_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property IconPath = new Property(5, String.class, "iconPath", false, "ICON_PATH");
        public final static Property Displayed = new Property(6, boolean.class, "displayed", false, "DISPLAYED");
    }

    public FloatIconAdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FLOAT_ICON_AD' (" + "'_id' INTEGER PRIMARY KEY ,"
                + "'AD_ID' TEXT," + "'NAME' TEXT," + "'PACKAGE_NAME' TEXT," + "'ICON_URL' TEXT,"
                + "'ICON_PATH' TEXT," + "'DISPLAYED' INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FLOAT_ICON_AD'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FloatIconAd entity) {
        // Clears earlier bindings because statements are reused; an unbound parameter becomes
        // NULL, so a null id lets SQLite assign one.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Text fields in column order; bind indexes start at 1 with _id there, so texts[0] (adId)
        // binds at 2 and texts[4] (iconPath) at 6, and a null field stays NULL.
        String[] texts = { entity.getAdId(), entity.getName(), entity.getPackageName(), entity.getIconUrl(), entity.getIconPath() };
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // The boolean is stored as 1 or 0 at index 7.
        stmt.bindLong(7, entity.getDisplayed() ? 1L : 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL key reads as null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected FloatIconAd readEntity(Cursor cursor, int offset) {
        FloatIconAd entity = new FloatIconAd();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, FloatIconAd entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setAdId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any non-zero value reads as true, which matches the 1 or 0 written by bindValues.
        entity.setDisplayed(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(FloatIconAd entity, long rowId) {
        // Writes SQLite's new row id into the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FloatIconAd entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the generated key back through updateKeyAfterInsert.
        return true;
    }
}
