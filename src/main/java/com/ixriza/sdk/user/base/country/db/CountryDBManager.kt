/*
 * Keeps one shared handle to the country table and turns country records into inserts, updates,
 * deletes and sorted queries on it. Callers pair openDatabase with closeDatabase, and a counter
 * lets several users share one connection until the last one leaves. Each data method first checks
 * that the handle is open; if it is not, it does nothing and returns an empty list or null. Query
 * results pass through parseCursor, which also turns each icon into a flag location, and write
 * failures go to the user event reporter instead of being thrown.
 */
package com.ixriza.sdk.user.base.country.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class CountryDBManager {
    companion object {
        @JvmStatic
        val instance: CountryDBManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            databaseHelper = CountryDBHelper(IxriZaCore.getApplicationContext())
            CountryDBManager()
        }

        lateinit var databaseHelper: CountryDBHelper

        /**
         * Counts open calls not yet matched by closeDatabase, shared by all users of the single
         * instance.
         */
        private val openCount = AtomicInteger(0)
        private const val iconAssetsPath = "file:///android_asset/country/flag/"
    }

    /**
     * Set by openDatabase; after the helper is closed it still holds the closed handle, which the
     * isOpen checks treat as unavailable.
     */
    private var dataBase: SQLiteDatabase? = null

    @Synchronized
    fun openDatabase() {
        // The count rises on every call, even when getting the writable database throws; that
        // error is only logged and leaves dataBase unchanged.
        openCount.incrementAndGet()
        if (dataBase == null || !dataBase!!.isOpen) {
            try {
                dataBase = databaseHelper.writableDatabase
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    @Synchronized
    fun closeDatabase() {
        // The connection closes only when this call brings the count to zero, so two opens
        // followed by one close keep it usable.
        if (openCount.decrementAndGet() == 0) {
            try {
                databaseHelper.close()
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    // ----------CRUD---------- //

    /**
     * 插入国家信息
     * @param country  CountryMobileAreaCodeInfo
     */
    fun insertCountry(country: CountryMobileAreaCodeInfo) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        // No sid is put, so SQLite assigns the primary key, and since regioncode has no unique
        // constraint nothing here stops a second row for the same region.
        val values = ContentValues()
        values.put("areacode", country.areaCode)
        values.put("hotflag", country.hotFlag)
        values.put("icon", country.icon)
        values.put("name", country.countryName)
        values.put("regex", country.regex)
        values.put("regioncode", country.regionCode)
        try {
            dataBase!!.insertOrThrow("com_ixriza_country_info", null, values)
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(country, "countryInfo insert fail", e)
        }
        values.clear()
    }

    /**
     * 更新国家信息
     * @param country CountryMobileAreaCodeInfo
     */
    fun updateCountry(country: CountryMobileAreaCodeInfo) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        val values = ContentValues()
        values.put("areacode", country.areaCode)
        values.put("hotflag", country.hotFlag)
        values.put("icon", country.icon)
        values.put("name", country.countryName)
        values.put("regex", country.regex)
        values.put("regioncode", country.regionCode)
        try {
            // Rows are matched by regioncode; a match count of zero is reported as a failure with
            // no exception, just as a thrown error is reported with one.
            val updatedRows = dataBase!!.update("com_ixriza_country_info", values, "regioncode = ?", arrayOf(country.regionCode))
            if (updatedRows == 0) {
                UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(country, "countryInfo update fail", null)
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(country, "countryInfo update fail", e)
        }
        values.clear()
    }

    fun deleteCountry(country: CountryMobileAreaCodeInfo) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        try {
            // Deletes every row with this regioncode; finding none is reported like a thrown error
            // but without an exception object.
            val deletedRows = dataBase!!.delete("com_ixriza_country_info", "regioncode = ?", arrayOf(country.regionCode))
            if (deletedRows == 0) {
                UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(country, "countryInfo delete fail", null)
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(country, "countryInfo delete fail", e)
        }
    }

    /**
     * 搜索该关键字国家列表（忽略大小写）
     */
    fun searchCountries(filter: String): List<CountryMobileAreaCodeInfo> {
        val countries = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return countries
        }
        // For filter "Ch" the arguments become "%Ch%" for areacode and "%ch%" for the lowercased
        // name, so the text may appear anywhere in either column, and results sort by name.
        val selectionArgs = arrayOf("%${filter}%", "%${filter.lowercase(Locale.getDefault())}%")
        val cursor = dataBase!!.query("com_ixriza_country_info", null, "areacode like ? or LOWER(name) like ?", selectionArgs, null, null, "name ASC")
        try {
            countries.addAll(parseCursor(cursor))
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return countries
    }

    /**
     * 获取该国家码的国家信息
     */
    fun searchCountry(regionCode: String): CountryMobileAreaCodeInfo? {
        if (dataBase == null || !dataBase!!.isOpen) {
            return null
        }
        val cursor = dataBase!!.query("com_ixriza_country_info", null, "regioncode = ?", arrayOf(regionCode), null, null, null)
        return try {
            parseCursor(cursor).firstOrNull()
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            null
        } finally {
            cursor.close()
        }
    }

    /**
     * 获取全部国家列表
     */
    fun allCountries(): List<CountryMobileAreaCodeInfo> {
        val countries = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return countries
        }
        val cursor = dataBase!!.query("com_ixriza_country_info", null, null, null, null, null, "name ASC")
        try {
            countries.addAll(parseCursor(cursor))
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return countries
    }

    /**
     * 获取热门国家列表
     */
    fun hotCountries(): List<CountryMobileAreaCodeInfo> {
        val countries = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return countries
        }
        // Only rows with hotflag above zero count as hot, and a smaller flag sorts first, so flag
        // 1 comes before flag 2.
        val cursor = dataBase!!.query("com_ixriza_country_info", null, "hotflag > ?", arrayOf("0"), null, null, "hotflag ASC")
        try {
            countries.addAll(parseCursor(cursor))
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        } finally {
            cursor.close()
        }
        return countries
    }

    /**
     * 获取默认的国家(最热门的国家，没有热门国家，取国家排序的第一个国家)
     */
    fun getDefaultCountry(): CountryMobileAreaCodeInfo? {
        if (dataBase == null || !dataBase!!.isOpen) {
            return null
        }
        // A limit of 1 with the hotflag order picks the hot row with the smallest flag; when there
        // is none, the empty cursor is closed and the row whose name sorts first is taken instead.
        val hotCursor = dataBase!!.query("com_ixriza_country_info", null, "hotflag > ?", arrayOf("0"), null, null, "hotflag ASC", "1")
        val cursor = if (hotCursor != null && hotCursor.count > 0) {
            hotCursor
        } else {
            hotCursor?.close()
            dataBase!!.query("com_ixriza_country_info", null, null, null, null, null, "name ASC", "1")
        }
        return try {
            parseCursor(cursor).firstOrNull()
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            null
        } finally {
            cursor.close()
        }
    }

    /**
     * 维护区号本地数据库
     */
    fun maintainCountries(countries: List<CountryMobileAreaCodeInfo>) {
        if (countries.isEmpty()) {
            return
        }
        for (country in countries) {
            // Action "3" removes the region; any other action inserts the record when no row has
            // its region code yet, and otherwise overwrites the existing rows.
            if (country.action == "3") {
                deleteCountry(country)
            } else {
                val countryInfo = searchCountry(country.regionCode)
                if (countryInfo == null) {
                    insertCountry(country)
                } else {
                    updateCountry(country)
                }
            }
        }
    }

    /**
     * 本地是否有国家区号数据
     */
    fun isEmpty(): Boolean {
        // Reads and parses every row just to test for emptiness, and a database that is not open
        // also counts as empty.
        return allCountries().isEmpty()
    }

    /**
     * 批量插入动作（初始化区号时使用）
     * @param countries List<CountryMobileAreaCodeInfo>
     */
    fun initData(countries: List<CountryMobileAreaCodeInfo>) {
        if (dataBase == null || !dataBase!!.isOpen) {
            return
        }
        if (countries.isEmpty()) {
            return
        }
        val values = ContentValues()
        // All rows go in one transaction: the first failing insert skips setTransactionSuccessful,
        // so endTransaction rolls back every row added in this call, and the error is only
        // reported.
        dataBase!!.beginTransaction()
        try {
            for (country in countries) {
                values.put("areacode", country.areaCode)
                values.put("hotflag", country.hotFlag)
                values.put("icon", country.icon)
                values.put("name", country.countryName)
                values.put("regex", country.regex)
                values.put("regioncode", country.regionCode)
                dataBase!!.insertOrThrow("com_ixriza_country_info", null, values)
                // One ContentValues object is reused, so it is cleared after each row to keep no
                // column from the previous country.
                values.clear()
            }
            dataBase!!.setTransactionSuccessful()
        } catch (e: Throwable) {
            UserEventReportManager.getInstance().reportAreaCodeInitSqlFail(e)
        } finally {
            dataBase!!.endTransaction()
        }
    }

    private fun parseCursor(cursor: Cursor): List<CountryMobileAreaCodeInfo> {
        val countries = ArrayList<CountryMobileAreaCodeInfo>()
        // Column indexes are looked up once, and the loop starts from the cursor's initial
        // position before the first row, reading each row into a new object.
        val indexAreaCode = cursor.getColumnIndex("areacode")
        val indexHotFlag = cursor.getColumnIndex("hotflag")
        val indexIcon = cursor.getColumnIndex("icon")
        val indexName = cursor.getColumnIndex("name")
        val indexRegex = cursor.getColumnIndex("regex")
        val indexRegionCode = cursor.getColumnIndex("regioncode")
        while (cursor.moveToNext()) {
            val country = CountryMobileAreaCodeInfo()
            country.areaCode = cursor.getString(indexAreaCode)
            country.hotFlag = cursor.getInt(indexHotFlag)
            country.icon = cursor.getString(indexIcon)
            country.countryName = cursor.getString(indexName)
            country.regex = cursor.getString(indexRegex)
            country.regionCode = cursor.getString(indexRegionCode)
            // The stored icon is replaced by the resolved flag location, so callers never see the
            // raw column value.
            country.icon = getLocalFlag(country.icon, country.regionCode)
            countries.add(country)
        }
        return countries
    }

    /**
     * A missing or empty icon falls back to the bundled flag named after the region, so region CN
     * gives the asset flag path plus CN.png; a bare name such as cn.png gets the same path in
     * front; values starting with http or file: stay as they are.
     */
    private fun getLocalFlag(remoteIcon: String?, regionCode: String?): String {
        var icon = remoteIcon
        if (icon == null || icon.isEmpty()) {
            icon = iconAssetsPath + regionCode + ".png"
        } else if (!icon.startsWith("http") && !icon.startsWith("file:")) {
            icon = iconAssetsPath + icon
        }
        return icon
    }
}
