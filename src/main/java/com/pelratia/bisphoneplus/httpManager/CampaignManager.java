/*
 * Lazily creates one shared holder of the campaign Retrofit service, which the token callbacks in
 * this package reach through the package-private campaignService field.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.httpConfiguration.CampaignAPIService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;

public class CampaignManager {

    private static volatile CampaignManager instance;
    CampaignAPIService campaignService;

    public static CampaignManager getInstance() {
        // Double-checked locking: the volatile field makes the constructed instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (CampaignManager.class) {
                if (instance == null) instance = new CampaignManager();
            }
        }
        return instance;
    }

    private CampaignManager() {
        campaignService = ServiceGenerator.createCampaignService(CampaignAPIService.class);
    }

}
