package app.volumepanel.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialogs.ActionClickListener;
import galrotix.volumepanelads.R;

public final class ColorPickerDialog extends Dialog implements SwatchTarget {
  
  // Sub classes
  
  public final class ColorWheel extends View {
    public final int centerX;
    public final int centerY;
    public final int[] sweepColors;
    public final Paint ringPaint;
    public final Paint indicatorPaint;
    public final int radius;
    public final ColorChangeListener listener;
    public boolean pressed;
    public boolean active;
    
    @Override
    @SuppressLint("DrawAllocation")
    public final void onDraw(final Canvas canvas) {
      // With centerX 270 and a 140 px stroke, the ring sits on radius 200 and covers 130..270 from
      // the center.
      final float strokeRadius =
          centerX - ringPaint.getStrokeWidth() * 0.5f;
      canvas.translate(centerX, centerX);
      canvas.drawOval(
          new RectF(-strokeRadius, -strokeRadius, strokeRadius, strokeRadius),
          ringPaint);
      canvas.drawCircle(0, 0, radius, indicatorPaint);
      if (pressed) {
        // setAlpha changes the paint's color, so the color is saved here and restored below.
        // Without this, the dimmed alpha would leak into the selected color.
        final int indicatorColor = indicatorPaint.getColor();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setAlpha(active ? 255 : 128);
        canvas.drawCircle(
            0,
            0,
            radius + indicatorPaint.getStrokeWidth(),
            indicatorPaint);
        // The style goes back to FILL so the next frame draws the center circle filled again.
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);
      }
    }
  
