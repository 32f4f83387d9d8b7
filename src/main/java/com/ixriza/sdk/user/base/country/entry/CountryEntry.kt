/*
 * Names the columns of a country-info table and builds its create and drop SQL from those same
 * constants.
 */
package com.ixriza.sdk.user.base.country.entry

class CountryEntry {

    object CountryMeta {
        const val TABLE = "com_ixriza_country_info"
        const val COLUMN_ID = "sid"
        const val COLUMN_REGION_CODE = "regioncode"
        const val COLUMN_AREA_CODE = "areacode"
        const val COLUMN_ICON = "icon"
        const val COLUMN_HOT_FLAG = "hotflag"
        const val COLUMN_NAME = "name"
        const val COLUMN_REGEX = "regex"

        /**
         * IF NOT EXISTS makes a repeated create harmless, and renaming a column constant changes
         * the schema itself.
         */
        const val SQL_CREATE_ENTRIES =
            """CREATE TABLE IF NOT EXISTS $TABLE ($COLUMN_ID INTEGER PRIMARY KEY,$COLUMN_REGION_CODE TEXT,$COLUMN_AREA_CODE TEXT,$COLUMN_ICON TEXT,$COLUMN_HOT_FLAG INTEGER,$COLUMN_NAME TEXT,$COLUMN_REGEX TEXT)"""

        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE"
    }
}
