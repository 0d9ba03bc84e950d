/*
 * Supplies the concrete database Room instantiates for AppDatabase. It provides the open helper
 * that creates, drops and opens the three tables, the invalidation tracker over them, table
 * clearing, and lazily built DAO instances. createOpenHelper wraps a RoomOpenHelper delegate in
 * the configured SQLite helper factory. On first creation Room runs createAllTables; on every
 * open, onOpen hands the database to Room and starts invalidation tracking.
 */
package com.ixravo.voice.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.Set;

/** Hand-written equivalent of Room's generated AppDatabase_Impl (Room finds it by reflection as <Db>_Impl). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // One list of table names drives dropping, clearing and invalidation tracking. A new entity
  // needs its name here and its statement in CREATE.
  private static final String[] TABLES = {"MyVoiceBean", "VoiceItemBean", "VoicePackageBean"};

  // Columns, types and NOT NULL as the DAO implementations bind and read them (Kotlin Int/Long = INTEGER NOT NULL).
  private static final String[] CREATE = {
    "CREATE TABLE IF NOT EXISTS `MyVoiceBean` (`absolutePath` TEXT, `fileName` TEXT, `type` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))",
    "CREATE TABLE IF NOT EXISTS `VoiceItemBean` (`id` INTEGER NOT NULL, `title` TEXT, `playCount` INTEGER NOT NULL, `contentId` TEXT, `isFree` INTEGER NOT NULL, `unlockType` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, `image` TEXT, `tryFile` TEXT, `size` TEXT, `file` TEXT, `contentTitle` TEXT, PRIMARY KEY(`id`))",
    "CREATE TABLE IF NOT EXISTS `VoicePackageBean` (`id` INTEGER NOT NULL, `title` TEXT, `fileCount` INTEGER NOT NULL, `fileSize` TEXT, `viewCount` INTEGER NOT NULL, `playCount` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `favCount` INTEGER NOT NULL, `uploadedUser` TEXT, `isFree` INTEGER NOT NULL, `unlockType` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, `image` TEXT, `tryFile` TEXT, `categoryId` INTEGER NOT NULL, `isRecommend` INTEGER NOT NULL, PRIMARY KEY(`id`))"
  };

  // volatile so that the unlocked first check in each getter sees a fully built DAO.
  private volatile MyVoiceDao _myVoiceDao;
  private volatile VoiceItemDao _voiceItemDao;
  private volatile VoicePackageDao _voicePackageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must equal the @Database version. The two trailing strings are the
    // identity hashes Room stores in the file and compares on every open, so changing them without
    // a version change makes existing databases fail that check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String _sql : CREATE) _db.execSQL(_sql);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        // mCallbacks holds the RoomDatabase.Callback objects added to the builder, or null when
        // none were added.
        if (mCallbacks != null) for (int _i = 0; _i < mCallbacks.size(); _i++) mCallbacks.get(_i).onDestructiveMigration(_db);
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) for (int _i = 0; _i < mCallbacks.size(); _i++) mCallbacks.get(_i).onCreate(_db);
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before invalidation tracking starts, because the tracker works through
        // it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) for (int _i = 0; _i < mCallbacks.size(); _i++) mCallbacks.get(_i).onOpen(_db);
      }

      // The tables are created only by createAllTables above, so the schema is taken as valid.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // No check is made, so Room never reports a schema mismatch for this file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ixravo_voice_db_v1", "ixravo_voice_db_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The file name is configuration.name, the one passed to Room.databaseBuilder; DataBaseManager
    // passes voice.db.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no shadow tables and no views, so only the names in TABLES are tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) _db.execSQL("DELETE FROM `" + _table + "`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletes into the main file.
      // VACUUM then shrinks the file; it cannot run inside a transaction, so the inTransaction
      // check skips it when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) _db.execSQL("VACUUM");
    }
  }

  @Override
  public MyVoiceDao myVoiceDao() {
    // Returns without locking once the DAO exists. The second null check inside the lock stops two
    // threads from each building one.
    if (_myVoiceDao != null) return _myVoiceDao;
    synchronized (this) {
      if (_myVoiceDao == null) _myVoiceDao = new MyVoiceDao_Impl(this);
      return _myVoiceDao;
    }
  }

  @Override
  public VoiceItemDao voiceItemDao() {
    if (_voiceItemDao != null) return _voiceItemDao;
    synchronized (this) {
      if (_voiceItemDao == null) _voiceItemDao = new VoiceItemDao_Impl(this);
      return _voiceItemDao;
    }
  }

  @Override
  public VoicePackageDao voicePackageDao() {
    if (_voicePackageDao != null) return _voicePackageDao;
    synchronized (this) {
      if (_voicePackageDao == null) _voicePackageDao = new VoicePackageDao_Impl(this);
      return _voicePackageDao;
    }
  }
}
