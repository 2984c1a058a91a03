/*
 * Sets up process-wide services when the application starts and keeps the server's copy of this
 * device's details current. init configures the image loader and hands the application context to
 * storage, the repository, time and dispatch helpers, and only then calls updateDeviceInfo, which
 * reads values those helpers persist. updateDeviceInfo compares the stored version code, display
 * language and GCM id with the current ones and sends any change to the server through
 * requestUpdateDeviceInfo. Live values sit in static CentralRepository fields, and persisted ones
 * sit behind centralRepository getters and setters. PhotopingApplication_ calls afterInject before
 * init, so the error handler is in place before any request.
 */
package kr.cysavik.photoping.android;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;

import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.DeviceInfo;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.DisplayImageOptionsBuilder;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.util.TimeUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@EApplication
public class PhotopingApplication extends Application {

	@Bean
	CentralRepository centralRepository;

	@Bean
	PhotopingDispatchUtil photopingDispatchUtil;

	@RestService
	AccountRestClient accountRestClient;

	@AfterInject
	public void init() {
		// Three loader threads run below normal priority, and only one decoded size per image is
		// kept in memory, so the same URI at another size is dropped rather than cached twice.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.denyCacheImageMultipleSizesInMemory()
		.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCache(new LruMemoryCache(10 * 1024 * 1024))	// 10 MB
		.discCacheSize(100 * 1024 * 1024)	// 100 MB
		.defaultDisplayImageOptions(DisplayImageOptionsBuilder.getInstance().build())
		.build();

		// ImageLoader is a singleton, so this must run before any screen asks it to display an
		// image.
		ImageLoader.getInstance().init(config);

		SimpleInternalStorage.init(getApplicationContext());
		centralRepository.init(getApplicationContext());
		TimeUtils.init(getApplicationContext());

		photopingDispatchUtil.init(getApplicationContext());

		// isReal is set to true just before the check, so the branch below always runs and turns
		// GZLog's flag off.
		CentralRepository.isReal = true;
		if (CentralRepository.isReal)
			GZLog.bLogFlag = false;

		// This must follow centralRepository.init because updateDeviceInfo reads the stored
		// version, language and GCM id from it.
		updateDeviceInfo();
		printSignature();
	}

