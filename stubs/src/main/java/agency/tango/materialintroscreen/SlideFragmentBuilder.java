/*
 * Stand-in for material-intro-screen's SlideFragmentBuilder (the library is not served): builds a
 * slide with a title, a description and an image in the given colours.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Chained setters collect the slide's settings in one Bundle, and build gives it to a slide that
 * draws an optional image above a title and a description, and reads its colours from it, falling
 * back to the base slide's colours when unset.
 */
public class SlideFragmentBuilder {

    private final Bundle arguments = new Bundle();

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        arguments.putInt("backgroundColor", colorRes);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        arguments.putInt("buttonsColor", colorRes);
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        arguments.putString("title", title);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        arguments.putString("description", description);
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        arguments.putInt("image", drawableRes);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slide = new BuiltSlideFragment();
        slide.setArguments(arguments);
        return slide;
    }

    public static class BuiltSlideFragment extends SlideFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            if (getArguments().containsKey("image")) {
                ImageView image = new ImageView(getContext());
                image.setImageResource(getArguments().getInt("image"));
                layout.addView(image);
            }
            TextView title = new TextView(getContext());
            title.setText(getArguments().getString("title"));
            title.setTextSize(24);
            layout.addView(title);
            TextView description = new TextView(getContext());
            description.setText(getArguments().getString("description"));
            layout.addView(description);
            return layout;
        }

        @Override
        public int backgroundColor() {
            return getArguments().getInt("backgroundColor", super.backgroundColor());
        }

        @Override
        public int buttonsColor() {
            return getArguments().getInt("buttonsColor", super.buttonsColor());
        }
    }
}
