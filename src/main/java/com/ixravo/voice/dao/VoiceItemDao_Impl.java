/*
 * Stores VoiceItemBean rows of twelve columns each in the VoiceItemBean table through the
 * RoomDatabase given to the constructor. The constructor prepares two insert adapters that differ
 * only in conflict handling, replace versus abort, plus one adapter that deletes by id. Each write
 * method runs one adapter inside its own transaction, so a failed call leaves no partial change.
 * loadAllVoices selects every row and rebuilds each bean through its twelve-argument constructor,
 * finding columns by name. Of the shown methods, only the replacing insert can overwrite an
 * existing row.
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

import com.ixravo.voice.bean.VoiceItemBean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VoiceItemDao_Impl implements VoiceItemDao {
  private final RoomDatabase __db;

  // INSERT OR REPLACE adapter: a new row that breaks a unique or primary-key constraint, such as a
  // repeated id, removes the old row and takes its place.
  private final EntityInsertionAdapter<VoiceItemBean> __insertionAdapterOfVoiceItemBean;

  // Uses the same columns and binding as the adapter above, but with INSERT OR ABORT, so a
  // conflicting row makes the insert throw and nothing is overwritten.
  private final EntityInsertionAdapter<VoiceItemBean> __insertionAdapterOfVoiceItemBean_1;

  // Delete adapter that matches on id alone.
  private final EntityDeletionOrUpdateAdapter<VoiceItemBean> __deletionAdapterOfVoiceItemBean;

  public VoiceItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoiceItemBean = new EntityInsertionAdapter<VoiceItemBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VoiceItemBean` (`id`,`title`,`playCount`,`contentId`,`isFree`,`unlockType`,`isLocked`,`image`,`tryFile`,`size`,`file`,`contentTitle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceItemBean value) {
        // Parameters are numbered from 1 in the order of the column list in createQuery, so moving
        // a column in one place requires moving it in the other.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each text field is checked and bound as SQL NULL
        // when missing. Numeric fields are bound directly with bindLong.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getPlayCount());
        if (value.getContentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContentId());
        }
        // isFree and isLocked are stored as the integers the bean returns and are read back with
        // getInt, not as booleans.
        stmt.bindLong(5, value.isFree());
        stmt.bindLong(6, value.getUnlockType());
        stmt.bindLong(7, value.isLocked());
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getTryFile() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTryFile());
        }
        if (value.getSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSize());
        }
        if (value.getFile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFile());
        }
        if (value.getContentTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getContentTitle());
        }
      }
    };
    this.__insertionAdapterOfVoiceItemBean_1 = new EntityInsertionAdapter<VoiceItemBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `VoiceItemBean` (`id`,`title`,`playCount`,`contentId`,`isFree`,`unlockType`,`isLocked`,`image`,`tryFile`,`size`,`file`,`contentTitle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceItemBean value) {
        // Binding matches the replacing adapter exactly; only the conflict clause of the statement
        // differs.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getPlayCount());
        if (value.getContentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContentId());
        }
        stmt.bindLong(5, value.isFree());
        stmt.bindLong(6, value.getUnlockType());
        stmt.bindLong(7, value.isLocked());
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getTryFile() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTryFile());
        }
        if (value.getSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSize());
        }
        if (value.getFile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFile());
        }
        if (value.getContentTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getContentTitle());
        }
      }
    };
    this.__deletionAdapterOfVoiceItemBean = new EntityDeletionOrUpdateAdapter<VoiceItemBean>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the given bean is used. An id with no stored row deletes nothing and
        // raises no error.
        return "DELETE FROM `VoiceItemBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceItemBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertVoices(final VoiceItemBean... voiceItems) {
    // Rejects use while a suspending transaction is open, then inserts all items in one
    // transaction: if any item fails, none of them are kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoiceItemBean.insert(voiceItems);
      // Marks success only after every row is written. endTransaction commits when this line ran
      // and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBothVoice(final VoiceItemBean voiceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflicting row makes insert throw before setTransactionSuccessful, so the transaction
      // rolls back and the exception propagates to the caller.
      __insertionAdapterOfVoiceItemBean_1.insert(voiceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVoice(final VoiceItemBean voiceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, but the count is dropped here, so callers
      // cannot tell whether a row existed.
      __deletionAdapterOfVoiceItemBean.handle(voiceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VoiceItemBean[] loadAllVoices() {
    final String _sql = "SELECT `VoiceItemBean`.`id` AS `id`, `VoiceItemBean`.`title` AS `title`, `VoiceItemBean`.`playCount` AS `playCount`, `VoiceItemBean`.`contentId` AS `contentId`, `VoiceItemBean`.`isFree` AS `isFree`, `VoiceItemBean`.`unlockType` AS `unlockType`, `VoiceItemBean`.`isLocked` AS `isLocked`, `VoiceItemBean`.`image` AS `image`, `VoiceItemBean`.`tryFile` AS `tryFile`, `VoiceItemBean`.`size` AS `size`, `VoiceItemBean`.`file` AS `file`, `VoiceItemBean`.`contentTitle` AS `contentTitle` FROM VoiceItemBean";
    // Takes no bind arguments. The pooled query object is released in the finally block together
    // with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Queries on the calling thread, without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name. A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
      final int _cursorIndexOfUnlockType = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockType");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfTryFile = CursorUtil.getColumnIndexOrThrow(_cursor, "tryFile");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      // The array length comes from the row count, so an empty table gives a zero-length array.
      // Rows are stored in cursor order, which this query leaves unordered.
      final VoiceItemBean[] _result = new VoiceItemBean[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final VoiceItemBean _item;
        final int _tmpId;
        // The id, the counts and the flags are read with getInt to match the int values passed to
        // the bean constructor.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpPlayCount;
        _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final int _tmpIsFree;
        _tmpIsFree = _cursor.getInt(_cursorIndexOfIsFree);
        final int _tmpUnlockType;
        _tmpUnlockType = _cursor.getInt(_cursorIndexOfUnlockType);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpTryFile;
        _tmpTryFile = _cursor.getString(_cursorIndexOfTryFile);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final String _tmpContentTitle;
        _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        // Arguments follow the column order of the SELECT, so the constructor's parameter order
        // must stay aligned with it.
        _item = new VoiceItemBean(_tmpId,_tmpTitle,_tmpPlayCount,_tmpContentId,_tmpIsFree,_tmpUnlockType,_tmpIsLocked,_tmpImage,_tmpTryFile,_tmpSize,_tmpFile,_tmpContentTitle);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Runs even if a column lookup or a row read throws, so the cursor is closed and the
      // statement returned on every exit.
      _cursor.close();
      _statement.release();
    }
  }
}
