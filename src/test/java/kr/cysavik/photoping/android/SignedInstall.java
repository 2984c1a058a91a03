package kr.cysavik.photoping.android;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's install of the app is signed, as every install on a device is: Robolectric's package
 * manager would otherwise answer GET_SIGNATURES with no signatures at all.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedInstall extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] { new Signature(packageName.getBytes()) };
        }
        return info;
    }
}
