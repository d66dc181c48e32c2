/*
 * Holds one Room database over the DbUser table and hands out its UserDao. The database is built
 * once by DatabaseHolder and returned by every getInstance call.
 */
package com.obtalix.katims.db

import androidx.room.Database
import app.config2.DbUser
import app.config2.UserDao
import androidx.room.Room
import androidx.room.RoomDatabase
import com.blankj.utilcode.util.Utils

@Database(entities = [DbUser::class], version = 1)
abstract class AppDataBase : RoomDatabase() {

    companion object {
        /**
         * Filled when the companion is first used, so Utils must already hold the Application by
         * then or the build fails.
         */
        private val instance: AppDataBase = DatabaseHolder.getDatabase()

        fun getInstance(): AppDataBase {
            return instance
        }
    }

    abstract fun getDBUserDao(): UserDao

    object DatabaseHolder {
        /**
         * Allowing main-thread queries lets DAO calls run on the UI thread without Room throwing.
         */
        private val database : AppDataBase = Room.databaseBuilder(Utils.getApp(), AppDataBase::class.java, "katimes.db").allowMainThreadQueries().build()

        fun getDatabase(): AppDataBase {
            return database

        }
    }
}
