/*
 * Finds the current user by the id saved in preferences and runs the UserDao query synchronously
 * on the calling thread, so callers never receive null.
 */
package app.config2

import com.blankj.utilcode.util.SPUtils
import com.obtalix.katims.db.AppDataBase

/*
 * 当前用户信息提供者
 */
object CurrentUserProvider {

    fun getCurrentUser(): DbUser {
        val userDao = AppDataBase.getInstance().getDBUserDao()
        val currentUser = userDao.findByUserId(SPUtils.getInstance("卡时代").getString("sp_cur_id",""))
        // 数据库中查不到当前用户时返回默认值对象
        return currentUser ?: DbUser()
    }

}
