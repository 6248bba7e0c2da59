package com.norvirex.norvirex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.model.Country;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's local data: the countries that it serves (assets/countries.json). */
public class NorviRexDbOperations {
    private final Context context;
    private List<Country> countries;

    public NorviRexDbOperations(Context context) {
        this.context = context;
    }

    private List<Country> countries() {
        if (countries == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open("countries.json"), StandardCharsets.UTF_8)) {
                countries = new Gson().fromJson(reader, new TypeToken<List<Country>>() {}.getType());
            } catch (IOException e) {
                countries = new ArrayList<>();
            }
        }
        return countries;
    }

    public Country getCountryFromId(int countryId) {
        for (Country country : countries()) {
            if (country.getCountryId() == countryId) {
                return country;
            }
        }
        return null;
    }

    /** The currency sign of the signed-in user's country. */
    public String getCurrentUserCurrency() {
        Country country = getCountryFromId(NorviRex.getApp().getCurrentUser().getCountryId());
        return country == null ? "" : country.getCurrency();
    }
}
