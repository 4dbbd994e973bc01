package galrotix.volumepanelads;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.k1_2;
import androidx.emoji2.text.l_2;
import com.google.android.material.switchmaterial.SwitchMaterial;

import ads.AdCallback;
import ads.AdRequest;
import ads.InterstitialAd;
import bridge.AdBridge;
import bridge.RemoteAdService;
import app.volume.FilePicker;
import app.dialogs.ConfigFileCallback;
import app.dialogs.DialogDismissClickListener2;
import app.dialogs.DialogDismissListener;
import app.dialogs.FileSaveClickListener;
import app.dialogs.FilePickerClickListener;
import app.dialogs.HideOnAnimationEndListener;
import app.dialogs.OptionClickListener;
import app.dialogs.PanelActionClickListener;
import app.dialogs.PanelTask;
import app.dialogs.SaveFileClickListener;
import app.dialogs.SettingToggleListener;
import app.dialogs.SettingsCheckListener;
import app.dialogs.SettingsToggleListener;
import app.dialogs.ShortcutToggleListener;
import app.dialogs.ShowOnAnimationEndListener;
import app.dialogs.ToggleDialogClickListener;
import logging.AdLogger;
import pickeroptions.FilePickerOptions;
import resources.DrawableLoader;
import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.VolPanelUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import galrotix.volumepanelads.services.AdminService;

	public class VolumePanelMain extends AppCompatActivity {

		public String packageSuffix;
		public SharedPreferences prefs;
		public InterstitialAd adHelper;
		public boolean triggerEnabled, accessibilityEnabled, accessibilityOn, blackListActive;
		public boolean notificationPolicyGranted;
		public boolean isRewarded;
		public boolean buttonOverrideAvailable;
		public int fillColour, accentColour, accentColor, boarderColour, sliderMax, tintColor;
		public int panelOffset;

		public ContextThemeWrapper themeWrapper;

		public static boolean panelDismissed;

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			switch (id) {
				case R.id.about:
					creditsPopup(null);
					return true;
				case R.id.email:
					String versionName = "";

					try {
						versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					Intent email = new Intent(Intent.ACTION_SENDTO);

					email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					email.setData(Uri.parse("mailto:"));
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-feedback.example"});
					email.putExtra(Intent.EXTRA_SUBJECT, "Volume Panel V" + versionName + " Feedback");

					startActivity(email);
					return true;
				case R.id.myapps:
					googlePlay(null);
					return true;
				case R.id.theme:

					// appDark defaults to true, so the first toggle stores false.
					prefs.edit().putBoolean("appDark", !prefs.getBoolean("appDark", true)).apply();

					// Relaunch the app so the new theme is applied
					Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
					// CLEAR_TASK with NEW_TASK discards the current task, so the activity is
					// recreated and reads the new theme value.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					return true;
				case R.id.backup:
					final Dialog filePath = new Dialog(VolumePanelMain.this);

					boolean dark = prefs.getBoolean("darkVol", false);

					boolean appTheme = prefs.getBoolean("autoDark", true);

					// Following the system dark mode needs P or later. Below that, the stored
					// darkVol choice always decides.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
						appTheme = false;
					}

					boolean dark_theme;

					if (appTheme) {
						dark_theme = VolPanelUtils.isSystemDarkMode(getApplicationContext(), dark);
					} else {
						dark_theme = dark;
					}

					// Only one of the two keys is written. The other keeps whatever value it had.
					if (dark_theme) {
						prefs.edit().putString("darkExport", "darkExport").apply();
					} else {
						prefs.edit().putString("lightExport", "lightExport").apply();
					}

					Objects.requireNonNull(filePath.getWindow()).setBackgroundDrawable(new ColorDrawable(
							Color.TRANSPARENT));
					Objects.requireNonNull(filePath.getWindow()).setDimAmount(0.0f);
					Objects.requireNonNull(filePath.getWindow()).getAttributes().windowAnimations =
							R.style.DialogAnimation;

					View inflate = this.getLayoutInflater().inflate(R.layout.edit_text_dialog, null);

					filePath.addContentView(inflate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

					final EditText editText = inflate.findViewById(R.id.editText);

					TextView fileName = inflate.findViewById(R.id.title);

					fileName.setText(getString(R.string.enter_name));

					// Spaces become dashes, and commas and colons are dropped, so a time like
					// "3:04:05 PM" becomes "30405-PM". The format follows the default locale, and
					// any other separators it produces are left as they are.
					String name = "VPBackup_" + DateFormat.getDateTimeInstance().format(new Date()).replaceAll(
							" ", "-").replaceAll(",", "").replaceAll(":", "") + ".vpb";
					editText.setText(name);

					File bufferLoc = new File(Environment.getExternalStorageDirectory(),
							"VolumePanel");

					String storageDir = prefs.getString("storageDir", bufferLoc.getAbsolutePath());

					File destinationDir = new File(storageDir);

					TextView close = inflate.findViewById(R.id.close);

					TextView dir = inflate.findViewById(R.id.dir);

					// From R on, the directory line and its change button are hidden and only the
					// file name is taken.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						close.setText(R.string.proceed);

						dir.setVisibility(View.GONE);

						inflate.findViewById(R.id.change).setVisibility(View.GONE);

						close.setOnClickListener(
								new SaveFileClickListener(
										this,
										editText,
										destinationDir,
										filePath
								)
						);
					} else {
						dir.append(" " + destinationDir);

						close.setOnClickListener(
								new FileSaveClickListener(
										this,
										editText,
										destinationDir,
										filePath
								)
						);

						TextView change = inflate.findViewById(R.id.change);

						change.setOnClickListener(
								new FilePickerClickListener(
										this,
										editText,
										destinationDir,
										filePath
								)
						);
					}

					filePath.show();

					return true;
				case R.id.restore:

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						// Android 11 and up: let the user pick the backup file
						Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
						chooseFile.setType("application/octet-stream");
						// The chosen file comes back to onActivityResult under request code 1246,
						// so result handling has to check for the same code.
						startActivityForResult(chooseFile, 1246);
					} else if (checkStoragePermissions()) {
						// Older versions: browse from the storage directory

						File bufferLoc2 = new File(Environment.getExternalStorageDirectory(),
								"VolumePanel");

						String storageDir2 = prefs.getString("storageDir", bufferLoc2.getAbsolutePath());

						File destinationDir2 = new File(storageDir2);

						boolean isDirectoryCreated2 = destinationDir2.exists();

						if (!isDirectoryCreated2) {
							// mkdir creates only the last path level. If a parent is missing it
							// fails, and the picker starts at the storage root instead.
							isDirectoryCreated2 = destinationDir2.mkdir();
						}

						if (!isDirectoryCreated2) {
							destinationDir2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
						}

						FilePicker picker = new FilePicker(VolumePanelMain.this);

						picker.setStartPath(destinationDir2.getAbsolutePath());
						picker.directoryOnly = false;
						picker.options = new FilePickerOptions();

						picker.chosenListener = new ConfigFileCallback(this);
						picker.negativeListener = (dialogInterface, i) -> dialogInterface.cancel();

						picker.build();
						picker.show();
					}

					return true;
				case R.id.tips:
					showTutorial();
					return true;
				case R.id.changelog:
					changeLog(null);
					return true;
				case R.id.forceEnglish:

					// isChecked still holds the old state. The flipped value is shown, saved, and
					// the app is relaunched to apply it. Unlike most items, this one falls through
					// to the superclass handler.
					boolean forceEnglish = item.isChecked();
					item.setChecked(!forceEnglish);

					prefs.edit().putBoolean("forceEnglish", !forceEnglish).apply();

					Intent englishIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
					englishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(englishIntent);
					break;
				case R.id.autoDarkApp:

					boolean autoDarkApp = item.isChecked();
					item.setChecked(!autoDarkApp);

					prefs.edit().putBoolean("autoDarkApp", !autoDarkApp).apply();

					Intent autoDark = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
					autoDark.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(autoDark);

					break;
			}

			return super.onOptionsItemSelected(item);
		}

		@Override
		public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			if (requestCode == 2016) {
				// Only the first result is checked, so this expects a single permission under code
				// 2016. On grant, the torch switch is turned on and showFlashlight is saved.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					SwitchMaterial showFlash = findViewById(R.id.showTorch);
					showFlash.setChecked(true);
					k1_2.e(prefs, "showFlashlight", true);
				} else {
					Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public final void onResume() {
			super.onResume();

			// triggerEnabled still holds the value from the previous resume here. It is recomputed
			// further down from prefs and permissions.
			if (triggerEnabled) {
				RelativeLayout triggerOpts = (RelativeLayout) findViewById(R.id.triggerOpts);
				panelDismissed = triggerOpts.getVisibility() == View.VISIBLE;

				scheduleTriggerRefresh();
			}

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			// From P on, true means the app is not background restricted. Before P, it means the
			// app is exempt from battery optimization. In both cases true hides the row.
			boolean disableBatteryOpts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? !((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isBackgroundRestricted() : pm.isIgnoringBatteryOptimizations(getPackageName());

			accessibilityEnabled = false;

			try {
				String setting = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).toLowerCase();

				// Substring match on the lowercased list of enabled services. Any service whose
				// component contains one of these words counts.
				accessibilityEnabled = (setting.contains("bxactions") || setting.contains("homebutton") || setting.contains("mapper"));
			} catch (Exception e) {
				// The setting may be unset; treat that as no key mapper running
			}

			RelativeLayout opt = findViewById(R.id.opt);

			if (disableBatteryOpts) {
				opt.setVisibility(View.GONE);
			} else {
				opt.setVisibility(View.VISIBLE);
			}

			opt = findViewById(R.id.mapper);

			if (accessibilityEnabled) {
				opt.setVisibility(View.VISIBLE);

				opt.setOnClickListener(new OptionClickListener(this, 5));
			} else {
				opt.setVisibility(View.GONE);
			}

			SwitchMaterial keepDebAlive = findViewById(R.id.keepAlive);

			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName deviceAdminComponentName = new ComponentName(this, AdminService.class);

			// The switch always follows whether AdminService is an active device admin, whatever
			// state it was left in.
			if (keepDebAlive.isChecked() != devicePolicyManager.isAdminActive(deviceAdminComponentName)) {
				keepDebAlive.setChecked(devicePolicyManager.isAdminActive(deviceAdminComponentName));
			}

			NotificationManager notificationManager =
					(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			notificationPolicyGranted = notificationManager.isNotificationPolicyAccessGranted();

			// isRewarded holds whether the app may draw overlays. The shortcut, the trigger and
			// the button override all need it.
			isRewarded = android.provider.Settings.canDrawOverlays(getApplicationContext());

			boolean showFirstClick = prefs.getBoolean("buttonOverrideEnabled", false);
			ImageView showFirstClickIcon = findViewById(R.id.buttonOverride);

			// Button override needs the accessibility service, notification policy access and
			// overlay permission all at once.
			buttonOverrideAvailable = VolPanelUtils.isAccessibilityServiceEnabled(getApplicationContext()) &&
					notificationPolicyGranted &&
					isRewarded;

			// Runs only when the key has never been written. The first time the override becomes
			// available it is switched on, and any later explicit choice, including false, is
			// kept. showFirstClick is updated as well because it was read before this write.
			if (!prefs.contains("buttonOverrideEnabled") && buttonOverrideAvailable) {
				prefs.edit().putBoolean("buttonOverrideEnabled", true).apply();
				showFirstClick = true;
			}

			applyIconTint(buttonOverrideAvailable && prefs.getBoolean("buttonOverrideEnabled", false), showFirstClickIcon);

			SwitchMaterial detectKeys = findViewById(R.id.detectKeys);
			TextView detectKeysSum = findViewById(R.id.detectKeysSum);
			detectKeys.setChecked(prefs.getBoolean("detectKeys", false));
			detectKeys.setOnCheckedChangeListener(new ShortcutToggleListener(this, 8));

			SwitchMaterial showLock = findViewById(R.id.showLock);
			TextView ignoteVDLay = findViewById(R.id.ignoteVDLay);
			SwitchMaterial ignoreVolD = findViewById(R.id.ignoreVolD);
			SwitchMaterial invertButtons = findViewById(R.id.invertButtons);
			SwitchMaterial blockVolUpLP = findViewById(R.id.blockVolUpLP);
			SwitchMaterial blockVolDownLP = findViewById(R.id.blockVolDownLP);
			TextView blockVolDownLPT = findViewById(R.id.blockVolDownLPT);
			SwitchMaterial firstClick = findViewById(R.id.firstClick);

			if (buttonOverrideAvailable && showFirstClick) {
				detectKeysSum.setVisibility(View.GONE);
				detectKeys.setVisibility(View.GONE);
				showLock.setVisibility(View.VISIBLE);
				ignoreVolD.setVisibility(View.VISIBLE);
				ignoteVDLay.setVisibility(View.VISIBLE);
				blockVolUpLP.setVisibility(View.VISIBLE);
				blockVolDownLPT.setVisibility(View.VISIBLE);
				blockVolDownLP.setVisibility(View.VISIBLE);
				invertButtons.setVisibility(View.VISIBLE);
				firstClick.setVisibility(View.VISIBLE);
			} else {
				detectKeysSum.setVisibility(View.VISIBLE);
				detectKeys.setVisibility(View.VISIBLE);
				showLock.setVisibility(View.GONE);
				ignoreVolD.setVisibility(View.GONE);
				ignoteVDLay.setVisibility(View.GONE);
				blockVolUpLP.setVisibility(View.GONE);
				blockVolDownLPT.setVisibility(View.GONE);
				blockVolDownLP.setVisibility(View.GONE);
				invertButtons.setVisibility(View.GONE);
				firstClick.setVisibility(View.GONE);
			}

			SwitchMaterial cast = findViewById(R.id.cast);
			// The listener is detached while the switch is synced to the system state, so the sync
			// does not run the toggle handler as if the user had flipped it. It is reattached
			// afterwards.
			cast.setOnCheckedChangeListener(null);
			if (cast.isChecked() != VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext())) {
				cast.setChecked(VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext()));
			}
			cast.setOnCheckedChangeListener(new SettingToggleListener(this, 9));

			SwitchMaterial showMC = findViewById(R.id.showMediaController);
			CheckBox showMCAdv = findViewById(R.id.showMediaControllerAdv);
			// Same detach, sync and reattach pattern as above. When the switch disagrees with the
			// listener state, it ends up checked only if the listener is enabled and
			// showMediaController is set.
			showMC.setOnCheckedChangeListener(null);
			if (showMC.isChecked() != VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext())) {
				showMC.setChecked(VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext()) && prefs.getBoolean(
						"showMediaController", false));
			}
			showMC.setOnCheckedChangeListener(new SettingsToggleListener(this, 8));

			// Detached so that restoring the saved value does not fire the handler. The default is
			// checked.
			showMCAdv.setOnCheckedChangeListener(null);

			showMCAdv.setChecked(prefs.getBoolean("showMediaControllerAdv", true));

			showMCAdv.setOnCheckedChangeListener(new SettingsCheckListener(this, 8));

			ImageView shortcut = findViewById(R.id.shortcut);

			applyIconTint(isOpenPanelEnabled() && notificationPolicyGranted && isRewarded, shortcut);

			ImageView trigger = findViewById(R.id.trigger);

			triggerEnabled = prefs.getBoolean("floatingTrigger", false) && notificationPolicyGranted && isRewarded;

			applyIconTint(triggerEnabled, trigger);

			if (triggerEnabled) {
				scheduleTriggerRefresh();
			}

			findViewById(R.id.trigSets).setVisibility(triggerEnabled ? View.VISIBLE : View.GONE);
			// The accessibility hint shows only while the trigger is on and button override is
			// unavailable.
			findViewById(R.id.enableAcc).setVisibility(buttonOverrideAvailable || !triggerEnabled ? View.GONE : View.VISIBLE);

			accessibilityOn = VolPanelUtils.hasUsageStatsPermission(this);

			// The blacklist needs usage stats permission. Without it, its rows are disabled even
			// if it is enabled in prefs.
			blackListActive = prefs.getBoolean("blackListEnable", false) && accessibilityOn;

			findViewById(R.id.excludesum).setEnabled(blackListActive);
			findViewById(R.id.excludeText).setEnabled(blackListActive);

			int launches = prefs.getInt("launches", 0);

			boolean ratingSeen = prefs.getBoolean("reviewseen", false);

			// Ask for a rating once the app has been opened often enough
			if (launches >= 20 && !ratingSeen) {
				Dialog dialog = DialogFactory.createCustomDialog(
						this,
						DrawableLoader.getDrawable(this, R.drawable.sliders),
						getString(R.string.app_name),
						getString(R.string.rate_it),
						getString(R.string.rate_app),
						getString(R.string.close),
						null,
						false
						);

				TextView cancelButton = dialog.findViewById(R.id.noButton);
				cancelButton.setOnClickListener(new DialogDismissListener(dialog, 2));

				TextView okButton = dialog.findViewById(R.id.yesButton);

				okButton.setOnClickListener(new PanelActionClickListener(this, dialog, 6));

				dialog.show();

				prefs.edit().putBoolean("reviewseen", true).apply();
			} else {
				prefs.edit().putInt("launches", launches + 1).apply();
			}
		}

		public final void showSecureDialog() {
			Drawable securityIcon = DrawableLoader.getDrawable(this, R.drawable.ic_security_black_24dp);
			securityIcon.setTint(Color.RED);

			final Dialog dialog = DialogFactory.createCustomDialog(
					this,
					securityIcon,
					getString(R.string.set_secure),
					getString(R.string.set_secure_desc),
					getString(R.string.validate),
					getString(R.string.cancel),
					null,
					true
			);

			TextView cancelButton = dialog.findViewById(R.id.noButton);

			cancelButton.setOnClickListener(new DialogDismissClickListener2(dialog, 4));

			TextView okButton = dialog.findViewById(R.id.yesButton);

			okButton.setOnClickListener(new ToggleDialogClickListener(this, dialog, 1));

			dialog.show();
		}

		public boolean adShown = false;

		// Shows the interstitial if one is ready, otherwise loads one and shows it once loaded
		public final void requestConsent() {
			AdBridge bridge = adHelper.bridge;
			boolean isReady;

			try {
				if (false) {
					throw (RemoteException) null;
				}

				// A missing remote service counts as not ready, so an ad is loaded instead of
				// shown.
				RemoteAdService service = bridge.remoteService;

				if (service != null) {
					isReady = service.isReady();
				} else {
					isReady = false;
				}
			} catch (RemoteException e) {
				AdLogger.logError("#007 Could not call remote method.", e);
				isReady = false;
			}

			if (isReady) {
				adHelper.show();
			} else {
				adHelper.setAdListener(new AdCallback() {
					@Override
					public final void onAdLoaded() {
						adHelper.show();

						// The listener removes itself after the first load, so a later load does
						// not show an ad on its own.
						adHelper.setAdListener(null);
					}
				});

				adHelper.loadAd(new AdRequest(new AdRequest.Builder()));
			}
		}

		// Sends the broadcast explicitly to every receiver that handles it
		public static void broadcastToReceivers(Context context, Intent intent) {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
			for (ResolveInfo info : receivers) {
				// Each receiver gets its own explicit copy of the intent, because implicit
				// broadcasts are not delivered to most manifest-declared receivers from Android 8
				// on. An empty query result sends nothing.
				Intent explicitIntent = new Intent(intent);
				explicitIntent.setComponent(new ComponentName(
						info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
				context.sendBroadcast(explicitIntent);
			}
		}

		public static void animateLayout(RelativeLayout layout, boolean show) {
			if (show) {
				// new Handler() binds to the calling thread's looper, so this must run on a thread
				// that has one. The delayed task uses the same 200 ms as the animation.
				new Handler().postDelayed
						(new PanelTask(0, layout), 200);
				// The pivot sits at the top, so the layout grows downward from its top edge. It is
				// made visible at scale 0 and alpha 0 before the animation starts.
				layout.setPivotY(0f);
				layout.setScaleY(0f);
				layout.setAlpha(0f);
				layout.setVisibility(View.VISIBLE);
				layout.animate().setInterpolator(new AccelerateInterpolator()).scaleY(1f).setDuration(200).alpha(1.0f).setListener(new ShowOnAnimationEndListener(layout));
			} else {
				new Handler().postDelayed(new l_2(1, layout), 200);
				layout.setPivotY(0f);
				layout.setScaleY(1f);
				layout.setAlpha(1.0f);
				layout.animate().setInterpolator(new AccelerateInterpolator()).scaleY(0f).setDuration(200).alpha(0.0f).setListener(new HideOnAnimationEndListener(layout));
			}
		}

	}