    @Override
    public final void onMeasure(final int widthMeasureSpec,
        final int heightMeasureSpec) {
      // The measure specs are ignored and the view always asks for its fixed square size.
      setMeasuredDimension(centerX * 2, centerY * 2);
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(final MotionEvent event) {
      // Coordinates are taken relative to the wheel's center, so the distance test below compares
      // directly against the radius of the center circle.
      final float x = event.getX() - centerX;
      final float y = event.getY() - centerY;
      // True only for touches inside the filled center circle; touches anywhere else, including
      // beyond the ring, count as picking from the ring.
      final boolean pressedNow = Math.sqrt(x * x + y * y) <= radius;
      final int action = event.getAction();
      final Paint paint = indicatorPaint;
      switch (action) {
        // A down event inside the center circle starts a press that can later confirm the color. A
        // down event elsewhere falls through into the move case, so a tap on the ring previews a
        // color straight away.
        case MotionEvent.ACTION_DOWN:
          pressed = pressedNow;
          if (pressedNow) {
            active = true;
            invalidate();
            return true;
          }
        case MotionEvent.ACTION_MOVE:
          // Press that started on the center circle
          if (pressed) {
            // While pressing the center, the circle is redrawn only when the finger crosses its
            // edge; active dims the highlight ring to half alpha once the finger leaves.
            if (active == pressedNow) {
              return true;
            }
            active = pressedNow;
          } else {
            // Map the touch angle to a position on the ring
            final float angle = (float) Math.atan2(y, x);
            float fraction = angle / 6.283185f;
            if (fraction < 0) {
              fraction += 1;
            }
  
            final int rgba;
            // An exact 0 only happens when the angle is 0. A value of 1 or more is not expected
            // after wrapping, but it is clamped so that index + 1 stays inside the array.
            if (fraction <= 0) {
              rgba = sweepColors[0];
            } else if (fraction >= 1) {
              rgba = sweepColors[sweepColors.length - 1];
            } else {
              // Interpolate linearly
              fraction *= sweepColors.length - 1;
              final int index = (int) fraction;
              fraction -= index;
              final int color1 = sweepColors[index];
              final int color2 = sweepColors[index + 1];
              final int a0 = Color.alpha(color1);
              // Each channel is blended separately and rounded, so every result stays within
              // 0..255.
              final int alpha = a0 + Math.round(fraction * (Color.alpha(color2) - a0));
              final int r0 = Color.red(color1);
              final int r1 = r0 + Math.round(fraction * (Color.red(color2) - r0));
              final int g0 = Color.green(color1);
              final int g1 = g0 + Math.round(fraction * (Color.green(color2) - g0));
              final int b0 = Color.blue(color1);
              final int b1 = b0 + Math.round(fraction * (Color.blue(color2) - b0));
              rgba = Color.argb(alpha, r1, g1, b1);
            }
            // The picked color also overwrites the alpha chosen on the slider, because it takes
            // the alpha of the gradient stops.
            paint.setColor(rgba);
            // Update the color
            hexField.setText(formatColor(rgba).toUpperCase());
            listener.onColorPreview(rgba);
          }
          invalidate();
          return true;
        case MotionEvent.ACTION_UP:
          // A color is confirmed only when the press both started and ended inside the center
          // circle. Releasing outside it just cancels the press.
          if (pressed) {
            if (pressedNow) {
              listener.onColorSelected(paint.getColor());
              // dismiss() here is the outer dialog's, so confirming a color closes the picker.
              dismiss();
            }
            pressed = false;
            invalidate();
          }
      }
      return true;
    }
  
    /**
     * Sizes come from the shorter screen side. For example, 1080 px gives centerX 270, a 540 px
     * square view and a center circle of radius 135.
     */
    public ColorWheel(final Context context,
        final ColorChangeListener listener,
        final int initialColor) {
      super(context);
      final Resources resources = getResources();
      final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      // centerY always equals centerX, so the view stays square. onDraw depends on this when it
      // translates by centerX on both axes.
      centerX = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 4;
      centerY = centerX;
      radius = centerX / 2;
      this.listener = listener;
      
      // Sweep gradient to render the color ring
      sweepColors = new int[] {
          0xFFFF0000,
          0xFFFF00FF,
          0xFF0000FF,
          0xFFFFFFFF,
          0xFF000000,
          0xFF00FFFF,
          0xFF00FF00,
          0xFFFFFF00,
          0xFFFF0000};
      // The gradient is centered at 0,0 because onDraw translates the canvas to the view's center
      // before drawing.
      final SweepGradient sweepGradient =
          new SweepGradient(0, 0, sweepColors, null);
      ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      ringPaint.setShader(sweepGradient);
      ringPaint.setStyle(Paint.Style.STROKE);
      // The stroke width is in raw pixels and is not scaled by density. The ring is drawn centered
      // on a radius of centerX minus half the stroke, so its outer edge touches the view's border.
      ringPaint.setStrokeWidth(140);
      
      // Color indicator circle
      indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      indicatorPaint.setColor(initialColor);
      indicatorPaint.setStrokeWidth(14);
    }
  }
  
  /**
   * Preview is called for every ring movement. Selected is called once, when the center circle is
   * released.
   */
  public interface ColorChangeListener {
    void onColorSelected(final int color);
    void onColorPreview(final int color);
  }
  
  /**
   * This forwards wheel events to the listener the dialog was created with.
   */
  public final ColorChangeListener wheelListener = new ColorChangeListener() {
    @Override
    public final void onColorPreview(final int color) {
      ColorPickerDialog.this.listener.onColorPreview(color);
    }
    
    @Override
    public final void onColorSelected(final int color) {
      ColorPickerDialog.this.listener.onColorSelected(color);
    }
  };
  
  /**
   * It rebuilds the color with the new alpha and keeps red, green and blue from the indicator.
   */
  public final SeekBar.OnSeekBarChangeListener alphaChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public final void onProgressChanged(final SeekBar seekBar,
            final int progress,
            final boolean fromUser) {
          final ColorWheel colorWheel = ColorPickerDialog.this.colorWheel;
          final int color = colorWheel.indicatorPaint.getColor();
          final int newColor = Color.argb(progress,
              Color.red(color),
              Color.green(color),
              Color.blue(color));
          colorWheel.indicatorPaint.setColor(newColor);
          colorWheel.invalidate();
          // Update the hex field
          if (hexField != null) {
            hexField.setText(formatColor(newColor).toUpperCase());
          }
          // Redraw the wheel
          colorWheel.invalidate();
        }
        
