/*
 * Maps DbUser objects to and from rows of the DBUser table through Room's SQLite layer. The
 * constructor builds two statement adapters over one shared RoomDatabase: one upserts all eighteen
 * columns by position, and one deletes by userId. Writes wrap the adapter call in a begin,
 * mark-successful and end transaction sequence. Reads acquire a pooled query, run it through
 * DBUtil, look up each column index by name and build DbUser objects from the cursor rows. The
 * cursor and the pooled query are both freed in a finally block, even when mapping throws.
 */
package app.config2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the DBUser table.
 */
public final class UserDaoImpl implements UserDao {

    /**
     * Every method runs against this database, and both adapters are bound to the same instance,
     * so their statements take part in its transactions.
     */
    public final RoomDatabase db;
    /**
     * Built once in the constructor and reused by every insertUser call, so the INSERT text is not
     * rebuilt per call.
     */
    public final EntityInsertionAdapter<DbUser> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<DbUser> deleteAdapter;

    public UserDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<DbUser>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes SQLite delete a row that clashes on a unique or primary
                // key and then insert this one. Inserting two users that share such a key leaves
                // one row holding the second user's values.
                return "INSERT OR REPLACE INTO `DBUser` (`userId`,`avatar`,`account`,`username`,`pwd`,`birthday`,`city`,`city_code`,`pwd_flag`,`login_time`,`real_name`,`level`,`rate`,`mark1`,`mark2`,`mark3`,`mark4`,`mark5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DbUser value) {
                if (value.getUserId() == null) statement.bindNull(1); else statement.bindString(1, value.getUserId());
                if (value.getAvatar() == null) statement.bindNull(2); else statement.bindString(2, value.getAvatar());
                if (value.getAccount() == null) statement.bindNull(3); else statement.bindString(3, value.getAccount());
                if (value.getUsername() == null) statement.bindNull(4); else statement.bindString(4, value.getUsername());
                if (value.getPwd() == null) statement.bindNull(5); else statement.bindString(5, value.getPwd());
                // Birthday, pwd_flag, login_time, real_name and level are written with bindLong
                // and have no NULL branch, so these columns always receive a number.
                statement.bindLong(6, value.getBirthday());
                if (value.getCity() == null) statement.bindNull(7); else statement.bindString(7, value.getCity());
                if (value.getCityCode() == null) statement.bindNull(8); else statement.bindString(8, value.getCityCode());
                statement.bindLong(9, value.getPwdFlag());
                statement.bindLong(10, value.getLoginTime());
                statement.bindLong(11, value.getRealName());
                statement.bindLong(12, value.getLevel());
                if (value.getRate() == null) statement.bindNull(13); else statement.bindString(13, value.getRate());
                if (value.getMark1() == null) statement.bindNull(14); else statement.bindString(14, value.getMark1());
                if (value.getMark2() == null) statement.bindNull(15); else statement.bindString(15, value.getMark2());
                if (value.getMark3() == null) statement.bindNull(16); else statement.bindString(16, value.getMark3());
                if (value.getMark4() == null) statement.bindNull(17); else statement.bindString(17, value.getMark4());
                if (value.getMark5() == null) statement.bindNull(18); else statement.bindString(18, value.getMark5());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DbUser>(database) {
            @Override
            public String createQuery() {
                // Only the userId of the passed object matters and every other field is ignored. A
                // null userId binds NULL, and "= NULL" never matches in SQL, so no row is deleted.
                return "DELETE FROM `DBUser` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DbUser entity) {
                if (entity.getUserId() == null) statement.bindNull(1);
                else statement.bindString(1, entity.getUserId());
            }
        };
    }

    @Override
    public void insertUser(DbUser user) {
        // Room check that stops this blocking call from running inside a suspending transaction on
        // the same database.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertAdapter.insert(user);
            // This is reached only if the insert returned normally. If it threw, the mark is
            // skipped and endTransaction rolls the change back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public DbUser findByUserId(String userId) {
        // Takes a pooled query object with one argument slot. It must be released after use, which
        // the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from DBUser where userId = ?", 1);
        int _argIndex = 1;
        // A null id binds NULL, which never equals anything under "=". No row matches and the
        // method returns null.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        db.assertNotSuspendingTransaction();
        // The false and null arguments ask for a cursor that is not copied into memory and has no
        // cancellation signal.
        Cursor cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Columns are looked up by name rather than by position, so the mapping does not
            // depend on the order "select *" returns. A missing column throws instead of reading
            // the wrong slot.
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int avatarIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
            int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
            int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            int pwdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pwd");
            int birthdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "birthday");
            int cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int cityCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city_code");
            int pwdFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pwd_flag");
            int loginTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "login_time");
            int realNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "real_name");
            int levelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "level");
            int rateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rate");
            int mark1Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark1");
            int mark2Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark2");
            int mark3Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark3");
            int mark4Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark4");
            int mark5Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark5");
            // Stays null when the cursor is empty, which is how the caller learns that no user has
            // this id.
            DbUser result = null;
            // Only the first row is read. Any further rows with the same userId are ignored.
            if (cursor.moveToFirst()) {
                final String userIdRaw = cursor.getString(userIdIndex);
                final String avatarRaw = cursor.getString(avatarIndex);
                final String accountRaw = cursor.getString(accountIndex);
                final String usernameRaw = cursor.getString(usernameIndex);
                final String pwdRaw = cursor.getString(pwdIndex);
                final int birthdayRaw = cursor.getInt(birthdayIndex);
                final String cityRaw = cursor.getString(cityIndex);
                final String cityCodeRaw = cursor.getString(cityCodeIndex);
                final int pwdFlagRaw = cursor.getInt(pwdFlagIndex);
                final long loginTimeRaw = cursor.getLong(loginTimeIndex);
                final int realNameRaw = cursor.getInt(realNameIndex);
                final int levelRaw = cursor.getInt(levelIndex);
                final String rateRaw = cursor.getString(rateIndex);
                final String mark1Raw = cursor.getString(mark1Index);
                final String mark2Raw = cursor.getString(mark2Index);
                final String mark3Raw = cursor.getString(mark3Index);
                final String mark4Raw = cursor.getString(mark4Index);
                final String mark5Raw = cursor.getString(mark5Index);
                // Arguments are passed by position, so their order must match the DbUser
                // constructor's parameter order. Values of the same type would be swapped silently
                // if the order drifted.
                result = new DbUser(userIdRaw,
                        avatarRaw,
                        accountRaw,
                        usernameRaw,
                        pwdRaw,
                        birthdayRaw,
                        cityRaw,
                        cityCodeRaw,
                        pwdFlagRaw,
                        loginTimeRaw,
                        realNameRaw,
                        levelRaw,
                        rateRaw,
                        mark1Raw,
                        mark2Raw,
                        mark3Raw,
                        mark4Raw,
                        mark5Raw);
            }
            return result;
        } finally {
            // The cursor is closed before the query goes back to the pool. After release,
            // _statement must not be used again.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DbUser> listByLoginTimeDesc() {
        // The query takes no arguments, so the pooled object is acquired with zero argument slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from DBUser order by login_time desc", 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, _statement, false, null);
        try {
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int avatarIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
            int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
            int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            int pwdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pwd");
            int birthdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "birthday");
            int cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int cityCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city_code");
            int pwdFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pwd_flag");
            int loginTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "login_time");
            int realNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "real_name");
            int levelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "level");
            int rateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rate");
            int mark1Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark1");
            int mark2Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark2");
            int mark3Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark3");
            int mark4Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark4");
            int mark5Index = CursorUtil.getColumnIndexOrThrow(cursor, "mark5");
            // Presized to the row count. An empty table yields an empty list, never null.
            final List<DbUser> result = new ArrayList<DbUser>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once,
            // newest login_time first. SQL leaves the order of rows with equal login_time
            // unspecified.
            while (cursor.moveToNext()) {
                final String userIdRaw = cursor.getString(userIdIndex);
                final String avatarRaw = cursor.getString(avatarIndex);
                final String accountRaw = cursor.getString(accountIndex);
                final String usernameRaw = cursor.getString(usernameIndex);
                final String pwdRaw = cursor.getString(pwdIndex);
                final int birthdayRaw = cursor.getInt(birthdayIndex);
                final String cityRaw = cursor.getString(cityIndex);
                final String cityCodeRaw = cursor.getString(cityCodeIndex);
                final int pwdFlagRaw = cursor.getInt(pwdFlagIndex);
                final long loginTimeRaw = cursor.getLong(loginTimeIndex);
                final int realNameRaw = cursor.getInt(realNameIndex);
                final int levelRaw = cursor.getInt(levelIndex);
                final String rateRaw = cursor.getString(rateIndex);
                final String mark1Raw = cursor.getString(mark1Index);
                final String mark2Raw = cursor.getString(mark2Index);
                final String mark3Raw = cursor.getString(mark3Index);
                final String mark4Raw = cursor.getString(mark4Index);
                final String mark5Raw = cursor.getString(mark5Index);
                final DbUser item = new DbUser(userIdRaw,
                        avatarRaw,
                        accountRaw,
                        usernameRaw,
                        pwdRaw,
                        birthdayRaw,
                        cityRaw,
                        cityCodeRaw,
                        pwdFlagRaw,
                        loginTimeRaw,
                        realNameRaw,
                        levelRaw,
                        rateRaw,
                        mark1Raw,
                        mark2Raw,
                        mark3Raw,
                        mark4Raw,
                        mark5Raw);
                // Rows are appended in cursor order, so the list keeps the descending login_time
                // order from the query.
                result.add(item);
            }
            return result;
        } finally {
            // Same cleanup order as findByUserId: the cursor is closed before the pooled query is
            // released, even if building a DbUser threw partway through the loop.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteUser(DbUser user) {
        // Same thread check and transaction pattern as insertUser, so a failed delete is rolled
        // back.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Runs the DELETE for this user's userId. The affected row count that handle returns
            // is discarded, so callers cannot tell whether a row existed.
            deleteAdapter.handle(user);
            db.setTransactionSuccessful();
        } finally {
            // Always runs. It commits only if setTransactionSuccessful was reached, otherwise the
            // delete is rolled back.
            db.endTransaction();
        }
    }
}
