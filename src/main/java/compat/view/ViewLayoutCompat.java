package compat.view;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Adds a guarded bounds setter on top of the matrix helpers.
 */
public class ViewLayoutCompat extends ViewTransformCompat
{
  // Cleared once the platform turns out not to have the method, so it is not tried again.
  public static boolean hasLeftTopRightBottom = true;

  @SuppressLint("NewApi")
  public void setBoundsSafely(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    // When the method is missing the view keeps its old bounds and no error reaches the caller.
    if (hasLeftTopRightBottom)
      try {
        paramView.setLeftTopRightBottom(paramInt1, paramInt2, paramInt3, paramInt4);
      } catch (NoSuchMethodError localNoSuchMethodError) {
        hasLeftTopRightBottom = false;
      }
  }
}
