package priratix.net.photoframe.myviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The album's grid; its layout manager is set by the screen that shows it.
 */
public class AutofitRecyclerView extends RecyclerView {

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        // Behaves as a plain RecyclerView; no column fitting is done here.
        super(context, attrs);
    }
}
