/*
 * Checks the currency formatting helper against a running app: rates are loaded by the app's first
 * trading call or by loadRates, kept in the settings, and used to turn dollar prices into the
 * chosen currency. The private setting helper writes a preference before each step, so every
 * assertion runs with the currency code and key switch it names. The first test also resets the
 * helper's static state by reflection to show that register restores stored rates. The second test
 * walks each currency code through formatting, its symbol and a round trip back to dollars.
 */
package eu.solvator.pubgtrading.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.market.Screens;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.tradeoffers.TradeOffersFragment;

public class CurrencyFormatTest extends AppTestBase {

    private static final String AK = "http://steamcommunity.com/market/listings/730/AK-47%20%7C%20Redline%20(Field-Tested)";

    private static void setting(String key, Object value) throws Exception {
        // Only Boolean values use putBoolean; any other value is cast to String, so another type
        // would throw. The commit writes at once, before the wait.
        if (value instanceof Boolean) SettingsData.getter.get().edit().putBoolean(key, (Boolean) value).commit();
        else SettingsData.getter.get().edit().putString(key, (String) value).commit();
        waitFor(() -> true);
    }

    @Test
    public void ratesLoadOnceAreKeptAndPricesShowInTheChosenCurrency() throws Exception {
        // the app's first call to the trading api loads the rates
        Screens.open(ALICE, R.id.nav_tradeoffers, TradeOffersFragment.class);
        waitFor(CurrencyFormat::hasRates);
        // The stored rate for code 2 is the one the later pound prices derive from.
        assertEquals(0.79, SettingsData.getter.get().getHashMap().get("2"), 0);

        setting("CONTENT_LIST_CURRENCY", "2");
        MarketListingActivity listing = Screens.listing(AK, "AK-47 | Redline (Field-Tested)");
        // 8.40 × 0.79 = 6.636, shown rounded as £6.64.
        assertEquals("Current price: £6.64", listing.textCurrentPrice.getText().toString());

        setting("SWITCH_SHOW_PRICE_KEYS", true);
        assertEquals("£6.64 (3 keys)", CurrencyFormat.formatPrice("$8.40"));
        assertEquals("£1.98 (1 key)", CurrencyFormat.formatPrice("$2.50"));

        // a new process keeps the stored rates before any fetch
        for (String name : new String[]{"exchangeRates", "currencyCode"}) {
            // Clearing the rates and setting the code back to 1 imitates a fresh process, so the
            // next price can only come from what register reads from storage.
            Field field = CurrencyFormat.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("currencyCode") ? "1" : null);
        }
        CurrencyFormat.register(RuntimeEnvironment.application);
        // 0.45 × 0.79 = 0.3555, rounded to £0.36.
        assertEquals("£0.36 (0 keys)", CurrencyFormat.formatPrice("$0.45"));
    }

    @Test
    public void valuesFormatPerCurrencyOnlyWithARate() throws Exception {
        setting("CONTENT_LIST_CURRENCY", "3");
        // only the dollar rate is known before the first load: prices stay as they are
        assertEquals("$8.40", CurrencyFormat.formatPrice("$8.40"));
        assertFalse(CurrencyFormat.hasRates());
        CurrencyFormat.loadRates();
        // Each row is a currency code, the expected form of $12.50 and its symbol; for example
        // 12.5 × 0.79 = 9.875 gives £9.88.
        String[][] cases = {{"1", "$12.5", "$"}, {"2", "£9.88", "£"}, {"3", "11.5 €", "€"}, {"5", "1156.25 RUB", "RUB"}};
        for (String[] c : cases) {
            setting("CONTENT_LIST_CURRENCY", c[0]);
            assertEquals(c[1], CurrencyFormat.formatPrice("$12.50 USD"));
            assertEquals(c[2], CurrencyFormat.getCurrencySymbol());
            // Parsing the formatted text and converting back must land within a cent of the dollar
            // amount.
            assertEquals(12.5, CurrencyFormat.fromCurrency(CurrencyFormat.parsePrice(c[1])), 0.01);
        }
        // The code is still 5 from the loop's last row, so the grouped number keeps its value and
        // gains the RUB suffix.
        assertEquals("1156.25 RUB", CurrencyFormat.reformatPrice("1,156.25"));
        assertEquals("Sold out", CurrencyFormat.formatPrice("Sold out"));
        assertNull(CurrencyFormat.formatPrice(null));
        // Code 9 is in no row above; the test expects the symbol ? and no rates for it.
        setting("CONTENT_LIST_CURRENCY", "9");
        assertEquals("?", CurrencyFormat.getCurrencySymbol());
        assertFalse(CurrencyFormat.hasRates());
    }
}
