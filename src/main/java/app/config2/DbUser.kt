/*
 * Room entity for the DBUser table, with one row per user keyed by userId; UserDao writes and
 * reads the rows, and CurrentUserProvider returns them. Every constructor parameter has a default,
 * so DbUser() gives a blank user with empty strings, zero numbers and level 1. That blank object
 * is what CurrentUserProvider returns when no stored row matches. equals, hashCode and toString
 * are written by hand over all eighteen properties, which gives value comparison while the class
 * stays a plain class with mutable fields.
 */
package app.config2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 数据库用户信息
 *
 */
@Entity(tableName = "DBUser")
class DbUser (

    @PrimaryKey(autoGenerate = false)
    var userId : String = "",

    @ColumnInfo(name = "avatar", defaultValue = "")
    var avatar: String = "",

    @ColumnInfo(name = "account", defaultValue = "")
    var account: String = "",

    @ColumnInfo(name = "username", defaultValue = "")
    var username: String = "",

    @ColumnInfo(name = "pwd", defaultValue = "")
    var pwd: String = "",

    @ColumnInfo(name = "birthday", defaultValue = "0")
    var birthday: Int = 0,

    @ColumnInfo(name = "city", defaultValue = "")
    var city: String = "",

    @ColumnInfo(name = "city_code")
    var cityCode: String = "",

    @ColumnInfo(name = "pwd_flag", defaultValue = "0")
    var pwdFlag: Int = 0,

    /**
     * 用户登录时间
     */
    @ColumnInfo(name = "login_time", defaultValue = "0")
    var loginTime: Long = 0L,

    @ColumnInfo(name = "real_name", defaultValue = "0")
    var realName: Int = 0,

    // 新建对象默认为 1，数据库列默认值为 0
    @ColumnInfo(name = "level", defaultValue = "0")
    var level: Int = 1,

    @ColumnInfo(name = "rate", defaultValue = "")
    var rate: String = "",

    @ColumnInfo(name = "mark1", defaultValue = "")
    var mark1: String = "",

    @ColumnInfo(name = "mark2", defaultValue = "")
    var mark2: String = "",

    @ColumnInfo(name = "mark3", defaultValue = "")
    var mark3: String = "",

    @ColumnInfo(name = "mark4", defaultValue = "")
    var mark4: String = "",

    @ColumnInfo(name = "mark5", defaultValue = "")
    var mark5: String = ""

) {

    /**
     * Two users are equal only when all eighteen fields match, so two copies of the same userId
     * with different loginTime values compare unequal. Any property added to the constructor must
     * also be added here and in hashCode, or equal objects could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DbUser) return false

        // Every field is a var, so changing a DbUser after putting it in a HashSet or using it as
        // a map key changes its hash, and the collection can then no longer find it.
        if (userId != other.userId) return false
        if (avatar != other.avatar) return false
        if (account != other.account) return false
        if (username != other.username) return false
        if (pwd != other.pwd) return false
        if (birthday != other.birthday) return false
        if (city != other.city) return false
        if (cityCode != other.cityCode) return false
        if (pwdFlag != other.pwdFlag) return false
        if (loginTime != other.loginTime) return false
        if (realName != other.realName) return false
        if (level != other.level) return false
        if (rate != other.rate) return false
        if (mark1 != other.mark1) return false
        if (mark2 != other.mark2) return false
        if (mark3 != other.mark3) return false
        if (mark4 != other.mark4) return false
        if (mark5 != other.mark5) return false

        return true
    }

    /**
     * Combines the fields in the same order as equals, multiplying the running result by 31 at
     * each step, so equal objects always hash alike. Int overflow simply wraps around, which does
     * no harm here.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + account.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + pwd.hashCode()
        // Int fields are added directly, so birthday = 5 adds exactly 5 after the multiply.
        result = 31 * result + birthday
        result = 31 * result + city.hashCode()
        result = 31 * result + cityCode.hashCode()
        result = 31 * result + pwdFlag
        // Long.hashCode XORs the high and low 32 bits, so a timestamp beyond Int range is folded
        // into an Int rather than truncated.
        result = 31 * result + loginTime.hashCode()
        result = 31 * result + realName
        result = 31 * result + level
        result = 31 * result + rate.hashCode()
        result = 31 * result + mark1.hashCode()
        result = 31 * result + mark2.hashCode()
        result = 31 * result + mark3.hashCode()
        result = 31 * result + mark4.hashCode()
        result = 31 * result + mark5.hashCode()
        return result
    }


    /**
     * The printed prefix is DBUserBean, not the class name, so a log search for DbUser will not
     * match these strings.
     */
    override fun toString(): String {
        return "DBUserBean(" +
                "userId=$userId, " +
                "avatar=$avatar, " +
                "account=$account, " +
                "username=$username, " +
                "pwd=$pwd, " +
                "birthday=$birthday, " +
                "city=$city, " +
                "cityCode=$cityCode, " +
                "pwdFlag=$pwdFlag, " +
                "loginTime=$loginTime, " +
                "realName=$realName, " +
                "level=$level, " +
                "rate=$rate, " +
                "mark1=$mark1, " +
                "mark2=$mark2, " +
                "mark3=$mark3, " +
                "mark4=$mark4, " +
                "mark5=$mark5)"
    }

}
