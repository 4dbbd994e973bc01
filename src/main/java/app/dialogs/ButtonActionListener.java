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

/**
 * Click handler for the settings screen's buttons; the action code picks which dialog opens or
 * what runs, and codes above 3 all fall to the default.
 */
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
			// Code 0 opens the animation-duration dialog, whose slider stores the raw duration in
			// the "animDuration" preference.
			case 0:
				int animDura= panel.prefs.getInt("animDuration", 40);
				Dialog animDua = new Dialog(panel);
				Objects.requireNonNull(animDua.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Objects.requireNonNull(animDua.getWindow()).setDimAmount(0);
				Objects.requireNonNull(animDua.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
				View animView = panel.getLayoutInflater().inflate(R.layout.seek_dialog, null);
				animDua.addContentView(animView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView anim = animView.findViewById(R.id.value);
				// The stored value is shown divided by 100, so the default of 40 reads as 0.4.
				float value= animDura / 100.0F;
				anim.setText(panel.getResources().getString(R.string.anim_duration,value));
				SeekBar bar= animView.findViewById(R.id.seekbar);
				// Range 0 to 500, displayed as 0.0 to 5.0 through the same division by 100.
				bar.setMax(500);
				bar.setProgress(animDura);
				ImageView minus =animView.findViewById(R.id.minus);
				minus.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(bar, 5)));
				ImageView plus =animView.findViewById(R.id.plus);
				plus.setOnTouchListener(new RepeatTouchListener((new PosSeekStepListener(bar, 10))));
				// Installed after setProgress, so seeding the bar from the preference does not
				// trigger a write back through this listener.
				bar.setOnSeekBarChangeListener(new AnimDurationSeekListener(panel, anim));

				TextView close= animView.findViewById(R.id.close);
				close.setOnClickListener(new DialogDismissClickListener(animDua, 6));

				// Tapping outside closes the dialog without the close button; values are already
				// saved on each slider change.
				animDua.setCanceledOnTouchOutside(true);
				animDua.show();
				break;
			// Code 1 opens a two-slider dialog: the first bar takes "triggerScaleW" (y), the
			// second "triggerScale" (x).
			case 1:
				Dialog windowTweak = new Dialog(panel);
				Objects.requireNonNull(windowTweak.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Objects.requireNonNull(windowTweak.getWindow()).setDimAmount(0);
				Objects.requireNonNull(windowTweak.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
				View wt = panel.getLayoutInflater().inflate(R.layout.seek_dialog_double, null);
				windowTweak.addContentView(wt, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Looked up in the panel activity, not the dialog, so the main screen's indicator
				// updates while sliding.
				TextView ind = panel.findViewById(R.id.trigXval);
				int y = panel.prefs.getInt("triggerScaleW", 100);
				int x = panel.prefs.getInt("triggerScale", 100);
				TextView wttxt= wt.findViewById(R.id.value);
				wttxt.setText(panel.getResources().getString(R.string.trigger_scale_tx,y));
				TextView wtts= wt.findViewById(R.id.title);
				wtts.setText(panel.getString(R.string.trigger_scale_ts));
				wtts.setCompoundDrawables(null,null,null,null);
				wtts.setPadding(0,0,0,0);
				SeekBar xS = wt.findViewById(R.id.seekbar);
				SeekBar yS = wt.findViewById(R.id.seekbar1);
				// The first bar ranges 0 to 400 and the second 0 to 800.
				xS.setMax(400);
				xS.setProgress(y);
				ImageView minusxS =wt.findViewById(R.id.minus);
				minusxS.setOnTouchListener(new RepeatTouchListener((new PosSeekStepListener(xS, 4))));
				ImageView plusxS =wt.findViewById(R.id.plus);
				plusxS.setOnTouchListener(new RepeatTouchListener((new VibeSeekStepListener(xS, 3))));
				// Each slider's listener receives the other bar, so the two can read or adjust
				// each other.
				xS.setOnSeekBarChangeListener(new TriggerScaleSeekListener(panel, ind, yS, wttxt));
				TextView wttytxt= wt.findViewById(R.id.value1);
				wttytxt.setText(panel.getResources().getString(R.string.trigger_scale_ty,x));
				yS.setMax(800);
				yS.setProgress(x);
				ImageView minusyS =wt.findViewById(R.id.minus1);
				minusyS.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(yS, 2)));
				ImageView plusyS =wt.findViewById(R.id.plus1);
				plusyS.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(yS, 3)));
				yS.setOnSeekBarChangeListener(new TriggerScaleListener(panel, ind, xS, wttytxt));

				TextView windowTweaks = wt.findViewById(R.id.close);
				windowTweaks.setOnClickListener(new DialogDismissClickListener(windowTweak, 1));;
				windowTweak.setCanceledOnTouchOutside(true);
				windowTweak.show();
				break;
			// Code 2 shows a one-button brightness calibration notice; its yes button hands off to
			// a toggle-dialog handler.
			case 2:
				Dialog cvs = DialogFactory.createCustomDialog(panel, AppCompatResources.getDrawable(panel, R.drawable.brightness_manual),
						panel.getString(R.string.bright_calibrate), panel.getString(R.string.bright_cal), panel.getString(R.string.ok),
						null, null, false);
				TextView cvsY= cvs.findViewById(R.id.yesButton);
				cvsY.setOnClickListener(new ToggleDialogClickListener(panel, cvs, 0));
				cvs.show();

				break;
			// Slider settings open only when the panel is unlocked; otherwise the unlock dialog is
			// shown with the "slider" reason.
			case 3:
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
