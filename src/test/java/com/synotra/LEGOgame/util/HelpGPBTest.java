/*
 * Mocks BillingClient's static newBuilder so that GameActivity's start builds HelpGPB around one
 * client double, whose async calls answer their listeners before returning. The builder captures
 * the purchases-updated listener, which lets a test report a purchase afterwards. The
 * acknowledgement answer is read from a field at call time, so a test can turn it into an error.
 * Each test then checks one HelpGPB behaviour, and the static mock is closed after each test.
 */
package com.synotra.LEGOgame.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.synotra.LEGOgame.GameIAP;
import com.wb.lego.marvel.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * HelpGPB as GameActivity's start creates it, with a BillingClient double that answers at once
 * as the Play Store would: products sku_1 and sku_2, sku_1 owned and not yet acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpGPBTest {

    private final BillingClient client = mock(BillingClient.class);
    private MockedStatic<BillingClient> billing;
    private PurchasesUpdatedListener purchasesUpdated;
    private BillingResult acknowledge = result(BillingResponseCode.OK);
    private HelpGPB gpb;

    @Before
    public void startWithAPlayStore() throws Exception {
        BillingClient.Builder builder = mock(BillingClient.Builder.class);
        billing = mockStatic(BillingClient.class);
        billing.when(() -> BillingClient.newBuilder(any())).thenReturn(builder);
        // Keeps the listener HelpGPB passes in, the one the store would call after a billing flow.
        when(builder.setListener(any())).thenAnswer(call -> {
            purchasesUpdated = call.getArgument(0);
            return builder;
        });
        when(builder.enablePendingPurchases()).thenReturn(builder);
        when(builder.build()).thenReturn(client);
        when(client.isReady()).thenReturn(true);
        when(client.launchBillingFlow(any(), any())).thenReturn(result(BillingResponseCode.OK));
        // Setup completes inside startConnection, so the inventory queries have already run when
        // setup() returns.
        doAnswer(call -> {
            call.<BillingClientStateListener>getArgument(0).onBillingSetupFinished(result(BillingResponseCode.OK));
            return null;
        }).when(client).startConnection(any());
        // Products come back in this order, so index 0 is sku_1 at $0.99 and index 1 is sku_2 at
        // $1.99.
        doAnswer(call -> {
            call.<SkuDetailsResponseListener>getArgument(1).onSkuDetailsResponse(result(BillingResponseCode.OK),
                    new ArrayList<>(Arrays.asList(details("sku_1", "$0.99"), details("sku_2", "$1.99"))));
            return null;
        }).when(client).querySkuDetailsAsync(any(), any());
        // Only sku_1 is owned: purchase state 0 and not yet acknowledged.
        doAnswer(call -> {
            call.<PurchasesResponseListener>getArgument(1).onQueryPurchasesResponse(result(BillingResponseCode.OK),
                    new ArrayList<>(Arrays.asList(purchase("sku_1", "token_1"))));
            return null;
        }).when(client).queryPurchasesAsync(any(), any());
        doAnswer(call -> {
            call.<AcknowledgePurchaseResponseListener>getArgument(1).onAcknowledgePurchaseResponse(acknowledge);
            return null;
        }).when(client).acknowledgePurchase(any(), any());
        doAnswer(call -> {
            // Echoes the purchase token from the consume parameters back to the listener.
            call.<ConsumeResponseListener>getArgument(1).onConsumeResponse(result(BillingResponseCode.OK),
                    call.<ConsumeParams>getArgument(0).getPurchaseToken());
            return null;
        }).when(client).consumeAsync(any(), any());

        // onCreate runs GameIAP.init, which creates HelpGPB through the mocked builder and
        // connects it.
        Robolectric.buildActivity(GameActivity.class).setup();
        gpb = GameIAP.getHelpGPB();
    }

    @After
    public void closeDouble() {
        billing.close();
    }

    @Test
    public void connectQueriesTheInventory() {
        assertEquals(GameIAP.FnInventoryQueryState.FNINVENTORYQUERYSTATE_COMPLETESUCCESS, GameIAP.getQueryState());
    }

    @Test
    public void priceByIndexAndBySku() throws Exception {
        assertEquals("$1.99", gpb.getPriceOfSku(1));
        assertEquals("$0.99", gpb.getPriceOfSku("sku_1"));
        // Index 2 lies past both products and gives an empty string, not an exception.
        assertEquals("", gpb.getPriceOfSku(2));
    }

    @Test
    public void ownedProductIsAcknowledgedButNotValidated() throws Exception {
        assertTrue(gpb.isItemPurchased(0));
        verify(client).acknowledgePurchase(any(), any());
        // Index 1 is a listed but unowned product and index 2 is out of range; both give false.
        assertFalse(gpb.isItemPurchased(1));
        assertFalse(gpb.isItemPurchased(2));
        // Security holds no publisher key, so no signature passes.
        assertFalse(gpb.isItemPurchasedAndValidated(0));
    }

    @Test
    public void failedAcknowledgeDropsThePurchase() throws Exception {
        acknowledge = result(BillingResponseCode.ERROR);
        assertFalse(gpb.isItemPurchased(0));
        assertFalse(gpb.isItemPurchased("sku_1"));
        // There is one call in all, although ownership was asked twice, by index and by sku.
        // Acknowledgement runs on the first ownership query, after the error was set, and a failed
        // one drops the purchase without a retry.
        verify(client, times(1)).acknowledgePurchase(any(), any());
    }

    @Test
    public void purchaseIsLaunchedAndAnUnsignedOneIsNotKept() throws Exception {
        // Index 1 selects sku_2; the double's launchBillingFlow answers OK.
        assertTrue(gpb.startAsyncPurchaseFlow(1));
        verify(client).launchBillingFlow(any(), any());

        purchasesUpdated.onPurchasesUpdated(result(BillingResponseCode.OK),
                new ArrayList<>(Arrays.asList(purchase("sku_2", "token_2"))));
        // -1 means no successful purchase was recorded: the reported purchase carries the literal
        // signature 'signature', which verification refuses, so it is neither counted nor kept.
        assertEquals(-1, gpb.getLastSuccessfulPurchaseIndex());
        assertFalse(gpb.isItemPurchased("sku_2"));
    }

    @Test
    public void consumeMarksTheConsumeTable() {
        // Consuming the owned sku_1 at index 0 marks its slot with 1; the table holds one int per
        // product, giving {1, 0}.
        assertTrue(gpb.cunsumeAsyncPurchase(0));
        assertArrayEquals(new int[]{1, 0}, gpb.getConsumeTable());
        // Index 1 is not owned, and consuming it returns false.
        assertFalse(gpb.cunsumeAsyncPurchase(1));
    }

    @Test
    public void compareSkusChecksLengthAndMembershipOnly() {
        // {b, a} and {a, a} pass because order and repeats are not checked; {a} fails on length
        // and {a, c} on membership.
        String[] etalon = {"a", "b"};
        assertTrue(HelpGPB.compareSkus(new String[]{"b", "a"}, etalon));
        assertTrue(HelpGPB.compareSkus(new String[]{"a", "a"}, etalon));
        assertFalse(HelpGPB.compareSkus(new String[]{"a"}, etalon));
        assertFalse(HelpGPB.compareSkus(new String[]{"a", "c"}, etalon));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static SkuDetails details(String sku, String price) throws Exception {
        // Minimal product JSON that the SkuDetails constructor parses, throwing JSONException if
        // it is malformed; the price field is what getPriceOfSku returns.
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price + "\"}");
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // Purchase JSON with purchaseState 0 and acknowledged false, paired with the literal
        // signature 'signature'.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":0,\"acknowledged\":false}", "signature");
    }
}
