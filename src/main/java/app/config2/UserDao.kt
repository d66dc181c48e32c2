/*
 * Room DAO over the DBUser table, used by CurrentUserProvider to load the current user by id.
 */
package app.config2

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * 用户信息DAO操作类
 *
 */
@Dao
interface UserDao : BaseDao<DbUser> {

    /**
     * With REPLACE, saving a user whose userId already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: DbUser)

    @Delete
    fun deleteUser(user: DbUser)

    @Query("select * from DBUser where userId = :userId")
    fun findByUserId(userId:String) : DbUser?

    @Query("select * from DBUser order by login_time desc")
    fun listByLoginTimeDesc(): List<DbUser>?
}
