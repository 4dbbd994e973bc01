package galrotix.volumepanelads;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.k1_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.n_2;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import compat.view.r_2;

import app.dialogs.AutoDarkSwitchListener;
import app.dialogs.BoolToggleListener;
import app.dialogs.BrightnessToggleListener;
import app.dialogs.ButtonActionListener;
import app.dialogs.DarkThemeListener;
import app.dialogs.DesignPresetCallback;
import app.dialogs.LevelToggleListener;
import app.dialogs.MainMenuClickListener;
import app.dialogs.MergeIconsSwitchListener;
import app.dialogs.OrientationSwitchListener;
import app.dialogs.OptionClickListener;
import app.dialogs.OverlayPermissionClickListener;
import app.dialogs.OverrideClickListener;
import app.dialogs.PanelOptionClickListener;
import app.dialogs.PanelToggleListener;
import app.dialogs.PrefSwitchListener;
import app.dialogs.RefreshRunnable;
import app.dialogs.RingPanelListener;
import app.dialogs.SecureCheckListener;
import app.dialogs.SettingToggleListener;
import app.dialogs.SettingsCheckListener;
import app.dialogs.SettingsToggleListener;
import app.dialogs.ShortcutToggleListener;
import app.dialogs.SwitchCheckedListener;
import app.dialogs.SwitchClickListener;
import app.dialogs.SwitchToggleListener;
import app.dialogs.ToggleActionListener;

import app.volumepanel.util.VolPanelUtils;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import galrotix.volumepanelads.services.AdminService;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.RestartServices;

import app.volume.PanelClickListener;

import preload.Preloader.PreloadManager;
import startup.AppInitializer;
import z1.j_2;
import z1.m_2;

/**
 * Settings screen for the volume panel. Every listener below is handed this activity, and the
 * state it needs is kept in public fields that onCreate fills in before any of those listeners can
 * run.
 */
public class VolumePanelMain extends AppCompatActivity {

	public j_2 adHelper;
	public boolean notificationPolicyGranted;
	public boolean canDrawOverlays;
	public boolean addBorder;
	public int levelTextColour;
	public SharedPreferences prefs;
	public Resources.Theme panelTheme;
	public ContextThemeWrapper mcontextThemeWrapper;
	public boolean accessibilityEnabled;
	public boolean triggerEnabled;
	public boolean shortcutEnabled;
	public boolean overrideAvailable;
	public r_2 adConsent;
	public boolean darkVol;
	public String themeSuffix;
	public int panelStyle;
	// Theme colours
	public int backgroundColor;
	public int triggerColour;
	public int sliderTint;
	public int iconColour;
	public int boarderColour;
	public int accentColour;
	public int panelIconTint;
	public int tintColor;
	public int prefTextColour;
	public boolean iconColourChanged = false;
	public boolean cornerScalesShown = false;
	public boolean ringChanged = false;
	public boolean sliderHeightShown = false;
	public boolean alarmPanelShown = false;
	public boolean isDarkMode = false;
	public boolean showLevel = false;
	public boolean gradientEnabled = false;
	public boolean panelsMerged = false;
	public boolean horizontal = false;
	public boolean mergeIconsEnabled = false;

