/*
 * Loads the user's shelf and, when the store feature is on, the store catalogue, either from the
 * last API responses saved in the Api database or from the network, and hands both to the content
 * manager. Each source has its own volatile state that moves from NothingToDo to ToLoad to Loading
 * and back. publishContents acts only when both are back at NothingToDo, so whichever source
 * finishes last triggers the one publish. The login object's type picks the request parameters and
 * the database id (editor, app studio or workspace), and only a Distrib login fetches a store.
 * Store books are filtered against in-app billing details before publishing, and storeEnabled
 * stays false until init reads it from the config.
 */
package com.talmelin.core.managers.store;

import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.store.APIStoreParams;
import com.talmelin.core.apis.v2.APIRetrofitErrorV2;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.store.APIStoreParamsDistrib;
import com.talmelin.core.apis.v2.store.APIStoreParamsLMS;
import com.talmelin.core.apis.v2.store.APIStoreParamsV2;
import com.talmelin.core.apis.v2.store.APIStoreResponseV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.database.core.IDatabaseApi;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.InAppManager;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.store.BookStore;
import com.talmelin.core.models.store.GroupStore;
import com.talmelin.core.services.ConnectivityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose fields are shared by main-thread handler tasks, network callbacks and the
 * background threads that save or restore responses.
 */
public class StoreManager
{
    /**
     * Outcome reported to listeners through ShelfStoreLoadingEvent.
     */
    public enum LoadingState {LOADING, LOADING_SUCCESS, LOADING_ERROR}
    /**
     * Per-source progress: ToLoad is set by startLoading, Loading when the posted fetch task runs,
     * and NothingToDo once the source is saved, restored, skipped or has failed.
     */
    private enum LoadState {NothingToDo, ToLoad, Loading};

    /**
     * Posted with LOADING when a load starts and LOADING_SUCCESS after a publish, both only while
     * showLoading is true, and with LOADING_ERROR on any fetch failure.
     */
    public class ShelfStoreLoadingEvent
    {
        private final LoadingState state;

        public ShelfStoreLoadingEvent(LoadingState state)
        {
            this.state = state;
        }

        public LoadingState getState()
        {
            return state;
        }
    }

    /**
     * Carries no data; posted when an auto-load was requested and either no cached shelf exists or
     * the cached contents have just been published.
     */
    public class ShelfStoreAutoLoadingEvent {}

    private static StoreManager instance;

    /**
     * API-call types under which responses are stored in the database; init migrates rows written
     * under older type names.
     */
    private final String shelfKey = "shelf";
    private final String storeKey = "store";
    private boolean storeEnabled = false;

    /**
     * Volatile because background threads write these states while the main thread and other
     * threads read them through isIdle.
     */
    private volatile LoadState shelfState = LoadState.NothingToDo;
    private volatile LoadState storeState = LoadState.NothingToDo;
    private APIStoreResponseV2 shelfResponse;
    private APIStoreResponseV2 storeResponse;
    /**
     * synchronized is reentrant, so this flag is what stops a nested publishContents call made on
     * the same thread while a publish is in progress.
     */
    private boolean updatingContents = false;

    /**
     * Chooses whether LOADING and LOADING_SUCCESS events are posted: true for network loads and
     * auto-loads, false when cached contents are restored silently.
     */
    private boolean showLoading = false;
    /**
     * Set by getLastContents; consumed by postAutoLoad either at once or after the next publish.
     */
    private boolean pendingAutoLoad = false;

    public StoreManager()
    {
    }

    public static StoreManager getInstance()
    {
        if (instance == null)
            instance = new StoreManager();
        return (instance);
    }

    /**
     * Must run before the other methods, since storeEnabled is false until read here.
     */
    public void init()
    {
        storeEnabled = ConfigManager.getInstance().getConfigApp().features.store.getValue();

        // Update database if needed
        if (!getDatabase().hasType(shelfKey))
        {
            // Migration runs only while no "shelf" rows exist, and the order matters: old "store"
            // rows become "shelf" first, which frees "store" for the old "real_store" rows renamed
            // next.
            getDatabase().renameLastAPICallType(storeKey, shelfKey);
            getDatabase().renameLastAPICallType("real_" + storeKey, storeKey);
        }
    }