        @Override public final void onStartTrackingTouch(final SeekBar seekBar) {}
        @Override public final void onStopTrackingTouch (final SeekBar seekBar) {}
        
      };
  
  /**
   * Each channel listener replaces one channel of the indicator color and leaves the other three
   * alone. These are attached after their initial setProgress call, so they do not fire during
   * setup.
   */
  public final SeekBar.OnSeekBarChangeListener redChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public final void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
          final ColorWheel colorWheel = ColorPickerDialog.this.colorWheel;
          final int color = colorWheel.indicatorPaint.getColor();
          final int newColor = Color.argb(
              Color.alpha(color),
              progress,
              Color.green(color),
              Color.blue(color));
          colorWheel.indicatorPaint.setColor(newColor);
          colorWheel.invalidate();
          // Writing the text re-enters the hex watcher. The updating flag stops it from pushing
          // the sliders again while they are already being updated.
          hexField.setText(formatColor(newColor).toUpperCase());
          // Redraw the wheel
          colorWheel.invalidate();
        }
        
        @Override public final void onStartTrackingTouch(final SeekBar seekBar) {}
        @Override public final void onStopTrackingTouch(final SeekBar seekBar) {}
        
      };
  
  public final SeekBar.OnSeekBarChangeListener greenChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public final void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
          final ColorWheel colorWheel = ColorPickerDialog.this.colorWheel;
          final int color = colorWheel.indicatorPaint.getColor();
          final int newColor = Color.argb(
              Color.alpha(color),
              Color.red(color),
              progress,
              Color.blue(color));
          colorWheel.indicatorPaint.setColor(newColor);
          colorWheel.invalidate();
          hexField.setText(formatColor(newColor).toUpperCase());
          // Redraw the wheel
          colorWheel.invalidate();
        }
        
        @Override public final void onStartTrackingTouch(final SeekBar seekBar) {}
        @Override public final void onStopTrackingTouch(final SeekBar seekBar) {}
        
      };
  
  public final SeekBar.OnSeekBarChangeListener blueChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public final void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
          final ColorWheel colorWheel = ColorPickerDialog.this.colorWheel;
          final int color = colorWheel.indicatorPaint.getColor();
          final int newColor = Color.argb(
              Color.alpha(color),
              Color.red(color),
              Color.green(color),
              progress);
          colorWheel.indicatorPaint.setColor(newColor);
          colorWheel.invalidate();
          // Update the hex field
          hexField.setText(formatColor(newColor).toUpperCase());
          // Redraw the wheel
          colorWheel.invalidate();
        }
  
        @Override public final void onStartTrackingTouch(final SeekBar seekBar) {}
        @Override public final void onStopTrackingTouch (final SeekBar seekBar) {}
        
      };
  
  public static final int DEFAULT_CHANNEL = 0;
  // Variables
  
  public final ColorChangeListener listener;
  public SeekBar alphaSlider, redSlider, greenSlider, blueSlider;
  public final int initialColor;
  public final String title;
  public final boolean showAlpha;
  public final Context context;
  public EditText hexField;
  public ColorWheel colorWheel;
  /**
   * The watcher parses typed hex and pushes it to the wheel and sliders.
   */
  public final TextWatcher hexTextWatcher = new TextWatcher() {
    public boolean updating = false;
    
    @Override
    public final void beforeTextChanged(final CharSequence s, final int start,
        final int count, final int after) {
      // Do nothing
    }
    
    @Override
    public final void onTextChanged(final CharSequence rgb, final int start,
        final int before, final int count) {
      // Avoid infinite loops (because of color slider changes)
      if (! updating) {
        updating = true;
        try {
          // A leading '#' is optional. Only 6-digit (RGB, opaque) or 8-digit (ARGB) input is
          // applied; partial input is ignored while the user is still typing.
          String newRGB = rgb.toString().replace("#", "");
          if (newRGB.length() == 6 || newRGB.length() == 8) {
            final int newColor = parseColor(ColorPickerDialog.this, newRGB);
            // Update sliders
            updateSliders(newColor);
          }
        } catch (final Exception ignore) {
          // Ignore...
        }
        // The flag is reset outside the try block, so it is cleared even after a parse failure.
        updating = false;
      }
    }
  
    @Override
    public final void afterTextChanged(final Editable s) {
      // Do nothing
    }
  };
  
  public ColorPickerDialog(final Context context,
      final ColorChangeListener listener,
      final int initialColor,
      final String title,
      final boolean showAlpha) {
    super(context);
    this.context = context;
    this.listener = listener;
    this.initialColor = initialColor;
    this.title = title;
    this.showAlpha = showAlpha;
  }
  
  /**
   * The wheel's indicator color is the single source of truth. Sliders only mirror it here, and
   * the alpha slider is touched only when it was created.
   */
  public final void updateSliders(final int color) {
    // Update the wheel's indicator
    final ColorWheel colorWheel = this.colorWheel;
    colorWheel.indicatorPaint.setColor(color);
    colorWheel.invalidate();
    // Update sliders
    if (showAlpha) {
      alphaSlider.setProgress(Color.alpha(color));
      alphaSlider.getProgressDrawable().setColorFilter(
          color,
          PorterDuff.Mode.SRC_IN);
    }
    redSlider.setProgress(Color.red(color));
    // This builds an opaque color holding only the red channel. For example, red 200 gives
    // 0xC80000 - 0x1000000 = 0xFFC80000. Green and blue below use the same scheme at their own
    // byte.
    redSlider.getProgressDrawable().setColorFilter(
        Color.red(color) * 0x10000 - 0x1000000,
        PorterDuff.Mode.SRC_IN);
    greenSlider.setProgress(Color.green(color));
    greenSlider.getProgressDrawable().setColorFilter(
        Color.green(color) * 0x100 - 0x1000000,
        PorterDuff.Mode.SRC_IN);
    blueSlider.setProgress(Color.blue(color));
    blueSlider.getProgressDrawable().setColorFilter(
        Color.blue(color) - 0x1000000,
        PorterDuff.Mode.SRC_IN);
  }
  
  /**
   * Lengths other than 6 or 8 give opaque white. Six digits force alpha to 255. Input that is not
   * hex throws NumberFormatException to the caller.
   */
  public static int parseColor(final ColorPickerDialog pickerDialog,
      final String rgb) {
    int a, r, g, b;
    a = 255;
    r = 255;
    g = 255;
    b = 255;
    if (rgb.length() == 8) {
      a = Integer.parseInt(rgb.substring(0, 2), 16);
      r = Integer.parseInt(rgb.substring(2, 4), 16);
      g = Integer.parseInt(rgb.substring(4, 6), 16);
      b = Integer.parseInt(rgb.substring(6, 8), 16);
    } else if (rgb.length() == 6) {
      r = Integer.parseInt(rgb.substring(0, 2), 16);
      g = Integer.parseInt(rgb.substring(2, 4), 16);
      b = Integer.parseInt(rgb.substring(4, 6), 16);
    }
    return Color.argb(a, r, g, b);
  }

  /**
   * This always produces "#AARRGGBB", padding each channel to two digits. For example, alpha 5
   * becomes "05". Callers upper-case the result.
   */
  public static String formatColor(int color) {
    String a = Integer.toHexString(Color.alpha(color));
    String r = Integer.toHexString(Color.red(color));
    String g = Integer.toHexString(Color.green(color));
    String b = Integer.toHexString(Color.blue(color));
    if(a.length()==1)
      a = "0"+a;
    if(r.length()==1)
      r = "0"+r;
    if(g.length() == 1)
      g = "0"+g;
    if(b.length() == 1)
      b = "0"+b;
    return "#" + a + r + g + b;
  }
  
  /**
   * A wallpaper swatch was tapped: its colour is taken as if it had been confirmed on the wheel,
   * which hands it to the listener and closes the picker.
   */
  @Override
  public final void perform(final int color) {
    listener.onColorSelected(color);
    dismiss();
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A Dialog window is created non-focusable for the input method by default; clearing these
    // flags lets the hex EditText bring up the soft keyboard.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    final Context context = this.context;
    final LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER);
    final LinearLayout parentLayout = new LinearLayout(context);
    // In landscape the wheel sits beside the sliders; otherwise it sits below them.
    parentLayout.setOrientation(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    parentLayout.setGravity(Gravity.CENTER);
    final LinearLayout innerLinearLayout = new LinearLayout(context);
    innerLinearLayout.setOrientation(LinearLayout.VERTICAL);
    innerLinearLayout.setGravity(Gravity.CENTER);
    
    final LinearLayout.LayoutParams linearLayoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayoutParams.gravity = Gravity.CENTER;
    
    
    // Determine the screen width
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    int screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    // The slider width is the shorter screen side divided by 1.6. For example, 1080 px gives 675
    // px.
    screenWidth =(int)(screenWidth/1.6d);
    getWindow().setBackgroundDrawable(context.getDrawable(R.drawable.dialog_shape_trans));
    // Theme colors
    final Resources.Theme theme = context.getTheme();
    final TypedValue backValue = new TypedValue();
    final TypedValue topValue = new TypedValue();
    final TypedValue textValue = new TypedValue();
    theme.resolveAttribute(R.attr.prefBack, backValue, true);
    theme.resolveAttribute(R.attr.prefTop, topValue, true);
    theme.resolveAttribute(R.attr.prefText, textValue, true);
    // Params for the views
    final LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    int margin = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        8,
        context.getResources().getDisplayMetrics());
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.gravity = Gravity.CENTER;
    
    LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    
    // Header
    
    TextView header = new TextView(context);
    TextView body = new TextView(context);
    LinearLayout group = new LinearLayout(context);
    group.setElevation(0.05f);
    group.setOrientation(LinearLayout.VERTICAL);
    int mar = margin/4;
    l1.bottomMargin = mar;
    l1.topMargin = mar;
    header.setText(R.string.cp_head);
    header.setTextColor(textValue.data);
    body.setText(title);
    body.setTextColor(textValue.data);
    GradientDrawable headerBackground = (GradientDrawable) getContext().getDrawable(R.drawable.round_half_back);
    headerBackground.setColor(backValue.data);
    group.setBackground(headerBackground);
    linearLayout.addView(group, l1);
    // Without a title, only the header text is shown. With one, the bold title sits above a
    // smaller header.
    if (title == null) {
      header.setGravity(Gravity.CENTER);
      header.setTextSize(12);
      header.setTypeface(null, Typeface.BOLD);
    } else {
      body.setGravity(Gravity.CENTER);
      body.setTextSize(14);
      body.setTypeface(null, Typeface.BOLD);
      
      header.setGravity(Gravity.CENTER);
      header.setTextSize(12);
      group.addView(body);
    }

    group.addView(header);
    
    linearLayout.addView(parentLayout, linearLayoutParams);
    
    parentLayout.addView(innerLinearLayout, layoutParams);
    
    // The wheel must exist before any slider is given a listener, since every listener reads
    // colorWheel.
    colorWheel = new ColorWheel(context, wheelListener, initialColor);
    final Drawable alphaBack = context.getDrawable(R.mipmap.alpha);
    colorWheel.setBackground(alphaBack);
    parentLayout.addView(colorWheel, layoutParams);
    GradientDrawable gradientDrawable = (GradientDrawable) getContext().getDrawable(R.drawable.round_back_vol);
    gradientDrawable.setStroke(2, textValue.data);
    gradientDrawable.setColor(topValue.data);
    linearLayout.setBackground(gradientDrawable);
    // Sliders
    final int thBasis = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().
            getDisplayMetrics());
    final int height = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().
            getDisplayMetrics());
    final int stroke = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().
            getDisplayMetrics());
    final LinearLayout.LayoutParams SLPParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, height + stroke * 2);
    SLPParams.width = screenWidth;
    SLPParams.gravity = Gravity.CENTER;
    // Alpha
    if (showAlpha) {
      TextView t1 = new TextView(context);
      t1.setText(R.string.transparency);
      t1.setTextColor(textValue.data);
      t1.setTextSize(12);
      t1.setGravity(Gravity.START);
      t1.setPadding(thBasis, 0, 0, 0);
      innerLinearLayout.addView(t1);
      alphaSlider = new SeekBar(context);
      // The alpha slider is rotated 180 degrees, so it runs in the opposite direction to the
      // channel sliders.
      alphaSlider.setRotation(180);
      alphaSlider.setMax(255);
      alphaSlider.setPadding(0, 0, 0, 0);
      alphaSlider.setBackground(getContext().getDrawable(R.mipmap.trans));
      final Rect bounds0 = alphaSlider.getProgressDrawable().getBounds();
      // The alpha track is tinted with the initial color made fully opaque.
      alphaSlider.setProgressDrawable(VolPanelUtils.createProgressDrawable(context, 50, Color.argb(255, Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)), bounds0, height, stroke, textValue.data, 0));
      Drawable thDrawable = context.getDrawable(R.drawable.filter);
      thDrawable.setTint(textValue.data);
      alphaSlider.setThumb(thDrawable);
      alphaSlider.setThumbOffset(0);
      alphaSlider.setSplitTrack(false);
      alphaSlider.setOnSeekBarChangeListener(alphaChangeListener);
      // This fires alphaChangeListener while hexField is still null, which is why that listener
      // checks for null.
      alphaSlider.setProgress(Color.alpha(initialColor));
      innerLinearLayout.addView(alphaSlider, SLPParams);
    }
    // Red
    TextView t1 = new TextView(context);
    t1.setText(R.string.red);
    t1.setTextColor(textValue.data);
    t1.setTextSize(12);
    t1.setGravity(Gravity.START);
    t1.setPadding(thBasis, 0, 0, 0);
    innerLinearLayout.addView(t1);
    redSlider = new SeekBar(context);
    redSlider.setMax(255);
    redSlider.setPadding(0, 0, 0, 0);
    redSlider.setBackground(getContext().getDrawable(R.mipmap.trans));
    final Rect bounds1 = redSlider.getProgressDrawable().getBounds();
    redSlider.setProgressDrawable(VolPanelUtils.createProgressDrawable(context, 50, Color.red(initialColor) * 0x10000 - 0x1000000, bounds1, height, stroke, textValue.data, 0));
    Drawable thDrawable0 = context.getDrawable(R.drawable.ic_color_lens_black_24dp);
    thDrawable0.setTint(Color.RED);
    redSlider.setThumb(thDrawable0);
    redSlider.setThumbOffset(0);
    redSlider.setSplitTrack(false);
    // Progress is set before the listener is attached, so setup does not rewrite the indicator or
    // the hex field.
    redSlider.setProgress(Color.red(initialColor));
    redSlider.setOnSeekBarChangeListener(redChangeListener);
    innerLinearLayout.addView(redSlider, SLPParams);
    // Green
    TextView t2 = new TextView(context);
    t2.setText(R.string.green);
    t2.setTextColor(textValue.data);
    t2.setTextSize(12);
    t2.setGravity(Gravity.START);
    t2.setPadding(thBasis, 0, 0, 0);
    innerLinearLayout.addView(t2);
    greenSlider = new SeekBar(context);
    greenSlider.setMax(255);
    greenSlider.setPadding(0, 0, 0, 0);
    greenSlider.setBackground(getContext().getDrawable(R.mipmap.trans));
    final Rect bounds2 = greenSlider.getProgressDrawable().getBounds();
    greenSlider.setProgressDrawable(VolPanelUtils.createProgressDrawable(context, 50, Color.green(initialColor) * 0x100 - 0x1000000, bounds2, height, stroke, textValue.data, 0));
    Drawable thDrawable1 = context.getDrawable(R.drawable.ic_color_lens_black_24dp);
    thDrawable1.setTint(Color.GREEN);
    greenSlider.setThumb(thDrawable1);
    greenSlider.setThumbOffset(0);
    greenSlider.setSplitTrack(false);
    greenSlider.setProgress(Color.green(initialColor));
    greenSlider.setOnSeekBarChangeListener(greenChangeListener);
    innerLinearLayout.addView(greenSlider, SLPParams);
    // Blue
    TextView t3 = new TextView(context);
    t3.setText(R.string.blue);
    t3.setTextColor(textValue.data);
    t3.setTextSize(12);
    t3.setGravity(Gravity.START);
    t3.setPadding(thBasis, 0, 0, 0);
    innerLinearLayout.addView(t3);
    blueSlider = new SeekBar(context);
    blueSlider.setMax(255);
    blueSlider.setPadding(0, 0, 0, 0);
    blueSlider.setBackground(getContext().getDrawable(R.mipmap.trans));
    final Rect bounds3 = blueSlider.getProgressDrawable().getBounds();
    blueSlider.setProgressDrawable(VolPanelUtils.createProgressDrawable(context, 50, Color.blue(initialColor) - 0x1000000, bounds3, height, stroke, textValue.data, 0));
    Drawable thDrawable2 = context.getDrawable(R.drawable.ic_color_lens_black_24dp);
    thDrawable2.setTint(Color.BLUE);
    blueSlider.setThumb(thDrawable2);
    blueSlider.setThumbOffset(0);
    blueSlider.setSplitTrack(false);
    blueSlider.setProgress(Color.blue(initialColor));
    blueSlider.setOnSeekBarChangeListener(blueChangeListener);
    innerLinearLayout.addView(blueSlider, SLPParams);
    
    // RGB hex
    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams1.setMargins(0,0,0,mar);
    hexField = new EditText(context);
    hexField.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    // The initial text is set before the watcher is attached, so it does not trigger a slider
    // update.
    hexField.setText(formatColor(initialColor).toUpperCase());
    hexField.addTextChangedListener(hexTextWatcher);
    hexField.setTextColor(textValue.data);
    hexField.setTextSize(18);
    hexField.setGravity(Gravity.CENTER);
    hexField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    innerLinearLayout.addView(hexField, layoutParams1);
    
    final SharedPreferences preferences = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
    // The preset row appears only when "vibrant" is stored. Each swatch is added only when its
    // stored value is not 0, and 0 is also the default for a missing key.
    if (preferences.contains("vibrant")) {
      TextView t5 = new TextView(context);
      t5.setText(R.string.wallpaper);
      t5.setTextColor(textValue.data);
      t5.setTextSize(14);
      t5.setGravity(Gravity.CENTER);
      t5.setPadding(0, mar, 0, margin / 2);
      innerLinearLayout.addView(t5);
      LinearLayout linearLayout1 = new LinearLayout(context);
      linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
      final int v = preferences.getInt("vibrant", 0);
      ImageView imageView = new ImageView(context);
      imageView.setImageDrawable(new ColorDrawable(v));
      imageView.setMinimumHeight(thBasis);
      imageView.setMinimumWidth(thBasis);
      imageView.setPadding(mar, mar, mar, mar);
      imageView.setOnClickListener(new PresetColorClickListener(this, v, ColorPickerDialog.DEFAULT_CHANNEL));
      if (v != 0) {
        linearLayout1.addView(imageView);
      }
      final int vl = preferences.getInt("vibrantLight", 0);
      ImageView imageView1 = new ImageView(context);
      imageView1.setImageDrawable(new ColorDrawable(vl));
      imageView1.setMinimumHeight(thBasis);
      imageView1.setMinimumWidth(thBasis);
      imageView1.setPadding(mar, mar, mar, mar);
      imageView1.setOnClickListener(new PresetLightColorClickListener(this, vl, ColorPickerDialog.DEFAULT_CHANNEL));
      if (vl != 0) {
        linearLayout1.addView(imageView1);
      }
      final int vd = preferences.getInt("vibrantDark", 0);
      ImageView imageView2 = new ImageView(context);
      imageView2.setImageDrawable(new ColorDrawable(vd));
      imageView2.setMinimumHeight(thBasis);
      imageView2.setMinimumWidth(thBasis);

      imageView2.setPadding(mar, mar, mar, mar);
      imageView2.setOnClickListener(new PresetDarkColorClickListener(this, vd));
      if (vd != 0) {
        linearLayout1.addView(imageView2);
      }
      final int m = preferences.getInt("muted", 0);
      ImageView imageView3 = new ImageView(context);
      imageView3.setImageDrawable(new ColorDrawable(m));
      imageView3.setMinimumHeight(thBasis);
      imageView3.setMinimumWidth(thBasis);

      imageView3.setPadding(mar, mar, mar, mar);
      imageView3.setOnClickListener(new PresetMutedColorClickListener(this, m));
      if (m != 0) {
        linearLayout1.addView(imageView3);
      }
      final int ml = preferences.getInt("mutedLight", 0);
      ImageView imageView4 = new ImageView(context);
      imageView4.setImageDrawable(new ColorDrawable(ml));
      imageView4.setMinimumHeight(thBasis);
      imageView4.setMinimumWidth(thBasis);

      imageView4.setPadding(mar, mar, mar, mar);
      imageView4.setOnClickListener(new PresetColorClickListener(this, ml, 1));
      if (ml != 0) {
        linearLayout1.addView(imageView4);
      }
      final int md = preferences.getInt("mutedDark", 0);
      ImageView imageView5 = new ImageView(context);
      imageView5.setImageDrawable(new ColorDrawable(md));
      imageView5.setMinimumHeight(thBasis);
      imageView5.setMinimumWidth(thBasis);

      imageView5.setPadding(mar, mar, mar, mar);
      imageView5.setOnClickListener(new PresetLightColorClickListener(this, md, 1));
      if (md != 0) {
        linearLayout1.addView(imageView5);
      }

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.gravity = Gravity.CENTER;
      innerLinearLayout.addView(linearLayout1, lp);
    }
    // Cancel button
    TextView mSubmitButton = new TextView(context);
    mSubmitButton.setElevation(0.05f);
    mSubmitButton.setGravity(Gravity.CENTER);
    mSubmitButton.setPadding(0, 10, 0, 10);
    mSubmitButton.setTextSize(16);
    mSubmitButton.setTypeface(null, Typeface.BOLD);
    int tM = thBasis+8;
    mSubmitButton.setMinHeight(tM);
    mSubmitButton.setText(R.string.cancel);
    mSubmitButton.setTextColor(context.getColor(R.color.blue));
    GradientDrawable gradientDrawable1 = (GradientDrawable) getContext().getDrawable(R.drawable.round_half_back_bottom_vol);
    gradientDrawable1.setColor(backValue.data);
    mSubmitButton.setBackground(gradientDrawable1);
    // The cancel button dismisses without calling onColorSelected. A color is delivered only
    // through the center circle of the wheel.
    mSubmitButton.setOnClickListener(new ActionClickListener(2,this));
    linearLayout.addView(mSubmitButton);
    linearLayout.setPadding(2,2,2,2);
    setContentView(linearLayout, linearLayoutParams);
  }
  
}
