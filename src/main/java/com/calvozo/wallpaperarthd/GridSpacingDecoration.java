package com.calvozo.wallpaperarthd;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the grid's cells: half the spacing on each side of a cell, so that neighbours are the
 * whole spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int halfSpacing;

  public GridSpacingDecoration(Context context, int dp) {
    halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density) / 2;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
