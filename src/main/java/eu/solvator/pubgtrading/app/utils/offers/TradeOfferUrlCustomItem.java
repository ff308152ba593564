/*
 * A card with a text field for the user's trade URL and two buttons. Typing keeps the url field in
 * step with the text. Save sends the field's current text in a local broadcast for a receiver
 * elsewhere to act on. Get opens the user's trade-offer privacy page in a browser, built from the
 * steam id that TradeOfferSession holds.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.Serializable;

public class TradeOfferUrlCustomItem extends CustomItem implements Serializable {

    /**
     * The watcher below updates this on every text change, not only when Save is pressed.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, int position) {
        final EditText editText = holder.itemView.findViewById(R.id.editText);
        // On the first bind the text is filled before the watcher is added, so this initial
        // setText does not trigger it.
        editText.setText(url);

        // the tag marks an EditText that already has the watcher attached
        if (editText.getTag() == null) {
            editText.setTag(true);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    url = editable.toString();
                }
            });
        }

        holder.itemView.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the EditText directly rather than url, so the broadcast carries
                // exactly what is on screen.
                LocalBroadcastManager.getInstance(holder.context).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_SEND_TRADE_URL").putExtra("EXTRA_TRADE_URL", editText.getText().toString()));
            }
        });
        holder.itemView.findViewById(R.id.buttonGet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    holder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://steamcommunity.com/profiles/" + TradeOfferSession.getSteamId() + "/tradeoffers/privacy")));
                } catch (Exception e) {
                    Toast.makeText(holder.context, R.string.toast_browser_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getLayoutResId(Context context) {
        return R.layout.item_tradeoffer_url;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
        return CardViewWrapper.WRAPPER;
    }
}
