/*
 * Holds one IabHelper, built for the current Unity activity and started as soon as the object is
 * constructed. getInstance creates the instance on first use. Pay asks Play billing asynchronously
 * for the inventory and details of a single product ID, and dispose releases the helper and sets
 * it to null, so Pay must not be called afterwards.
 */
package com.garvitia.android.COT;

import android.app.Activity;

import com.android.googleplay.util.IabHelper;
import com.android.googleplay.util.IabResult;
import com.android.googleplay.util.Inventory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class InAppBilling
{
	private static Activity activity;
	public static InAppBilling inAppBilling = null;
	IabHelper mHelper;
	
	
	public InAppBilling(Activity ctx)
	{
		activity = ctx;
		initBilling();
	}
	
	public static InAppBilling getInstance()
	{
		if(inAppBilling == null)
		{
		    inAppBilling = new InAppBilling(UnityPlayer.currentActivity);
		}
		return inAppBilling;
	}
	
	void initBilling()
	{
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(InAppBilling.activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        @Override
	        public void onIabSetupFinished(IabResult result) 
	        {
	            if (!result.isSuccess() || mHelper != null)
	            {
	            }
	        }
	    });
	}
	
	public void dispose()
	{
		if(mHelper != null) 
			mHelper.dispose();
		mHelper = null;
	}
	
	
	public void Pay(String product)
	{
		List<String> productIdList = new ArrayList<>();
		productIdList.add(product);
		
		// Passing true asks for SKU details as well as purchases, which getSkuDetails in the
		// callback reads.
		mHelper.queryInventoryAsync(true, productIdList, new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			inventory.getSkuDetails(product).getPrice();
		}
		
		});
	
	}
	
}
