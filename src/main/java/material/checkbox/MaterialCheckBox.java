package material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import themes.BluetoothStateHelper;
import themes.CheckBoxStyleables;

import com.github.paolorotolo.appintro.R;

import styles.TypedArrayHelper;

import tint.ButtonTintHelper;

import overlay.StyleOverlayHelper;

/**
 * Check box that can tint itself from theme colors when no tint is given.
 */
public final class MaterialCheckBox extends g_2
{
  /**
   * Rows pair with the colors built below: enabled checked, enabled unchecked, disabled checked,
   * disabled unchecked; a negative id means the state is absent.
   */
  public static final int[][] stateColors = { { 16842910, 16842912 }, { 16842910, -16842912 }, { -16842910, 16842912 }, { -16842910, -16842912 } };
  public ColorStateList tintList;
  public boolean useMaterialThemeColors;

  public MaterialCheckBox(Context paramContext, AttributeSet paramAttributeSet) {
    super(StyleOverlayHelper.wrap(paramContext, paramAttributeSet, R.attr.checkboxStyle, galrotix.volumepanelads.R.style.Widget_MaterialComponents_CompoundButton_CheckBox), paramAttributeSet, R.attr.checkboxStyle);
    // Read the context back from the view so attributes resolve against the wrapped theme.
    paramContext = getContext();
    TypedArray localTypedArray = TypedArrayHelper.obtainStyledAttributes(paramContext, paramAttributeSet, CheckBoxStyleables.checkBoxAttrs, R.attr.checkboxStyle, galrotix.volumepanelads.R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
    // An explicit tint in the attributes wins over theme colors.
    if (localTypedArray.hasValue(0))
      setButtonTintList(ButtonTintHelper.getTintList(paramContext, localTypedArray, 0));
    this.useMaterialThemeColors = localTypedArray.getBoolean(1, false);
    // The typed array must be recycled after the last read.
    localTypedArray.recycle();
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors are applied only when no tint is set, so an explicit tint is kept.
    if ((this.useMaterialThemeColors) && (getButtonTintList() == null))
      setUseMaterialThemeColors(true);
  }

  /**
   * Passing false clears the tint entirely instead of restoring an earlier tint.
   */
  public void setUseMaterialThemeColors(boolean paramBoolean)
  {
    this.useMaterialThemeColors = paramBoolean;
    ColorStateList localColorStateList;
    if (paramBoolean) {
      localColorStateList = getMaterialThemeColorsTintList();
      setButtonTintList(localColorStateList);
    } else {
      localColorStateList = null;
      setButtonTintList(localColorStateList);
    }
  }

  /**
   * The list is built once and cached; a later theme change is not picked up.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (this.tintList == null) {
      int[] arrayOfInt = new int[4];
      int i = BluetoothStateHelper.resolveThemeColor(this, R.attr.colorControlActivated);
      int j = BluetoothStateHelper.resolveThemeColor(this, galrotix.volumepanelads.R.attr.colorSurface);
      int k = BluetoothStateHelper.resolveThemeColor(this, galrotix.volumepanelads.R.attr.colorOnSurface);
      // Each color blends the surface color with an accent at the given alpha, e.g. 0.54 for the
      // enabled unchecked box.
      arrayOfInt[0] = BluetoothStateHelper.blend(j, 1.0F, i);
      arrayOfInt[1] = BluetoothStateHelper.blend(j, 0.54F, k);
      // Both disabled states use the same 0.38 blend, so checked and unchecked look alike when
      // disabled.
      arrayOfInt[2] = BluetoothStateHelper.blend(j, 0.38F, k);
      arrayOfInt[3] = BluetoothStateHelper.blend(j, 0.38F, k);
      this.tintList = new ColorStateList(stateColors, arrayOfInt);
    }
    return this.tintList;
  }
}
