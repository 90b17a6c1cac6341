/*
 * Acts as a general adapter: one class implements many callback and provider interfaces, and most
 * methods cast the shared delegate field to the type they need. An instance therefore works only
 * through the methods that match what it was built with. The type field is fixed at construction;
 * it picks the delegate in the int constructor and the branch taken in provide and accept. The
 * largest path is the ad network registry: initAdNetwork records a network's ids in
 * AdNetworkIdStore, starts its SDK and stores it in a HashMap keyed by AdNetworkEnum, which
 * getAdNetwork then reads. A process-wide instance built over SharedPreferencesStore comes from
 * getInstance.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.zzg;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;
import com.google.android.gms.internal.ads.zzbud;
import com.google.common.util.concurrent.ListenableFuture;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdNetworkModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdNetworkManager implements AdLoadCallback, AdShowCallback, AdEventListener, SignalCallbacks, AdRewardListener, AdErrorListener, AdImpressionListener, AdCloseListener, zzg, AdStateListener, ConsentListener, AdPlaybackListener, AdLifecycleListener, AdNetworkListener, AdDataListener
{
    /**
     * Created lazily by getOrCreateInstance while holding the class lock.
     */
    public static AdNetworkManager instance;
    /**
     * Holds whatever object the calling method expects; its runtime type depends on the
     * constructor and must match the method used, or the cast there throws ClassCastException.
     */
    public Object delegate;
    /**
     * Selects the branch in provide and accept and, in the int constructor, which delegate is
     * created.
     */
    public final int type;

    /**
     * Type 9 leaves delegate null and type 20 gives an empty CopyOnWriteArrayList. Every other
     * value gives an empty HashMap, which the network registry methods need.
     */
    public AdNetworkManager(int type)
    {
        this.type = type;
        switch (type)
        {
            case 9:
                break;
            default:
                HashMap hashMap = new HashMap();
                this.delegate = hashMap;
                break;
            case 20:
                this.delegate = new CopyOnWriteArrayList();
                break;
        }
    }

    public AdNetworkManager(Object delegate, int type)
    {
        this.type = type;
        this.delegate = delegate;
    }

    /**
     * Builds the singleton's state with type fixed at 0: the preferences store for the context is
     * initialized and then loaded before the constructor returns.
     */
    public AdNetworkManager(Context context)
    {
        this.type = 0;
        SharedPreferencesStore store = SharedPreferencesStore.getInstance(context);
        this.delegate = store;
        store.initialize();
        store.load();
    }

    /**
     * Passes the application context, so the stored singleton does not keep the caller's context,
     * such as an activity.
     */
    public static synchronized AdNetworkManager getInstance(Context context)
    {
        AdNetworkManager manager;
        synchronized (AdNetworkManager.class)
        {
            manager = getOrCreateInstance(context.getApplicationContext());
        }
        return manager;
    }

    /**
     * The first call builds the instance from its context; later calls return the same instance
     * and ignore their argument.
     */
    public static synchronized AdNetworkManager getOrCreateInstance(Context context)
    {
        AdNetworkManager manager;
        synchronized (AdNetworkManager.class)
        {
            if (instance == null)
            {
                instance = new AdNetworkManager(context);
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * Reads the registry and returns null when initAdNetwork has not yet run for that enum; it
     * requires a HashMap delegate.
     */
    public AdNetwork getAdNetwork(AdNetworkEnum adNetworkEnum)
    {
        AdNetwork adNetwork;
        Logger.log(3, Logger.tag("AdNetworkManager"), "getAdNetwork", null);
        HashMap hashMap = (HashMap) this.delegate;
        adNetwork = (AdNetwork) hashMap.get(adNetworkEnum);
        return adNetwork;
    }

    public void initAdNetwork(Context context, AdNetworkEnum adNetworkEnum, AdNetworkModel adNetworkModel)
    {
        Logger.log(3, Logger.tag("AdNetworkManager"), "initAdNetwork", null);
        HashMap hashMap = (HashMap) this.delegate;
        // Only the first call per network creates and starts it. Later calls, even with different
        // parameters, leave both the stored network and the ids in AdNetworkIdStore as they are.
        if (!hashMap.containsKey(adNetworkEnum))
        {
            Logger.log(3, Logger.tag("AdNetworkManager"), "adNetwork ".concat(adNetworkEnum.name()).concat(" added to HashMap"), null);
            Logger.log(3, Logger.tag("AdNetworkManager"), "getAdNetworkClassByName " + adNetworkEnum, null);
            AdNetwork adNetwork;
            switch (adNetworkEnum)
            {
                case TAPSELL:
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init tapsell", null);
                    // Each branch first records the ids from adNetworkModel in AdNetworkIdStore;
                    // the start calls below read them back from that store.
                    AdNetworkIdStore.getInstance().ids.tapsellId = adNetworkModel.getParams().getId();
                    adNetwork = new TapsellAdNetwork(context);
                    break;
                case UNITY_ADS:
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init unity", null);
                    AdNetworkIdStore.getInstance().ids.unityAdId = adNetworkModel.getParams().getId();
                    adNetwork = new UnityAdsNetwork();
                    adNetwork.setAdNetworkEnum(AdNetworkEnum.UNITY_ADS);
                    UnityAdsNetwork.initialize(context, AdNetworkIdStore.getInstance().ids.unityAdId);
                    break;
                case AD_MOB:
                {
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init adMob", null);
                    AdNetworkIdStore.getInstance().ids.adMobId = adNetworkModel.getParams().getId();
                    adNetwork = new TapsellAdNetwork();
                    adNetwork.setAdNetworkEnum(AdNetworkEnum.AD_MOB);
                    String adMobId = AdNetworkIdStore.getInstance().ids.adMobId;
                    // When the MobileAds class is absent, AdMob is not started, but the network is
                    // still put in the registry below, so later calls for AD_MOB do nothing.
                    if (!ClassUtils.isClassAvailable("com.google.android.gms.ads.MobileAds"))
                    {
                        Logger.error("AdMobImp", "admob imp error");
                        break;
                    }
                    // AdMob is started here only when the TAPSELL_ADMOB_AUTO_INITIALIZE meta-data
                    // flag is enabled for the app.
                    if (AdNetwork.isMetaDataEnabled(context, "TAPSELL_ADMOB_AUTO_INITIALIZE"))
                    {
                        Logger.log(3, Logger.tag("AdMobImp"), "initializing", null);
                        MobileAds.initialize(context, new AdMobInitializationListener(0));
                    }
                    break;
                }
                case CHARTBOOST:
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init chartBoost", null);
                    AdNetworkIdStore.getInstance().ids.chartBoostId = adNetworkModel.getParams().getId();
                    AdNetworkIdStore.getInstance().ids.chartBoostSig = adNetworkModel.getParams().getSignature();
                    adNetwork = new ChartboostNetwork();
                    adNetwork.setAdNetworkEnum(AdNetworkEnum.CHARTBOOST);
                    ChartboostNetwork.initialize(context, AdNetworkIdStore.getInstance().ids.chartBoostId, AdNetworkIdStore.getInstance().ids.chartBoostSig);
                    break;
                case FACEBOOK:
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init facebook", null);
                    AdNetworkIdStore.getInstance().ids.facebookId = adNetworkModel.getParams().getId();
                    adNetwork = new FacebookNetwork();
                    adNetwork.setAdNetworkEnum(AdNetworkEnum.FACEBOOK);
                    FacebookNetwork.initialize(context);
                    break;
                case APPLOVIN:
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init applovin", null);
                    AdNetworkIdStore.getInstance().ids.appLovinId = adNetworkModel.getParams().getId();
                    adNetwork = new AppLovinNetwork();
                    adNetwork.setAdNetworkEnum(AdNetworkEnum.APPLOVIN);
                    AppLovinNetwork.initialize(context, AdNetworkIdStore.getInstance().ids.appLovinId);
                    break;
                case MINTEGRAL:
                {
                    Logger.log(3, Logger.tag("AdNetworkManager"), "init mintegral", null);
                    AdNetworkIdStore.getInstance().ids.mintegralId = adNetworkModel.getParams().getId();
                    AdNetworkIdStore.getInstance().ids.mintegralKey = adNetworkModel.getParams().getKey();
                    adNetwork = new MintegralNetwork();
                    adNetwork.setAdNetworkEnum(AdNetworkEnum.MINTEGRAL);
                    // Same guard as AdMob: without the Mintegral SDK class, the network is
                    // registered but not started.
                    if (!ClassUtils.isClassAvailable("com.mbridge.msdk.MBridgeSDK"))
                    {
                        Logger.error("MintegralImp", "mintegral imp error");
                        break;
                    }
                    String mintegralId = AdNetworkIdStore.getInstance().ids.mintegralId;
                    String mintegralKey = AdNetworkIdStore.getInstance().ids.mintegralKey;
                    // Mintegral's start is handed to AsyncRunner as a DeferredTask rather than run
                    // inline here.
                    AsyncRunner.execute(new DeferredTask(adNetwork, context, mintegralId, mintegralKey, 16));
                    break;
                }
                // Any other network falls back to a TapsellAdNetwork built from the context.
                default:
                    adNetwork = new TapsellAdNetwork(context);
                    break;
            }
            hashMap.put(adNetworkEnum, adNetwork);
        }
    }

    @Override
    public final ResolvedValue resolve(ResolveRequest request)
    {
        return ((Resolver) this.delegate).resolve(request);
    }

    /**
     * Clears every stored preference while holding both this object's monitor and the store's
     * lock; apply() updates memory at once and writes to disk in the background.
     */
    public synchronized void clearStorage()
    {
        SharedPreferencesStore store = (SharedPreferencesStore) this.delegate;
        store.lock.lock();
        try
        {
            store.prefs.edit().clear().apply();
        }
        finally
        {
            store.lock.unlock();
        }
    }

    /**
     * Maps the outcome of an app set ID task, changing it only when the task is finished, not
     * cancelled, and failed with a StatusException. Codes 43001, 43002, 43003 and 17 ask the
     * client for a new task. Codes 43000 and 15 are replaced by a failed task with a readable
     * message. Any other code, a success or a cancellation returns the task unchanged; for
     * example, code 43002 yields the client's getAppSetId() task.
     */
    @Override
    public final Object then(TaskResult task)
    {
        AppSetIdHolder holder = (AppSetIdHolder) this.delegate;
        TaskResult result;
        if (task.isDone() && !task.cancelled)
        {
            Exception exception = task.getException();
            if (exception instanceof StatusException)
            {
                int code = ((StatusException) exception).status.code;
                if (code != 43001 && code != 43002 && code != 43003 && code != 17)
                {
                    if (code == 43000)
                    {
                        Exception error = new Exception("Failed to get app set ID due to an internal error. Please try again later.");
                        TaskResult failedTask = new TaskResult();
                        failedTask.setException(error);
                        task = failedTask;
                    }
                    else if (code == 15)
                    {
                        Exception error = new Exception("The operation to get app set ID timed out. Please try again later.");
                        result = new TaskResult();
                        result.setException(error);
                        return result;
                    }
                }
                else
                {
                    // these codes fall back to querying the client directly
                    task = ((AppSetIdClient) holder.client).getAppSetId();
                }
            }
        }
        result = task;
        return result;
    }

    /**
     * Applies the flag to the service client, then attaches the context, wrapped in
     * WrappedContext, to its remote. Any throwable from attach is wrapped in RemoteCallException
     * and rethrown as a ServiceException whose cause is the original throwable.
     */
    @Override
    public final void configure(boolean setConsent, Context context, ConsentRequest request) throws ServiceException
    {
        Object client = ((ServiceHolder) this.delegate).client;
        try
        {
            ((ServiceClient) client).setEnabled(setConsent);
            ServiceClient serviceClient = (ServiceClient) client;
            try
            {
                serviceClient.remote.attach(new WrappedContext(context));
                return;
            }
            catch (Throwable e)
            {
                throw new RemoteCallException(e);
            }
        }
        catch (RemoteCallException e)
        {
            throw new ServiceException(e.getCause());
        }
    }

    /**
     * Fetches the SignalLoader from the client's lazy provider on each call and starts loading
     * with the request's h field; the future returned is the loader's own.
     */
    @Override
    public final ListenableFuture loadAsync(zzbud adRequest)
    {
        return ((SignalLoader) ((LazyProvider) ((AppSetIdClient) this.delegate).provider).get()).load(adRequest.h);
    }

    /**
     * Each of the three signal callbacks forwards to the SignalCallbackDelegate; a RemoteException
     * is handed to zzo.zzh and not rethrown, so callers never see it.
     */
    @Override
    public final void onFailure(AdError adError)
    {
        try
        {
            ((SignalCallbackDelegate) this.delegate).onError(adError.zza());
        }
        catch (RemoteException e)
        {
            zzo.zzh("", e);
        }
    }

    /**
     * Forwards a failure message, handling RemoteException as in onFailure(AdError).
     */
    @Override
    public final void onFailure(String string)
    {
        try
        {
            ((SignalCallbackDelegate) this.delegate).onFailureMessage(string);
        }
        catch (RemoteException e)
        {
            zzo.zzh("", e);
        }
    }

    /**
     * Forwards the signals string, with the same RemoteException handling.
     */
    @Override
    public final void onSuccess(String string)
    {
        try
        {
            ((SignalCallbackDelegate) this.delegate).onSignals(string);
        }
        catch (RemoteException e)
        {
            zzo.zzh("", e);
        }
    }

    /**
     * Creates an empty EnumSet for the parameterized type held in delegate. For example,
     * EnumSet<AdNetworkEnum> yields EnumSet.noneOf(AdNetworkEnum.class). A raw EnumSet, or one
     * whose argument is a type variable or wildcard, throws IllegalTypeException.
     */
    @Override
    public final Object construct()
    {
        Type type = (Type) this.delegate;
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalTypeException("Invalid EnumSet type: " + type.toString());
        }
        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(elementType instanceof Class)) {
            throw new IllegalTypeException("Invalid EnumSet type: " + type.toString());
        }
        return EnumSet.noneOf((Class) elementType);
    }

    /**
     * Type 9 reads from a NullableValueHolder and throws IllegalStateException when none was
     * supplied, as after the int constructor, which leaves delegate null for type 9. Every other
     * type returns the current value of an AtomicBoolean delegate, boxed.
     */
    @Override
    public final Object provide()
    {
        switch (this.type)
        {
            case 9:
                NullableValueHolder holder = (NullableValueHolder) this.delegate;
                if (holder == null)
                {
                    throw new IllegalStateException();
                }
                return holder.provide();
            default:
                return ((AtomicBoolean) this.delegate).get();
        }
    }

    /**
     * Forwards a click to the listener obtained from the ad view's provider at call time.
     */
    @Override
    public final void zzb()
    {
        ((AdClickListener) ((AdView2) this.delegate).clickListenerProvider.get()).onAdClicked();
    }

    /**
     * Records the event with the view's own tracker first, then with the one from its provider.
     */
    @Override
    public final void zzc()
    {
        AdView2 adView = (AdView2) this.delegate;
        adView.getEventTracker().track();
        ((EventTracker) adView.trackerProvider.get()).track();
    }

    /**
     * Tries the named security providers in fixed order, skipping any not installed, and returns
     * the first result that selectProvider produces without throwing. Only the first failure is
     * kept as the cause. When no listed provider is installed, the GeneralSecurityException has a
     * null cause.
     */
    @Override
    public final Object getEngine(String string) throws GeneralSecurityException {
    final String providerNames[] = { "GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt" };
    ArrayList  list = new ArrayList <Provider>();
        for (int i = 0; i < providerNames.length; i++) {
            final Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                list.add(provider);
            }
        }
        Exception ex = null;
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Provider provider2 = (Provider)iterator.next();
            try {
                return ((SslProviderSelector)this.delegate).selectProvider(string, provider2);
            }
            catch (Exception ex2) {
                if (ex == null) {
                    ex = ex2;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", ex);
    }

    /**
     * Type 5 sets the request state's status to 1 only when the event's request is ready. Type 8
     * passes the stored config to the handler. Any other type dispatches a ChannelMessage(1) to
     * the channel's own target.
     */
    @Override
    public final void accept(Object obj)
    {
        switch (this.type)
        {
            case 5:
                if (((AdRequestEvent) obj).request.isReady())
                {
                    ((AdRequestState) this.delegate).status = 1;
                }
                break;
            case 8:
                ((AdRequestHandler) obj).handle((AdRequestConfig) this.delegate);
                break;
            default:
                AdEventChannel channel = (AdEventChannel) obj;
                int eventCode = AdEventConstants.EVENT_CODE;
                int state = ((ChannelConfig) this.delegate).state;
                channel.dispatch(channel.getTarget(), 6, new ChannelMessage(1));
                break;
        }
    }

    @Override
    public void zza(View view)
    {
    }

    /**
     * Refreshes the session controller only while the feature flag is on, and always returns its
     * argument unchanged.
     */
    @Override
    public Object apply(Object obj) {
        if ((Boolean) FeatureFlags.instance.isEnabled()) {
            ((SessionController) this.delegate).refresh();
        }
        return obj;
    }
}
