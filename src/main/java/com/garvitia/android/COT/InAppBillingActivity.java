/*
 * Runs one Play purchase for the PayInfo passed in the launching intent under "payInfo". IabHelper
 * setup, an inventory query, consumption of a copy already owned, and the purchase flow are
 * chained through nested callbacks, each started from the previous step's success branch. Results
 * go to the Unity object "SDKCallBack": BuyBackCANCEL when setup, the query, the purchase or its
 * final consume fails, BuyGoogleSuccess with a query string after a purchase, and DebugBack for
 * progress. onActivityResult hands the purchase result to IabHelper, and onDestroy disposes it.
 */
package com.garvitia.android.COT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.googleplay.util.IabHelper;
import com.android.googleplay.util.IabResult;
import com.android.googleplay.util.Inventory;
import com.android.googleplay.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingActivity extends Activity 
{
	PayInfo payInfo;
	Activity ctx;
	IabHelper mHelper;
	/**
	 * Request code handed to launchPurchaseFlow; handleActivityResult in onActivityResult matches
	 * results against it.
	 */
	private static int RC_PURCHASE_REQUEST = 10002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        
        // Read before setup starts because every callback below uses payInfo; a missing extra
        // leaves it null.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        @Override
	        public void onIabSetupFinished(IabResult result) 
	        {
	            if (!result.isSuccess()) 
	            {
	            	UnityPlayer.UnitySendMessage("SDKCallBack", "BuyBackCANCEL", "onIabSetupFinished :"+result.getMessage());
	            	finish();
	            	return;
	            }
	            
	            // Have we been disposed of in the meantime? If so, quit.
	            if(mHelper != null)
				{
					List<String> productIdList = new ArrayList<>();
					final String productId = payInfo.getProductId();
					productIdList.add(productId);

					// Passing true requests SKU details too, which getSkuDetails needs for the
					// price read below.
					mHelper.queryInventoryAsync(true, productIdList, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
						{
							if (result.isFailure()) {
				            	UnityPlayer.UnitySendMessage("SDKCallBack", "BuyBackCANCEL", "onQueryInventoryFinished result1:"+productId+": "+result.getMessage());
				            	finish();
				            	// A query failure also finishes the activity returned by
				            	// PayActivity.getInstance(), not only this one.
				            	PayActivity.getInstance().finish();
				                return;
				            }
							else
							{
								boolean hasPurchase = inventory.hasPurchase(productId);
								UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "hasPurchase result1:"+hasPurchase);
								// An owned copy of a product blocks buying it again, so it is
								// consumed here; launchPurchaseFlow below is called without
								// waiting for this consume to finish.
								if(hasPurchase)
								{
									Purchase purchase = inventory.getPurchase(productId);
									
									mHelper.consumeAsync(purchase,new IabHelper.OnConsumeFinishedListener() {
										@Override
										public void onConsumeFinished(Purchase purchase, IabResult result) 
										{
											if (result.isFailure()) 
											{
								            	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConsumeFinished result1:"+purchase);
								            	finish();
								            }
								            else
								            {
								            	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConsumeFinished result2:"+purchase);
								            }
										}
										});
								}
								UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onQueryInventoryFinished result2:"+productId+": "+inventory.toString());
								String price = inventory.getSkuDetails(productId).getPrice();
								updateView(price);
								
								// ctx is this activity, so the purchase result returns through
								// onActivityResult; the custom info is passed as the developer
								// payload.
								mHelper.launchPurchaseFlow(ctx, productId, RC_PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() 
						        {
						        	@Override
						        	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
						        	{
						        		if (result.isFailure()) 
						        		{
						        			UnityPlayer.UnitySendMessage("SDKCallBack", "BuyBackCANCEL", "onIabPurchaseFinished result1:"+purchase+":"+result.getMessage());
						        			finish();
						                    return;
						                }
						        		else
						        		{
						        			UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onIabPurchaseFinished result2:"+purchase);
						        			
						        			// Converts the price to whole hundredths. Double.toString
						        			// keeps the decimal part: "2.5" becomes 250.0, and
						        			// amount is "250.0".
						        			double cents = Math.round(Double.parseDouble(payInfo.getPrice()) * 100.0);
						        			// Rounding matters because price times 100 is inexact
						        			// in binary: "0.29" gives 28.999999999999996,
						        			// Math.round makes 29, and amount is "29.0".
						        			String amount = Double.valueOf(cents).toString();
						        			String purchaseToken = purchase.getToken();
						        			
						        			String queryStr = "cpinfo="+payInfo.getCustomInfo()+"&amount="+ amount
						        					+"&packageName=com.garvitia.android.COT&productId="+payInfo.getProductId()+"&purchaseToken="+purchaseToken;
						        			
						        			
						        			// Unity is told of success before the purchase is
						        			// consumed; if that consume fails, Unity also gets
						        			// BuyBackCANCEL for the same purchase.
						        			UnityPlayer.UnitySendMessage("SDKCallBack", "BuyGoogleSuccess", queryStr);
						        			
						        			mHelper.consumeAsync(purchase,new IabHelper.OnConsumeFinishedListener() 
						        			{
						        				@Override
						        				public void onConsumeFinished(Purchase purchase, IabResult result) 
						        				{
						        					if (result.isFailure()) 
						        					{
						        						UnityPlayer.UnitySendMessage("SDKCallBack", "BuyBackCANCEL", "onConsumeFinished result1:"+purchase);
						        						finish();
						        					}
										            else
										            {
										            	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConsumeFinished result2:"+purchase);
										            }
						        				}
						        			});
						        		}
						        	}
						        },payInfo.getCustomInfo());
							}
						}
					});
				}
	        }
	    });
	}
	
	void updateView(String price)
	{
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    if (mHelper != null) 
	    {
	    	// Results that IabHelper does not claim fall through to the default handling; while
	    	// mHelper is null, nothing is forwarded.
	    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
	    	{
	    		super.onActivityResult(requestCode, resultCode, data);
	    	}
	    	else 
	    	{
	    		UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onActivityResulthandled by IABUtil.");
	    	}
	    }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Nulling mHelper after dispose makes the null checks in the setup callback and in
		// onActivityResult skip further work.
		if(mHelper != null) 
			mHelper.dispose();
		mHelper = null;
	}
	
}
