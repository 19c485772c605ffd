/*
 * Stand-in for the Play Store's install referrer service (com.android.vending's GetInstallReferrerService),
 * which Robolectric's device does not have: a binder of the served library's IGetInstallReferrerService
 * that answers the referrer and the click and install-begin times the run sets. install() puts a Play
 * Store package holding the service on the device and hands this binder to bindService, so the app's
 * InstallReferrerClient connects to it as to Play.
 */
package stubs.referrer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import static org.robolectric.Shadows.shadowOf;

public final class PlayInstallReferrerService extends IGetInstallReferrerService.Stub
{
	public static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
	
	private final String referrer;
	private final long clickSeconds;
	private final long installBeginSeconds;
	
	private PlayInstallReferrerService (String referrer, long clickSeconds, long installBeginSeconds)
	{
		this.referrer = referrer;
		this.clickSeconds = clickSeconds;
		this.installBeginSeconds = installBeginSeconds;
	}
	
	/** The referrer details for the calling package, under the keys the client reads. */
	@Override
	public Bundle c (Bundle request)
	{
		Bundle details = new Bundle();
		details.putString("install_referrer", referrer);
		details.putLong("referrer_click_timestamp_seconds", clickSeconds);
		details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
		details.putBoolean("google_play_instant", false);
		return details;
	}
	
	/** Installs a Play Store (a version the client accepts) whose referrer service answers these details. */
	public static void install (Application app, String referrer, long clickSeconds, long installBeginSeconds)
	{
		ServiceInfo service = new ServiceInfo();
		service.packageName = SERVICE.getPackageName();
		service.name = SERVICE.getClassName();
		PackageInfo play = new PackageInfo();
		play.packageName = SERVICE.getPackageName();
		play.setLongVersionCode(83_000_000);
		play.services = new ServiceInfo[] { service };
		shadowOf(app.getPackageManager()).installPackage(play);
		Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(SERVICE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, SERVICE, new PlayInstallReferrerService(referrer, clickSeconds, installBeginSeconds));
	}
}
