/*
 * Stores and reads module manifest records in the SQLite table mpp_manifest through Room. The
 * constructor builds three reusable statements: an INSERT OR REPLACE that writes every MppManifest
 * property to one of eleven columns, a DELETE keyed on env, moduleId and md5, and a DELETE for
 * rows whose builtIn flag is 0. Writes run inside a database transaction. Reads bind their
 * arguments to a pooled query, walk the cursor and rebuild MppManifest objects column by column.
 * The two map properties go through one MapTypeConverter, as strings on write and as maps on read,
 * and two reads return a Flow that re-queries when the table changes.
 */
package com.ixmeto.offlinemodule.internal.data.dao;

import android.database.Cursor;

import com.ixmeto.offlinemodule.internal.data.convert.MapTypeConverter;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Room-backed implementation of MppManifestDao. Every statement and query here targets the single
 * table mpp_manifest. The blocking methods must run off any suspending transaction. The Flow
 * methods hand their query to Room, which runs it again after each write to that table.
 */
@SuppressWarnings("unchecked")
public final class MppManifestDao_Impl implements MppManifestDao {
  /**
   * Database every adapter, shared statement and query in this class runs against; it also owns
   * the transaction that each write method opens and closes.
   */
  public final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE statement for one entity; both insert overloads go through it, so
   * its column list and bind order must stay in step with each other.
   */
  public final EntityInsertionAdapter<MppManifest> __insertionAdapterOfMppManifest;

  /**
   * Single converter instance shared by the insert binder and every read loop, so a map written by
   * fromMap is always read back by toMap of the same class.
   */
  public final MapTypeConverter __mapTypeConverter = new MapTypeConverter();

  /**
   * Reusable DELETE statement that matches a stored row by the env, moduleId and md5 values taken
   * from the entity passed to delete.
   */
  public final EntityDeletionOrUpdateAdapter<MppManifest> __deletionAdapterOfMppManifest;

