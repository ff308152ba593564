package eu.solvator.pubgtrading.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Opens the main screen and reads its card list (test helper of the dashboard and referral tests). */
public final class CardLists {

    /** Opens the main screen on the given fragment, past the one-time dialogs. */
    public static MainActivity open(String fragmentClass) {
        AppData.GETTER.get().setContactDialogShown(true);
        AppData.GETTER.get().setReviewDialogShown(true);
        Intent intent = new Intent(RuntimeEnvironment.application, MainActivity.class).putExtra("FRAGMENT_CLASS", fragmentClass);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The screen's list, laid out tall enough to hold every card. */
    public static RecyclerView list(Activity activity) {
        RecyclerView list = find(activity.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    public static View card(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of a view's TextViews, each followed by "|". */
    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** The texts of the shown cards, in order. */
    public static List<String> cards(Activity activity) {
        RecyclerView list = list(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(list.findViewHolderForAdapterPosition(i).itemView));
        return texts;
    }
}
