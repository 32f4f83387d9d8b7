/*
 * Provides the country list for mobile area codes from a local database, filling the database from
 * a bundled JSON asset the first time it is opened. It also works out the index letter under which
 * each country is listed.
 */
package com.ixriza.sdk.user.base.country;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.country.db.CountryDBManager;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * The countries and area codes for mobile numbers. The list ships as the asset
 * country/countries.json and fills the country database (CountryDBManager) the first time it is
 * needed.
 */
public class CountryManager {
    public static final String ASSET = "country/countries.json";

    /**
     * Created eagerly when the class loads.
     */
    private static final CountryManager INSTANCE = new CountryManager();

    public static CountryManager getInstance() {
        return INSTANCE;
    }

    /** Opens the database, filling it from the shipped list when it is empty. Pair with closeDatabase. */
    public synchronized CountryDBManager openDatabase() {
        CountryDBManager db = CountryDBManager.getInstance();
        db.openDatabase();
        if (db.isEmpty()) {
            db.initData(loadShippedList());
        }
        return db;
    }

    public CountryMobileAreaCodeInfo getDefaultCountry() {
        CountryDBManager db = openDatabase();
        // finally closes the database even when the query throws.
        try {
            return db.getDefaultCountry();
        } finally {
            db.closeDatabase();
        }
    }

    /** The letter a country is listed under: the first letter of its name, upper case, or "#". */
    public String convertInitials(String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return "#";
        }
        // For example, " brazil" gives 'b' and then "B", "   " gives '#', and "1abc" gives "#"
        // because '1' is not a letter.
        char first = countryName.trim().isEmpty() ? '#' : countryName.trim().charAt(0);
        // Locale.ROOT keeps upper-casing free of locale-specific rules, such as the Turkish dotted
        // i.
        return Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.ROOT) : "#";
    }

    private List<CountryMobileAreaCodeInfo> loadShippedList() {
        Context context = IxriZaCore.getApplicationContext();
        // try-with-resources closes the reader; any failure, whether a missing asset or bad JSON,
        // is logged and yields an empty list.
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<CountryMobileAreaCodeInfo>>() {}.getType());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return java.util.Collections.emptyList();
        }
    }
}
