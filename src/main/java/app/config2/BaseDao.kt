package app.config2

import androidx.room.Dao

/**
 * 基础DAO接口
 */
@Dao
interface BaseDao<T> {
}
