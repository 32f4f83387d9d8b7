/*
 * Checks the country picker of the mobile bind screen against the countries.json asset read from
 * the source tree. The expected rows are built from that file: a Popular section ordered by hot
 * flag, then one section per first letter. These are compared with every row the picker's
 * RecyclerView binds. The test then narrows the list with a search and taps the single match to
 * see its area code passed back to the mobile input.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The country picker of a mobile number: the shipped list grouped, searched by name, and the pick. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest extends BackendTest {

    /** The rows the picker's list holds now: titles and "name code" of countries. */
    private static List<String> rows(RecyclerView list) {
        // Binds every position into a fresh holder instead of reading the laid-out children, so
        // rows scrolled off screen are included too. The unchecked cast lets createViewHolder and
        // bindViewHolder take the generic holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Ids are resolved by name at run time. A title row has no tv_code view, which is how
            // titles are told apart from countries.
            int code = holder.itemView.getResources().getIdentifier("tv_code", "id", list.getContext().getPackageName());
            TextView name = holder.itemView.findViewById(holder.itemView.getResources().getIdentifier("tv_name", "id",
                    list.getContext().getPackageName()));
            // A title becomes "# " plus its text, and a country becomes its name, a space and its
            // area code, as in "United Kingdom +44".
            rows.add(holder.itemView.findViewById(code) == null ? "# " + name.getText()
                    : name.getText() + " " + ((TextView) holder.itemView.findViewById(code)).getText());
        }
        return rows;
    }

    @Test
    public void thePickerGroupsTheShippedListSearchesByNameAndHandsThePickToTheMobileInput() throws Exception {
        List<CountryMobileAreaCodeInfo> shipped;
        // The path is relative, so it resolves against the working directory and the test has to
        // run from the module folder.
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/assets/country/countries.json"))) {
            shipped = new Gson().fromJson(in, new TypeToken<List<CountryMobileAreaCodeInfo>>() {}.getType());
        }
        List<String> expected = new ArrayList<>();
        expected.add("# Popular");
        // Countries with a hot flag above zero head the list under "# Popular" in ascending flag
        // order. Such a country appears again in its letter group.
        shipped.stream().filter(c -> c.getHotFlag() > 0).sorted(Comparator.comparingInt(CountryMobileAreaCodeInfo::getHotFlag))
                .forEach(c -> expected.add(c.getCountryName() + " " + c.getAreaCode()));
        // The TreeMap keys groups by the first character of the name, so the letter titles come
        // out in ascending order. Sorting by name beforehand keeps each group in name order.
        TreeMap<String, List<String>> groups = new TreeMap<>();
        shipped.stream().sorted(Comparator.comparing(CountryMobileAreaCodeInfo::getCountryName)).forEach(c ->
                groups.computeIfAbsent(c.getCountryName().substring(0, 1), k -> new ArrayList<>()).add(c.getCountryName() + " " + c.getAreaCode()));
        groups.forEach((initial, countries) -> {
            expected.add("# " + initial);
            expected.addAll(countries);
        });

        AccountScreens screens = new AccountScreens();
        screens.logIn(backend.accounts, "picker@mail.example", "", "secret123");
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> screens.shows("rlAccountSetting"));
        screens.tap("rlAccountSetting");
        screens.until(() -> screens.shows("rlMobile"));
        screens.tap("rlMobile");
        screens.until(() -> screens.shows("llArea"));
        // +966 is the area shown before anything is picked.
        assertEquals("+966", screens.text("tv_area"));
        screens.tap("layoutArea");
        // Waits for more than one row because the list fills after the picker appears.
        screens.until(() -> screens.shows("rvCountries") && rows((RecyclerView) screens.view("rvCountries")).size() > 1);
        assertEquals(expected, rows((RecyclerView) screens.view("rvCountries")));

        // An uppercase query matches mixed-case names, and the filtered list has no title rows:
        // exactly three countries remain.
        screens.type("etSearch", "UNITED");
        screens.until(() -> rows((RecyclerView) screens.view("rvCountries")).size() == 3);
        assertEquals("[United Arab Emirates +971, United Kingdom +44, United States +1]",
                rows((RecyclerView) screens.view("rvCountries")).toString());
        screens.type("etSearch", "egy");
        screens.until(() -> rows((RecyclerView) screens.view("rvCountries")).size() == 1);

        ((RecyclerView) screens.view("rvCountries")).getChildAt(0).performClick();
        screens.until(() -> !screens.shows("rvCountries"));
        assertEquals("+20", screens.text("tv_area"));
    }
}
