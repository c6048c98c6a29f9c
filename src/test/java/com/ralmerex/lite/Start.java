package com.ralmerex.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * The start: runs the launcher under Robolectric, the host, through the splash to the function
 * menu and prints what that screen shows. It holds the host's part that the tests share too:
 * pass-through tab shadows (robolectric.properties names them), a media store over a music
 * folder, the UPnP service's binder for bindService, and the module's address (MODULE_IP, set by
 * stubs/device/start.sh, else this machine) typed into Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Folder that the media store lists; when it is missing the store answers no cursor. */
	static File music = new File(System.getProperty("music", "music"));

	@Implements(ActivityGroup.class)
	public static class ShadowActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class ShadowTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class ShadowTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false, minSdk = 34)
	public static class ShadowSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			File[] files = music.listFiles();
			if (files == null) {
				return null;
			}
			Arrays.sort(files);
			MatrixCursor cursor = new MatrixCursor(new String[] {
					MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA });
			for (File file : files) {
				if (file.isFile()) {
					cursor.addRow(new Object[] { file.getName(), file.getAbsolutePath() });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The host's part, before the app starts; gives the UPnP service's binder. */
	static IBinder host() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		IBinder binder = Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AndroidUpnpServiceImpl.class), binder);
		setting(SettingsActivity.KEY_TARGET_IP, System.getenv().getOrDefault("MODULE_IP", "127.0.0.1"));
		return binder;
	}

	/** Opens Settings, taps the preference, types the value and presses OK, as a user would. */
	static SettingsActivity setting(String key, String value) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, key);
		EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return settings;
	}

	static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's other threads go on. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			Thread.sleep(20);
		}
	}

	static void print(View view, String indent) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void start() throws InterruptedException {
		host();
		final WelcomeStarActivity splash = Robolectric.setupActivity(WelcomeStarActivity.class);
		waitFor(() -> splash.isFinishing(), 5000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		FunctionActivity menu = Robolectric.buildActivity(FunctionActivity.class, next).setup().get();
		System.out.println("FunctionActivity shows:");
		print(menu.getWindow().getDecorView(), "");
	}
}
