/*
 * Room database implementation holding two tables, mpp_manifest and app_manifest. createOpenHelper
 * wraps a delegate that creates, drops and validates these tables. In onOpen the delegate stores
 * the open database and starts invalidation tracking, which watches writes to both tables. Each
 * DAO is built lazily, at most once per database object, under the object's own lock.
 * clearAllTables empties both tables in one transaction and then checkpoints and vacuums the file.
 */
package com.ixmeto.offlinemodule.internal.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ixmeto.offlinemodule.internal.data.dao.AppManifestDao;
import com.ixmeto.offlinemodule.internal.data.dao.AppManifestDao_Impl;
import com.ixmeto.offlinemodule.internal.data.dao.MppManifestDao;
import com.ixmeto.offlinemodule.internal.data.dao.MppManifestDao_Impl;

import androidx.room.util.DBUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked first read in each accessor sees a fully built DAO set by
     * another thread; each field stays null until its accessor is first called.
     */
    public volatile AppManifestDao _appManifestDao;
    public volatile MppManifestDao _mppManifestDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to Delegate is the schema version. Of the two strings after the delegate,
        // the first must equal the value written into room_master_table by createAllTables, or
        // opening an existing file fails the identity check.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Creates all tables and records the schema identity hash.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Rows are keyed by (env, moduleId, md5), so several versions of one module can
                // coexist in the same env. Any column change here must also be made in
                // onValidateSchema and in both hashes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `mpp_manifest` (`builtIn` INTEGER NOT NULL, `env` TEXT NOT NULL, `moduleId` TEXT NOT NULL, `downloadPath` TEXT, `md5` TEXT NOT NULL, `version` TEXT NOT NULL, `entryUrl` TEXT NOT NULL, `upgradeStrategy` INTEGER NOT NULL, `changelog` TEXT, `resourceMap` TEXT, `ruleMap` TEXT, PRIMARY KEY(`env`, `moduleId`, `md5`))");
                // Key order is name, builtIn, version. The primary key positions given in
                // onValidateSchema must follow this order.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_manifest` (`builtIn` INTEGER NOT NULL, `name` TEXT NOT NULL, `version` TEXT NOT NULL, `logo` TEXT, `launchCover` TEXT, `onlineEntries` TEXT NOT NULL, PRIMARY KEY(`name`, `builtIn`, `version`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed row id with INSERT OR REPLACE keeps exactly one row in
                // room_master_table, so running this again overwrites the hash instead of adding a
                // row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b9359598df5e3392888dc1bc7166271')");
            }

            // Drops all tables and notifies callbacks of the destructive migration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `mpp_manifest`");
                _db.execSQL("DROP TABLE IF EXISTS `app_manifest`");
                // mCallbacks is null when none were registered. Otherwise they are called in list
                // order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for(int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            // Notifies callbacks that the database was created.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for(int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            // Stores the opened database, starts invalidation tracking and notifies callbacks.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before tracking starts and before callbacks run, so both
                // already see it as open.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for(int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            // Runs before a migration.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing to do after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks the existing tables against the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, not-null flag, position in the primary key (0
                // means not in the key), and default value. Here env=1, moduleId=2, md5=3 matches
                // PRIMARY KEY(env, moduleId, md5).
                HashMap<String, TableInfo.Column> _columnsMppManifest = new HashMap(11);
                _columnsMppManifest.put("builtIn", new TableInfo.Column("builtIn", "INTEGER", true, 0, null, 1));
                _columnsMppManifest.put("env", new TableInfo.Column("env", "TEXT", true, 1, null, 1));
                _columnsMppManifest.put("moduleId", new TableInfo.Column("moduleId", "TEXT", true, 2, null, 1));
                _columnsMppManifest.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsMppManifest.put("md5", new TableInfo.Column("md5", "TEXT", true, 3, null, 1));
                _columnsMppManifest.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, 1));
                _columnsMppManifest.put("entryUrl", new TableInfo.Column("entryUrl", "TEXT", true, 0, null, 1));
                _columnsMppManifest.put("upgradeStrategy", new TableInfo.Column("upgradeStrategy", "INTEGER", true, 0, null, 1));
                _columnsMppManifest.put("changelog", new TableInfo.Column("changelog", "TEXT", false, 0, null, 1));
                _columnsMppManifest.put("resourceMap", new TableInfo.Column("resourceMap", "TEXT", false, 0, null, 1));
                _columnsMppManifest.put("ruleMap", new TableInfo.Column("ruleMap", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMppManifest = new HashSet(0);
                HashSet<TableInfo.Index> _indicesMppManifest = new HashSet(0);
                TableInfo _infoMppManifest = new TableInfo("mpp_manifest", _columnsMppManifest, _foreignKeysMppManifest, _indicesMppManifest);
                // TableInfo.read describes the table actually on disk. equals compares columns,
                // foreign keys and indices, so any difference, such as a changed nullability,
                // yields an invalid result carrying both descriptions, and opening fails.
                TableInfo _existingMppManifest = TableInfo.read(_db, "mpp_manifest");
                if (!_infoMppManifest.equals(_existingMppManifest)) {
                    return new RoomOpenHelper.ValidationResult(false, "mpp_manifest(com.ixmeto.offlinemodule.internal.data.model.MppManifest).\n Expected:\n" + _infoMppManifest + "\n Found:\n" + _existingMppManifest);
                } else {
                    // app_manifest is only checked once mpp_manifest matches, so only the first
                    // mismatch is reported.
                    HashMap<String, TableInfo.Column> _columnsAppManifest = new HashMap(6);
                    // builtIn is declared first but holds key position 2, because the key is
                    // PRIMARY KEY(name, builtIn, version): name=1, builtIn=2, version=3.
                    _columnsAppManifest.put("builtIn", new TableInfo.Column("builtIn", "INTEGER", true, 2, null, 1));
                    _columnsAppManifest.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                    _columnsAppManifest.put("version", new TableInfo.Column("version", "TEXT", true, 3, null, 1));
                    _columnsAppManifest.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, 1));
                    _columnsAppManifest.put("launchCover", new TableInfo.Column("launchCover", "TEXT", false, 0, null, 1));
                    _columnsAppManifest.put("onlineEntries", new TableInfo.Column("onlineEntries", "TEXT", true, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> _foreignKeysAppManifest = new HashSet(0);
                    HashSet<TableInfo.Index> _indicesAppManifest = new HashSet(0);
                    TableInfo _infoAppManifest = new TableInfo("app_manifest", _columnsAppManifest, _foreignKeysAppManifest, _indicesAppManifest);
                    TableInfo _existingAppManifest = TableInfo.read(_db, "app_manifest");
                    if (!_infoAppManifest.equals(_existingAppManifest)) {
                        return new RoomOpenHelper.ValidationResult(false, "app_manifest(com.ixmeto.offlinemodule.internal.data.model.AppManifest).\n Expected:\n" + _infoAppManifest + "\n Found:\n" + _existingAppManifest);
                    } else {
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }
            }
        }, "2b9359598df5e3392888dc1bc7166271", "522372a985227851856ef1b9505401a1");
        Context _context = config.context;
        String _name = config.name;
        // A null name is allowed here and selects an in-memory database, but a context is
        // required.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false);
        // The configured factory builds the helper. The file is only opened when a database is
        // first requested from it.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // No shadow tables or views are mapped, so only these two table names can trigger
        // observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"mpp_manifest", "app_manifest"});
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            // If either DELETE throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back, so both tables are cleared together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `mpp_manifest`");
            _db.execSQL("DELETE FROM `app_manifest`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, so it runs even after a rollback. It writes WAL content back
            // into the main file before VACUUM shrinks it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller still holds an outer one, the
            // file is left unshrunk.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation needs, so converters
        // the builder must supply can be checked.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(MppManifestDao.class, MppManifestDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppManifestDao.class, AppManifestDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // An empty list; with no auto migration specs above, no migrations are built
        // automatically.
        return Arrays.asList();
    }

    @Override
    public MppManifestDao mppManifestDao() {
        // Double-checked locking: the fast path skips the lock, and the second null check inside
        // the lock stops two threads racing past the first check from each creating an
        // implementation.
        if (this._mppManifestDao != null) {
            return this._mppManifestDao;
        } else {
            synchronized(this) {
                if (this._mppManifestDao == null) {
                    this._mppManifestDao = new MppManifestDao_Impl(this);
                }

                return this._mppManifestDao;
            }
        }
    }

    @Override
    public AppManifestDao appManifestDao() {
        // Same pattern as mppManifestDao, locking on the same object, so creating either DAO
        // blocks creation of the other for a moment.
        if (this._appManifestDao != null) {
            return this._appManifestDao;
        } else {
            synchronized(this) {
                if (this._appManifestDao == null) {
                    this._appManifestDao = new AppManifestDao_Impl(this);
                }

                return this._appManifestDao;
            }
        }
    }
}
