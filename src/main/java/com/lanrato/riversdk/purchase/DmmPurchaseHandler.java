/*
 * Adds nothing, so it builds DMM requests exactly like DmmSyncPurchaseRequestUtils.
 */
package com.lanrato.riversdk.purchase;

import com.lanrato.riversdk.purchaserequest.DmmSyncPurchaseRequestUtils;

public class DmmPurchaseHandler extends DmmSyncPurchaseRequestUtils{
}
