/*
 * Converts USD prices into the user's chosen currency and formats them with that currency's
 * symbol. register must run first: it seeds the currency code, rates and key display flag from
 * stored settings, and it listens for settings changes. loadRates replaces the rates with fetched
 * ones. All state is static and shared by every caller.
 */
package eu.solvator.pubgtrading.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.utils.data.preferences.PreferenceKeys;

import org.jsoup.Jsoup;

import java.util.HashMap;

public final class CurrencyFormat {

	/**
	 * Currency codes are strings that select both the symbol and the key in exchangeRates; "1" is
	 * the default.
	 */
	private static String currencyCode = "1"; // USD
	/**
	 * Stays null until register or loadRates runs, and formatPrice, toCurrency and hasRates
	 * dereference it without checking.
	 */
	private static HashMap<String, Double> exchangeRates;
    private static boolean ratesLoaded = false, showPriceKeys = false;

    /**
     * Only the currency code and showPriceKeys follow settings changes; the rates are not reloaded
     * here.
     */
    private static final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("CHANGED_DATA_KEY");
            if ("CONTENT_LIST_CURRENCY".equals(key))
                currencyCode = SettingsData.getter.get().getContentListCurrency();
            else if ("SWITCH_SHOW_PRICE_KEYS".equals(key))
                showPriceKeys = SettingsData.getter.get().isShowPriceKeys();
        }
    };

    public static void register(Context applicationContext) {
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(settingsReceiver,
                new IntentFilter(PreferenceKeys.getBroadcastActionChanged(SettingsData.getter)));

        currencyCode = SettingsData.getter.get().getContentListCurrency();
        exchangeRates = SettingsData.getter.get().getHashMap();
        showPriceKeys = SettingsData.getter.get().isShowPriceKeys();
	}

	public static String getCurrencySymbol() {
		switch (currencyCode) {
			case "1":
				return "$";
			case "2":
				return "£";
			case "3":
				return "€";
			case "5":
				return "RUB";
			default:
				return "?";
		}
	}

    /**
     * Returns the input unchanged when the current currency has no rate, or when the text is null
     * or has no digits.
     */
    public static String formatPrice(String price) {
        if (exchangeRates.get(currencyCode) == null ||
                price == null || price.replaceAll("[^\\d.]", "").trim().isEmpty())
            return price;

        final double priceValue = parsePrice(price);
        // Counted from the USD value before conversion, e.g. 7.40 / 2.50 = 2.96, floored to 2.
        final int priceKeys = (int) Math.floor(priceValue / 2.50d);
        if (showPriceKeys)
            return formatValue(toCurrency(priceValue)) + " (" + AppInit.getInstance()
                    .getResources().getQuantityString(R.plurals.price_keys_format, priceKeys, priceKeys) + ")";
        return formatValue(toCurrency(priceValue));
    }

	/**
	 * Rounds to two decimals, e.g. 10 USD at a rate of 0.79 gives 7.9. Without a rate the USD
	 * value is returned as is.
	 */
	public static double toCurrency(double inUsd)
	{
		Double rate = exchangeRates.get(currencyCode);
		if (rate != null)
			return Math.round(inUsd * rate * 100d) / 100d;
		return inUsd;
	}

	public static double fromCurrency(double inCurrency)
	{
		Double rate = exchangeRates.get(currencyCode);
		if (rate != null)
			return Math.round((inCurrency / rate) * 100d) / 100d;
		return inCurrency;
	}

	/**
	 * Uses Double's default text, so 7.9 shows as "$7.9", not "$7.90".
	 */
	public static String formatValue(double value) {
		switch (currencyCode) {
			case "1":
				return "$" + value;
			case "2":
				return "£" + value;
			case "3":
				return value + " €";
			case "5":
				return value + " RUB";
			default:
				return String.valueOf(value);
		}
	}

    public static String reformatPrice(String priceText) {
        return formatValue(parsePrice(priceText));
    }

    public static double parsePrice(String priceText) {
        // Keeps only digits and dots, so "$1,234.50" parses as 1234.50; text with no digits or
        // with two dots throws NumberFormatException.
        return Double.parseDouble(priceText.replaceAll("[^\\d.]", ""));
    }

	public static void loadRates() {
        try {
            // Fetches the rates and stores them through the settings; any exception is swallowed
            // and leaves the previous map in place.
            exchangeRates = SettingsData.getter.get()
                    .storeHashMap(Jsoup
                            .connect("https://rates.example/trading/api/2/getCurrency.php")
                            .userAgent("PocketEagle/1.4.0")
                            .timeout(30000).execute().body());
        } catch (Exception ignore) {}
        // Falls back to the stored map only when no map is present.
        if (exchangeRates == null)
            exchangeRates = SettingsData.getter.get().getHashMap();
		// Set even when the fetch failed, so hasRates then depends only on whether the current
		// currency has a rate.
		ratesLoaded = true;
	}

	public static boolean hasRates() {
        return exchangeRates.get(currencyCode) != null && ratesLoaded;
	}
}
