/*
 * Stores MyVoiceBean rows in the MyVoiceBean table through the RoomDatabase passed to the
 * constructor. The constructor builds one adapter for each write statement: a replacing insert, an
 * aborting insert, a delete by id and an update by id. Each write method runs its adapter inside
 * its own transaction, so a failed call leaves the table unchanged. loadAllVoices reads every row
 * back with a plain SELECT and rebuilds each bean from four columns. Every method runs on the
 * calling thread and returns only when SQLite has finished.
 */
package com.ixravo.voice.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixravo.voice.bean.MyVoiceBean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyVoiceDao_Impl implements MyVoiceDao {
  private final RoomDatabase __db;

  // Insert adapter using INSERT OR REPLACE: a row that breaks a unique or primary-key constraint,
  // such as a repeated id, replaces the stored row instead of failing.
  private final EntityInsertionAdapter<MyVoiceBean> __insertionAdapterOfMyVoiceBean;

  // Second insert adapter over the same columns, but with INSERT OR ABORT, so a constraint
  // conflict throws instead of overwriting.
  private final EntityInsertionAdapter<MyVoiceBean> __insertionAdapterOfMyVoiceBean_1;

  private final EntityDeletionOrUpdateAdapter<MyVoiceBean> __deletionAdapterOfMyVoiceBean;

  // Update adapter keyed on id: it binds the bean's id both in SET and in WHERE, so the id column
  // keeps its value.
  private final EntityDeletionOrUpdateAdapter<MyVoiceBean> __updateAdapterOfMyVoiceBean;

  public MyVoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyVoiceBean = new EntityInsertionAdapter<MyVoiceBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MyVoiceBean` (`absolutePath`,`fileName`,`type`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVoiceBean value) {
        // bindString does not accept null, so a missing text field is bound as SQL NULL.
        // Parameters are numbered from 1 in the order of the column list in createQuery.
        if (value.getAbsolutePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAbsolutePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__insertionAdapterOfMyVoiceBean_1 = new EntityInsertionAdapter<MyVoiceBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MyVoiceBean` (`absolutePath`,`fileName`,`type`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVoiceBean value) {
        if (value.getAbsolutePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAbsolutePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__deletionAdapterOfMyVoiceBean = new EntityDeletionOrUpdateAdapter<MyVoiceBean>(__db) {
      @Override
      public String createQuery() {
        // Only the id picks the row and the bean's other fields are ignored. An id with no stored
        // row deletes nothing and raises no error.
        return "DELETE FROM `MyVoiceBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVoiceBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMyVoiceBean = new EntityDeletionOrUpdateAdapter<MyVoiceBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MyVoiceBean` SET `absolutePath` = ?,`fileName` = ?,`type` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVoiceBean value) {
        if (value.getAbsolutePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAbsolutePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getId());
        // Parameter 5 feeds the WHERE clause. A bean whose id matches no row updates nothing and
        // raises no error.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insertVoices(final MyVoiceBean... voiceItems) {
    // Rejects a call made while a suspending transaction is open on this database. It then wraps
    // the insert so that all items in the array commit together.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyVoiceBean.insert(voiceItems);
      // Reached only if every insert succeeded. If insert throws, endTransaction in the finally
      // block rolls back every row of this call.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBothVoice(final MyVoiceBean voiceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With the aborting adapter a conflicting row throws before setTransactionSuccessful, so the
      // transaction rolls back and the exception reaches the caller.
      __insertionAdapterOfMyVoiceBean_1.insert(voiceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVoice(final MyVoiceBean voiceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMyVoiceBean.handle(voiceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVoice(final MyVoiceBean voiceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMyVoiceBean.handle(voiceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MyVoiceBean[] loadAllVoices() {
    final String _sql = "SELECT `MyVoiceBean`.`absolutePath` AS `absolutePath`, `MyVoiceBean`.`fileName` AS `fileName`, `MyVoiceBean`.`type` AS `type`, `MyVoiceBean`.`id` AS `id` FROM MyVoiceBean";
    // Takes zero bind arguments. The pooled statement must be released after use, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(_cursor, "absolutePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The array is sized from the row count, so an empty table yields a zero-length array, not
      // null. Rows keep cursor order, and the query sets no ORDER BY.
      final MyVoiceBean[] _result = new MyVoiceBean[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final MyVoiceBean _item;
        final String _tmpAbsolutePath;
        _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        // The constructor takes only three fields, so the id is read as a long and set afterwards.
        _item = new MyVoiceBean(_tmpAbsolutePath,_tmpFileName,_tmpType);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
