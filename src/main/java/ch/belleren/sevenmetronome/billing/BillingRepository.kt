/*
 * Keeps the no-ads entitlement and product details in LocalBillingDb in step with Play billing.
 * startConnection builds the client with this object as its listener. A successful setup runs
 * querySkuDetails and queryPurchases, and their results are written to the database on ioScope.
 * Purchases made through launchBillingFlow come back through onPurchasesUpdated, which stores them
 * and recomputes the entitlement. startConnection must run before endConnection or
 * launchBillingFlow; until it does, playStoreBillingClient is uninitialized and reading it throws.
 * getInstance keeps a single instance per process.
 */
package ch.belleren.sevenmetronome.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Joins the Play billing client and the local billing cache. The product details and the no-ads
 * entitlement are written to LocalBillingDb, and the UI observes them from there.
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Assigned only in startConnection, and each call replaces the client built before.
     */
    private lateinit var playStoreBillingClient: BillingClient

    private val localCacheBillingClient: LocalBillingDb

    init {
        // Read as a value, LocalBillingDb.Companion is the Java field, not the nested class.
        val databases = LocalBillingDb.Companion
        localCacheBillingClient = databases.getDatabase(application)
    }

    // The database refuses writes on the main thread.
    private val ioScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * Both LiveData come straight from the DAOs, so observers get cached rows even before the
     * client connects.
     */
    val noAdsLiveData: LiveData<NoAds> = localCacheBillingClient.noAdsDao.observe()

    val skuDetailsLiveData: LiveData<NoAdsSkuDetails> = localCacheBillingClient.skuDetailsDao.observe()

    fun startConnection() {
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
        }
    }

    fun endConnection() {
        playStoreBillingClient.endConnection()
    }

    /**
     * On any other response code nothing is queried, and no retry is made here.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
        }
    }

    /**
     * Reconnects with the same client and listener; every disconnect triggers one more
     * startConnection.
     */
    override fun onBillingServiceDisconnected() {
        playStoreBillingClient.startConnection(this)
    }

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(NO_ADS_SKU))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // A failed query or a null list leaves the cached details as they were; each returned
        // entry is stored through insertPurchase.
        playStoreBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                ioScope.launch {
                    skuDetailsList.forEach { localCacheBillingClient.skuDetailsDao.insertPurchase(it) }
                }
            }
        }
    }

    private fun queryPurchases() {
        playStoreBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Recomputed from the whole owned list, so an empty list records the entitlement
                // as off.
                ioScope.launch { recordEntitlement(purchases) }
            }
        }
    }

    /**
     * The entitlement is on only while a completed purchase of the no-ads product is owned; a
     * pending one does not count.
     */
    private suspend fun recordEntitlement(purchases: List<Purchase>) {
        // For example, a remove_ads purchase in PENDING state gives false, and the same purchase
        // once PURCHASED gives true.
        val entitled = purchases.any {
            it.purchaseState == Purchase.PurchaseState.PURCHASED && it.skus.contains(NO_ADS_SKU)
        }
        // A row is written on every call, whether the result is true or false.
        localCacheBillingClient.noAdsDao.insertItems(arrayOf(NoAds(entitled)))
    }

    /**
     * SkuDetails is rebuilt from the cached originalJson, so the flow can start from the stored
     * row without a new query.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: NoAdsSkuDetails) {
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(SkuDetails(skuDetails.originalJson))
            .build()
        playStoreBillingClient.launchBillingFlow(activity, params)
    }

    /**
     * Codes other than OK and ITEM_ALREADY_OWNED, such as a cancelled flow, change nothing here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> if (purchases != null) {
                ioScope.launch {
                    // Both steps run in one coroutine, so purchases are stored before the
                    // entitlement is recomputed.
                    localCacheBillingClient.purchaseDao.insertAll(*purchases.toTypedArray())
                    recordEntitlement(purchases)
                }
            }
            // The product is owned, but this callback does not carry it, so the owned list is
            // queried again to record the entitlement.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> queryPurchases()
        }
    }

    companion object {
        const val NO_ADS_SKU = "remove_ads"

        @Volatile
        private var INSTANCE: BillingRepository? = null

        fun getInstance(application: Application): BillingRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(application).also { INSTANCE = it }
            }
    }
}