    public boolean isEnabled()
    {
        return (storeEnabled);
    }

    private IDatabaseApi getDatabase()
    {
        return ((IDatabaseApi)DatabaseManager.getManagerByCategory("Api"));
    }

    /**
     * Ignored while either source is still in progress, so overlapping calls cannot start a second
     * pair of requests.
     */
    public void getContents()
    {
        if (!isIdle())
            return;

        // Set before startLoading because startLoading posts the LOADING event only when
        // showLoading is true.
        showLoading = true;
        startLoading();

        // Fetch web shelf
        fetchShelf();

        // Fetch web store
        if (storeEnabled)
            fetchStore();
    }

    private boolean isIdle()
    {
        return (shelfState == LoadState.NothingToDo && storeState == LoadState.NothingToDo);
    }

    /**
     * Returns true when no cached shelf exists, telling the caller a network load is needed. Only
     * a Distrib login reads a cached store. For example, a Distrib login with a cached shelf but
     * none for the store restores the shelf alone and returns false.
     */
    public boolean getLastContents(boolean autoLoad)
    {
        String shelf = null;
        String store = null;

        // Load last shelf & store
        Object currentUserInfos = UsersManager.getInstance().getUserInfos();
        String userId = UsersManager.getInstance().getUserId();
        if (currentUserInfos instanceof APILoginResponseV2)
        {
            shelf = getDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().editor.intValue(), userId, shelfKey);
        }
        else if (currentUserInfos instanceof APILoginResponseDistrib)
        {
            shelf = getDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, shelfKey);
            if (storeEnabled)
                store = getDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, storeKey);
        }
        else if (currentUserInfos instanceof APILoginResponseLMS)
        {
            shelf = getDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().workspace_id, userId, shelfKey);
        }

        // Stored before the restore thread starts, so the publish at the end of the restore posts
        // the auto-load event; with no cache, the event is posted at once instead.
        pendingAutoLoad = autoLoad;
        if (shelf != null)
        {
            // A cache restore posts no LOADING or LOADING_SUCCESS events.
            showLoading = false;
            new Thread(new CacheLoadTask(shelf, store)).start();
        }
        else if (autoLoad)
        {
            postAutoLoad();
        }

        return (shelf == null);
    }

    // Restores the cached shelf and store responses
    class CacheLoadTask implements Runnable
    {
        final String shelfJson;
        final String storeJson;

        public CacheLoadTask(String shelf, String store)
        {
            shelfJson = shelf;
            storeJson = store;
        }

        @Override
        public void run()
        {
            // A null shelf leaves the states untouched; getLastContents only starts this task with
            // a non-null shelf.
            if (shelfJson == null)
                return;

            Gson gson = new Gson();
            // Marks both sources ToLoad so a getContents call arriving during the restore sees the
            // manager as busy; the shelf is then cleared straight away, while the store stays
            // ToLoad until applyPurchaseDetails finishes.
            startLoading();
            shelfResponse = gson.fromJson(shelfJson, APIStoreResponseV2.class);
            shelfState = LoadState.NothingToDo;

            // With the store disabled or no cached store, there is no store to restore, so
            // storeState is cleared along with shelfState.
            if (!storeEnabled || storeJson == null)
            {
                storeState = LoadState.NothingToDo;
                // Passing true lets the content manager skip the update when the cached data
                // matches what it already holds.
                publishContents(true);
            }
            else
            {
                storeResponse = gson.fromJson(storeJson, APIStoreResponseV2.class);
                // Cached store books still go through billing filtering; onlyIfChanged true
                // reaches publishContents only on the offline path, while the other paths publish
                // with false.
                applyPurchaseDetails(showLoading, true);
            }
        }
    }

    /**
     * Runs on the looper of the calling thread. A V2 login requests the shelf directly with its
     * session and token. Distrib and LMS logins first ask the v2 API for a cache token and request
     * the shelf whether or not one was obtained.
     */
    private void fetchShelf() {
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            shelfState = LoadState.Loading;
            Object currentUserInfos = UsersManager.getInstance().getUserInfos();
            if (currentUserInfos instanceof APILoginResponseV2) {
                APILoginResponseV2 loginV2 = (APILoginResponseV2) currentUserInfos;
                APIStoreParamsV2 params = new APIStoreParamsV2(loginV2.session, loginV2.token);
                APIManager.getCurrentAPI().shelf(params, new APICallback<Object>()
                {
                    @Override
                    public void onError(APIError error) {
                        onShelfError(error);
                    }

                    @Override
                    public void onSuccess(APIResponse<?> response) {
                        saveShelf(response);
                    }
                });
            } else if ((currentUserInfos instanceof APILoginResponseDistrib) ||
                    (currentUserInfos instanceof APILoginResponseLMS)) {
                APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
                api.getCacheToken(ConfigManager.getInstance().getConfigApp().getAppStudioId(),
                        UsersManager.getInstance().getUserToken(), new APICallback<Object>() {
                            @Override
                            public void onError(APIError error) {
                                Log.d("Shelf", "CacheToken: " + error.getMessage());
                                fetchShelfWithToken(null);
                            }

                            @Override
                            public void onSuccess(APIResponse<?> response) {
                                // An empty token is turned into null, so the shelf request is sent
                                // without a cache token, the same as when the token call fails.
                                String token = (String) response.getResponse();
                                Log.d("Shelf", "CacheToken: " + token);
                                fetchShelfWithToken(token.isEmpty() ? null : token);
                            }
                        });
            }
        }, 0);
    }

    /**
     * Only a Distrib login has a store to fetch; any other login clears storeState and publishes
     * so the shelf is not held back waiting on it.
     */
    private void fetchStore() {
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            storeState = LoadState.Loading;
            Object currentUserInfos = UsersManager.getInstance().getUserInfos();
            if (currentUserInfos instanceof APILoginResponseDistrib) {
                APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
                api.getCacheToken(ConfigManager.getInstance().getConfigApp().getAppStudioId(),
                        UsersManager.getInstance().getUserToken(), new APICallback<Object>() {
                            @Override
                            public void onError(APIError error) {
                                Log.d("Store", "CacheToken: " + error.getMessage());
                                fetchStoreWithToken(null);
                            }

                            @Override
                            public void onSuccess(APIResponse<?> response) {
                                String token = (String) response.getResponse();
                                Log.d("Store", "CacheToken: " + token);
                                fetchStoreWithToken(token.isEmpty() ? null : token);
                            }
                        });
            } else {
                storeState = LoadState.NothingToDo;
                // If the shelf is still loading, this publish does nothing, and the shelf's own
                // completion will publish both.
                publishContents(false);
            }
        }, 0);
    }

    /**
     * Runs off the main thread: stores the response under the id that matches the login type, then
     * clears shelfState and tries to publish.
     */
    private void saveShelf(APIResponse<?> response) {
        new Thread(() -> {
            shelfResponse = (APIStoreResponseV2) response.getResponse();
            Object currentUserInfos = UsersManager.getInstance().getUserInfos();
            String userId = UsersManager.getInstance().getUserId();
            if (currentUserInfos instanceof APILoginResponseV2) {
                getDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().editor.intValue(), userId, shelfKey, shelfResponse);
            } else if (currentUserInfos instanceof APILoginResponseDistrib) {
                getDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, shelfKey, shelfResponse);
            } else if (currentUserInfos instanceof APILoginResponseLMS) {
                getDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().workspace_id, userId, shelfKey, shelfResponse);
            }
            shelfState = LoadState.NothingToDo;
            publishContents(false);
        }).start();
    }

    /**
     * Only a Distrib login keeps the response; the saved store is then filtered against billing
     * details, which clears storeState and publishes.
     */
    private void saveStore(APIResponse<?> response) {
        new Thread(() -> {
            Object currentUserInfos = UsersManager.getInstance().getUserInfos();
            if (currentUserInfos instanceof APILoginResponseDistrib) {
                storeResponse = (APIStoreResponseV2) response.getResponse();
                String userId = UsersManager.getInstance().getUserId();
                getDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, storeKey, storeResponse);
                applyPurchaseDetails(false, false);
            }
        }).start();
    }

    /**
     * Called from several threads, hence synchronized. Example: the shelf finishes first while
     * storeState is Loading, so nothing happens; when the store finishes, both are idle and shelf
     * and store are published together.
     */
    private synchronized void publishContents(boolean onlyIfDataChanged) {
        if (isIdle() && !updatingContents) {
            updatingContents = true;

            try {
                    // A failure here is only logged, so license checks and update events still
                    // follow.
                    ContentManager.getInstance().setContents(UsersManager.getInstance().getUserId(), shelfResponse, storeResponse, onlyIfDataChanged, true);
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("StoreManager", e.getMessage());
            }

            // Runs after the contents are set, so the license check sees the new shelf and store.
            LicenseManager.getInstance().checkLicenses();

            EventsManager.getInstance().publishShelfContentUpdateEvent();
            if (storeEnabled)
                EventsManager.getInstance().publishStoreContentUpdateEvent();
            if (showLoading)
                EventsManager.getEventBus().post(new StoreManager.ShelfStoreLoadingEvent(StoreManager.LoadingState.LOADING_SUCCESS));
            updatingContents = false;
            // An auto-load requested alongside a cache restore is announced only after the cached
            // contents are published.
            if (pendingAutoLoad)
                postAutoLoad();
        }
    }

    /**
     * showLoading is turned on so the next publish posts LOADING_SUCCESS.
     */
    private void postAutoLoad()
    {
        pendingAutoLoad = false;
        showLoading = true;
        EventsManager.getEventBus().post(new StoreManager.ShelfStoreAutoLoadingEvent());
    }

    /**
     * Clears updatingContents so a new publish can run. With the store disabled, storeState is
     * left as it is, so only shelfState has to return to NothingToDo before the manager is idle.
     */
    private void startLoading()
    {
        updatingContents = false;
        shelfState = LoadState.ToLoad;
        if (storeEnabled)
            storeState = LoadState.ToLoad;

        if (showLoading)
            EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING));
    }

    /**
     * Distrib requests use the login session and app studio id, and LMS requests use the user
     * token; the cache token, possibly null, is attached to either. Other login types send
     * nothing.
     */
    private void fetchShelfWithToken(String token) {
        Object currentUserInfos = UsersManager.getInstance().getUserInfos();
        if (currentUserInfos instanceof APILoginResponseDistrib) {
            APILoginResponseDistrib loginDistrib = (APILoginResponseDistrib) currentUserInfos;
            ConfigApp config = ConfigManager.getInstance().getConfigApp();
            APIStoreParams params = new APIStoreParamsDistrib(loginDistrib.getSession(), config.appStudio_id);
            params.mCacheToken = token;
            APIManager.getCurrentAPI().shelf(params, new APICallback<Object>()
            {
                @Override
                public void onError(APIError error) {
                    onShelfError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    saveShelf(response);
                }
            });
        } else if (currentUserInfos instanceof APILoginResponseLMS) {
            APIStoreParams params = new APIStoreParamsLMS(UsersManager.getInstance().getUserToken());
            params.mCacheToken = token;
            APIManager.getCurrentAPI().shelf(params, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onShelfError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    saveShelf(response);
                }
            });
        }
    }

    /**
     * Uses the current API cast to the v2 service for its store call, with the same Distrib
     * parameters as the shelf request.
     */
    private void fetchStoreWithToken(String token) {
        Object currentUserInfos = UsersManager.getInstance().getUserInfos();
        if (currentUserInfos instanceof APILoginResponseDistrib) {
            APILoginResponseDistrib loginDistrib = (APILoginResponseDistrib) currentUserInfos;
            ConfigApp config = ConfigManager.getInstance().getConfigApp();
            APIStoreParams params = new APIStoreParamsDistrib(loginDistrib.getSession(), config.appStudio_id);
            params.mCacheToken = token;
            APIServiceV2 api = (APIServiceV2) APIManager.getCurrentAPI();
            api.store(params, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onStoreError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    saveStore(response);
                }
            });
        }
    }

    /**
     * Keeps only store books the billing service knows. Offline, when billing is not ready, or on
     * a billing error, every group's books are cleared while the groups stay. Example: a group
     * holding books with ids "a", "" and "b" sends ["a", "b"]; if details come back only for "a",
     * the group keeps that single book, marked buyable.
     */
    private void applyPurchaseDetails(boolean sendEvent, boolean onlyIfChanged)
    {
        if (!ConnectivityService.isConnected())
        {
            if (storeResponse != null)
            {
                for (GroupStore grp : storeResponse)
                    grp.books.clear();
            }
            storeState = LoadState.NothingToDo;
            publishContents(onlyIfChanged);
            return;
        }

        ArrayList<String> productIds = new ArrayList<>();
        if (storeResponse != null)
        {
            for (GroupStore groupStore : storeResponse)
            {
                for (BookStore bookStore : groupStore.books)
                {
                    String productId = bookStore.getInAppPurchaseId();
                    // Books with an empty purchase id are left out of the request, so they can
                    // never get details and are dropped from their group.
                    if (!productId.isEmpty())
                        productIds.add(productId);
                }
            }
        }

        if (InAppManager.getInstance().isReady())
        {
            InAppManager.getInstance().queryPurchases();
            InAppManager.getInstance().requestDetails(productIds, new InAppManager.SkuDetailsListener() {
                @Override
                public void onSuccess(List<SkuDetails> skuDetailsList)
                {
                    if (storeResponse != null)
                    {
                        // Index by SKU so each book's purchase id can be matched directly.
                        Map<String, SkuDetails> details = new HashMap<>();
                        for (SkuDetails skuDetail : skuDetailsList)
                            details.put(skuDetail.getSku(), skuDetail);

                        for (GroupStore groupStore : storeResponse)
                        {
                            ArrayList<BookStore> validBooks = new ArrayList<>();
                            for (BookStore bookStore : groupStore.books)
                            {
                                String productId = bookStore.getInAppPurchaseId();
                                if (details.containsKey(productId))
                                {
                                    bookStore.skuDetails = details.get(productId);
                                    bookStore.buyable = true;
                                    // A book counts as bought when the billing manager holds a
                                    // purchase for its id.
                                    bookStore.bought = InAppManager.getInstance().getPurchase(productId) != null;
                                    validBooks.add(bookStore);
                                }
                            }
                            // The group's list is replaced, so books with no matching details
                            // disappear from the published store.
                            groupStore.books = validBooks;
                        }
                    }
                    // storeState is cleared only after filtering, so a publish triggered by the
                    // shelf meanwhile stays blocked until the store is ready.
                    storeState = LoadState.NothingToDo;
                    publishContents(false);
                }

                @Override
                public void onError(int responseCode)
                {
                    if (storeResponse != null)
                    {
                        for (GroupStore grp : storeResponse)
                            grp.books.clear();
                    }
                    storeState = LoadState.NothingToDo;
                    publishContents(false);
                }
            });
        }
        else
        {
            if (storeResponse != null)
            {
                for (GroupStore grp : storeResponse)
                    grp.books.clear();
            }
            storeState = LoadState.NothingToDo;
            publishContents(false);
        }
    }

    /**
     * Clears only shelfState and posts LOADING_ERROR whatever showLoading is; no publish is
     * attempted from here. Retrofit errors are also passed to the v2 service's error handling.
     */
    private void onShelfError(APIError error) {
        shelfState = LoadState.NothingToDo;
        EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING_ERROR));
        if (error instanceof APIRetrofitErrorV2)
        {
            APIServiceV2.onError((APIRetrofitErrorV2) error);
        }
    }

    /**
     * Same handling as a shelf failure, applied to storeState.
     */
    private void onStoreError(APIError error) {
        storeState = LoadState.NothingToDo;
        EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING_ERROR));
        if (error instanceof APIRetrofitErrorV2)
        {
            APIServiceV2.onError((APIRetrofitErrorV2) error);
        }
    }
}
