/*
 * Stores VoicePackageBean records in the VoicePackageBean table through Room and reads them back.
 * The constructor builds three statement adapters on the shared database: replace-on-conflict
 * insert, abort-on-conflict insert, and delete by id. Each write method runs its adapter inside
 * its own transaction. loadAllVoices reads every row into an array in cursor order.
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

import com.ixravo.voice.bean.VoicePackageBean;

@SuppressWarnings("unchecked")
public final class VoicePackageDao_Impl implements VoicePackageDao {
  /**
   * Shared database that every method uses to open its transaction or query.
   */
  private final RoomDatabase db;

  /**
   * Used by insertVoices: a new row that conflicts with an existing one, for example on the same
   * id, replaces it instead of failing.
   */
  private final EntityInsertionAdapter<VoicePackageBean> __insertAdapterOfVoicePackageBean;

  /**
   * Used by insertBothVoice: a conflict aborts the statement and insert throws, so the surrounding
   * transaction is never marked successful.
   */
  private final EntityInsertionAdapter<VoicePackageBean> __insertAdapterOfVoicePackageBean_1;

  /**
   * Deletes match on id alone, so the bean's other fields do not need to agree with the stored
   * row.
   */
  private final EntityDeletionOrUpdateAdapter<VoicePackageBean> __deletionAdapterOfVoicePackageBean;

  public VoicePackageDao_Impl(RoomDatabase db) {
    this.db = db;
    this.__insertAdapterOfVoicePackageBean = new EntityInsertionAdapter<VoicePackageBean>(db) {
      @Override
      public String createQuery() {
        // The sixteen placeholders must stay in the same order as the bind indexes below; a new
        // column has to be added in both places.
        return "INSERT OR REPLACE INTO `VoicePackageBean` (`id`,`title`,`fileCount`,`fileSize`,`viewCount`,`playCount`,`likeCount`,`favCount`,`uploadedUser`,`isFree`,`unlockType`,`isLocked`,`image`,`tryFile`,`categoryId`,`isRecommend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoicePackageBean value) {
        // Bind indexes start at 1. Nullable strings are bound with bindNull because bindString
        // does not accept null.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getFileCount());
        if (value.getFileSize() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileSize());
        }
        stmt.bindLong(5, value.getViewCount());
        stmt.bindLong(6, value.getPlayCount());
        stmt.bindLong(7, value.getLikeCount());
        stmt.bindLong(8, value.getFavCount());
        if (value.getUploadedUser() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUploadedUser());
        }
        // isFree, isLocked and isRecommend are int flags stored as integers, not booleans.
        stmt.bindLong(10, value.isFree());
        stmt.bindLong(11, value.getUnlockType());
        stmt.bindLong(12, value.isLocked());
        if (value.getImage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImage());
        }
        if (value.getTryFile() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTryFile());
        }
        stmt.bindLong(15, value.getCategoryId());
        stmt.bindLong(16, value.isRecommend());
      }
    };
    this.__insertAdapterOfVoicePackageBean_1 = new EntityInsertionAdapter<VoicePackageBean>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `VoicePackageBean` (`id`,`title`,`fileCount`,`fileSize`,`viewCount`,`playCount`,`likeCount`,`favCount`,`uploadedUser`,`isFree`,`unlockType`,`isLocked`,`image`,`tryFile`,`categoryId`,`isRecommend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same binding as the replace adapter; only the conflict clause differs, so a column change
      // must be made in both.
      @Override
      public void bind(SupportSQLiteStatement stmt, VoicePackageBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getFileCount());
        if (value.getFileSize() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileSize());
        }
        stmt.bindLong(5, value.getViewCount());
        stmt.bindLong(6, value.getPlayCount());
        stmt.bindLong(7, value.getLikeCount());
        stmt.bindLong(8, value.getFavCount());
        if (value.getUploadedUser() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUploadedUser());
        }
        stmt.bindLong(10, value.isFree());
        stmt.bindLong(11, value.getUnlockType());
        stmt.bindLong(12, value.isLocked());
        if (value.getImage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImage());
        }
        if (value.getTryFile() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTryFile());
        }
        stmt.bindLong(15, value.getCategoryId());
        stmt.bindLong(16, value.isRecommend());
      }
    };
    this.__deletionAdapterOfVoicePackageBean = new EntityDeletionOrUpdateAdapter<VoicePackageBean>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VoicePackageBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoicePackageBean value) {
        // Only the id is bound, matching the single placeholder in the delete query.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertVoices(final VoicePackageBean... voiceBeans) {
    // Room check that fails if a suspending transaction is active, so blocking work is not mixed
    // into one.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // All beans go in one transaction: if any insert throws, none are committed. An empty array
      // commits an empty transaction.
      __insertAdapterOfVoicePackageBean.insert(voiceBeans);
      db.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful ran; otherwise every change since
      // beginTransaction is rolled back.
      db.endTransaction();
    }
  }

  @Override
  public void insertBothVoice(final VoicePackageBean voiceBean) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // An existing row with the same id makes this throw. The caller sees the exception and
      // nothing is written.
      __insertAdapterOfVoicePackageBean_1.insert(voiceBean);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteVoice(final VoicePackageBean voiceBean) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The row count returned by handle is discarded. A bean whose id has no row deletes nothing
      // and raises no error.
      __deletionAdapterOfVoicePackageBean.handle(voiceBean);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public VoicePackageBean[] loadAllVoices() {
    final String _sql = "SELECT `VoicePackageBean`.`id` AS `id`, `VoicePackageBean`.`title` AS `title`, `VoicePackageBean`.`fileCount` AS `fileCount`, `VoicePackageBean`.`fileSize` AS `fileSize`, `VoicePackageBean`.`viewCount` AS `viewCount`, `VoicePackageBean`.`playCount` AS `playCount`, `VoicePackageBean`.`likeCount` AS `likeCount`, `VoicePackageBean`.`favCount` AS `favCount`, `VoicePackageBean`.`uploadedUser` AS `uploadedUser`, `VoicePackageBean`.`isFree` AS `isFree`, `VoicePackageBean`.`unlockType` AS `unlockType`, `VoicePackageBean`.`isLocked` AS `isLocked`, `VoicePackageBean`.`image` AS `image`, `VoicePackageBean`.`tryFile` AS `tryFile`, `VoicePackageBean`.`categoryId` AS `categoryId`, `VoicePackageBean`.`isRecommend` AS `isRecommend` FROM VoicePackageBean";
    // No bind arguments are needed, hence 0. The statement comes from a pool and must be released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are looked up once by alias, before the loop. A missing column throws here,
      // before any bean is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
      final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfFavCount = CursorUtil.getColumnIndexOrThrow(_cursor, "favCount");
      final int _cursorIndexOfUploadedUser = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedUser");
      final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
      final int _cursorIndexOfUnlockType = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockType");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfTryFile = CursorUtil.getColumnIndexOrThrow(_cursor, "tryFile");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommend");
      // The array is sized from the row count up front and filled in cursor order, so an empty
      // table gives a zero-length array, never null.
      final VoicePackageBean[] _result = new VoicePackageBean[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final VoicePackageBean _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpFileCount;
        _tmpFileCount = _cursor.getInt(_cursorIndexOfFileCount);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        final int _tmpPlayCount;
        _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
        final int _tmpLikeCount;
        _tmpLikeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final int _tmpFavCount;
        _tmpFavCount = _cursor.getInt(_cursorIndexOfFavCount);
        final String _tmpUploadedUser;
        _tmpUploadedUser = _cursor.getString(_cursorIndexOfUploadedUser);
        final int _tmpIsFree;
        _tmpIsFree = _cursor.getInt(_cursorIndexOfFree);
        final int _tmpUnlockType;
        _tmpUnlockType = _cursor.getInt(_cursorIndexOfUnlockType);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfLocked);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpTryFile;
        _tmpTryFile = _cursor.getString(_cursorIndexOfTryFile);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final int _tmpIsRecommend;
        _tmpIsRecommend = _cursor.getInt(_cursorIndexOfRecommend);
        // Arguments follow the constructor's parameter order, not the column order, though the two
        // match here; keep them aligned when fields change.
        _item = new VoicePackageBean(_tmpId,_tmpTitle,_tmpFileCount,_tmpFileSize,_tmpViewCount,_tmpPlayCount,_tmpLikeCount,_tmpFavCount,_tmpUploadedUser,_tmpIsFree,_tmpUnlockType,_tmpIsLocked,_tmpImage,_tmpTryFile,_tmpCategoryId,_tmpIsRecommend);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Both run even when reading a row throws, so the cursor is closed and the pooled statement
      // is returned.
      _cursor.close();
      _statement.release();
    }
  }
}
