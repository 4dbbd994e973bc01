/*
 * Handles clicks on settings rows, using the action code fixed at construction to pick which
 * dialog or panel method to open. Codes 0 and 1 build slider dialogs from a layout, seed each bar
 * from preferences, wire repeat-touch step buttons and a seek listener that writes values back,
 * then show the dialog. Code 2 shows a one-button notice dialog, code 3 branches on dark mode, and
 * any other code goes to the panel's border dialog. The listener holds no state beyond its two
 * fields; every persisted value lives in the panel's preferences.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Objects;

import androidx.appcompat.content.res.AppCompatResources;
import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.RepeatTouchListener;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class ButtonActionListener implements View.OnClickListener
{
	public final int action;
	public final VolumePanelMain panel;

	public ButtonActionListener(VolumePanelMain panel, int action)
	{
		this.action = action;
		this.panel = panel;
	}

	@Override
	public final void onClick(View v)
	{

		final int action = this.action;
		final VolumePanelMain panel = this.panel;
		switch(action)
		{
			case 0:
				// The default of 40 applies when the key has never been written, so the dialog
				// first opens at 0.4.
				int duration= panel.prefs.getInt("animDuration", 40);
				Dialog animDialog = new Dialog(panel);
				// The window gets a transparent background and zero dim, so only the inflated
				// layout shows. requireNonNull throws if the dialog has no window.
				Objects.requireNonNull(animDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Objects.requireNonNull(animDialog.getWindow()).setDimAmount(0);
				Objects.requireNonNull(animDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
				View animView = panel.getLayoutInflater().inflate(R.layout.seek_dialog, null);
				animDialog.addContentView(animView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView label = animView.findViewById(R.id.value);
				float value= duration / 100.0F;
				label.setText(panel.getResources().getString(R.string.anim_duration,value));
				SeekBar bar= animView.findViewById(R.id.seekbar);
				// The maximum is set before the progress, so a stored value above the default
				// maximum of 100 (up to 500) is not clamped.
				bar.setMax(500);
				bar.setProgress(duration);
				ImageView minus =animView.findViewById(R.id.minus);
				minus.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(bar, 5)));
				ImageView plus =animView.findViewById(R.id.plus);
				plus.setOnTouchListener(new RepeatTouchListener((new PosSeekStepListener(bar, 10))));
				// The seek listener is attached after setProgress, so seeding the bar does not
				// cause a preference write.
				bar.setOnSeekBarChangeListener(new AnimDurationSeekListener(panel, label));

				TextView close= animView.findViewById(R.id.close);
				close.setOnClickListener(new DialogDismissClickListener(animDialog, 6));

				// Tapping outside the dialog closes it too, not only the close button.
				animDialog.setCanceledOnTouchOutside(true);
				animDialog.show();
				break;
			// Code 1 opens a two-slider dialog: the first bar takes "triggerScaleW" (width), the
			// second "triggerScale" (height).
			case 1:
				Dialog scaleDialog = new Dialog(panel);
				Objects.requireNonNull(scaleDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Objects.requireNonNull(scaleDialog.getWindow()).setDimAmount(0);
				Objects.requireNonNull(scaleDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
				View scaleView = panel.getLayoutInflater().inflate(R.layout.seek_dialog_double, null);
				scaleDialog.addContentView(scaleView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The indicator is looked up in the panel's layout, not the dialog's, so both seek
				// listeners update a view outside the dialog.
				TextView indicator = panel.findViewById(R.id.trigXval);
				int width = panel.prefs.getInt("triggerScaleW", 100);
				int height = panel.prefs.getInt("triggerScale", 100);
				TextView widthText= scaleView.findViewById(R.id.value);
				widthText.setText(panel.getResources().getString(R.string.trigger_scale_tx,width));
				TextView title= scaleView.findViewById(R.id.title);
				title.setText(panel.getString(R.string.trigger_scale_ts));
				title.setCompoundDrawables(null,null,null,null);
				title.setPadding(0,0,0,0);
				SeekBar widthBar = scaleView.findViewById(R.id.seekbar);
				SeekBar heightBar = scaleView.findViewById(R.id.seekbar1);
				// Width runs from 0 to 400 and height from 0 to 800. Each maximum comes before its
				// setProgress, so stored values above 100 survive.
				widthBar.setMax(400);
				widthBar.setProgress(width);
				ImageView widthMinus =scaleView.findViewById(R.id.minus);
				widthMinus.setOnTouchListener(new RepeatTouchListener((new PosSeekStepListener(widthBar, 4))));
				ImageView widthPlus =scaleView.findViewById(R.id.plus);
				widthPlus.setOnTouchListener(new RepeatTouchListener((new VibeSeekStepListener(widthBar, 3))));
				// Each bar's listener is also handed the opposite bar, the shared indicator and
				// its own value text.
				widthBar.setOnSeekBarChangeListener(new TriggerScaleSeekListener(panel, indicator, heightBar, widthText));
				TextView heightText= scaleView.findViewById(R.id.value1);
				heightText.setText(panel.getResources().getString(R.string.trigger_scale_ty,height));
				heightBar.setMax(800);
				heightBar.setProgress(height);
				ImageView heightMinus =scaleView.findViewById(R.id.minus1);
				heightMinus.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(heightBar, 2)));
				ImageView heightPlus =scaleView.findViewById(R.id.plus1);
				heightPlus.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(heightBar, 3)));
				heightBar.setOnSeekBarChangeListener(new TriggerScaleListener(panel, indicator, widthBar, heightText));

				TextView closeButton = scaleView.findViewById(R.id.close);
				closeButton.setOnClickListener(new DialogDismissClickListener(scaleDialog, 1));
				scaleDialog.setCanceledOnTouchOutside(true);
				scaleDialog.show();
				break;
			case 2:
				// The notice has only an OK button, and its click goes to
				// ToggleDialogClickListener with this same dialog.
				Dialog calibrateDialog = DialogFactory.createCustomDialog(panel, AppCompatResources.getDrawable(panel, R.drawable.brightness_manual),
						panel.getString(R.string.bright_calibrate), panel.getString(R.string.bright_cal), panel.getString(R.string.ok),
						null, null, false);
				TextView okButton= calibrateDialog.findViewById(R.id.yesButton);
				okButton.setOnClickListener(new ToggleDialogClickListener(panel, calibrateDialog, 0));
				calibrateDialog.show();

				break;
			case 3:
				// The colour dialog opens only in dark mode; otherwise the ad prompt is shown with
				// the "slider" tag.
				if(panel.isDarkMode) panel.showColourDialog();
				else panel.showAdPrompt("slider");
				break;
			// Any other code is the border row: it opens the border dialog, which boarderListener
			// reopens after a colour pick.
			default:
				panel.borderDialog();
		}
	}
}
