/*
 * Stand-in for material-intro-screen's MaterialIntroActivity (the library is not served): a small
 * working replacement written from the app's callers. All added slides are attached at once (as
 * the pages of a pager), and it shows them in order with a button to go on; a slide that refuses (canMoveFurther) keeps the intro on it and its
 * cantMoveFurtherErrorMessage is shown. Passing the last slide calls onFinish and closes the intro.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<>();
    private LinearLayout root;
    private Button nextButton;
    private int containerId;
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        nextButton.setText(android.R.string.ok);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveFurther();
            }
        });
        root.addView(nextButton);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (position < 0 && !slides.isEmpty()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (SlideFragment slide : slides)
                transaction.add(containerId, slide).hide(slide);
            transaction.commitNow();
            showSlide(0);
        }
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
    }

    public void onFinish() {
    }

    private void moveFurther() {
        SlideFragment slide = slides.get(position);
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (position + 1 < slides.size()) {
            showSlide(position + 1);
        } else {
            onFinish();
            finish();
        }
    }

    private void showSlide(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position >= 0)
            transaction.hide(slides.get(position));
        position = index;
        SlideFragment slide = slides.get(index);
        transaction.show(slide).commitNow();
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        nextButton.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
    }
}
