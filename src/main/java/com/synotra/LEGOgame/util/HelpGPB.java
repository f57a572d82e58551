/*
 * Wraps the Play Billing client for a fixed list of in-app product ids and turns its
 * callback-style queries into calls that block for a bounded time. connect builds the client and
 * starts the connection. After a successful setup, the product-details and purchases queries run.
 * Their listeners fill maps keyed by product id, set a flag, and call notifyAll on the shared lock
 * object. Price, purchase and consume calls wait on that lock for the matching flag, for up to 8
 * waits of 500 ms. Integer indexes everywhere are positions in the id array given to the
 * constructor.
 */
package com.synotra.LEGOgame.util;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.synotra.LEGOgame.GameIAP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for working with GooglePlayBilling. It contains the consumption and purchase of
 * products, as well as their retrieval. Objects of the "com.android.billingclient.api." package
 * are used in this class.
 */

public class HelpGPB {

    /**
     * Each wait loop runs at most this many times, each wait lasting up to time_out_in_ms, so a
     * waiter gives up after roughly 8 × 500 = 4000 ms unless the flag it checks becomes true
     * sooner.
     */
    private static final int count_of_waiting_interval = 8;
    private static final int time_out_in_ms = 500;
    /**
     * When true, complain writes each error twice more (a second error line and a debug alert);
     * when false, complain still logs once.
     */
    private static boolean force_debug = true;
    private static String tag = "TTF-HelpGPB";
    /**
     * Static, so one registered GameIAP serves every instance; while it is null, all
     * GameIAP.setQueryState calls in this class are skipped.
     */
    private static GameIAP game_iap;

    /**
     * Monitor shared by the billing listeners and by the threads that wait for them; the flag
     * fields are set or cleared while holding it.
     */
    Object lock = null;
    Activity activity = null;

    // The length of this array is always equal to the number of products in the inventory.
    // When there are no products in the inapp inventory, str_all_skus is clear, but not NULL.
    private String[] str_all_skus;
    /**
     * Starts as a pair of empty strings, and nothing in this class assigns it again;
     * getLastSetPayLoad only returns it.
     */
    private Pair<String, String> last_set_developer_payload = new Pair<>("", "");

    //List and map for available for purchase products (SKU)
    private List<SkuDetails> available_skus = new ArrayList<>();
    /**
     * Filled by the product-details listener, which only adds entries and never clears the map;
     * emptied by clearAll; read for prices and for launching purchases.
     */
    private Map<String, SkuDetails> dict_available_skus;

    //List and map for products(SKU) purchased by this user
    private List<Purchase> purchased_skus = new ArrayList<>();
    /**
     * Keyed by the first product id of each purchase. A non-empty purchases query replaces it,
     * purchase updates overwrite entries, and a successful consume or a failed acknowledgement
     * removes one.
     */
    private Map<String, Purchase> dict_purchased_skus;
    /**
     * Stays -1 until a purchase passes the signature check, then holds that purchase's position in
     * str_all_skus, or -1 if its id is not in the list.
     */
    private int last_successful_purchase_index = -1;

    /**
     * Each flag is cleared before the request it tracks is sent and set by the listener for that
     * request; waiters loop on it.
     */
    private boolean flag_available_skus = false;
    private boolean flag_purchased_skus = false;
    private boolean flag_ack_of_purchased_sku = false;

    /**
     * Holds the result of the most recent acknowledgement. It starts as OK, and isItemPurchased
     * reads it even when no acknowledgement was sent.
     */
    private BillingResponseCodeHelper result_of_ack_purchased_sku = BillingResponseCodeHelper.OK;

    private BillingClient billing_client = null;
    private BillingClientStateListener billing_client_state_listener = null;
    private PurchasesUpdatedListener purchase_update = null;
    private SkuDetailsResponseListener sku_details_response_listener = null;
    private PurchasesResponseListener purchases_response_listener = null;
    private ConsumeResponseListener consume_response_listener = null;
    private AcknowledgePurchaseResponseListener acknowledge_purchase_response_listener = null;


