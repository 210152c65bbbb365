/*
 * Stand-in for the native library "app-route" of httpManager.httpConfiguration.ServiceGenerator:
 * each base URL is a setting (system property or environment variable, named in the README) and
 * points at this machine by default.
 */
#include "setting.h"

#define ROUTE(name, property, variable) \
    JNIEXPORT jstring JNICALL Java_com_pelratia_bisphoneplus_httpManager_httpConfiguration_ServiceGenerator_##name( \
            JNIEnv *env, jclass cls) { \
        return setting(env, property, variable, "http://localhost/"); \
    }

ROUTE(getStorageUrl, "app.storage.url", "APP_STORAGE_URL")
ROUTE(getDiscoUrl, "app.disco.url", "APP_DISCO_URL")
ROUTE(getLocationUrl, "app.location.url", "APP_LOCATION_URL")
ROUTE(getSepAPIUrl, "app.sep.url", "APP_SEP_URL")
ROUTE(getCampaignUrl, "app.campaign.url", "APP_CAMPAIGN_URL")
