/*
 * Stand-in for material-intro-screen's SlideFragment (the library is not served): a small working
 * replacement written from the app's callers. A slide gives its colours and decides whether the
 * intro may go on past it.
 */
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

    public int backgroundColor() {
        return android.R.color.white;
    }

    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