	/**
	 * Reads the stored settings, sets the screen theme and locale, then binds each option view to
	 * its stored value and listener. The locale and theme steps must come before setContentView,
	 * or the layout inflates with the wrong strings and colours.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		iconColourChanged = false;
		isDarkMode = false;
		alarmPanelShown = false;
		cornerScalesShown = false;
		ringChanged = false;
		sliderHeightShown = false;

		// All settings are read from and written to this one private preferences file.
		prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
		triggerEnabled = prefs.getBoolean("floatingTrigger", false);

		// Set on the configuration before the layout inflates, so strings load in English when
		// forced and otherwise follow the system locale.
		if (prefs.getBoolean("forceEnglish", false)) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Resources.getSystem().getConfiguration().locale;
		}

		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		// The screen theme is separate from the panel theme chosen further down. The "appDark"
		// value is only a fallback. Before Android P the system dark-mode check is skipped and the
		// stored value is used as is.
		boolean autoDark = prefs.getBoolean("appDark", true);
		boolean autoDark1 = prefs.getBoolean("autoDarkApp", true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			autoDark1 = false;
		}
		if (autoDark1) {
			autoDark = VolPanelUtils.isSystemDarkMode(getApplicationContext(), autoDark);
		}

		// Must run before setContentView so that the theme attributes resolved below come from the
		// chosen theme.
		setTheme(autoDark ? R.style.AppTheme : R.style.AppThemeLight);

		boolean rtl_en = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		boolean rtl_ar = Locale.getDefault().getLanguage().equals("ar");
		setContentView(R.layout.activity_scrolling);

		CollapsingToolbarLayout trans = findViewById(R.id.ctl);
		trans.setStatusBarScrimColor(getColor(R.color.blue));

		// Right-to-left locales other than Arabic get the main layout forced left-to-right. Arabic
		// keeps the mirrored layout.
		if (rtl_en && !rtl_ar) {
			CoordinatorLayout layout = findViewById(R.id.main_app);
			layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		PreloadManager pM = PreloadManager.getInstance();
		pM.prepare();
		pM.warmUp();
		pM.prime();
		pM.configure();
		pM.setUp();
		pM.initialise();
		pM.load();
		pM.apply();

		setSupportActionBar(findViewById(R.id.toolbar));

		// Check whether a key mapper accessibility service is enabled - if so show the mapper option
		accessibilityEnabled = false;
		// If the secure setting is null, toLowerCase throws and the catch leaves
		// accessibilityEnabled false. The substrings are matched against the lower-cased list.
		try {
			String enabledServices = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
					.toLowerCase();
			accessibilityEnabled = (enabledServices.contains("bxactions") || enabledServices.contains("homebutton") || enabledServices.contains("mapper"));
		} catch (Exception ignored) {
		}

		// Initialise theme colours
		Resources.Theme theme = getTheme();
		TypedValue tvColorText = new TypedValue();
		TypedValue tvColorTextSum = new TypedValue();
		TypedValue tvColorVols = new TypedValue();
		// The resolved data fields are read as colour ints. prefTextSum is resolved but its value
		// is not used here.
		theme.resolveAttribute(R.attr.prefText, tvColorText, true);
		theme.resolveAttribute(R.attr.prefTextSum, tvColorTextSum, true);
		theme.resolveAttribute(R.attr.prefIconTint, tvColorVols, true);
		prefTextColour = tvColorText.data;
		tintColor = tvColorVols.data;

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationPolicyGranted = notificationManager.isNotificationPolicyAccessGranted();

		canDrawOverlays = Settings.canDrawOverlays(getApplicationContext());

		AppInitializer.initialize(getApplicationContext());

		boolean restricted;
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// From Android P the background restriction flag is used. Before that, not being exempt
		// from battery optimisation counts as restricted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			restricted = activityManager.isBackgroundRestricted();
		} else {
			restricted = !powerManager.isIgnoringBatteryOptimizations(getPackageName());
		}

		// Set up pro dialog
		final TextView proDialog = findViewById(R.id.disable);
		proDialog.setText(getString(R.string.pro) + "\n" + getString(R.string.pro_un));
		proDialog.setOnClickListener(new MainMenuClickListener(this, 1));

		// Battery optimisation option, shown only while the app is restricted
		final RelativeLayout opt = findViewById(R.id.opt);

		if (!restricted) {
			opt.setVisibility(View.GONE);
		} else {
			opt.setVisibility(View.VISIBLE);
			opt.setOnClickListener(new PanelOptionClickListener(this, 3));
		}

		// Set up mapper
		final RelativeLayout mapper = findViewById(R.id.mapper);
		// Set mapper visibility
		if (accessibilityEnabled) {
			mapper.setVisibility(View.VISIBLE);
			mapper.setOnClickListener(new OptionClickListener(this, 3));
		} else {
			mapper.setVisibility(View.GONE);
		}

		// First run defaults
		Map<String, ?> prefsMap = prefs.getAll();
		// Counts as a fresh install only when fewer than 5 keys are stored and none of the three
		// marker keys exists. Writing "newInstall" and "darkVol" below makes this false on every
		// later start.
		boolean newInstall = prefsMap.size() < 5 && !prefs.contains("fillStyle") && !prefs.contains("newInstall") && !prefs.contains("darkVol");

		boolean save = newInstall;

		if (save) {
			k1_2.e(prefs, "newInstall", false);
			// Set dark mode
			k1_2.e(prefs, "darkVol", false);
			k1_2.e(prefs, "autoDark", false);

		}

		// Get dark theme preference
		darkVol = prefs.getBoolean("darkVol", false);
		// This reads "autoDark", not the screen-level "autoDarkApp". Before Android P it is forced
		// off, so the panel theme follows only the stored flag.
		boolean autoDark2 = prefs.getBoolean("autoDark", true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			autoDark2 = false;
		}
		if (autoDark2) {
			darkVol = VolPanelUtils.isSystemDarkMode(getApplicationContext(), darkVol);
		}
		// themeSuffix picks the Light or Dark copy of every per-theme colour key read below, such
		// as "slideTint" + "Dark".
		panelStyle = R.style.LightTheme;
		themeSuffix = "Light";
		if (darkVol) {
			themeSuffix = "Dark";
			panelStyle = R.style.DarkTheme;

		}

		try {
			m_2.b(this, new DesignPresetCallback(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		adHelper = new j_2(this);
		adHelper.c("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adHelper.a(new z1.e_2.a_2().a());
		adConsent = m_2.a(this);

		// Fill style
		gradientEnabled = prefs.getBoolean("fillStyle", false);

		// Icon override
		final ImageView custom_res_c = findViewById(R.id.buttonOverride);
		// The key is written only when it is absent and override is available, and then only as
		// true. A user's stored false is never overwritten here.
		boolean overrideButtons = prefs.getBoolean("buttonOverrideEnabled", false);
		// Override needs all three: the accessibility service, notification-policy access and
		// overlay permission.
		overrideAvailable = VolPanelUtils.isAccessibilityServiceEnabled(getApplicationContext()) && notificationPolicyGranted && canDrawOverlays;
		if (!prefs.contains("buttonOverrideEnabled")) {

			if (overrideAvailable) {

				prefs.edit().putBoolean("buttonOverrideEnabled", true).apply();
				overrideButtons = true;
			}
		}



		// The tint reflects the stored flag only while override is available. If a permission is
		// missing the icon shows off, whatever the stored value.
		applyIconTint(overrideAvailable && prefs.getBoolean("buttonOverrideEnabled", false), custom_res_c);
		custom_res_c.setOnClickListener(new OverrideClickListener(this, custom_res_c, 0));

		final TextView enableAcc = findViewById(R.id.enableAcc);
		// Check if accessibility on
		enableAcc.setVisibility(overrideAvailable || !triggerEnabled ? View.GONE : View.VISIBLE);

		// FAB
		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new PanelOptionClickListener(this, 8));

		// Shortcut
		final ImageView gradientShort = findViewById(R.id.shortcut);
		shortcutEnabled = isShortcutEnabled();
		applyIconTint(shortcutEnabled, gradientShort);
		gradientShort.setOnClickListener(new OverlayPermissionClickListener(this, gradientShort, 0));


		final ImageView custom_res = findViewById(R.id.trigger);
		applyIconTint(triggerEnabled, custom_res);
		custom_res.setOnClickListener(new PanelClickListener(this, enableAcc, custom_res, 1));

		// From here on, triggerEnabled also requires notification-policy access and overlay
		// permission. The trigger settings group appears only when all three hold.
		triggerEnabled = prefs.getBoolean("floatingTrigger", false) && notificationPolicyGranted && canDrawOverlays;

		View trigSets = findViewById(R.id.trigSets);
		trigSets.setVisibility(triggerEnabled ? View.VISIBLE : View.GONE);

		// Trigger side
		boolean leftSide = prefs.getBoolean("leftVol", false);
		// When no trigger-specific side is stored, falls back to the older "leftVol" value. The
		// landscape pair below follows the same rule.
		boolean leftSideBoolean = prefs.getBoolean("leftVolTrig", leftSide);
		SwitchMaterial leftTrig = findViewById(R.id.leftTrig);
		leftTrig.setChecked(leftSideBoolean);
		leftTrig.setOnCheckedChangeListener(new SwitchCheckedListener(this, leftTrig, 4));

		SwitchMaterial showNotif = findViewById(R.id.disableNotif);

		showNotif.setChecked(prefs.getBoolean("enableNotif", true));

		showNotif.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));

		// From Android O the notification toggle is hidden, though its stored value and listener
		// are still set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			showNotif.setVisibility(View.GONE);
		}

		// Margin
		final RelativeLayout margin = findViewById(R.id.margin);
		horizontal = prefs.getBoolean("horizontal", false);


		margin.setOnClickListener(new PanelOptionClickListener(this, 0));

		// Trigger side in landscape
		boolean leftSideLand = prefs.getBoolean("leftVolLand", false);
		boolean leftSideLandBoolean = prefs.getBoolean("leftVolLandTrig", leftSideLand);
		SwitchMaterial leftTrigLand = findViewById(R.id.leftLandTrig);
		leftTrigLand.setChecked(leftSideLandBoolean);
		leftTrigLand.setOnCheckedChangeListener(new SwitchCheckedListener(this, leftTrigLand, 0));

		boolean aboveLand = prefs.getBoolean("shortcutsBelow", false);
		SwitchMaterial forceAbove = findViewById(R.id.shortcutsBelow);
		forceAbove.setChecked(aboveLand);
		forceAbove.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));
		forceAbove.setVisibility(horizontal ? View.GONE : View.VISIBLE);

		// Set corner scales
		final TextView cornerVal = findViewById(R.id.cornerValv);

		((TextView) findViewById(R.id.cornerValvtext)).append(" - " + getString(R.string.ad));

		cornerVal.setText(resources.getString(R.string.corner_scalev, prefs.getInt("cornerScale", 30)));

		// Set onclick listener
		RelativeLayout cornerValLay = findViewById(R.id.cornerVal);
		cornerValLay.setOnClickListener(new OptionClickListener(this, 0));

		// Lock ring and media sliders together
		SwitchMaterial compatMode = findViewById(R.id.lockRingvol);
		// Locking ring and media sliders defaults to on only for devices whose manufacturer string
		// matches exactly. A stored value always wins.
		boolean OEM = Build.MANUFACTURER.equals("OnePlus");
		boolean lockvolumes = prefs.getBoolean("lockRingSlider", OEM);
		compatMode.setChecked(lockvolumes);
		compatMode.setOnCheckedChangeListener(new ShortcutToggleListener(this, 0));

		// Set timeout length
		final RelativeLayout volTimeOutLay = findViewById(R.id.timeOut);
		final TextView volTimeVal = findViewById(R.id.timeOutVal);

		((TextView) findViewById(R.id.timeOuttext)).append(" - " + getString(R.string.ad));

		volTimeVal.setText(resources.getString(R.string.vol_timeoutv, prefs.getInt("volTimeout", 4)));
		volTimeOutLay.setOnClickListener(new MainMenuClickListener(this, 0));

		// Set animation length
		final RelativeLayout animationLayout = findViewById(R.id.anim);
		final TextView animationValue = findViewById(R.id.animVal);
		// The stored value is in hundredths. The default 40 shows as 0.4, and the vibration
		// default 30 shows as 0.3.
		animationValue.setText(resources.getString(R.string.anim_durationv, prefs.getInt("animDuration", 40) / 100f));
		animationLayout.setOnClickListener(new ButtonActionListener(this, 0));

		// Set vibe length
		final RelativeLayout vibeLayout = findViewById(R.id.vibe);

		final TextView vibeValue = findViewById(R.id.vibeVal);
		vibeValue.setText(resources.getString(R.string.vibe_durationv, prefs.getInt("vibeDuration", 30) / 100f));
		vibeLayout.setOnClickListener(new OptionClickListener(this, 1));

		// Set Y pos of trigger
		final RelativeLayout vertPosTrig = findViewById(R.id.vertposTrig);
		final TextView trigvert = findViewById(R.id.trigVertVal);
		trigvert.setText(resources.getString(R.string.ver_posv, prefs.getInt("VertposTrig", 50)));
		vertPosTrig.setOnClickListener(new PanelOptionClickListener(this, 1));

		// Trigger scale
		final RelativeLayout trigx = findViewById(R.id.trigx);
		final TextView trigXval = findViewById(R.id.trigXval);
		int trigScaleH = prefs.getInt("triggerScale", 100);
		int trigScaleW = prefs.getInt("triggerScaleW", 100);
		// Width and height scales are stored apart and shown as their integer mean, for example
		// (120 + 100) / 2 = 110. Odd sums truncate: (100 + 101) / 2 = 100.
		int triggerScale = (trigScaleW + trigScaleH) / 2;
		trigXval.setText(resources.getString(R.string.trigger_scale_txv, triggerScale));
		trigx.setOnClickListener(new ButtonActionListener(this, 1));

		String horzEnd = "";
		int yPos = 40;
		int swidth = 100;
		// Horizontal layout uses separate keys with an "H" suffix and its own defaults: position 0
		// instead of 40, slider height 90 instead of 100.
		if (horizontal) {
			horzEnd = "H";
			yPos = 0;
			swidth = 90;
		}

		// Set up panel vertical position
		final RelativeLayout vertPos = findViewById(R.id.vertPos);
		final TextView vertVal = findViewById(R.id.vertPosVal);
		int scaledMeasure = prefs.getInt("VertPos" + horzEnd, yPos);
		vertVal.setText(resources.getString(R.string.ver_posv, scaledMeasure));
		vertPos.setOnClickListener(new OptionClickListener(this, 2));

		final RelativeLayout sliderHeight = findViewById(R.id.sliderHeight);
		final TextView sliderVal = findViewById(R.id.sliderHeightValy);

		((TextView) findViewById(R.id.sliderHeightText)).append(" - " + getString(R.string.ad));

		int scaledMeasure2 = prefs.getInt("sliderHeight" + horzEnd, swidth);
		int scaledMeasure2_1 = prefs.getInt("sliderWidth" + horzEnd, 100);
		// Shown as the integer mean of height and width, as with the trigger scale. The defaults
		// give (100 + 100) / 2 = 100, or (100 + 90) / 2 = 95 in horizontal mode.
		int scaledMeasure2final = (scaledMeasure2_1 + scaledMeasure2) / 2;
		sliderVal.setText(resources.getString(R.string.slide_heightyv, scaledMeasure2final));
		sliderHeight.setOnClickListener(new PanelOptionClickListener(this, 2));

		// Enable cast compatibility mode
		final boolean castCompat = VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext());
		SwitchMaterial compatCast = findViewById(R.id.cast);
		compatCast.setChecked(castCompat);
		compatCast.setOnCheckedChangeListener(new SettingToggleListener(this, 0));

		boolean displayAlarm = prefs.getBoolean("showAlarmPanel", true);
		SwitchMaterial alarmPanel = findViewById(R.id.alarm);
		alarmPanel.setChecked(displayAlarm);
		alarmPanel.setOnCheckedChangeListener(new ToggleActionListener(this, alarmPanel, 0));
		boolean displaySys = prefs.getBoolean("showSysPanel", false);
		SwitchMaterial sysPanel2 = findViewById(R.id.showSys);
		sysPanel2.setChecked(displaySys);
		sysPanel2.setOnCheckedChangeListener(new PanelToggleListener(this, sysPanel2, 0));

		boolean display = prefs.getBoolean("showRingPanel", true);
		int defVolSlide = prefs.getInt("volDefSlide", 0);
		SwitchMaterial ringPanel = findViewById(R.id.ringPanel);
		ringPanel.setChecked(display);
		ringPanel.setOnCheckedChangeListener(new RingPanelListener(this, ringPanel, defVolSlide));
		SwitchMaterial detectKeys = findViewById(R.id.detectKeys);
		TextView detetctKeysSum = findViewById(R.id.detectKeysSum);
		boolean detect = prefs.getBoolean("detectKeys", false);
		detectKeys.setChecked(detect);
		detectKeys.setOnCheckedChangeListener(new SettingToggleListener(this, 1));

		boolean isRing = defVolSlide == 1;
		SwitchMaterial ringPanelSlide = findViewById(R.id.ring);
		ringPanelSlide.setChecked(isRing);
		ringPanelSlide.setOnCheckedChangeListener(new ToggleActionListener(this, ringPanelSlide, 1));

		boolean firstClick = prefs.getBoolean("firstClick", false);
		SwitchMaterial firstClickCheckBox = findViewById(R.id.firstClick);
		firstClickCheckBox.setChecked(firstClick);
		firstClickCheckBox.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));

		boolean notif = prefs.getBoolean("showNotif", false);
		SwitchMaterial notifPanel = findViewById(R.id.notif);
		notifPanel.setChecked(notif);
		notifPanel.setOnCheckedChangeListener(new SwitchCheckedListener(this, notifPanel, 1));

		boolean alwaysCall = prefs.getBoolean("alwaysCall", false);
		SwitchMaterial alwaysCallPanel = findViewById(R.id.alwaysCall);
		alwaysCallPanel.setChecked(alwaysCall);
		alwaysCallPanel.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));

		SwitchMaterial ignoreFlipDown = findViewById(R.id.ignoreVolD);
		TextView ivdTxt = findViewById(R.id.ignoteVDLay);
		boolean ignoreVDO = prefs.getBoolean("ignoreVolD", false);
		ivdTxt.setOnClickListener(new SwitchClickListener(0, ignoreFlipDown));
		ignoreFlipDown.setChecked(ignoreVDO);
		ignoreFlipDown.setOnCheckedChangeListener(new PrefSwitchListener(this, ignoreFlipDown, 0));

		// Blocking long-press volume down defaults to on only before Android P. A stored value
		// overrides this.
		boolean legVolDown = Build.VERSION.SDK_INT < Build.VERSION_CODES.P;

		boolean bvDOn = prefs.getBoolean("blockVolDownLP", legVolDown);
		SwitchMaterial bvD = findViewById(R.id.blockVolDownLP);
		TextView bvDT = findViewById(R.id.blockVolDownLPT);
		bvD.setChecked(bvDOn);
		bvD.setOnCheckedChangeListener(new SettingToggleListener(this, 2));

		boolean bvUOn = prefs.getBoolean("blockVolUpLP", false);
		SwitchMaterial bvU = findViewById(R.id.blockVolUpLP);
		bvU.setChecked(bvUOn);
		bvU.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));

		SwitchMaterial showScreenshot = findViewById(R.id.showShot);
		showScreenshot.setChecked(prefs.getBoolean("showShot", false));
		showScreenshot.setOnCheckedChangeListener(new SettingsCheckListener(this, 2));

		SwitchMaterial showRing = findViewById(R.id.showRing);
		showRing.setChecked(prefs.getBoolean("showRing", false));
		showRing.setOnCheckedChangeListener(new ShortcutToggleListener(this, 1));

		SwitchMaterial showPower = findViewById(R.id.showPower);
		showPower.setChecked(prefs.getBoolean("showPower", false));
		showPower.setOnCheckedChangeListener(new SettingToggleListener(this, 3));
		showPower.append(getString(R.string.pro_only));

		SwitchMaterial showLockA = findViewById(R.id.showLockA);
		showLockA.setChecked(prefs.getBoolean("showLockA", false));
		showLockA.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));

		SwitchMaterial showSplit = findViewById(R.id.showSplit);
		showSplit.setChecked(prefs.getBoolean("showSplit", false));
		showSplit.setOnCheckedChangeListener(new ShortcutToggleListener(this, 2));

		// A one-element array, so the listener is given the same holder this method reads.
		final boolean[] secureSettings = {VolPanelUtils.hasWriteSecureSettings(this)};

		SwitchMaterial setSecure = findViewById(R.id.setSecure);
		// Shown checked only while write-secure-settings is granted, even if the stored value is
		// true. The stored value defaults to the permission state.
		setSecure.setChecked(prefs.getBoolean("setSecure", secureSettings[0]) && secureSettings[0]);
		setSecure.setOnCheckedChangeListener(new SecureCheckListener(this, secureSettings, setSecure));

		SwitchMaterial showMute = findViewById(R.id.showMute);
		showMute.setChecked(prefs.getBoolean("showMute", false));
		showMute.setOnCheckedChangeListener(new SettingsToggleListener(this, 4));
		showMute.append(getString(R.string.pro_only));

		SwitchMaterial showVp = findViewById(R.id.showVp);
		showVp.setChecked(prefs.getBoolean("showVp", false));
		showVp.setOnCheckedChangeListener(new SettingsCheckListener(this, 3));

		SwitchMaterial showLiveCap = findViewById(R.id.liveCap);
		// The live caption shortcut is offered only with write-secure-settings.
		showLiveCap.setVisibility(secureSettings[0] ? View.VISIBLE : View.GONE);

		showLiveCap.setChecked(prefs.getBoolean("showLiveCap", false));
		showLiveCap.setOnCheckedChangeListener(new ShortcutToggleListener(this, 3));

		SwitchMaterial showOrient = findViewById(R.id.showOrient);
		// Always starts unchecked. No stored value is read for this option.
		showOrient.setChecked(false);
		showOrient.append(getString(R.string.pro_only));
		showOrient.setOnCheckedChangeListener(new SettingToggleListener(this, 4));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Screenshot
			showScreenshot.setVisibility(View.VISIBLE);
			// Lock Android
			showLockA.setVisibility(View.VISIBLE);
			// Split-screen
			showSplit.setVisibility(View.VISIBLE);
		} else {
			// Screenshot
			showScreenshot.setVisibility(View.GONE);
			// Lock Android
			showLockA.setVisibility(View.GONE);
			// Split-screen
			showSplit.setVisibility(View.GONE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Split-screen
			showSplit.setVisibility(View.VISIBLE);
		} else {
			// Split-screen
			showSplit.setVisibility(View.GONE);
		}

		TextView rotateOneRow = findViewById(R.id.brightLay);
		rotateOneRow.setOnClickListener(new ButtonActionListener(this, 2));

		CheckBox autoRotateOneRow = findViewById(R.id.auto_bright);
		autoRotateOneRow.setChecked(prefs.getBoolean("autoDisable", false));
		autoRotateOneRow.setOnCheckedChangeListener(new BoolToggleListener(this, autoRotateOneRow, 0));

		// Shown checked only while the app may write system settings. The two brightness
		// sub-options follow the switch's state.
		boolean brightPanelOn = prefs.getBoolean("showbrightPanel", false) && Settings.System.canWrite(this);
		SwitchMaterial brightPanel = findViewById(R.id.bright);
		brightPanel.setChecked(brightPanelOn);
		brightPanel.setOnCheckedChangeListener(new BrightnessToggleListener(this, rotateOneRow, brightPanel, autoRotateOneRow));
		rotateOneRow.setVisibility(brightPanel.isChecked() ? View.VISIBLE : View.GONE);
		autoRotateOneRow.setVisibility(brightPanel.isChecked() ? View.VISIBLE : View.GONE);

		boolean hideSettings = prefs.getBoolean("hideSets", false);

		SwitchMaterial hideSets = findViewById(R.id.hideSets);
		hideSets.setChecked(hideSettings);
		hideSets.setOnCheckedChangeListener(new SwitchCheckedListener(this, hideSets, 2));

		// Panel theme colours
		mcontextThemeWrapper = new ContextThemeWrapper(this, panelStyle);
		panelTheme = mcontextThemeWrapper.getTheme();
		TypedValue tvColourText = new TypedValue();
		panelTheme.resolveAttribute(R.attr.prefTop, tvColourText, true);
		accentColour = tvColourText.data;

		// Set up text colour
		final TextView textColour = findViewById(R.id.levelColour);

		TypedValue tvColourView = new TypedValue();
		panelTheme.resolveAttribute(R.attr.prefIconTint, tvColourView, true);
		panelIconTint = tvColourView.data;
		// Each colour picks the theme-suffixed key when the check on that key name passes, and
		// otherwise the unsuffixed key. Either way the panel theme colour is the default.
		iconColour = n_2.i(new StringBuilder("vol_icon_tint"), themeSuffix, prefs) ?
				prefs.getInt("vol_icon_tint" + themeSuffix, panelIconTint) :
				prefs.getInt("vol_icon_tint", panelIconTint);

		boarderColour = n_2.i(new StringBuilder("vol_boarder_tint"), themeSuffix, prefs) ?
				prefs.getInt("vol_boarder_tint" + themeSuffix, panelIconTint) :
				prefs.getInt("vol_boarder_tint", panelIconTint);

		sliderTint = n_2.i(new StringBuilder("slideTint"), themeSuffix, prefs) ?
				prefs.getInt("slideTint" + themeSuffix, getColor(R.color.teal)) : prefs.getInt("slideTint", getColor(R.color.teal));

		prefs.getInt(n_2.i(new StringBuilder("vol_fill_boarder_tint"), themeSuffix, prefs)
				? "vol_fill_boarder_tint" + themeSuffix : "vol_fill_boarder_tint", sliderTint);
		boolean v2 = n_2.i(new StringBuilder("vol_background"), themeSuffix, prefs);
		// The background defaults to the panel theme's prefTop colour.
		backgroundColor = prefs.getInt(v2 ? "vol_background" + themeSuffix : "vol_background", accentColour);
		// Level text defaults to the background colour when fill style is on, and to the slider
		// tint otherwise.
		levelTextColour = n_2.i(new StringBuilder("vol_text_colour"), themeSuffix, prefs) ?
				prefs.getInt("vol_text_colour" + themeSuffix, gradientEnabled ? backgroundColor : sliderTint) : prefs.getInt("vol_text_colour",
				gradientEnabled ? backgroundColor : sliderTint);

		// Default trigger colour is the background colour at alpha 180 of 255, about 70% opaque.
		int changeTo = Color.argb(180, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));

		triggerColour = prefs.getInt(n_2.i(new StringBuilder("trigColor"), themeSuffix, prefs)
				? "trigColor" + themeSuffix :
				"trigColor", changeTo);

		// Block touch if clickout is active
		final SwitchMaterial blockTouch = findViewById(R.id.blockTouch);
		final SwitchMaterial clickOut = findViewById(R.id.clickOut);
		boolean clickout = prefs.getBoolean("clickOut", true);
		clickOut.setChecked(clickout);
		clickOut.setOnCheckedChangeListener(new PanelToggleListener(this, blockTouch, 1));
		// Block-touch only appears while click-out is on, which defaults to true.
		blockTouch.setVisibility(clickout ? View.VISIBLE : View.GONE);

		blockTouch.setChecked(prefs.getBoolean("blockTouch", false));
		blockTouch.setOnCheckedChangeListener(new ShortcutToggleListener(this, 4));

		final SwitchMaterial levelPref = findViewById(R.id.showLevel);
		mergeIconsEnabled = prefs.getBoolean("mergeIcons", true);
		final SwitchMaterial mergeIcons2 = findViewById(R.id.flipIcons);
		if (horizontal) {
			mergeIcons2.setCompoundDrawablesRelativeWithIntrinsicBounds(e.a_2.b(this, R.drawable.ic_swap_horiz_black_24dp), null, null, null);
		}
		// Merged icons need fill style. Without it they are treated as off, whatever is stored.
		if (!gradientEnabled) {
			mergeIconsEnabled = false;
		}
		final boolean splitIcons_toggle = prefs.getBoolean("splitIcons", true) && !mergeIconsEnabled && !panelsMerged;

		final SwitchMaterial split_icons = findViewById(R.id.splitIcons);
		split_icons.setChecked(splitIcons_toggle);
		split_icons.setOnCheckedChangeListener(new SettingToggleListener(this, 5));
		final SwitchMaterial mergeText = findViewById(R.id.mergeText);
		showLevel = prefs.getBoolean("showLevel", false);
		levelPref.setChecked(showLevel);
		int fillWidth = prefs.getInt("fillWidth", 90);
		levelPref.setOnCheckedChangeListener(new LevelToggleListener(this, levelPref, textColour, mergeText, fillWidth));

		// Fill text vertically
		final boolean centreText = prefs.getBoolean("fillVertically", false);
		mergeText.setChecked(centreText);
		// Vertical text and merged icons are tied to a fill width over 50. At exactly 50 they are
		// hidden.
		mergeText.setVisibility(showLevel && gradientEnabled && fillWidth > 50 ? View.VISIBLE : View.GONE);
		mergeText.setOnCheckedChangeListener(new SettingsCheckListener(this, 4));

		// Merge icons
		final SwitchMaterial mergeIcons = findViewById(R.id.mergeIcons);

		TextView fillStyle = findViewById(R.id.fillStyle);
		fillStyle.setOnClickListener(new PanelOptionClickListener(this, 4));

		mergeIcons.setVisibility(gradientEnabled && fillWidth > 50 ? View.VISIBLE : View.GONE);

		mergeText.setVisibility(gradientEnabled && levelPref.isChecked() ? View.VISIBLE : View.GONE);

		// Swipe in panels from edge
		final boolean swiping = prefs.getBoolean("swipeIn", true);
		final SwitchMaterial swipeIn = findViewById(R.id.swipeIn);
		swipeIn.setChecked(swiping);
		swipeIn.setOnCheckedChangeListener(new SettingToggleListener(this, 6));

		// Enable long press on trigger
		final boolean longPressEnable = prefs.getBoolean("longPressTrig", true);
		final SwitchMaterial longPress = findViewById(R.id.longPressTrig);
		longPress.setChecked(longPressEnable);
		longPress.setOnCheckedChangeListener(new SettingsToggleListener(this, 5));

		final boolean clickEnable = prefs.getBoolean("clickTrig", false);
		final SwitchMaterial click = findViewById(R.id.clickTrig);
		click.setChecked(clickEnable);
		click.setOnCheckedChangeListener(new SettingsCheckListener(this, 5));

		// Show lock
		final SwitchMaterial showLock = findViewById(R.id.showLock);
		final boolean lockShow = prefs.getBoolean("showLock", true);
		showLock.setChecked(lockShow);
		showLock.setOnCheckedChangeListener(new ShortcutToggleListener(this, 5));

		// Slider colour
		final TextView settingsText = findViewById(R.id.slider);
		boolean gradientProgress = prefs.getBoolean("gradientProgress", false);
		// Colours are kept as decimal strings so that equal colours can be removed with contains
		// below. The middle defaults to the start and the end to the middle, so a theme with
		// nothing stored gets three copies of the slider tint.
		String cg1 = Integer.toString(prefs.getInt("gradStart" + themeSuffix, sliderTint));
		String cg2 = Integer.toString(prefs.getInt("gradMid" + themeSuffix, Integer.parseInt(cg1)));
		String cg3 = Integer.toString(prefs.getInt("gradEnd" + themeSuffix, Integer.parseInt(cg2)));
		String cg2_ = cg2;

		// Only a middle colour stored: blend start and middle, end on the middle colour
		if (!n_2.i(new StringBuilder("gradEnd"), themeSuffix, prefs) && n_2.i(new StringBuilder("gradMid"), themeSuffix, prefs)) {
			cg2_ = Integer.toString(((Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(cg1), Integer.parseInt(cg2))).intValue());
			cg3 = cg2;
		}

		// Only an end colour stored: blend start and end for the middle
		if (n_2.i(new StringBuilder("gradEnd"), themeSuffix, prefs) && !n_2.i(new StringBuilder("gradMid"), themeSuffix, prefs)) {
			cg2_ = Integer.toString(((Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(cg1), Integer.parseInt(cg3))).intValue());
		}

		// Keeps the start colour first and drops repeats while keeping order. With nothing stored,
		// the three equal values become one entry.
		ArrayList<String> cgList = new ArrayList<>();

		cgList.add(cg1);

		if (!cgList.contains(cg2_)) {
			cgList.add(cg2_);
		}
		if (!cgList.contains(cg3)) {
			cgList.add(cg3);
		}
		int[] cgInt = new int[cgList.size()];
		for (String s : cgList) {
			// indexOf gives each entry its own slot because the list holds no duplicates.
			int i = cgList.indexOf(s);
			cgInt[i] = Integer.parseInt(s);
		}

		Drawable dw = e.a_2.b(this, R.drawable.ic_color_lens_black_24dp);

		dw.setTint(tintColor);

		// Drawables loaded from one resource share state. mutate() gives this copy its own state,
		// so its colour does not leak into the other circles loaded from the same resource.
		GradientDrawable d = (GradientDrawable) e.a_2.b(this, R.drawable.circle);
		d.mutate();

		// A gradient needs two or more distinct colours. A single colour, or gradient progress
		// turned off, gives a solid slider-tint fill.
		if (gradientProgress & cgInt.length > 1) {
			d.setColors(cgInt);
		} else {
			d.setColor(sliderTint);
		}
		settingsText.setCompoundDrawablesWithIntrinsicBounds(dw, null, d, null);
		settingsText.setOnClickListener(new ButtonActionListener(this, 3));

		settingsText.append(" - " + getString(R.string.ad));

		// Set up background
		final TextView bgText = findViewById(R.id.background);
		Drawable dw2 = e.a_2.b(this, R.drawable.ic_landscape_black_24dp);

		dw2.setTint(tintColor);
		GradientDrawable d2 = (GradientDrawable) e.a_2.b(this, R.drawable.circle);
		d2.mutate();

		d2.setColor(backgroundColor);

		bgText.setCompoundDrawablesWithIntrinsicBounds(dw2, null, d2, null);
		bgText.setOnClickListener(new OptionClickListener(this, 4));

		bgText.append(" - " + getString(R.string.ad));

		// Show order pref
		TextView orderPref = findViewById(R.id.orderTitle);
		orderPref.append(getString(R.string.pro_only));

		TextView orderPrefShorts = findViewById(R.id.orderTitleShorts);
		orderPrefShorts.append(getString(R.string.pro_only));

		// Trigger background
		final TextView trigText = findViewById(R.id.trigBack);
		Drawable dw3 = e.a_2.b(this, R.drawable.ic_color_lens_black_24dp);

		dw3.setTint(tintColor);
		GradientDrawable d3 = (GradientDrawable) e.a_2.b(this, R.drawable.circle);
		d3.mutate();

		d3.setColor(triggerColour);
		trigText.setCompoundDrawablesWithIntrinsicBounds(dw3, null, d3, null);
		trigText.setOnClickListener(new PanelOptionClickListener(this, 5));

		// Set up icon
		final TextView icon = findViewById(R.id.icon);
		Drawable dw4 = e.a_2.b(this, R.drawable.ring_new);

		dw4.setTint(tintColor);
		GradientDrawable d4 = (GradientDrawable) e.a_2.b(this, R.drawable.circle);

		d4.mutate();
		d4.setColor(iconColour);
		icon.setCompoundDrawablesWithIntrinsicBounds(dw4, null, d4, null);
		icon.setOnClickListener(new MainMenuClickListener(this, 2));

		icon.append(" - " + getString(R.string.ad));

		final TextView buttonsColour = findViewById(R.id.designBoarders);
		buttonsColour.setOnClickListener(new ButtonActionListener(this, 4));

		final SwitchMaterial treb = findViewById(R.id.boarders);
		addBorder = prefs.getBoolean("addBoarder", false);

		// A bordered panel is the default only when none of these four keys exists. Once written,
		// the stored value is used.
		if (!prefs.contains("addBoarder") && !prefs.contains("darkVol") && !prefs.contains("mediaVolSlider") && !prefs.contains("alarmVolSlider")) {
			addBorder = true;
			k1_2.e(prefs, "addBoarder", true);
		}

		treb.setChecked(addBorder);

		treb.setOnCheckedChangeListener(new BoolToggleListener(this, buttonsColour, 1));
		buttonsColour.setVisibility(addBorder ? View.VISIBLE : View.GONE);

		Drawable dw5 = e.a_2.b(this, R.drawable.ic_color_lens_black_24dp);

		dw5.setTint(tvColorVols.data);
		GradientDrawable d5 = (GradientDrawable) e.a_2.b(this, R.drawable.circle);
		d5.mutate();

		d5.setColor(levelTextColour);
		textColour.setCompoundDrawablesWithIntrinsicBounds(dw5, null, d5, null);
		textColour.setVisibility(showLevel ? View.VISIBLE : View.GONE);
		textColour.setOnClickListener(new PanelOptionClickListener(this, 6));

		final SwitchMaterial darkVol_m = findViewById(R.id.dark);
		darkVol_m.setChecked(darkVol);
		// These listeners receive every colour swatch drawable so that they can repaint them when
		// the theme switches.
		DarkThemeListener al1 = new DarkThemeListener(this, darkVol_m, d2,
				bgText, dw2, d4, icon, dw4, d5, textColour, dw5, d3, trigText, dw3);

		darkVol_m.setOnCheckedChangeListener(al1);

		final SwitchMaterial autoDark_m = findViewById(R.id.autoDark);
		autoDark_m.setChecked(autoDark2);
		AutoDarkSwitchListener al2 = new AutoDarkSwitchListener(this, darkVol_m, d2,
				bgText, dw2, d5, textColour, dw5, d4, icon, dw4, d3, trigText, dw3);
		autoDark_m.setOnCheckedChangeListener(al2);
		// While following the system theme, the manual dark switch is hidden.
		if (autoDark_m.isChecked()) {
			darkVol_m.setVisibility(View.GONE);
		} else {
			darkVol_m.setVisibility(View.VISIBLE);
		}

		final TextView autoDarkCont = findViewById(R.id.autoDarkCont);
		autoDarkCont.setOnClickListener(new SwitchClickListener(1, autoDark_m));

		// Before Android P the auto-dark switch and its label are hidden, in line with autoDark2
		// being forced off above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			autoDark_m.setVisibility(View.GONE);
			autoDarkCont.setVisibility(View.GONE);
		}

		// Merged panels apply only in vertical layout. Horizontal mode treats them as off and
		// hides the switch.
		panelsMerged = prefs.getBoolean("mergePanel", false) && !horizontal;

		final SwitchMaterial mergePanels = findViewById(R.id.mergePanels);
		mergePanels.setChecked(panelsMerged);
		mergePanels.setOnCheckedChangeListener(new SwitchCheckedListener(this, split_icons, 3));
		mergePanels.setVisibility(horizontal ? View.GONE : View.VISIBLE);
		split_icons.setVisibility(panelsMerged ? View.GONE : View.VISIBLE);

		split_icons.setVisibility(horizontal ? View.GONE : View.VISIBLE);

		boolean mergeShortcuts = prefs.getBoolean("mergeShortcuts", false);
		SwitchMaterial mergeShortCuts = findViewById(R.id.mergeShortcuts);
		mergeShortCuts.setChecked(mergeShortcuts);
		mergeShortCuts.setOnCheckedChangeListener(new SettingsToggleListener(this, 6));
		mergeShortCuts.setVisibility(horizontal ? View.GONE : View.VISIBLE);

		boolean dimBehind = prefs.getBoolean("dimBehind", false);
		SwitchMaterial dimBackground = findViewById(R.id.dimBehind);
		dimBackground.setChecked(dimBehind);
		dimBackground.setOnCheckedChangeListener(new SettingsCheckListener(this, 6));

		boolean flipIcons = prefs.getBoolean("flipIcons", false);
		final SwitchMaterial flipIconsC = findViewById(R.id.flipIcons);
		flipIconsC.setChecked(flipIcons);
		flipIconsC.setOnCheckedChangeListener(new ShortcutToggleListener(this, 6));

		mergeIcons.setChecked(mergeIconsEnabled);
		mergeIcons.setOnCheckedChangeListener(new MergeIconsSwitchListener(this, flipIconsC, fillWidth, split_icons));
		flipIconsC.setVisibility(mergeIconsEnabled && gradientEnabled && fillWidth > 50 ? View.GONE : View.VISIBLE);
		// Split icons are hidden when panels are merged, and also when merged icons are actually
		// in effect (enabled, fill style on, fill width over 50).
		split_icons.setVisibility(panelsMerged ? View.GONE : (!mergeIconsEnabled || !gradientEnabled || fillWidth <= 50) ? View.VISIBLE : View.GONE);

		final SwitchMaterial hori = findViewById(R.id.horizontalSliders);
		hori.setChecked(horizontal);
		OrientationSwitchListener ls = new OrientationSwitchListener(this, flipIconsC, forceAbove, mergePanels,
				split_icons, mergeShortCuts, vertVal, resources);
		hori.setOnCheckedChangeListener(ls);
		boolean hideTrigger = prefs.getBoolean("hideTrig", false);


		final SwitchMaterial hideTrig = findViewById(R.id.hideTrig);
		hideTrig.setChecked(hideTrigger);
		hideTrig.setOnCheckedChangeListener(new PanelToggleListener(this, hideTrig, 2));

		final TextView excludeSum = findViewById(R.id.excludesum);
		excludeSum.setOnClickListener(new PanelOptionClickListener(this, 7));

		final TextView excludeText = findViewById(R.id.excludeText);
		excludeText.setOnClickListener(new MainMenuClickListener(this, 3));

		final boolean usagePermissionsEnabled = VolPanelUtils.hasUsageStatsPermission(this);

		boolean blackPref = prefs.getBoolean("blackListEnable", false);
		final SwitchMaterial black = findViewById(R.id.blacklist);
		// With no listener attached, setting the initial state fires no callback. The real
		// listener is attached afterwards.
		black.setOnCheckedChangeListener(null);
		// Exclusion needs the usage-stats permission. Without it the switch shows off and its two
		// entries are disabled.
		black.setChecked(blackPref && usagePermissionsEnabled);
		excludeSum.setEnabled(black.isChecked());
		excludeText.setEnabled(black.isChecked());

		// A stored true without usage-stats permission is reset to false. The service is started
		// only when override is available, and a failure to start it is ignored.
		if ((blackPref & !usagePermissionsEnabled)) {
			k1_2.e(prefs, "blackListEnable", false);
			if (overrideAvailable) {
				try {
					startService(new Intent(this, QSAccService.class));
				} catch (Exception ignored) {
				}
			}
		}

		black.setOnCheckedChangeListener(new SwitchToggleListener(this, usagePermissionsEnabled, excludeSum, excludeText));

		SwitchMaterial assistantPref = findViewById(R.id.showAssistant);
		assistantPref.setChecked(prefs.getBoolean("showAssistant", false));
		assistantPref.setOnCheckedChangeListener(new ShortcutToggleListener(this, 7));

		boolean isFrontFlashAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

		SwitchMaterial flashPref = findViewById(R.id.showTorch);
		flashPref.setChecked(prefs.getBoolean("showFlashlight", false));
		flashPref.setOnCheckedChangeListener(new SettingToggleListener(this, 7));

		// The torch option is hidden on devices without a front camera feature. Its listener is
		// still attached.
		if (!isFrontFlashAvailable) {
			flashPref.setVisibility(View.GONE);
		}

		SwitchMaterial showBT = findViewById(R.id.showBluetooth);
		showBT.setChecked(prefs.getBoolean("showBluetooth", false));
		showBT.setOnCheckedChangeListener(new SettingsToggleListener(this, 7));

		boolean startCollapsed = prefs.getBoolean("VolStartCollapsed", false);
		final SwitchMaterial collapsed = findViewById(R.id.collapsed);
		collapsed.setChecked(startCollapsed);
		collapsed.setOnCheckedChangeListener(new PanelToggleListener(this, collapsed, 3));

		final boolean invert_volume = prefs.getBoolean("invertButtons", false);
		final SwitchMaterial invert_b = findViewById(R.id.invertButtons);
		invert_b.setChecked(invert_volume);
		invert_b.setOnCheckedChangeListener(new PrefSwitchListener(this, invert_b, 1));

		boolean audibleAlert = prefs.getBoolean("audibleFeedback", false);
		final SwitchMaterial audibleFeedback = findViewById(R.id.audibleFeedback);
		audibleFeedback.setChecked(audibleAlert);
		audibleFeedback.setOnCheckedChangeListener(new SettingToggleListener(this, 8));

		final SwitchMaterial keepAlive = findViewById(R.id.keepAlive);

		final DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		// Reflects whether the device admin component is active, not a stored value.
		boolean active = mDPM.isAdminActive(new ComponentName(this, AdminService.class));

		keepAlive.setChecked(active);

		keepAlive.setOnCheckedChangeListener(new ToggleActionListener(this, mDPM, 3));

		ViewGroup infoContainer = findViewById(R.id.infoContainer);
		LayoutTransition lt1 = infoContainer.getLayoutTransition();
		// Also animates size changes of the container, not only its children appearing and
		// disappearing.
		lt1.enableTransitionType(LayoutTransition.CHANGING);

		ViewGroup container = findViewById(R.id.container);
		LayoutTransition lt2 = container.getLayoutTransition();
		lt2.enableTransitionType(LayoutTransition.CHANGING);

		// Uses the stored override flag, which may have just been set to true above. When override
		// is active, the key-handling options replace key detection.
		if (overrideAvailable && overrideButtons) {
			detetctKeysSum.setVisibility(View.GONE);
			detectKeys.setVisibility(View.GONE);
			showLock.setVisibility(View.VISIBLE);
			ignoreFlipDown.setVisibility(View.VISIBLE);
			ivdTxt.setVisibility(View.VISIBLE);
			bvDT.setVisibility(View.VISIBLE);
			bvU.setVisibility(View.VISIBLE);
			bvD.setVisibility(View.VISIBLE);
			invert_b.setVisibility(View.VISIBLE);
			firstClickCheckBox.setVisibility(View.VISIBLE);
		} else {
			detetctKeysSum.setVisibility(View.VISIBLE);
			detectKeys.setVisibility(View.VISIBLE);
			showLock.setVisibility(View.GONE);
			ignoreFlipDown.setVisibility(View.GONE);
			ivdTxt.setVisibility(View.GONE);
			bvDT.setVisibility(View.GONE);
			bvD.setVisibility(View.GONE);
			bvU.setVisibility(View.GONE);
			invert_b.setVisibility(View.GONE);
			firstClickCheckBox.setVisibility(View.GONE);
		}
		try {
			Intent ser = new Intent(VolumePanelMain.this, RestartServices.class);
			sendBroadcast(ser);
			final boolean overrideB = overrideButtons;
			// Posted on this thread's looper 2500 ms after the restart broadcast, so the refresh
			// runs after services have had time to start. A failure is ignored.
			Handler handler = new Handler();
			handler.postDelayed(new RefreshRunnable(this, overrideB, custom_res_c), 2500);
		} catch (Exception ignored) {
		}

		// Process the wallpaper bitmap; drop the stored vibrant colour if it can't be read
		try {
			// A null wallpaper or one that isn't a bitmap throws here. The stored "vibrant" value
			// is then removed rather than left stale.
			Drawable dd = WallpaperManager.getInstance(VolumePanelMain.this).getDrawable();
			processBitmap(((BitmapDrawable) dd).getBitmap());
		} catch (Exception ignored) {
			prefs.edit().remove("vibrant").apply();
		}
		// Pop tutorial
		if (!prefs.contains("introSeen")) {
			showTutorial();
			k1_2.e(prefs, "introSeen", true);
		}

		VolPanelUtils.updatePinnedShortcuts(this);
		loadAd();
	}

}