    // True  - index market purchased
    // False - index_is not purchased
    private boolean[] purchasedItemsTable;
    /**
     * One slot per product id. A slot becomes 1 after that item is consumed successfully and
     * returns to 0 in clearConsumeTable.
     */
    private int[] consumed_items_table;


    public HelpGPB(String[] skus) {
        lock = new Object();
        // Cloned, so later changes to the caller's array do not alter the ids or the table sizes
        // derived from them.
        str_all_skus = skus.clone();
        consumed_items_table = new int[str_all_skus.length];
        // Must follow the allocation of consumed_items_table on the previous line, because it
        // fills that array.
        clearConsumeTable();
        dict_available_skus = new HashMap<>();
        dict_purchased_skus = new HashMap<>();
        purchasedItemsTable = new boolean[skus.length];

        // On OK it replaces the list and adds each entry to the map, then sets the flag under the
        // lock to wake waiters. On an error the flag stays false, so waiters run until they time
        // out.
        sku_details_response_listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (BillingResponseCodeHelper.fromId(billingResult.getResponseCode())
                        == BillingResponseCodeHelper.OK) {
                    available_skus = skuDetailsList;
                    for (SkuDetails s : available_skus)
                        dict_available_skus.put(s.getSku(), s);

                    // A count mismatch is only logged: for example, asking for 3 ids when the
                    // store returns 2 still leaves those 2 usable for prices and purchases.
                    if (available_skus.size() != str_all_skus.length)
                        complain("not corect size of  sku_details_list");

                    synchronized (lock) {
                        flag_available_skus = true;
                        lock.notifyAll();
                    }

                } else
                    complain(billingResult.getDebugMessage());
            }
        };


        // Only a non-empty result replaces the map; an empty one keeps the old entries but still
        // sets the flag. Because each purchase is keyed by getSkus().get(0), a purchase that
        // covers several products is stored under its first id only.
        purchases_response_listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                if (BillingResponseCodeHelper.fromId(billingResult.getResponseCode())
                        == BillingResponseCodeHelper.OK) {
                    synchronized (lock) {
                        if (list.size() > 0) {
                            dict_purchased_skus.clear();
                            purchased_skus = list;
                            for (Purchase p : purchased_skus)
                                dict_purchased_skus.put(p.getSkus().get(0), p);
                        }

                        flag_purchased_skus = true;
                        lock.notifyAll();
                    }
                } else if (list.size() > 0)
                    complain(billingResult.getDebugMessage());
            }
        };


        // Receives the outcome of startConnection, which is called in connect.
        billing_client_state_listener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Called when the library is disconnected.
                Log.d("IAP", "Billing service disconnected.");
                // Clears the cached data and both flags, so later waits run until they time out
                // unless new queries are started.
                clearAll();
            }


            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Called when setup is complete.
                Log.d("IAP", "Billing service connected.");
                int response = billingResult.getResponseCode();
                // On failure it reports COMPLETEFAILED and returns without querying anything.
                if (BillingResponseCodeHelper.fromId(response) != BillingResponseCodeHelper.OK) {
                    complain("Problem setting up in-app billing: " + BillingResponseCodeHelper.fromId(response).toString());
                    if (game_iap != null)
                        GameIAP.setQueryState(GameIAP.FnInventoryQueryState.FNINVENTORYQUERYSTATE_COMPLETEFAILED);
                    return;
                } else {
                    if (force_debug)
                        Log.d("IAP", "Setup finished.");
                }
                if (force_debug)
                    Log.d("IAP", "Setup successful. Querying inventory.");

                // Both queries are only started here; their results arrive later through their
                // listeners. COMPLETESUCCESS is therefore reported before any data is cached.
                startAsyncGetAvailableProductsToBuy();
                startAsyncGetPurchasedProducts();

                if (game_iap != null)
                    GameIAP.setQueryState(GameIAP.FnInventoryQueryState.FNINVENTORYQUERYSTATE_COMPLETESUCCESS);
            }
        };


        // purchased event
        purchase_update = new PurchasesUpdatedListener() {
            // Registered with the client in connect; it receives the result of each
            // launchBillingFlow call.
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult result,
                                           @Nullable List<Purchase> purchases) {

                if ((BillingResponseCodeHelper.fromId(result.getResponseCode())
                        == BillingResponseCodeHelper.OK)) {

                    synchronized (lock) {
                        for (Purchase purchase : purchases) {
                            // Purchases that fail the signature check are skipped without a log
                            // entry. A valid one replaces any earlier entry with the same id, and
                            // the last valid purchase in the list decides
                            // last_successful_purchase_index.
                            if (isSignatureValid(purchase)) {
                                String sku = purchase.getSkus().get(0);
                                if (dict_purchased_skus.containsKey(sku))
                                    dict_purchased_skus.remove(sku);

                                dict_purchased_skus.put(sku, purchase);
                                last_successful_purchase_index = findIndexBySkuId(sku);
                            }
                        }
                        // Set even when no purchase passed the check, which releases anyone
                        // waiting on the purchased flag.
                        flag_purchased_skus = true;
                        lock.notifyAll();
                    }
                } else
                    complain("PurchasesUpdated: " + BillingResponseCodeHelper.fromId(result.getResponseCode()).toString());
            }
        };


        consume_response_listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int response_code = billingResult.getResponseCode();
                // The lookup first waits on the purchased flag. cunsumeAsyncPurchase cleared that
                // flag before sending the request, so the lookup returns once another listener
                // sets the flag or its wait runs out.
                String sku = findSkuByPurchaseToken(purchaseToken);
                if (BillingResponseCodeHelper.fromId(response_code) == BillingResponseCodeHelper.OK) {
                    synchronized (lock) {
                        // On success the purchase leaves the map, its slot in the consume table
                        // becomes 1, and the flag wakes cunsumeBlockingPurchase.
                        if (dict_purchased_skus.containsKey(sku))
                            dict_purchased_skus.remove(sku);

                        int i = findIndexBySkuId(sku);
                        if (i != -1)
                            consumed_items_table[i] = 1;

                        flag_purchased_skus = true;
                        lock.notifyAll();
                    }
                } else {
                    // On failure no flag is set, so a blocking consume waits out its full time and
                    // reports false.
                    complain("Sku'" + sku + "' don't cunsume with err'"
                            + BillingResponseCodeHelper.fromId(response_code).toString() + "'");
                }
            }
        };

        acknowledge_purchase_response_listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // isItemPurchased waits for this while holding the lock. Its lock.wait releases
                // the monitor, which lets this block run.
                synchronized (lock) {
                    result_of_ack_purchased_sku = BillingResponseCodeHelper.fromId(billingResult.getResponseCode());
                    if (result_of_ack_purchased_sku  != BillingResponseCodeHelper.OK)
                        complain("AcknowledgePurchaseResponse() with err'"
                                + BillingResponseCodeHelper.fromId(billingResult.getResponseCode()).toString() + "'");
                    flag_ack_of_purchased_sku = true;
                    lock.notifyAll();
                }
            }
        };
    }

    /**
     * Returns true when both arrays have the same length and every element of arr_test appears
     * somewhere in arr_etalon. Repeats are not counted, so {"a","a"} against {"a","b"} gives true.
     */
    public static boolean compareSkus(String[] arr_test, String[] arr_etalon) {
        if (arr_test.length != arr_etalon.length)
            return false;

        boolean flag = true;
        for (String test : arr_test) {
            flag = false;
            for (String etalon : arr_etalon)
                if (etalon.equals(test))
                    flag = true;
            if (!flag)
                return false;
        }
        return true;
    }

    private static void alert(String message) {
        if (force_debug)
            Log.d(tag, "ALERT: " + message);
    }

    /**
     * Always writes one error line; with force_debug set, it writes three lines in total.
     */
    private static void complain(String message) {
        if (force_debug)
            Log.e(tag, "**** IAP Error: " + message);

        Log.e(tag, "**** IAP Error: " + message);
        alert("Error: " + message);
    }

    public static void setInstanseGameIAPtoHelpGPB(GameIAP gip) {
        game_iap = gip;
    }

    /**
     * Returns after the flag is set or after the waits run out, without saying which, so callers
     * go on to check the map themselves. An interrupt is passed on to the caller.
     */
    private void waitAvailableSku() throws InterruptedException {
        synchronized (lock) {
            int i = 0;
            for (; (i < count_of_waiting_interval) && !flag_available_skus; i++)
                lock.wait(time_out_in_ms);

        }
    }

    /**
     * true means the flag was seen set before all the waits were used.
     */
    private boolean waitPurchasedSku(int count_of_waiting_interval) throws InterruptedException {
        synchronized (lock) {
            int i = 0;
            for (; (i < count_of_waiting_interval) && !flag_purchased_skus; i++)
                lock.wait(time_out_in_ms);

            // For example, if the flag is seen after 3 waits, then i is 3 and the result is true;
            // after 8 timeouts, i is 8 and the result is false.
            return i < count_of_waiting_interval;
        }
    }

    /**
     * Runs without taking the lock. It does not touch the consume table or
     * last_successful_purchase_index.
     */
    public void clearAll() {
        flag_available_skus = false;
        flag_purchased_skus = false;
        available_skus.clear();
        purchased_skus.clear();
        dict_available_skus.clear();
        dict_purchased_skus.clear();
    }

    public void clearConsumeTable() {
        Arrays.fill(consumed_items_table, 0);
    }

    public void close() {
        // Only drops cached data; the billing client connection is left as it is.
        clearAll();
    }

    /**
     * Must be called before any query, consume or purchase method, because those use
     * billing_client directly; only isReady checks it for null. The activity is kept for
     * launchBillingFlow, and the setup result arrives in billing_client_state_listener.
     */
    public void connect(Activity activity) {
        this.activity = activity;
        billing_client = BillingClient.newBuilder(activity)
                .setListener(purchase_update)
                .enablePendingPurchases()
                .build();
        if (game_iap != null)
            GameIAP.setQueryState(GameIAP.FnInventoryQueryState.FNINVENTORYQUERYSTATE_QUERYING);

        billing_client.startConnection(billing_client_state_listener);
    }

    /**
     * Returns whether the item counts as purchased, which may first trigger a blocking
     * acknowledgement. It does not return whether consuming worked; that result arrives in
     * consume_response_listener. An index past the end yields an empty id and false.
     */
    public boolean cunsumeAsyncPurchase(int index) {
        String sku = getSkuStringFromIndex(index);
        if (sku.isEmpty())
            return false;

        boolean flag = isItemPurchased(sku);
        if (flag) {
            if (consume_response_listener != null) {

                ConsumeParams consume_params =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(dict_purchased_skus.get(sku).getPurchaseToken())
                                .build();
                // The flag is cleared before the request so that a waiting caller wakes only after
                // a listener sets it again.
                synchronized (lock) {
                    flag_purchased_skus = false;
                }
                billing_client.consumeAsync(consume_params, consume_response_listener);
            }
        }
        return flag;
    }

    /**
     * Runs the async consume on a new thread and waits on the purchased flag. The result is true
     * if the flag is seen set within about 4 s, and false on timeout or any exception.
     */
    public boolean cunsumeBlockingPurchase(final int index) {

        new Thread() {
            @Override
            public void run() {
                cunsumeAsyncPurchase(index);
            }
        }.start();

        boolean result;

        try {
            result = waitPurchasedSku(count_of_waiting_interval);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Linear scan returning the first matching position, or -1. For example, with ids
     * {"a","b","c"}, looking up "c" returns 2.
     */
    public int findIndexBySkuId(String sku) {
        int result = 0;
        for (String s : str_all_skus)
            if (s.equals(sku))
                return result;
            else
                ++result;

        return -1;
    }

    /**
     * Returns the internal array itself, so callers see later updates and can change its contents.
     */
    public int[] getConsumeTable() {
        return consumed_items_table;
    }

    public boolean getFlagActualPurchase() {
        synchronized (lock) {
            return flag_purchased_skus;
        }
    }

    public Pair<String, String> getLastSetPayLoad() {
        return last_set_developer_payload;
    }

    public int getLastSuccessfulPurchaseIndex() {
        return last_successful_purchase_index;
    }

    /**
     * Waits up to about 4 s for product details, then checks the range. It returns "" if the index
     * is too large or the id has no details.
     */
    public String getPriceOfSku(int index) throws InterruptedException {
        waitAvailableSku();
        if (index >= str_all_skus.length) {
            complain("getPriceOfSKu() item out of range: " + index);
            return "";
        }

        return getPriceOfSku(str_all_skus[index]);
    }

    /**
     * SkuDetails.getPrice returns the store's formatted price text. An empty map and a missing id
     * both give "" and differ only in the log message.
     */
    public String getPriceOfSku(String sku) {
        if (dict_available_skus.isEmpty()) {
            complain("This sku is not available because list of available sku is empty");
            return "";
        }

        if (dict_available_skus.containsKey(sku))
            return dict_available_skus.get(sku).getPrice();

        complain("This sku is not available because it is not in the list of available sku");
        return "";
    }

    /**
     * Callers treat "" as meaning out of range.
     */
    public String getSkuStringFromIndex(int index) {
        if (index >= str_all_skus.length) {
            complain("isItemPurchased() item out of range: " + index);
            return "";
        }

        return str_all_skus[index];
    }

    /**
     * Goes on after the wait even if it timed out, using whatever the map holds at that moment.
     */
    public boolean isItemPurchased(int index) throws InterruptedException {
        waitPurchasedSku(count_of_waiting_interval);
        if (index >= str_all_skus.length) {
            complain("isItemPurchased() item out of range: " + index);
            return false;
        }

        return isItemPurchased(str_all_skus[index]);
    }

    /**
     * Returns true only for an entry in the PURCHASED state whose acknowledgement succeeded, or
     * that was already acknowledged while the stored result is OK. Pending purchases fall through
     * to false.
     */
    public boolean isItemPurchased(String sku) {
        if (dict_purchased_skus.isEmpty()) {
            complain("This sku is not available because list of purchased sku is empty");
            return false;
        }

        if (dict_purchased_skus.containsKey(sku)) {
            if (dict_purchased_skus.get(sku).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // If not already acknowleged
                if (!dict_purchased_skus.get(sku).isAcknowledged()) {
                    // Acknowledge the purchase.
                    AcknowledgePurchaseParams p = AcknowledgePurchaseParams.newBuilder().
                            setPurchaseToken(dict_purchased_skus.get(sku).getPurchaseToken()).build();

                    // The acknowledge request is sent and awaited while holding the lock, for at
                    // most 8 × 500 ms; each interrupted wait is logged and the loop continues.
                    synchronized (lock) {
                        flag_ack_of_purchased_sku = false;
                        billing_client.acknowledgePurchase(p, acknowledge_purchase_response_listener);
                        for (int i = 0; (i < count_of_waiting_interval) && !flag_ack_of_purchased_sku; i++)
                            try {
                                lock.wait(time_out_in_ms);
                            } catch (Exception e) {
                                complain("it was exeption'" + e.toString() + "' in isItemPurchased()");
                            }
                    }
                }
                if (result_of_ack_purchased_sku == BillingResponseCodeHelper.OK) {
                    return true;
                } else {
                    // A failed acknowledgement drops the entry, so later checks report the item as
                    // not purchased until a new purchases query refills the map.
                    if (dict_purchased_skus.containsKey(sku)) {
                        dict_purchased_skus.remove(sku);
                    }

                }
            }
        } else {
            complain("This sku is not available because it is not in the list of available sku");
            return false;
        }
        return false;
    }

    /**
     * Checks run in this order: index range, client readiness, purchase state (with
     * acknowledgement), then signature. Any failure or exception returns false.
     */
    public boolean isItemPurchasedAndValidated(int index) {
        boolean res;
        if (getSkuStringFromIndex(index).isEmpty()) {
            complain("isItemPurchased() item out of range: " + index);
            return false;
        }

        if (!isReady()) {
            complain("Billing not connected, do nothing ");
            return false;
        }

        try {
            res = isItemPurchased(index);
        } catch (Exception e) {
            complain("isItemPurchased() was exeption " + e.toString());
            return false;
        }
        if (res) {
            //check signature
            res = isSignatureValid(dict_purchased_skus.get(str_all_skus[index]));
        }

        return res;
    }

    /**
     * Synchronized on this object, not on lock. It returns false before connect has built the
     * client.
     */
    public synchronized boolean isReady() {
        if (billing_client != null)
            return billing_client.isReady();
        else
            return false;
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    public boolean isSignatureValid(@NonNull Purchase purchase) {
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    // Return "" or SkuId
    String findSkuByPurchaseToken(String purchaseToken) {
        try {
            waitPurchasedSku(count_of_waiting_interval);
        } catch (Exception e) {
            complain("findSkuIdByTokenInPurchasedDict was exeption " + e.toString());
        }
        if (!dict_purchased_skus.isEmpty())
            for (Purchase p : dict_purchased_skus.values())
                if (p.getPurchaseToken().equals(purchaseToken))
                    return p.getSkus().get(0);

        return "";
    }

    /**
     * Clears the flag and requests in-app details for every configured id; the answer arrives in
     * sku_details_response_listener.
     */
    public void startAsyncGetAvailableProductsToBuy() {
        synchronized (lock) {
            flag_available_skus = false;
            List<String> skuList = new ArrayList<>(Arrays.asList(str_all_skus));
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billing_client.querySkuDetailsAsync(params.build(), sku_details_response_listener);
        }
    }

    /**
     * Clears the flag and requests the user's in-app purchases; the answer arrives in
     * purchases_response_listener.
     */
    public void startAsyncGetPurchasedProducts() {
        synchronized (lock) {
            flag_purchased_skus = false;
            billing_client.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchases_response_listener);
        }
    }

    /**
     * Refuses an out-of-range index or an item already purchased and validated. Because that check
     * returns false when the client is not ready, a disconnected client still reaches
     * startPurchaseFlow after the details wait.
     */
    public boolean startAsyncPurchaseFlow(int index) {
        if (getSkuStringFromIndex(index).isEmpty()) {
            complain("isItemPurchased() item out of range: " + index);
            return false;
        }
        if (!isItemPurchasedAndValidated(index)) {
            try {
                waitAvailableSku();
            } catch (Exception e) {
                complain("in startPurchaseFlow was exeption " + e.toString());
            }
            return startPurchaseFlow(str_all_skus[index]);
        } else {
            complain("This inapp was purchased");
            return false;
        }
    }

    /**
     * Returns false only when there are no details cached for the id. Once the flow is launched it
     * returns true even if the response code was an error, which is only logged.
     */
    public boolean startPurchaseFlow(String sku) {
        boolean res = false;
        synchronized (lock) {
            if (dict_available_skus.isEmpty() || !dict_available_skus.containsKey(sku)) {
                complain("startPurchaseFlow error dict_available_skus is empty or dict_available_skus is not contain the key");
            } else {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(dict_available_skus.get(sku)).build();

                BillingResult billingResult = billing_client.launchBillingFlow(activity, billingFlowParams);
                int response_code = billingResult.getResponseCode();

                if (BillingResponseCodeHelper.fromId(response_code) != BillingResponseCodeHelper.OK)
                    complain("Purchase sku: " + sku + ", error: " + BillingResponseCodeHelper.fromId(response_code).toString());

                // Cleared so that waits on the purchased flag block until purchase_update delivers
                // the result of this flow.
                flag_purchased_skus = false;

                res = true;
            }
        }
        return res;
    }

}
