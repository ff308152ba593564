/*
 * Shows a text field and a search button, and both the keyboard's search action and a button tap
 * call search(), which hands the field's current text to TradeOfferSearchResultsIntents.start. The
 * two paths behave the same, and the text is passed on without any check.
 */
package eu.solvator.pubgtrading.app.tradeoffers.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.search.intent.TradeOfferSearchResultsIntents;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.modular.ModularActivity;

/**
 * Takes a search text and opens the matching trade offers in TradeOfferSearchResultsActivity.
 */
public class TradeOfferSearchActivity extends ModularActivity {

    private EditText editText;

    /**
     * Each instance gets its own new ActivityGraph and ActivityOptions for ModularActivity.
     */
    public TradeOfferSearchActivity() {
        super(new ActivityGraph(), new ActivityOptions());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tradeoffer_search);

        // The field is set here and read later in search(), so search can only run after onCreate.
        editText = findViewById(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the search action as handled; any other action returns
                // false and keeps the keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * The text is read at call time, so an empty or blank search is passed on as is.
     */
    private void search() {
        TradeOfferSearchResultsIntents.start(this, editText.getText().toString());
    }
}
