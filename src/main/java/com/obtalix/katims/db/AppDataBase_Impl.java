/*
 * Room database for one table, DBUser, at schema version 1. createOpenHelper hands a
 * RoomOpenHelper delegate to the SQLite helper built by the configured factory. The delegate
 * creates, drops, validates and opens the schema, and passes each lifecycle event on to the
 * registered callbacks. createInvalidationTracker watches DBUser, clearAllTables empties it, and
 * getDBUserDao builds one shared DAO on first use. The CREATE TABLE text, the validation map and
 * the tracked table name must all describe the same columns, or opening an existing file fails
 * validation.
 */
package com.obtalix.katims.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.config2.UserDao;
import app.config2.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Cached DAO. It is volatile so that the unlocked null check in getDBUserDao sees a fully built
   * instance published by another thread.
   */
  public volatile UserDao userDaoImpl;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The first hash string at the end must equal the value inserted
    // into room_master_table, which Room compares when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL. All but userId and city_code have a default, so an insert that
        // omits them stores '' or 0. userId is the primary key, so a second row with the same
        // userId conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DBUser` (`userId` TEXT NOT NULL, `avatar` TEXT NOT NULL DEFAULT '', `account` TEXT NOT NULL DEFAULT '', `username` TEXT NOT NULL DEFAULT '', `pwd` TEXT NOT NULL DEFAULT '', `birthday` INTEGER NOT NULL DEFAULT 0, `city` TEXT NOT NULL DEFAULT '', `city_code` TEXT NOT NULL, `pwd_flag` INTEGER NOT NULL DEFAULT 0, `login_time` INTEGER NOT NULL DEFAULT 0, `real_name` INTEGER NOT NULL DEFAULT 0, `level` INTEGER NOT NULL DEFAULT 0, `rate` TEXT NOT NULL DEFAULT '', `mark1` TEXT NOT NULL DEFAULT '', `mark2` TEXT NOT NULL DEFAULT '', `mark3` TEXT NOT NULL DEFAULT '', `mark4` TEXT NOT NULL DEFAULT '', `mark5` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, and INSERT OR REPLACE keeps it a single row however
        // often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b33fc0bc283c3569650546ec5f7b85c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DBUser`");
        // The callback list may be null when none were registered. Callbacks run only after DBUser
        // is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored for the base class before the tracker is set up, and callbacks run
        // last, so they see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null, primary-key position (1 only for userId) and
        // the default as SQL text. They must match the CREATE TABLE above.
        final HashMap<String, TableInfo.Column> _columnsDBUser = new HashMap<String, TableInfo.Column>(18);
        _columnsDBUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("account", new TableInfo.Column("account", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("username", new TableInfo.Column("username", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("pwd", new TableInfo.Column("pwd", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("city", new TableInfo.Column("city", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // No default (null), matching the CREATE TABLE, where city_code is the only column besides
        // userId without DEFAULT.
        _columnsDBUser.put("city_code", new TableInfo.Column("city_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("pwd_flag", new TableInfo.Column("pwd_flag", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("login_time", new TableInfo.Column("login_time", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("real_name", new TableInfo.Column("real_name", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("level", new TableInfo.Column("level", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("rate", new TableInfo.Column("rate", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("mark1", new TableInfo.Column("mark1", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("mark2", new TableInfo.Column("mark2", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("mark3", new TableInfo.Column("mark3", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("mark4", new TableInfo.Column("mark4", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBUser.put("mark5", new TableInfo.Column("mark5", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBUser = new TableInfo("DBUser", _columnsDBUser, _foreignKeysDBUser, _indicesDBUser);
        final TableInfo _existingDBUser = TableInfo.read(_db, "DBUser");
        // For example, a file whose DBUser lacks mark5 reads back a different column map, so this
        // returns false with both layouts in the message and the open fails.
        if (! _infoDBUser.equals(_existingDBUser)) {
          return new RoomOpenHelper.ValidationResult(false, "DBUser(com.obtalix.katims.db.DBUserBean).\n"
                  + " Expected:\n" + _infoDBUser + "\n"
                  + " Found:\n" + _existingDBUser);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6b33fc0bc283c3569650546ec5f7b85c", "297e89721041e30faa80ed5a0db803ed");
    // The file name comes from the configuration. The callback above drives the create, migrate
    // and validate steps when the file opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so change notifications cover DBUser alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DBUser");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Without setTransactionSuccessful, endTransaction in the finally block rolls the delete
      // back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DBUser`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file,
      // and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped while
      // an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao getDBUserDao() {
    // Double-checked locking: the fast path reads without a lock, and the second check under the
    // lock stops two threads from each building a UserDaoImpl.
    if (userDaoImpl != null) {
      return userDaoImpl;
    } else {
      synchronized(this) {
        if(userDaoImpl == null) {
          userDaoImpl = new UserDaoImpl(this);
        }
        return userDaoImpl;
      }
    }
  }
}
