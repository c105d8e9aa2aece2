/*
 * Gives every cell the same 2 dp inset on all four sides, so neighbouring cells sit 4 dp apart.
 */
package priratix.net.photoframe.myviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import priratix.net.photoframe.publicutils.Utils;

/**
 * Leaves a small margin round each cell of a grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private final int margin;

    public MarginDecoration(Context context) {
        // Converted to pixels once, for the density of the given context.
        margin = Utils.dp2px(context, 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