	/**
	 * Logs Signature.hashCode() for every certificate that signed this package; a
	 * NameNotFoundException is only printed.
	 */
	void printSignature() {
		try {
			PackageInfo packageInfo;
			Signature[] signatures;
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			signatures = packageInfo.signatures;
			for (Signature sign : signatures) {
				GZLog.d("Signature hashcode : %d", Integer.valueOf(sign.hashCode()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@AfterInject
	void afterInject() {
		accountRestClient.setRestErrorHandler(new RestErrorHandler() {

			@Override
			public void onRestClientExceptionThrown(RestClientException e) {
				// For an HTTP status error, the body is parsed into Response, and the raw body is
				// logged only when the server filled in its error field.
				if(e instanceof HttpStatusCodeException) {
					try {
						Gson gson = new Gson();
						Type responseType = new TypeToken<Response>(){}.getType();
						// An empty or non-JSON body makes Gson return null or throw, and either
						// case ends in the catch below instead of crashing the caller.
						Response result = gson.fromJson(((HttpStatusCodeException) e).getResponseBodyAsString(), responseType);
						if(result.getError() != null) {
							GZLog.d("error: %s", ((HttpStatusCodeException) e).getResponseBodyAsString());
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} else if (e.getCause() instanceof IOException) {
					// Failures caused by an IOException, such as a lost connection, are only
					// printed.
					e.printStackTrace();
				} else if (e instanceof HttpClientErrorException) {
					((HttpClientErrorException) e).getLocalizedMessage();
					Gson gson = new Gson();
					Type responseType = new TypeToken<Response>(){}.getType();
					Response result = gson.fromJson(((HttpStatusCodeException) e).getResponseBodyAsString(), responseType);
					GZLog.d(result.toString());
				}
			}
		});
	}


	/**
	 * Any one of three changes triggers a server update: a new version code, a new display
	 * language, or a GCM id that differs from the stored one.
	 */
	private void updateDeviceInfo() {
		int versionCode;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			CentralRepository.versionCode = info.versionCode;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the stored code is used, so the version check below
			// cannot trigger an update.
			versionCode = centralRepository.getVersionCode();
		}
		try {
			boolean bNeedUpdateDeviceInfo = false;

			int prevVersionCode = centralRepository.getVersionCode();
			// Example: stored 12 and installed 13 sets the flag; equal codes leave it false.
			if (prevVersionCode != versionCode) {
				bNeedUpdateDeviceInfo = true;
			}

			Locale locale = getResources().getConfiguration().locale;
			// getLanguage gives only "zh" for both Chinese scripts, so those two locales are
			// rewritten below, for example SIMPLIFIED_CHINESE becomes "zh-Hans". The log line
			// records the value before this rewrite.
			CentralRepository.displayLanguage = locale.getLanguage();
			GZLog.d("lang : %s", CentralRepository.displayLanguage);
			if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				CentralRepository.displayLanguage = "zh-Hans";
			} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
				CentralRepository.displayLanguage = "zh-Hant";
			}

			if (!centralRepository.getDisplayLanguage().equals(CentralRepository.displayLanguage)) {
				bNeedUpdateDeviceInfo = true;
			}

			String prevRegisterId = centralRepository.getGcmRegistrationId();
			if(prevRegisterId != null) {
				// Seeds the static id from storage so it is set even if the GCM checks below
				// throw.
				CentralRepository.gcmRegistrationId = prevRegisterId;
			}

			// GCMRegistrar throws here if the device lacks GCM support or the manifest is
			// incomplete. The outer catch then skips registration and the first-use timestamp.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			if ("".equals(regId)) {
				// 아직 GCM 등록 전: 현재 설정을 저장하고 등록 요청
				centralRepository.setDisplayLanguage(CentralRepository.displayLanguage);
				// The version and language are saved now, so later launches compare against them.
				// This branch sends no server update because GCM delivers the new id later,
				// through its intent service.
				centralRepository.setVersionCode(versionCode);
				CentralRepository.versionCode = versionCode;
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				String storedRegId = centralRepository.getGcmRegistrationId();
				CentralRepository.gcmRegistrationId = storedRegId;
				// Any mismatch forces an update, for example stored null against a new id "abc".
				bNeedUpdateDeviceInfo = regId.equals(storedRegId) ? bNeedUpdateDeviceInfo : true;
				GZLog.i(String.format("GCM regId = %s", regId));

				if (bNeedUpdateDeviceInfo) {
					// The stored id goes along so the server can be asked to drop the old token.
					requestUpdateDeviceInfo(versionCode, CentralRepository.displayLanguage, regId, storedRegId);
				}
			}

			long prevTime = centralRepository.getAppFirstUseDateTimestamp();
			// Zero means first use was never recorded. The value is saved in seconds, not
			// milliseconds.
			if (prevTime == 0) {
				long now = System.currentTimeMillis()/1000;
				centralRepository.setAppFirstUseDateTimestamp(now);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs off the caller's thread through the PhotopingApplication_ override, and sends the
	 * fields as form values.
	 */
	@Background
	void requestUpdateDeviceInfo(int versionCode, String lang, String regId, String prevRegistrationId) {

		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDeviceToken(regId);
		deviceInfo.setDeviceVersion(versionCode+ "");
		deviceInfo.setLn(lang);
		deviceInfo.setDeviceType("android");

		// deleteToken is sent only when a non-empty old id differs from the new one. For example,
		// old "a" and new "b" sends "a"; old null sends none.
		if (prevRegistrationId!=null && !prevRegistrationId.equals("") && !regId.equals(prevRegistrationId)) {
			deviceInfo.setDeleteToken(prevRegistrationId);
		}

		Response response =accountRestClient.postUpdateDeviceInfo(QueryStringBuilder.buildMultiValueMap(deviceInfo));
		// On a null response nothing is persisted, so the next launch sees the same mismatch and
		// tries again.
		if (response != null) {
			GZLog.d("request update success");
			// The id, language and version are stored only after the server accepts them, which
			// keeps the next comparison accurate.
			centralRepository.setGcmRegistrationId(regId);
			centralRepository.setDisplayLanguage(lang);
			centralRepository.setVersionCode(versionCode);
			CentralRepository.versionCode = versionCode;
		}
	}
}
