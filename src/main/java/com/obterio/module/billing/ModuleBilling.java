/*
 * Wraps the Play Store in-app billing service (API version 3) for one Activity and reports every
 * outcome through an OnModuleBillingListener, which the Activity is expected to implement. The
 * expected order is: construct, call initialize with the billing key (this binds the service
 * asynchronously), call getProductInfos or purchaseProduct once onModuleBillingConnected has
 * fired, and have the Activity forward its result to onActivityResult. A product lookup runs on a
 * new thread: it fetches the SKU details, then pages through owned purchases to tell the listener
 * whether the item is already owned. A purchase launches the store's buy intent, and the returned
 * purchase data is checked against the key with Security.verifyPurchase, except for matching test
 * product IDs. The bound service, connection, key and subscription flag are instance state shared
 * by these steps, and stopService clears them.
 */
package com.obterio.module.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.obterio.module.billing.interfaces.OnModuleBillingListener;
import com.obterio.module.billing.util.Security;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleBilling {

	private static final String TAG = ModuleBilling.class.getCanonicalName();

	/**
	 * Reserved test product IDs. Any ID starting with android.test. skips signature verification
	 * when ownership is checked, and in onActivityResult when it matches the pending purchase.
	 */
	public static final String ANDROID_TEST_PURCHASED = "android.test.purchased";
	public static final String ANDROID_TEST_CANCELED = "android.test.canceled";
	public static final String ANDROID_TEST_REFUNDED = "android.test.refunded";
	public static final String ANDROID_TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";

	/**
	 * Helper result codes. getResponseDesc maps any code at or below IABHELPER_ERROR_BASE by its
	 * distance from that base, so these must stay consecutive and in the same order as its message
	 * table.
	 */
	public static final int IABHELPER_OK = 0;
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
	/**
	 * Passed as the API version on every call to the billing service.
	 */
	private static final int BILLING_API_VERSION = 3;
	/**
	 * setPackage on the bind intent limits resolution to this package.
	 */
	private static final String SERVICE_INTENT_PACKAGE = "com.android.vending";
	private static final String SERVICE_INTENT_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	/**
	 * Bundle keys and values of the billing service protocol, used both to build requests and to
	 * read responses.
	 */
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String ITEM_TYPE_SUBSCRIPTION = "subs";
	public static final String ITEM_TYPE_ONE_TIME_PURCHASE = "inapp";
	/**
	 * JSON field names inside one SKU detail entry; only PRODUCT_ID is compared here.
	 */
	public static final String PRODUCT_DESCRIPTION = "description";
	public static final String PRODUCT_ID = "productId";
	public static final String PRODUCT_PRICE = "price";
	public static final String PRODUCT_PRICE_AMOUNT_MICROS = "price_amount_micros";
	public static final String PRODUCT_PRICE_CURRENCY_CODE = "price_currency_code";
	public static final String PRODUCT_TITLE = "title";
	public static final String PRODUCT_TYPE = "type";
	/**
	 * JSON field names inside purchase data; only ORDER_PRODUCT_ID is read here.
	 */
	public static final String ORDER_PRODUCT_ID = "productId";
	public static final String ORDER_PURCHASE_TIME = "purchaseTime";
	public static final String ORDER_PURCHASE_STATE = "purchaseState";
	public static final String ORDER_DEVELOPER_PAYLOAD = "developerPayload";
	public static final String ORDER_PURCHASE_TOKEN = "purchaseToken";
	public static final String ORDER_ID = "orderId";
	public static final String ORDER_PACKAGE_NAME = "packageName";

	/**
	 * Set from the Activity in the constructor. Every result and error is delivered through it, so
	 * it must be non-null before initialize is called.
	 */
	private OnModuleBillingListener onModuleBillingListener = null;
	/**
	 * Non-null only between onServiceConnected and stopService. getProductInfos checks it;
	 * purchaseProduct assumes it.
	 */
	private IInAppBillingService service = null;
	/**
	 * Kept so stopService can unbind the same connection that was bound.
	 */
	private ServiceConnection serviceConnection = null;
	private Activity activity = null;
	private Intent serviceIntent = null;
	private String billingKey = null;
	/**
	 * True only after the service has reported subscription support; getProductInfos rejects
	 * subscription lookups otherwise.
	 */
	private boolean isSubscribtions = false;
	/**
	 * Product ID of the purchase in progress. It lets onActivityResult accept an unsigned test
	 * purchase only for the ID that was actually requested, and it is cleared after a verified
	 * result.
	 */
	private String pendingProductId = null;

	/**
	 * The Activity doubles as the listener. If it does not implement OnModuleBillingListener, the
	 * cast failure is only logged and the listener stays null until setOnModuleBillingListener is
	 * called.
	 */
	public ModuleBilling(Activity activity) {
		this.setActivity(activity);

		try {
			this.setOnModuleBillingListener((OnModuleBillingListener) this
					.getActivity());
		} catch (ClassCastException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Stores the key used later to verify purchase signatures. A null or empty key is reported via
	 * onModuleBillingNoApiKey and nothing is bound; otherwise onModuleBillingInitializing is sent
	 * before the bind starts.
	 */
	public void initialize(String billingKey) {

		this.setBillingKey(billingKey);

		if ((this.getBillingKey() == null) || this.getBillingKey().isEmpty()) {
			this.getOnModuleBillingListener().onModuleBillingNoApiKey(
					this.getActivity().getString(
							R.string.play_store_no_api_key));
		} else {
			this.getOnModuleBillingListener().onModuleBillingInitializing();
			startService();
		}
	}

	/**
	 * Binds the billing service unless one is already held, in which case it reports connected at
	 * once. Three checks can each end in play_store_unavailable: the intent does not resolve,
	 * queryIntentServices finds nothing, or bindService returns false. On the binding path,
	 * success is reported later, from onServiceConnected.
	 */
	private void startService() {

		if (this.getService() == null) {
			this.setServiceIntent(new Intent(SERVICE_INTENT_BIND));
			this.getServiceIntent().setPackage(SERVICE_INTENT_PACKAGE);

			PackageManager pm = this.getActivity().getPackageManager();
			ResolveInfo resolveInfo = pm.resolveService(this.getServiceIntent(),
					0);

			if (resolveInfo == null) {
				this.getOnModuleBillingListener().onModuleBillingFailure(
						this.getActivity().getString(
								R.string.play_store_unavailable));
			} else {
				this.setServiceConnection(new ServiceConnection() {
					@Override
					public void onServiceDisconnected(final ComponentName name) {
						getOnModuleBillingListener().onModuleBillingFailure(
								getActivity().getString(
										R.string.play_store_disconnected));
						stopService();
					}

					@Override
					public void onServiceConnected(final ComponentName name,
							final IBinder boundService) {
						// The service field must be set before the support checks, because every
						// later call goes through getService.
						setService(IInAppBillingService.Stub
								.asInterface(boundService));

						try {
							// One-time purchase support is required; without it the connection is
							// reported as a failure and subscriptions stay disabled.
							int response = getService()
									.isBillingSupported(
											ModuleBilling.BILLING_API_VERSION,
											getActivity().getPackageName(),
											ModuleBilling.ITEM_TYPE_ONE_TIME_PURCHASE);

							if (response != IABHELPER_OK) {
								setSubscribtions(false);
								getOnModuleBillingListener()
										.onModuleBillingFailure(
												getActivity()
														.getString(
																R.string.play_store_support_error));
							} else {
								// Subscription support is optional: a non-OK code is only logged,
								// and the module still reports connected with isSubscribtions left
								// false.
								response = getService().isBillingSupported(
										ModuleBilling.BILLING_API_VERSION,
										getActivity().getPackageName(),
										ModuleBilling.ITEM_TYPE_SUBSCRIPTION);

								if (response == IABHELPER_OK) {
									setSubscribtions(true);
								} else {
									Log.w(TAG, getResponseDesc(response));
								}
								getOnModuleBillingListener()
										.onModuleBillingConnected();
							}
						} catch (RemoteException e) {
							getOnModuleBillingListener().onModuleBillingFailure(
									getResponseDesc(IABHELPER_REMOTE_EXCEPTION));
						}
					}
				});

				if (!this
						.getActivity()
						.getPackageManager()
						.queryIntentServices(this.getServiceIntent(), 0)
						.isEmpty()) {
					// BIND_AUTO_CREATE creates the service if needed. A false return means the
					// bind did not start, so the failure is reported here instead of waiting for a
					// callback.
					if (!this.getActivity().bindService(this.getServiceIntent(),
							this.getServiceConnection(),
							Context.BIND_AUTO_CREATE)) {
						getOnModuleBillingListener().onModuleBillingFailure(
								this.getActivity().getString(
										R.string.play_store_unavailable));
					}
				} else {
					this.getOnModuleBillingListener().onModuleBillingFailure(
							this.getActivity().getString(
									R.string.play_store_unavailable));
				}
			}
		} else {
			Log.d(TAG, "service already active");
			this.getOnModuleBillingListener().onModuleBillingConnected();
		}
	}

	/**
	 * Unbinds only when a connection is held, so calling it twice or before binding just clears
	 * the fields. Afterwards getService is null, and getProductInfos reports
	 * play_store_unavailable.
	 */
	public void stopService() {
		if (this.getServiceConnection() != null) {
			this.getActivity().unbindService(this.getServiceConnection());
			this.setServiceConnection(null);
		}
		this.setServiceIntent(null);
		this.setService(null);
	}

	/**
	 * Entry point for a product lookup, which needs a connected service. Subscription lookups are
	 * refused up front when subscriptions are unsupported. The blocking service calls run on a new
	 * thread, so callbacks from getProductDetail and checkForOwnedItem arrive on that thread, not
	 * the caller's.
	 */
	public void getProductInfos(final String productId, final String itemType) {
		if (this.getService() != null) {
			if (itemType.equals(ITEM_TYPE_SUBSCRIPTION) && !isSubscribtions()) {
				this.getOnModuleBillingListener().onModuleBillingResultError(
						this.getResponseDesc(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE));
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getProductDetail(productId, itemType);
					}
				}).start();
			}
		} else {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					this.getActivity().getString(R.string.play_store_unavailable));
		}
	}

	/**
	 * Queries details for this one product and hands its JSON entry to checkForOwnedItem.
	 */
	private void getProductDetail(String productId, String itemType) {

		ArrayList<String> itemSkuArray = new ArrayList<String>();
		itemSkuArray.add(productId);
		Bundle itemSkuBundle = new Bundle();
		itemSkuBundle.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
				itemSkuArray);

		Bundle skuDetails = null;
		try {
			skuDetails = this.getService().getSkuDetails(
					ModuleBilling.BILLING_API_VERSION,
					this.getActivity().getPackageName(), itemType,
					itemSkuBundle);

			// A bundle without the detail list carries either an error code or nothing usable;
			// both cases are reported as failures.
			if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
				int response = this.getResponseCodeFromBundle(skuDetails);
				if (response != IABHELPER_OK) {
					this.getOnModuleBillingListener().onModuleBillingFailure(
							this.getResponseDesc(response));
				} else {
					this.getOnModuleBillingListener()
							.onModuleBillingFailure(
									"getSkuDetails() returned a bundle with neither an error nor a detail list.");
				}
			} else {
				ArrayList<String> products = skuDetails
						.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
				// An absent or empty list means the store returned no details for this product ID.
				if ((products == null) || products.isEmpty()) {
					Log.d(TAG, this.getActivity().getString(
							R.string.play_store_invalid_product) + ": " + productId);
					this.getOnModuleBillingListener()
							.onModuleBillingResultError(
									this.getActivity().getString(
											R.string.play_store_invalid_product));
				} else {
					// Only the first entry is read, since exactly one ID was requested. Its
					// productId must equal the requested one: asking for x and receiving y is
					// treated as an invalid product.
					String responseStr = skuDetails
							.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)
							.get(0);
					JSONObject jsonObject = new JSONObject(responseStr);

					if (!jsonObject.optString(PRODUCT_ID).equals(productId)) {
						Log.d(TAG, this.getActivity().getString(
								R.string.play_store_invalid_product)
								+ ": " + productId);
						this.getOnModuleBillingListener()
								.onModuleBillingResultError(
										this.getActivity()
												.getString(
														R.string.play_store_invalid_product));
					} else {
						this.checkForOwnedItem(jsonObject, productId, itemType);
					}
				}
			}
		} catch (RemoteException e) {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					this.getResponseDesc(IABHELPER_REMOTE_EXCEPTION));
		} catch (JSONException e) {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					e.getLocalizedMessage());
		}
	}

	/**
	 * Pages through the user's purchases of the given type, following the continuation token until
	 * it is null or empty, and decides whether productId is owned. When reporting,
	 * verificationFailed takes precedence over ownership, and the SKU details JSON is passed on
	 * only in the not-owned case.
	 */
	private void checkForOwnedItem(JSONObject jsonObject, String productId,
			String itemType) {

		boolean verificationFailed = false;
		boolean itemOwned = false;
		String continueToken = null;

		if (this.getService() != null) {
			do {
				try {
					String packageName = getActivity().getPackageName();
					Bundle ownedItems = this.getService().getPurchases(
							ModuleBilling.BILLING_API_VERSION, packageName,
							itemType, continueToken);

					// Any non-OK code on a page ends the check with a result error, and no owned
					// or not-owned callback follows.
					int response = this.getResponseCodeFromBundle(ownedItems);
					if (response != IABHELPER_OK) {
						this.getOnModuleBillingListener()
								.onModuleBillingResultError(
										this.getResponseDesc(response));
						return;
					}

					// The three lists are read by the same index below, so all of them must be
					// present.
					if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
							|| !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
							|| !ownedItems
									.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
						this.getOnModuleBillingListener()
								.onModuleBillingResultError(
										"Bundle returned from getPurchases() doesn't contain required fields.");
						return;
					}

					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
					ArrayList<String> signatureList = ownedItems
							.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

					// purchaseDataList sets the loop bound; the SKU and signature at the same
					// index describe the same purchase.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String sku = ownedSkus.get(i);

						// A test ID skips signature checking and stops the scan at this page's
						// first entry, so ownership depends only on whether that entry's SKU
						// matches.
						if (productId.startsWith("android.test.")) {
							// Ignore RESPONSE_INAPP_SIGNATURE for test purchases
							itemOwned = sku.equals(productId);
							break;
						} else {
							Log.d(TAG, "Product is owned: " + sku);
							// itemOwned reflects the most recent entry examined. A verified match
							// breaks out of this page's loop with it set to true.
							itemOwned = sku.equals(productId);

							if (sku.equals(productId)) {
								if (Security.verifyPurchase(this.getBillingKey(),
										purchaseData, signature)) {
									Log.d(TAG, "Product is owned: " + sku);
									itemOwned = true;
									break;
								} else {
									Log.w(TAG, "Signature FAILED:");
									Log.w(TAG, "\townedSkus " + i + " ["
											+ ownedSkus.get(i) + "]");
									Log.w(TAG, "\tpurchaseDataList " + i + " ["
											+ purchaseDataList.get(i) + "]");
									Log.w(TAG, "\tsignatureList " + i + " ["
											+ signatureList.get(i) + "]");
									verificationFailed = true;
								}
							} else {
								Log.w(TAG, "Signature FAILED:");
								Log.w(TAG, "\townedSkus " + i + " ["
										+ ownedSkus.get(i) + "]");
								Log.w(TAG, "\tpurchaseDataList " + i + " ["
										+ purchaseDataList.get(i) + "]");
								Log.w(TAG, "\tsignatureList " + i + " ["
										+ signatureList.get(i) + "]");
								verificationFailed = true;
							}
						}
					}
					// A missing token leaves continueToken null, which ends the do-while.
					continueToken = ownedItems
							.getString(ModuleBilling.INAPP_CONTINUATION_TOKEN);
					Log.v(TAG, "Continuation token: " + continueToken);
				} catch (RemoteException e) {
					this.getOnModuleBillingListener().onModuleBillingFailure(
							this.getResponseDesc(IABHELPER_REMOTE_EXCEPTION));
				}
			} while (!TextUtils.isEmpty(continueToken));

			if (verificationFailed) {
				this.getOnModuleBillingListener().onModuleBillingFailure(
						this.getResponseDesc(IABHELPER_VERIFICATION_FAILED));
			} else {
				if (itemOwned) {
					this.getOnModuleBillingListener()
							.onModuleBillingItemAlreadyOwned();
				} else {
					this.getOnModuleBillingListener().onModuleBillingItemNotOwned(
							jsonObject);
				}
			}
		}
	}

	/**
	 * Starts a purchase: records the pending ID, asks the service for a buy intent carrying the
	 * package-based payload, and launches it with requestCode so the Activity can route the result
	 * to onActivityResult. The service must already be connected.
	 */
	public void purchaseProduct(String productId, String itemType,
			int requestCode) {
		try {
			String packageName = this.getActivity().getPackageName();
			this.pendingProductId = productId;
			Bundle buyIntentBundle = this.getService().getBuyIntent(
					ModuleBilling.BILLING_API_VERSION, packageName, productId,
					itemType, this.getPrivatePayload(productId));

			int response = this.getResponseCodeFromBundle(buyIntentBundle);
			if (response != IABHELPER_OK) {
				this.getOnModuleBillingListener().onModuleBillingResultError(
						this.getResponseDesc(response));
			} else {
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable(ModuleBilling.RESPONSE_BUY_INTENT);

				Log.d(TAG, "Launching buy intent for " + productId
						+ ". Request code: " + requestCode);

				// An empty fill-in Intent and zero flag mask, flag values and extra flags leave
				// the store's intent as sent.
				this.getActivity().startIntentSenderForResult(
						pendingIntent.getIntentSender(), requestCode,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			}
		} catch (RemoteException e) {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					this.getResponseDesc(IABHELPER_REMOTE_EXCEPTION));
		} catch (IntentSender.SendIntentException e) {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					e.getLocalizedMessage());
		}
	}

	/**
	 * Developer payload sent with the buy request; for example, package a.b and product x give
	 * a.b:x.
	 */
	private String getPrivatePayload(String productID) {
		return this.getActivity().getPackageName() + ":" + productID;
	}

	/**
	 * Normalises the service's response code. A missing code counts as OK, Integer and Long values
	 * are accepted (a Long is narrowed with a cast), and any other type becomes code 6.
	 */
	public int getResponseCodeFromBundle(final Bundle bundle) {
		Object response = bundle.get(ModuleBilling.RESPONSE_CODE);

		int responseCode = -99;

		if (response == null) {
			Log.d(TAG,
					"Bundle with null response code, assuming OK (known issue)");
			responseCode = IABHELPER_OK;
		} else if (response instanceof Integer) {
			responseCode = ((Integer) response).intValue();
		} else if (response instanceof Long) {
			responseCode = (int) ((Long) response).longValue();
		} else {
			Log.e(TAG,
					"Unexpected type for bundle response code: "
							+ (response.getClass().getName()));
			// generic billing error
			responseCode = 6;
		}

		return responseCode;
	}

	/**
	 * Handles the buy-flow result forwarded by the Activity. requestCode is only logged, so the
	 * caller must filter out results of other requests. The checks run in order: response code
	 * first, then presence of purchase data, then the signature.
	 */
	public void onActivityResult(final int requestCode, final Intent data) {
		Log.d(TAG, "onActivityResult: " + requestCode);

		int responseCode = this.getResponseCodeFromBundle(data.getExtras());

		if (responseCode != IABHELPER_OK) {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					this.getResponseDesc(responseCode));
			return;
		}

		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		if (purchaseData == null) {
			this.getOnModuleBillingListener().onModuleBillingFailure(
					this.getResponseDesc(IABHELPER_UNKNOWN_ERROR));
			return;
		}

		try {
			String purchasedId = new JSONObject(purchaseData)
					.optString(ORDER_PRODUCT_ID);
			boolean verified;
			// A test purchase skips the signature only when the returned product ID equals the
			// pending one; otherwise it goes through normal verification.
			if (purchasedId.startsWith("android.test.")
					&& purchasedId.equals(this.pendingProductId)) {
				// Ignore RESPONSE_INAPP_SIGNATURE for test purchases
				verified = true;
			} else {
				verified = Security.verifyPurchase(this.getBillingKey(),
						purchaseData, dataSignature);
			}

			if (verified) {
				// Clearing the pending ID means a repeated test result for the same ID no longer
				// skips verification.
				this.pendingProductId = null;
				this.getOnModuleBillingListener().onModuleBillingResultSuccess();
			} else {
				this.getOnModuleBillingListener().onModuleBillingFailure(
						this.getResponseDesc(IABHELPER_VERIFICATION_FAILED));
			}
		} catch (JSONException e) {
			// Purchase data that is not valid JSON is reported as a bad response.
			this.getOnModuleBillingListener().onModuleBillingFailure(
					this.getResponseDesc(IABHELPER_BAD_RESPONSE));
		}
	}

	/**
	 * Builds two tables of "code:message" entries split on '/' and returns one entry, code prefix
	 * included. Store codes 0 to 8 index the first table directly. Helper codes at or below -1000
	 * use the index -1000 minus code in the second table, whose slot 0 is the success entry. For
	 * example, -1003 gives index 3, the verification-failed entry, while -1011 gives index 11,
	 * past the end, so "-1011:Unknown IAB Helper Error" is returned. Codes 9 and up, or from -999
	 * to -1, return "<code>:Unknown".
	 */
	public String getResponseDesc(final int code) {
		String iab_msgs = "0:" + getActivity().getString(R.string.billing_response_result_ok)
				+ "/1:"+ getActivity().getString(R.string.billing_response_result_user_canceled)
				+ "/2:"+ getActivity().getString(R.string.billing_response_result_service_unavailable)
				+ "/3:"+ getActivity().getString(R.string.billing_response_result_billing_unavailable)
				+ "/4:"+ getActivity().getString(R.string.billing_response_result_item_unavailable)
				+ "/5:"+ getActivity().getString(R.string.billing_response_result_developer_error)
				+ "/6:"+ getActivity().getString(R.string.billing_response_result_error)
				+ "/7:"+ getActivity().getString(R.string.billing_response_result_item_already_owned)
				+ "/8:"+ getActivity().getString(R.string.billing_response_result_item_not_owned);

		String iabhelper_msgs = "0:" + getActivity().getString(R.string.iabhelper_success)
				+ "/-1001:"				+ getActivity().getString(R.string.iabhelper_remote_exception)
				+ "/-1002:"				+ getActivity().getString(R.string.iabhelper_bad_response)
				+ "/-1003:"				+ getActivity().getString(R.string.iabhelper_verification_failed)
				+ "/-1004:"				+ getActivity().getString(R.string.iabhelper_send_intent_failed)
				+ "/-1005:"				+ getActivity().getString(R.string.iabhelper_user_cancelled)
				+ "/-1006:"				+ getActivity().getString(R.string.iabhelper_unknown_purchase_response)
				+ "/-1007:"				+ getActivity().getString(R.string.iabhelper_missing_token)
				+ "/-1008:"				+ getActivity().getString(R.string.iabhelper_unknown_error)
				+ "/-1009:"				+ getActivity().getString(R.string.iabhelper_subscriptions_not_available)
				+ "/-1010:"				+ getActivity().getString(R.string.iabhelper_invalid_consumption);

		String[] iabhelper = iabhelper_msgs.split("/");
		String[] iab = iab_msgs.split("/");

		String msg = "";

		if (code <= IABHELPER_ERROR_BASE) {
			int index = IABHELPER_ERROR_BASE - code;
			if ((index >= 0) && (index < iabhelper.length)) {
				msg = iabhelper[index];
			} else {
				msg = String.valueOf(code) + ":Unknown IAB Helper Error";
			}
		} else {
			if ((code < 0) || (code >= iab.length)) {
				msg = String.valueOf(code) + ":Unknown";
			} else {
				msg = iab[code];
			}
		}

		return msg;
	}

	/**
	 * Returns the listener used for every callback; it is null if the constructor's cast failed
	 * and no listener was set afterwards.
	 */
	public OnModuleBillingListener getOnModuleBillingListener() {
		return onModuleBillingListener;
	}

	public void setOnModuleBillingListener(
			OnModuleBillingListener onModuleBillingListener) {
		this.onModuleBillingListener = onModuleBillingListener;
	}

	public IInAppBillingService getService() {
		return service;
	}

	public void setService(IInAppBillingService service) {
		this.service = service;
	}

	public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}

	public void setServiceConnection(ServiceConnection serviceConnection) {
		this.serviceConnection = serviceConnection;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	public void setServiceIntent(Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
	}

	public String getBillingKey() {
		return billingKey;
	}

	public void setBillingKey(String billingKey) {
		this.billingKey = billingKey;
	}

	public boolean isSubscribtions() {
		return isSubscribtions;
	}

	public void setSubscribtions(boolean isSubscribtions) {
		this.isSubscribtions = isSubscribtions;
	}

}
