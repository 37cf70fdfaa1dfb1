/*
 * Hands out one BasePurchaseBusiness for each purchase mode string. A creator that was set
 * explicitly builds them; failing that, on first lookup the module loaded for the configured
 * PTCODE channel is used if it implements PurchaseBusinessCreator. Instances are kept in a static
 * map, so later calls with the same mode get the same object.
 */
package com.lanrato.riversdk.purchase2;

import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.module.ModuleLoader;
import com.lanrato.riversdk.startup.PlatformModule;

import java.util.HashMap;
import java.util.Map;

public class PurchaseBusinessFactory {

    private static BusinessCache businessCache = new BusinessCache();
    private static PurchaseBusinessCreator creator;

    public static BasePurchaseBusiness getDefaultBusiness() {
        // Mode "1" is used when the config has no PURCHASE_MODE.
        String purchaseMode = SdkManager.getInstance().getConfig().getStringData("PURCHASE_MODE",
                "1");
        return getBusiness(purchaseMode);
    }

    public static void setCreator(PurchaseBusinessCreator creator) {
        PurchaseBusinessFactory.creator = creator;
    }

    public static BasePurchaseBusiness getBusiness(String purchaseMode) {
        // The module is loaded only while creator is null; if that module is not a creator,
        // creator stays null and the next call tries again.
        if (creator == null) {
            String channel = SdkManager.getInstance().getConfig().getStringData("PTCODE", "");
            PlatformModule module = ModuleLoader.load(channel);
            if (module instanceof PurchaseBusinessCreator) {
                creator = (PurchaseBusinessCreator) module;
            }
        }
        return businessCache.createBusiness(purchaseMode);
    }

    public interface PurchaseBusinessCreator {
        BasePurchaseBusiness createPurchaseBusiness(String purchaseMode);
    }

    private static class BusinessCache {
        /**
         * Static map shared by every lookup; 4 is only its initial capacity.
         */
        private static final Map<String, BasePurchaseBusiness> businesses = new HashMap<String, BasePurchaseBusiness>(4);

        public BasePurchaseBusiness createBusiness(String purchaseMode) {
            BasePurchaseBusiness business = businesses.get(purchaseMode);
            if (business == null) {
                business = creator.createPurchaseBusiness(purchaseMode);
                businesses.put(purchaseMode, business);
            }
            return business;
        }
    }
}