  /**
   * Pooled DELETE without parameters that deleteBuiltIn acquires, runs once and releases on every
   * call.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteBuiltIn;

  /**
   * Builds all three statement holders up front. Their SQL text is only requested when a statement
   * is first acquired, so constructing the DAO does not touch the database itself.
   */
  public MppManifestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL and the binder; the base adapter handles acquiring
    // and releasing the compiled statement around each insert.
    this.__insertionAdapterOfMppManifest = new EntityInsertionAdapter<MppManifest>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a new row which breaks a uniqueness constraint of the table first
        // removes the stored row it clashes with, so re-inserting a manifest overwrites it instead
        // of failing. The eleven placeholders are numbered 1 to 11 in the column order listed
        // here, and bind must use the same numbers.
        return "INSERT OR REPLACE INTO `mpp_manifest` (`builtIn`,`env`,`moduleId`,`downloadPath`,`md5`,`version`,`entryUrl`,`upgradeStrategy`,`changelog`,`resourceMap`,`ruleMap`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the eleven placeholders. Each nullable string is bound as SQL NULL
      // when absent, because bindString does not take null.
      @Override
      public void bind(SupportSQLiteStatement stmt, MppManifest value) {
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0, the same values that deleteBuiltIn and the builtIn query compare
        // against.
        stmt.bindLong(1, value.getBuiltIn() ? 1L : 0L);
        // Same pattern for every string column from here to 9: a null property writes NULL, and
        // any other value is stored as the text given.
        if (value.getEnv() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEnv());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModuleId());
        }
        if (value.getDownloadPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadPath());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMd5());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVersion());
        }
        if (value.getEntryUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEntryUrl());
        }
        // The getter returns a primitive int here, so no null check is needed and the value is
        // widened to long for bindLong.
        stmt.bindLong(8, value.getUpgradeStrategy());
        if (value.getChangelog() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getChangelog());
        }
        final String _tmp;
        // The resource map is stored as one text column; whatever string fromMap produces is
        // written, and a null result is written as NULL.
        _tmp = __mapTypeConverter.fromMap(value.getResourceMap());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
        final String _tmp_1;
        // The rule map follows the same conversion into column 11, using the same converter
        // instance as column 10.
        _tmp_1 = __mapTypeConverter.fromMap(value.getRuleMap());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
      }
    };
    // Room uses this adapter class for both update and delete statements; here it carries only the
    // DELETE below.
    this.__deletionAdapterOfMppManifest = new EntityDeletionOrUpdateAdapter<MppManifest>(__db) {
      @Override
      public String createQuery() {
        // All three conditions must match, so one call removes every stored row that shares this
        // env, moduleId and md5 combination. Rows that differ only in version or builtIn are
        // removed together.
        return "DELETE FROM `mpp_manifest` WHERE `env` = ? AND `moduleId` = ? AND `md5` = ?";
      }

      // Fills the three WHERE placeholders in the same order as the conditions in the DELETE text.
      @Override
      public void bind(SupportSQLiteStatement stmt, MppManifest value) {
        // A null property binds NULL. In SQL, a comparison such as env = NULL is never true, so a
        // manifest with any of these three fields null deletes no rows at all.
        if (value.getEnv() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEnv());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModuleId());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMd5());
        }
      }
    };
    // A shared statement is compiled once and reused across calls. While one caller holds it,
    // another concurrent acquire gets a separate statement instead of sharing the bound state.
    this.__preparedStmtOfDeleteBuiltIn = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose builtIn column holds 0, the value that insert writes for
        // entities with builtIn false. Rows stored with 1 are kept.
        final String _query = "DELETE FROM mpp_manifest WHERE builtIn = 0";
        return _query;
      }
    };
  }

  /**
   * Writes one manifest, replacing any row it clashes with, inside its own transaction.
   */
  @Override
  public void insert(final MppManifest manifest) {
    // Fails at once when called from within a suspending Room transaction, where this blocking
    // transaction style is not allowed.
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful runs. An exception thrown from the
    // insert skips that call, and endTransaction in finally then rolls the change back.
    __db.beginTransaction();
    try {
      // The adapter acquires its statement, binds this entity, executes the insert and releases
      // the statement again.
      __insertionAdapterOfMppManifest.insert(manifest);
      __db.setTransactionSuccessful();
    } finally {
      // Always closes the transaction, whether it is committed or rolled back, so the connection
      // is never left inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Writes a whole list in one transaction. If any element fails, every row already inserted from
   * the same list is rolled back too. An empty list commits without writing anything.
   */
  @Override
  public void insert(final List<MppManifest> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Acquires the compiled statement once and rebinds it for each element, instead of going
      // through acquire and release per row as the single insert does.
      final SupportSQLiteStatement _stmt = __insertionAdapterOfMppManifest.acquire();
      try {
        final Iterator<MppManifest> _iterator = list.iterator();
        // Elements are written in list order. Because of OR REPLACE, when two elements clash on a
        // uniqueness constraint, the later one replaces the earlier within the same transaction.
        while (_iterator.hasNext()) {
          // Each bind overwrites all eleven placeholders, so no value from the previous element
          // carries over to the next row.
          __insertionAdapterOfMppManifest.bind(_stmt, _iterator.next());
          _stmt.executeInsert();
        }
      } finally {
        // Returns the statement to the adapter even when an insert throws, so later calls can
        // reuse it; this runs before the transaction is ended.
        __insertionAdapterOfMppManifest.release(_stmt);
      }
      // Reached only when every element was inserted without an exception.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the stored rows matching this manifest's env, moduleId and md5, inside a transaction.
   * A manifest with no matching row leaves the table unchanged.
   */
  @Override
  public void delete(final MppManifest manifest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the three key fields, runs the DELETE and releases its statement.
      __deletionAdapterOfMppManifest.handle(manifest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes all rows with builtIn equal to 0 in one statement and one transaction; running it
   * again when no such rows remain changes nothing.
   */
  @Override
  public void deleteBuiltIn() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after the
    // transaction ends, so it stays reserved for the whole call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBuiltIn.acquire();
    __db.beginTransaction();
    try {
      // Executes the DELETE; the count of removed rows it returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement goes back to the pool whether the delete
      // succeeded or was rolled back.
      __preparedStmtOfDeleteBuiltIn.release(_stmt);
    }
  }

  /**
   * Reads every stored manifest. The read runs without an explicit transaction and returns an
   * empty list when the table has no rows.
   */
  @Override
  public List<MppManifest> getAll() {
    // Rows come back ordered by the version column, from the highest value to the lowest, as
    // SQLite compares that column's stored values.
    final String _sql = "SELECT * FROM mpp_manifest order by version desc";
    // Takes a pooled query object with zero argument slots, since this SQL has no placeholders; it
    // must be released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor to be used as returned, not copied into memory first; null means
    // the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * leaves column positions to the table layout, so each index is looked up by name.
      // A missing column makes this throw before any row is read.
      final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
      final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
      final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
      final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
      final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
      // The list is pre-sized to the row count, so it never has to grow while rows are added.
      final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
      // One MppManifest is built per row, in cursor order, which keeps the ORDER BY ordering in
      // the returned list.
      while (_cursor.moveToNext()) {
        final MppManifest _item;
        final boolean _tmpBuiltIn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
        // Any nonzero stored value reads as true; for example 1 gives true, 0 gives false and 2
        // would also give true.
        _tmpBuiltIn = _tmp != 0;
        final String _tmpEnv;
        // Each nullable text column is checked with isNull first, so a stored NULL comes back as a
        // null field instead of being passed to getString.
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpDownloadPath;
        if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
          _tmpDownloadPath = null;
        } else {
          _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        }
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpEntryUrl;
        if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
          _tmpEntryUrl = null;
        } else {
          _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
        }
        final int _tmpUpgradeStrategy;
        // Read as an int without a null check, matching the primitive int bound on insert.
        _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
        final String _tmpChangelog;
        if (_cursor.isNull(_cursorIndexOfChangelog)) {
          _tmpChangelog = null;
        } else {
          _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
        }
        final Map<String, String> _tmpResourceMap;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResourceMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
        }
        // The stored string, or null for a NULL column, is handed to the same converter that
        // produced it on insert; whatever toMap returns becomes the resourceMap property.
        _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
        final Map<String, String> _tmpRuleMap;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRuleMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
        }
        _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
        // The constructor arguments follow the same column order as the INSERT, from builtIn
        // through ruleMap.
        _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when row mapping throws, so
      // neither stays open after the call.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored manifest of one module across all env values, with the highest version
   * first.
   */
  @Override
  public List<MppManifest> getAllSpecifiedModule(final String module) {
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? order by version desc";
    // One argument slot, filled below with the module id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null module binds NULL, and moduleId = NULL matches no row in SQL, so the result is then
    // an empty list.
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
      final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
      final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
      final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
      final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
      // Row mapping below matches getAll column for column; only the WHERE filter differs.
      final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MppManifest _item;
        final boolean _tmpBuiltIn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
        _tmpBuiltIn = _tmp != 0;
        final String _tmpEnv;
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpDownloadPath;
        if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
          _tmpDownloadPath = null;
        } else {
          _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        }
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpEntryUrl;
        if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
          _tmpEntryUrl = null;
        } else {
          _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
        }
        final int _tmpUpgradeStrategy;
        _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
        final String _tmpChangelog;
        if (_cursor.isNull(_cursorIndexOfChangelog)) {
          _tmpChangelog = null;
        } else {
          _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
        }
        final Map<String, String> _tmpResourceMap;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResourceMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
        }
        _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
        final Map<String, String> _tmpRuleMap;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRuleMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
        }
        _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
        _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the manifests stored for one module in one env, highest version first; an empty list
   * means nothing is stored for that pair.
   */
  @Override
  public List<MppManifest> getSpecifiedModule(final String module, final String env) {
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? and env = ? order by version desc";
    // Two argument slots, filled in the same order as the placeholders: module first, then env.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    // The second placeholder takes env; as with the module, a null value there matches no row.
    _argIndex = 2;
    if (env == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, env);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
      final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
      final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
      final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
      final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
      final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MppManifest _item;
        final boolean _tmpBuiltIn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
        _tmpBuiltIn = _tmp != 0;
        final String _tmpEnv;
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpDownloadPath;
        if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
          _tmpDownloadPath = null;
        } else {
          _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        }
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpEntryUrl;
        if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
          _tmpEntryUrl = null;
        } else {
          _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
        }
        final int _tmpUpgradeStrategy;
        _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
        final String _tmpChangelog;
        if (_cursor.isNull(_cursorIndexOfChangelog)) {
          _tmpChangelog = null;
        } else {
          _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
        }
        final Map<String, String> _tmpResourceMap;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResourceMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
        }
        _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
        final Map<String, String> _tmpRuleMap;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRuleMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
        }
        _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
        _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getSpecifiedModule, but returns a Flow that emits a fresh list every time the query runs,
   * which is once at the start and again after each change to mpp_manifest.
   */
  @Override
  public Flow<List<MppManifest>> getSpecifiedModuleFlow(final String module,
      final String env) {
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? and env = ? order by version desc";
    // Arguments are bound once here, at call time; every later re-run of the Flow reuses this same
    // bound statement, so the filter cannot change during the Flow's life.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (env == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, env);
    }
    // false means the query is not wrapped in a transaction. The table array names mpp_manifest,
    // so any insert, delete or deleteBuiltIn through Room triggers a new query and a new emitted
    // list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mpp_manifest"}, new Callable<List<MppManifest>>() {
      @Override
      public List<MppManifest> call() throws Exception {
        // Runs the same bound statement on each emission; the statement is not released here
        // because the next emission needs it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
          final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
          final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
          final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
          final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
          final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
          final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MppManifest _item;
            final boolean _tmpBuiltIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpModuleId;
            if (_cursor.isNull(_cursorIndexOfModuleId)) {
              _tmpModuleId = null;
            } else {
              _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
            }
            final String _tmpDownloadPath;
            if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
              _tmpDownloadPath = null;
            } else {
              _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            }
            final String _tmpMd5;
            if (_cursor.isNull(_cursorIndexOfMd5)) {
              _tmpMd5 = null;
            } else {
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            }
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final String _tmpEntryUrl;
            if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
              _tmpEntryUrl = null;
            } else {
              _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
            }
            final int _tmpUpgradeStrategy;
            _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
            final String _tmpChangelog;
            if (_cursor.isNull(_cursorIndexOfChangelog)) {
              _tmpChangelog = null;
            } else {
              _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
            }
            final Map<String, String> _tmpResourceMap;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfResourceMap)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
            }
            _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
            final Map<String, String> _tmpRuleMap;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRuleMap)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
            }
            _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
            _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement outlives the individual
          // queries.
          _cursor.close();
        }
      }

      // The pooled statement is released only once this callable is garbage-collected, after the
      // Flow no longer refers to it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the manifests for one module, env and exact version string; a null in any argument
   * matches nothing.
   */
  @Override
  public List<MppManifest> getSpecifiedModuleByVersion(final String module, final String env,
      final String version) {
    // Every returned row carries the bound version, so the rows tie on the sort key and their
    // order among themselves is left to SQLite.
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? and env = ? and version = ? order by version desc";
    // Three argument slots, filled in the order module, env, version, matching the placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (env == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, env);
    }
    _argIndex = 3;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
      final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
      final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
      final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
      final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
      final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MppManifest _item;
        final boolean _tmpBuiltIn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
        _tmpBuiltIn = _tmp != 0;
        final String _tmpEnv;
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpDownloadPath;
        if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
          _tmpDownloadPath = null;
        } else {
          _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        }
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpEntryUrl;
        if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
          _tmpEntryUrl = null;
        } else {
          _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
        }
        final int _tmpUpgradeStrategy;
        _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
        final String _tmpChangelog;
        if (_cursor.isNull(_cursorIndexOfChangelog)) {
          _tmpChangelog = null;
        } else {
          _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
        }
        final Map<String, String> _tmpResourceMap;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResourceMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
        }
        _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
        final Map<String, String> _tmpRuleMap;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRuleMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
        }
        _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
        _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Flow form of getSpecifiedModuleByVersion: the three arguments are bound once, and the list is
   * re-read and emitted again after each change to mpp_manifest.
   */
  @Override
  public Flow<List<MppManifest>> getSpecifiedModuleByVersionFlow(final String module,
      final String env, final String version) {
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? and env = ? and version = ? order by version desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (env == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, env);
    }
    _argIndex = 3;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    // Watches only mpp_manifest, so writes to any other table do not cause a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mpp_manifest"}, new Callable<List<MppManifest>>() {
      @Override
      public List<MppManifest> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
          final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
          final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
          final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
          final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
          final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
          final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MppManifest _item;
            final boolean _tmpBuiltIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpModuleId;
            if (_cursor.isNull(_cursorIndexOfModuleId)) {
              _tmpModuleId = null;
            } else {
              _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
            }
            final String _tmpDownloadPath;
            if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
              _tmpDownloadPath = null;
            } else {
              _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            }
            final String _tmpMd5;
            if (_cursor.isNull(_cursorIndexOfMd5)) {
              _tmpMd5 = null;
            } else {
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            }
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final String _tmpEntryUrl;
            if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
              _tmpEntryUrl = null;
            } else {
              _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
            }
            final int _tmpUpgradeStrategy;
            _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
            final String _tmpChangelog;
            if (_cursor.isNull(_cursorIndexOfChangelog)) {
              _tmpChangelog = null;
            } else {
              _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
            }
            final Map<String, String> _tmpResourceMap;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfResourceMap)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
            }
            _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
            final Map<String, String> _tmpRuleMap;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRuleMap)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
            }
            _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
            _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled three-argument statement once this callable is collected, as in the
      // other Flow method.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Narrows the exact-version lookup further to rows whose stored flag matches builtIn, so a
   * built-in and a non-built-in copy of the same version can be fetched separately.
   */
  @Override
  public List<MppManifest> getSpecifiedModuleByVersionAndBuiltIn(final String module,
      final String env, final String version, final boolean builtIn) {
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? and env = ? and version = ? and builtIn = ? order by version desc";
    // Four argument slots; the last takes the flag as an integer.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (env == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, env);
    }
    _argIndex = 3;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    _argIndex = 4;
    final int _tmp;
    // The flag is converted the same way insert stores it, so true looks for 1 and false looks for
    // 0. A row stored with any other nonzero value is not matched by true.
    _tmp = builtIn ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
      final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
      final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
      final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
      final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
      final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MppManifest _item;
        final boolean _tmpBuiltIn;
        // Named _tmp_1 because _tmp already holds the bound flag in this method; the temporaries
        // that follow are numbered one higher than in the other readers for the same reason.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBuiltIn);
        _tmpBuiltIn = _tmp_1 != 0;
        final String _tmpEnv;
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpDownloadPath;
        if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
          _tmpDownloadPath = null;
        } else {
          _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        }
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpEntryUrl;
        if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
          _tmpEntryUrl = null;
        } else {
          _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
        }
        final int _tmpUpgradeStrategy;
        _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
        final String _tmpChangelog;
        if (_cursor.isNull(_cursorIndexOfChangelog)) {
          _tmpChangelog = null;
        } else {
          _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
        }
        final Map<String, String> _tmpResourceMap;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResourceMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResourceMap);
        }
        _tmpResourceMap = __mapTypeConverter.toMap(_tmp_2);
        final Map<String, String> _tmpRuleMap;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRuleMap)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfRuleMap);
        }
        _tmpRuleMap = __mapTypeConverter.toMap(_tmp_3);
        _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the rows for one module and env whose md5 equals the given value, using the same three
   * columns that delete matches on.
   */
  @Override
  public List<MppManifest> getSpecifiedModuleByMd5(final String module, final String env,
      final String md5) {
    // This query has no ORDER BY, so the order of the returned rows is not fixed by the SQL.
    final String _sql = "SELECT * FROM mpp_manifest WHERE moduleId = ? and env = ? and md5 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (env == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, env);
    }
    _argIndex = 3;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    // Same check as the other blocking reads: the call must not run within a suspending Room
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUrl");
      final int _cursorIndexOfUpgradeStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeStrategy");
      final int _cursorIndexOfChangelog = CursorUtil.getColumnIndexOrThrow(_cursor, "changelog");
      final int _cursorIndexOfResourceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMap");
      final int _cursorIndexOfRuleMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleMap");
      final List<MppManifest> _result = new ArrayList<MppManifest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MppManifest _item;
        final boolean _tmpBuiltIn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
        _tmpBuiltIn = _tmp != 0;
        final String _tmpEnv;
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpDownloadPath;
        if (_cursor.isNull(_cursorIndexOfDownloadPath)) {
          _tmpDownloadPath = null;
        } else {
          _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        }
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpEntryUrl;
        if (_cursor.isNull(_cursorIndexOfEntryUrl)) {
          _tmpEntryUrl = null;
        } else {
          _tmpEntryUrl = _cursor.getString(_cursorIndexOfEntryUrl);
        }
        final int _tmpUpgradeStrategy;
        _tmpUpgradeStrategy = _cursor.getInt(_cursorIndexOfUpgradeStrategy);
        final String _tmpChangelog;
        if (_cursor.isNull(_cursorIndexOfChangelog)) {
          _tmpChangelog = null;
        } else {
          _tmpChangelog = _cursor.getString(_cursorIndexOfChangelog);
        }
        final Map<String, String> _tmpResourceMap;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResourceMap)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResourceMap);
        }
        _tmpResourceMap = __mapTypeConverter.toMap(_tmp_1);
        final Map<String, String> _tmpRuleMap;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRuleMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRuleMap);
        }
        _tmpRuleMap = __mapTypeConverter.toMap(_tmp_2);
        _item = new MppManifest(_tmpBuiltIn,_tmpEnv,_tmpModuleId,_tmpDownloadPath,_tmpMd5,_tmpVersion,_tmpEntryUrl,_tmpUpgradeStrategy,_tmpChangelog,_tmpResourceMap,_tmpRuleMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An empty list means no converter instance has to be supplied to this class from outside; the
   * one it uses is created in its own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
