/*
 * Initializes the SDK on a background thread. It gathers screen, locale and OS details into a new
 * properties object and persists that object and the config. It then posts a boot-up event,
 * retrying every 10 seconds until the server accepts it, marks the SDK initialized and starts the
 * ad queues. If no advertising id is obtained, none of this happens.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

class TapdaqInitializerRunnable implements Runnable {
    private final String applicationId;
    private final String clientKey;
    private final TapdaqAnalyticsService service = new TapdaqAnalyticsServiceImpl();
    private final TapdaqHelper tapdaqHelper = new TapdaqHelper();
    private final Context context;
    /**
     * GCD of the screen's height and width, computed on first use and shared by both aspect-ratio
     * getters.
     */
    private Integer greatestCommonFactor;

    TapdaqInitializerRunnable(String applicationId, String clientKey, Context context) {
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.context = context;
    }

    private String getAndroidVersion() {
        String androidVersion = Build.VERSION.RELEASE;
        // The stripped string is only a test. If the release contains no digit or dot the result
        // is "1.0"; otherwise the original string is returned unchanged, so "7.1.2" stays "7.1.2".
        String androidVersionNumberMatch = androidVersion.replaceAll("[^\\d.]", "");
        if (androidVersionNumberMatch.length() < 1) {
            androidVersion = "1.0";
        }
        return androidVersion;
    }

    private Integer getAspectRatioHeight(Context context) {
        setGreatestCommonFactor(context);
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Both sides are divided by the shared GCD, so 1920 by 1080 pixels gives a GCD of 120 and
        // a ratio of 16 by 9.
        return deviceHeight / greatestCommonFactor;
    }

    private Integer getAspectRatioWidth(Context context) {
        setGreatestCommonFactor(context);
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        return deviceWidth / greatestCommonFactor;
    }

    private String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    private String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Buckets the screen's pixel height into a scale label: 800 gives "1.5", 1200 gives "2.0" and
     * 1280 gives "3.0".
     */
    private String getResolution(Context context) {
        int pixelHeight = context.getResources().getDisplayMetrics().heightPixels;
        String resolution;
        if (pixelHeight <= 600) {
            resolution = "1.0";
        } else if (pixelHeight <= 900) {
            resolution = "1.5";
        } else if (pixelHeight <= 1200) {
            resolution = "2.0";
        } else {
            resolution = "3.0";
        }
        return resolution;
    }

    private void setGreatestCommonFactor(Context context) {
        if (greatestCommonFactor == null) {
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            greatestCommonFactor = tapdaqHelper.getGreatestCommonFactor(heightPixels, widthPixels);
        }
    }

    private void updateProperties(String applicationId, String clientKey, String advertisementId, Context context) {
        TapdaqProperties properties = new TapdaqProperties(
                applicationId,
                clientKey,
                advertisementId,
                getResolution(context),
                getCountry(context),
                getLocale(context),
                getAndroidVersion(),
                tapdaqHelper.getFrequencyExpiration(context),
                getAspectRatioHeight(context),
                getAspectRatioWidth(context),
                tapdaqHelper.getIsFirstBootup(context),
                getIsSlim()
        );
        Tapdaq.tapdaq().updateProperties(properties);
    }

    public boolean getIsSlim() {
        double screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        double screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Compares height over width, as a double, with the threshold; a 1920 by 1080 screen gives
        // about 1.78.
        return screenHeight / screenWidth > TapdaqScreenProperties.FAT_VS_SLIM_RATIO_THRESHOLD;
    }

    @Override
    public void run() {
        // A null id skips the whole initialization, including the boot-up post and queue start.
        String advertisementId = tapdaqHelper.getAdvertisementId(context);
        if (advertisementId != null) {
            updateProperties(applicationId, clientKey, advertisementId, context);
            // Written after updateProperties so the stored copy holds the values just gathered.
            Tapdaq.tapdaq().writePropertiesToSharedPreferences();
            Tapdaq.tapdaq().writeConfigToSharedPreferences();

            Log.i("TAPDAQ", "Initializing Tapdaq. Version=android-sdk_2.4.0");
            boolean bootedUp = service.bootUp();
            // Loops until boot-up succeeds with no retry limit. An interrupted sleep is logged and
            // the loop goes on.
            while (!bootedUp) {
                Log.i("TAPDAQ", "Retrying initialization of tapdaq (will repeat every 10 seconds)");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Log.e("TAPDAQ", "Initialization thread was interrupted!)");
                    e.printStackTrace();
                }
                bootedUp = service.bootUp();
            }
            // These steps run only after a successful boot-up; the queues start last, once the SDK
            // is marked initialized.
            Tapdaq.tapdaq().stopOngoingInitialization();
            Tapdaq.tapdaq().setHasBeenInitialized();
            Tapdaq.tapdaq().initiateQueues(context);
        }
    }
}
