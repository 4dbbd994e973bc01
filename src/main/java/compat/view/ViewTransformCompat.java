package compat.view;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.View;

/**
 * Base for the view compat helpers; each platform call is tried directly and skipped for good once
 * it proves absent.
 */
public class ViewTransformCompat extends ViewCompatBase
{
  // Cleared once the platform turns out not to have the method, so it is not tried again.
  public static boolean hasGlobalMatrix = true;
  public static boolean hasLocalMatrix = true;

  @SuppressLint("NewApi")
  public void mapMatrixToGlobal(View paramView, Matrix paramMatrix) {
    // When the method is missing the matrix is left unchanged.
    if (hasGlobalMatrix)
      try {
        paramView.transformMatrixToGlobal(paramMatrix);
      } catch (NoSuchMethodError localNoSuchMethodError) {
        hasGlobalMatrix = false;
      }
  }

  @SuppressLint("NewApi")
  public void mapMatrixToLocal(View paramView, Matrix paramMatrix) {
    // When the method is missing the matrix is left unchanged.
    if (hasLocalMatrix)
      try {
        paramView.transformMatrixToLocal(paramMatrix);
      } catch (NoSuchMethodError localNoSuchMethodError) {
        hasLocalMatrix = false;
      }
  }
}
