package com.amazon.weblab.mobile;

import android.content.Context;

import com.amazon.weblab.mobile.cache.CachePolicyFactory;
import com.amazon.weblab.mobile.cache.ICachePolicy;
import com.amazon.weblab.mobile.cache.ICacheRefresher;
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.repository.IRepository;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.amazon.weblab.mobile.repository.RepositoryType;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.ITriggerRequestListener;
import com.amazon.weblab.mobile.service.ServiceProxyFactory;
import com.amazon.weblab.mobile.settings.ICacheConfiguration;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The client side class of mobile weblab that manages all weblab instances.
 */
class WeblabClientBase implements IMobileWeblabClient {
    /**
     * A shared executor for doing network updates
     */
    protected ExecutorService mExecutor;

    /**
     * The Mobile Weblab Client representation
     */
    IMobileWeblabClientAttributes mClientAttributes;

    /**
     * Client Info
     */
    CustomerInfo mCustomerInfo;

    /**
     * Session information
     */
    SessionInfo mSessionInfo;
    
    /**
     * The configuration containing various needed parameters for the Mobile Weblab Client to operate
     */
    private IMobileWeblabRuntimeConfiguration mConfiguration;

    /**
     * The Repository to be used to store weblab allocations
     */
    IRepository mRepository;

    /**
     * Read/Write lock for repository access
     */
    ReentrantReadWriteLock mReadWriteLock;

    /**
     * Service Proxy for communicating with Weblab service
     */
    private IServiceProxy mProxy;

    /**
     * Tracks the Future representing the current request
     */
    private volatile Future<Boolean> mUpdateTask;

    /**
     * Map of the locked treatment assignments that will override any calls to getWeblab and return consistent
     * treatment assignment results
     */
    private ConcurrentHashMap<String, TreatmentAssignment> mLockedTreatments;
    
    /**
     * Default treatment metric publisher.
     */
    private final WeblabClientDefaultMetricPublisher mDefaultMetricPublisher;

    /**
     * Creates a {@link IMobileWeblabClient}
     * @param clientAttr the client attributes
     * @param config the runtime configuration for this weblab client
     * @param sessionId the sessionId of the managed weblabs
     * @param marketplaceId the marketplaceId of the managed weblabs
     * @param directedId the directedId of the managed weblabs
     * @param context the android context for getting app information
     */
    WeblabClientBase(
            IMobileWeblabClientAttributes clientAttr,
            IMobileWeblabRuntimeConfiguration config,
            String sessionId,
            String marketplaceId,
            String directedId,
            Context context
    ) {
        // Start time for the whole constructor, so the init latency metric also covers repository
        // load and refresh.
        final long start = System.currentTimeMillis();

        // directedId is the only identity argument not checked here; it is passed straight to
        // CustomerInfo and may be null.
        if (clientAttr == null) {
            throw new IllegalArgumentException("clientAttr can't be null");
        }

        if (config == null) {
            throw new IllegalArgumentException("config can't be null");
        }

        if (sessionId == null || sessionId.isEmpty()) {
            throw new IllegalArgumentException("sessionId can't be null nor empty");
        }

        if (marketplaceId == null || marketplaceId.isEmpty()) {
            throw new IllegalArgumentException("marketplaceId can't be null nor empty");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }

        mSessionInfo = new SessionInfo(sessionId, marketplaceId);
        mCustomerInfo = new CustomerInfo(directedId);
        mClientAttributes = clientAttr;
        mDefaultMetricPublisher = new WeblabClientDefaultMetricPublisher(
                mClientAttributes.getIdentifier(), mClientAttributes.getWeblabs().keySet());
        mConfiguration = config;

        // This must run before initialize(), because the repository and metric code built there
        // may need the application context.
        ApplicationContextHolder.setApplicationContext(context);

        // initialize() must come first: initializeData() reads mRepository and mConfiguration, and
        // both are set there.
        initialize();
        initializeData(getRepositoryType(config));

        // The update is only queued here. The constructor returns without waiting for it, so early
        // getWeblab calls may still see cached or default treatments.
        if (mConfiguration.isUpdateAtInitEnabled()) {
            this.updateAsync();
        }

        MobileWeblabMetricTask.logTimerMetric("WeblabClientBaseClientInitLatency",
                System.currentTimeMillis() - start, mClientAttributes.getIdentifier());
    }

    /**
     * Initializes the client implementation
     */
    private void initialize() {
        // Create listener for maintaining cache
        ICacheRefresher cacheListener = new CacheListener();

        // Create the executor for updating
        mExecutor = new ExceptionLoggingThreadPoolExecutor(
                0,
                mConfiguration.getMaxDegreeOfParallelism(),
                5000L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                mClientAttributes.getIdentifier());

        // Create the reader-writer lock
        mReadWriteLock = new ReentrantReadWriteLock(true);
        
        // getWeblab checks these entries before the repository. Nothing in this class adds to the
        // map, so it stays empty unless filled from elsewhere.
        mLockedTreatments = new ConcurrentHashMap<String, TreatmentAssignment>();

        // Create the cache
        ICachePolicy policy = CachePolicyFactory.createCachePolicy(
                mConfiguration.getCachePolicy(), mConfiguration.getTtl());
        // The listener must be attached before the policy goes to the repository. A cache miss
        // then calls updateAsync() through CacheListener.
        policy.setListener(cacheListener);

        // Create the repository
        mRepository = RepositoryFactory.createRepository(getRepositoryType(mConfiguration),
                mConfiguration.getDirectory(),
                mClientAttributes.getIdentifier(),
                policy);

        // Create the proxy
        final ITriggerRequestListener listener = new ServiceListener();
        // The proxy reports mismatched allocations to ServiceListener, which writes them into the
        // repository through pushAll with the session check.
        mProxy = ServiceProxyFactory.createServiceProxy(listener, mClientAttributes, mConfiguration);
    }

    /**
     * Initialize the weblab data from cache and invoke update based on client config.
     */
    private void initializeData(RepositoryType repositoryType) {
        final long start = System.currentTimeMillis();
        // With no backup there is nothing to keep, so the repository is rebuilt from registered
        // defaults without preserving server values.
        if (mRepository.hasBackup()) {
            try {
                // Retry count starts at 0, so at most one fall back to the failsafe repository is
                // tried before giving up.
                loadCacheFromRepository(0);

                // The stored session differs from the current one, so server assignments from the
                // old session are dropped. The clean flag here comes from isUpdateAtInitEnabled,
                // not isCleanUpAtInitEnabled.
                if (hasSessionFlip(mRepository.getSessionInfo())) {
                    refreshRepository(false,
                            mConfiguration.isUpdateAtInitEnabled(), repositoryType);
                } else {
                    // Same session: valid server assignments are kept and only their keep-in-cache
                    // time is renewed.
                    refreshRepository(true,
                            mConfiguration.isCleanUpAtInitEnabled(), repositoryType);
                }
            } catch (MobileWeblabException e) {
                // Restore failed even on the failsafe, so the cached data is not used.
                refreshRepository(false,
                        mConfiguration.isCleanUpAtInitEnabled(), repositoryType);
            }
        } else {
            refreshRepository(false,
                    mConfiguration.isCleanUpAtInitEnabled(), repositoryType);
        }
        MobileWeblabMetricTask.logTimerMetric("WeblabClientBaseRefreshRepoLatency",
                System.currentTimeMillis() - start, mClientAttributes.getIdentifier());
    }

    /**
     * Load weblabs from the repository.
     * @param retryCount the count of total retries.
     * @throws MobileWeblabException if failed to restore from the repository
     *                               and it has no failsafe repository to fall back.
     */
    private void loadCacheFromRepository(int retryCount) throws MobileWeblabException {
        // Count 0 is the first try and 1 is the failsafe try. A third call (count 2) throws
        // instead of recursing again.
        if (retryCount > 1) {
            throw new MobileWeblabException("Retried too many times in repository");
        }

        final long startTime = System.currentTimeMillis();
        try {
            mRepository.restore();

        } catch(MobileWeblabException e) {
            if (mRepository.getFailsafeRepository() != null) {
                // The failsafe replaces mRepository for the rest of the client's life, not just
                // for this load.
                mRepository = mRepository.getFailsafeRepository();
                loadCacheFromRepository(retryCount + 1);
            } else {
                // Wrapped so callers see one exception type. initializeData catches it and falls
                // back to defaults.
                throw new MobileWeblabException(e);
            }
        } finally {
            MobileWeblabMetricTask.logTimerMetric(
                    "WeblabClientBaseLoadCacheLatency",
                    System.currentTimeMillis() - startTime, mClientAttributes.getIdentifier());
        }
    }

    /**
     * Repository Type Accessor to retriever repository type if the configuration 
     *   is cache configuration otherwise return default repository type.
     * @return Correct type of repository.
     */
    RepositoryType getRepositoryType(final IMobileWeblabRuntimeConfiguration config) {
        // The config argument is ignored and the field is read instead, so the result follows
        // mConfiguration even when another config is passed in.
        IMobileWeblabRuntimeConfiguration temp = mConfiguration;
        return (mConfiguration instanceof ICacheConfiguration) 
                ? ((ICacheConfiguration)temp).getRepositoryType()
                : RepositoryType.FILE;
    }

    /**
     * Refresh repository based on type of treatment assignment object.
     * @param preserveServerSuppliedExpirations if true do not drop the server
     *        supplied weblabs
     * @param cleanOutCacheFile if true clean out entries from cache
     * @param repositoryType Repository type
     */
    void refreshRepository(boolean preserveServerSuppliedExpirations,
            boolean cleanOutCacheFile, RepositoryType repositoryType) {
        // LAZY and FLATBUFFERS repositories get no default entries up front. getWeblab fills
        // defaults on demand when a weblab is missing.
        if (repositoryType.equals(RepositoryType.LAZY) || repositoryType.equals(RepositoryType.FLATBUFFERS)) {
            refreshRepositoryLazy(preserveServerSuppliedExpirations, cleanOutCacheFile);
        } else {
            refreshRepository(preserveServerSuppliedExpirations, cleanOutCacheFile);
        }
    }

    /**
     * Refresh the repository with default key/value pairs.
     * @param preserveServerSuppliedExpirations whether to preserve server supplied expirations
     * @param cleanOutCacheFile if true, clean out the cache file
     */
    private void refreshRepository(boolean preserveServerSuppliedExpirations,
            boolean cleanOutCacheFile) {
        final long startTime = System.currentTimeMillis();
        final Map<String, TreatmentAssignment> treatmentsToPush = new HashMap<String, TreatmentAssignment>();
        
        // Builds one entry per registered weblab. A kept server value replaces the default;
        // otherwise the registered default treatment is used.
        for (final Map.Entry<String, String> weblab : mClientAttributes.getWeblabs().entrySet()) {
            // Weblab exists in repository AND server supplied values are preserved
            if (mRepository.containsValidatedWeblab(weblab.getKey()) &&
                    preserveServerSuppliedExpirations) {
                final TreatmentAssignment fromRepo = mRepository.getTreatmentAssignment(weblab.getKey());
                // Resets keep-in-cache to now so the preserved assignment is not evicted straight
                // after restart.
                fromRepo.setKeepInCacheDateInMillis(Calendar.getInstance().getTimeInMillis());
                treatmentsToPush.put(weblab.getKey(), fromRepo);
            } else {
                treatmentsToPush.put(
                        weblab.getKey(), 
                        createDefaultTreatment(weblab.getKey(), weblab.getValue()));
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        MobileWeblabMetricTask.logTimerMetric("WeblabClientBaseCacheUpdateLatency",
                duration, mClientAttributes.getIdentifier());
        
        // The repository is cleared when either flag asks for it. Only preserve=true with
        // clean=false keeps old entries. The map was built before this, so kept values survive the
        // clear.
        if (cleanOutCacheFile) {
            mRepository.clear();
        } else if(!preserveServerSuppliedExpirations) {
            mRepository.clear();
        }
        
        // Session and app version are stamped before pushAll, so the saved data is linked to the
        // current session for the next flip check.
        mRepository.setSessionInfo(this.mSessionInfo);
        mRepository.setApplicationVersion(mClientAttributes.getApplicationVersion());
        
        mRepository.pushAll(treatmentsToPush,mCustomerInfo);
        MobileWeblabMetricTask.logTimerMetric("RepositoryRestoreRefreshTime",
                System.currentTimeMillis() - startTime, mClientAttributes.getIdentifier());
    }

    /**
     * Refresh the repository without pushing default key/value pairs if repository type is lazy impl.
     * @param preserveServerSuppliedExpirations whether to preserve server supplied expirations
     * @param cleanOutCacheFile if true, clean out the cache file
     */
    private void refreshRepositoryLazy(boolean preserveServerSuppliedExpirations,
            boolean cleanOutCacheFile) {
        final long startTime = System.currentTimeMillis();

        if (cleanOutCacheFile) {
            mRepository.clear();
        } else if(!preserveServerSuppliedExpirations) {
            mRepository.clear();
        }

        mRepository.setSessionInfo(this.mSessionInfo);
        mRepository.setApplicationVersion(mClientAttributes.getApplicationVersion());
        MobileWeblabMetricTask.logTimerMetric("RepositoryRestoreRefreshTime",
                System.currentTimeMillis() - startTime, mClientAttributes.getIdentifier());
    }

    /**
     * Called by the refreshRepository. Creates a default treatment assignment for use in client side
     * caching.
     * @param weblabName the weblab name for this treatment assignment
     * @param defaultTreatment the treatment to be mapped to the weblab name
     * @return the default TreatmentAssignment for the weblab name
     */
    final TreatmentAssignment createDefaultTreatment(final String weblabName, final String defaultTreatment) {
        // Suggested expiration 0 marks a client-made default. WeblabClientDefaultMetricPublisher
        // counts treatments on that zero value.
        final TreatmentAssignment ta =  new TreatmentAssignment(
                weblabName,
                defaultTreatment,
                "com.amazon.weblab.mobile.version.Default",
                0L,
                0L,
                false,
                System.currentTimeMillis());
        ta.setLocked(false);
        return ta;
    }

    /**
     * Checks whether the given session differs from the current one.
     * @param that the SessionInfo to compare with the current session
     * @return true if there is a session flip, false otherwise
     */
    private boolean hasSessionFlip(SessionInfo that) {
        // A null argument counts as a flip as long as SessionInfo.equals returns false for null.
        return !this.mSessionInfo.equals(that);
    }

    /**
     * Pushes all intended weblabs into the Cache.
     * @param that Info about the session right before the call to the service was made
     * @param customer customerInfo Info to mutate the cache.
     * @param intendedWeblabs A HashMap containing the a list of weblabs to push
     * @throws MobileWeblabException  If the repository could not be updated.
     */
    private void pushAll(SessionInfo that,
        CustomerInfo customer,
        Map<String, TreatmentAssignment> intendedWeblabs) throws MobileWeblabException {
            boolean pushedAll = false;
            mReadWriteLock.writeLock().lock();
            try {
                // Checked under the write lock so a session change in setSessionInfo cannot slip
                // in between the check and the push. Results fetched for an old session are
                // dropped.
                pushedAll = !hasSessionFlip(that);
                if(pushedAll) {
                    mRepository.pushAll(intendedWeblabs, customer);
                }
            } finally {
                mReadWriteLock.writeLock().unlock();
            }

            if(pushedAll) {
                // Saving needs only the read lock: it reads repository state, so getWeblab readers
                // are not blocked during disk writes.
                mReadWriteLock.readLock().lock();
                try {
                        mRepository.save();
                } finally {
                    mReadWriteLock.readLock().unlock();
                }
            }
    }

    /**
     * Do the update.
     *
     * @return true if update happened. False otherwise.
     * @throws MobileWeblabException if the update fails
     */
    private boolean updateImpl() throws MobileWeblabException {
        final String TEST_UTILS_FORMAT_STRING =
                "updateImpl:start - parameters: directedId=%s, sessionId=%s, marketplaceId=%s ";

        if (TestUtils.isUnderTest()) {
            TestUtils.logDebugForAutomation(String.format(
                    Locale.US, TEST_UTILS_FORMAT_STRING, this.getDirectedId(), this.getSession(),
                    this.getMarketplace()));
        }

        // Snapshot of the session at request start. pushAll compares against it so a response for
        // a stale session is dropped.
        mReadWriteLock.readLock().lock();
        SessionInfo originalSession = null;
        try {
            originalSession = this.mSessionInfo;
        } finally {
            mReadWriteLock.readLock().unlock();
        }

        // Track the previous number
        int prevNumWeblabs = 0;

        Set<String> layersQueried = new HashSet<String>();

        // Repeat while the number of registered weblabs changed during the request
        do {
            prevNumWeblabs = mClientAttributes.getWeblabs().size();
            // A fresh CustomerInfo copy per round keeps the request tied to the directedId read
            // here, even if setDirectedId runs during the call.
            CustomerInfo customerInfo = new CustomerInfo(this.mCustomerInfo.getDirectedId());

            // The weblab set is read live. If weblabs are registered during the request, the size
            // check below forces another round so they are fetched too.
            pushAll(originalSession, customerInfo, mProxy.getTreatmentAssignments(
                    originalSession, customerInfo, mClientAttributes.getWeblabs().keySet())
                    .getTreatmentAssignments());

        } while( prevNumWeblabs != mClientAttributes.getWeblabs().size());

        if (TestUtils.isUnderTest()) {
            TestUtils.logDebugForAutomation("updateImpl:end");
        }

        return true;
    }

    /**
     * Set the session info, then clean up the cache and refresh client cache as necessary.
     *
     * @param session the session info to be set
     */
    private void setSessionInfo(final SessionInfo session) {
        mReadWriteLock.writeLock().lock();
        try {
            if (hasSessionFlip(session)) {
                this.mSessionInfo = session;
                refreshRepository(false, false);
            }
        } finally {
            mReadWriteLock.writeLock().unlock();
        }
    }

    public String getSession() {
        return mSessionInfo.getSessionId();
    }

    @Override
    public String getMarketplace() {
        return mSessionInfo.getMarketplaceId();
    }

    @Override
    public void setDirectedId(final String directedId) {
        mCustomerInfo.setDirectedId(directedId);
    }

    public String getDirectedId() {
        return mCustomerInfo.getDirectedId();
    }

    @Override
    public IMobileWeblabClientAttributes getIMobileWeblabClientAttributes() {
        return mClientAttributes;
    }

    @Override
    public boolean update() throws MobileWeblabException {
        return updateImpl();
    }

    public synchronized Future<Boolean> updateAsync() {
        final String TEST_UTILS_FORMAT_STRING =
                "updateAsync:%s - parameters: directedId=%s, sessionId=%s, marketplaceId=%s ";

        // Only one update runs at a time. A call while one is in flight gets the same Future
        // instead of queuing a duplicate. synchronized keeps this check-and-submit atomic.
        if (this.mUpdateTask == null || this.mUpdateTask.isDone()) {
            final Callable<Boolean> task = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return updateImpl();
                }
            };

            if (TestUtils.isUnderTest()) {
                TestUtils.logDebugForAutomation(String.format(
                        Locale.US,
                        TEST_UTILS_FORMAT_STRING,
                        "enqueued",
                        this.getDirectedId(),
                        this.getSession(),
                        this.getMarketplace()));
            }

            this.mUpdateTask = mExecutor.submit(task);
        } else {
            if (TestUtils.isUnderTest()) {
                TestUtils.logDebugForAutomation(String.format(
                        Locale.US,
                        TEST_UTILS_FORMAT_STRING,
                        "already in flight",
                        this.getDirectedId(),
                        this.getSession(),
                        this.getMarketplace()));
            }
        }

        return this.mUpdateTask;
    }

    @Override
    public IMobileWeblab getWeblab(final String weblabName) throws IllegalArgumentException, IllegalStateException {

        if (weblabName == null) {
            throw new IllegalArgumentException("weblabName can't be null");
        }

        if (weblabName.isEmpty()) {
            throw new IllegalArgumentException("weblabName can't be empty");
        }

        // Only registered weblabs can be asked for; an unknown name throws instead of returning a
        // default.
        if (!mClientAttributes.getWeblabs().containsKey(weblabName)) {
            final String reason = "No registered weblab for " + weblabName;
            MobileWeblabMetricTask.logErrorMetric("WeblabClientBaseGetWeblabNotRegistered",
                    reason, mClientAttributes.getIdentifier());
            throw new IllegalStateException(reason);
        }

        // A locked treatment skips the repository and default metrics completely.
        if(mLockedTreatments.containsKey(weblabName)) {
            MobileWeblabMetricTask.logMetric("WeblabClientBaseGetWeblabLockedWeblab", mClientAttributes.getIdentifier());
            return new WeblabBase(
                    mLockedTreatments.get(weblabName),
                    mSessionInfo,
                    mCustomerInfo,
                    mExecutor,
                    mProxy,
                    mClientAttributes.getIdentifier());
        }

        // Missing or unvalidated weblabs get a default pushed under the write lock, so the read
        // below always finds an entry. Two callers may both push the same default, which only
        // overwrites it.
        if (!mRepository.containsValidatedWeblab(weblabName)) {
            final Map<String, TreatmentAssignment> defaultTreatment = new HashMap<String, TreatmentAssignment>();
            defaultTreatment.put(
                    weblabName,
                    createDefaultTreatment(weblabName, mClientAttributes.getWeblabs().get(weblabName)));

            mReadWriteLock.writeLock().lock();
            try {
                mRepository.pushAll(defaultTreatment, mCustomerInfo);
            } finally {
                mReadWriteLock.writeLock().unlock();
            }
        }

        IMobileWeblab retVal = null;

        mReadWriteLock.readLock().lock();
        try {
            final TreatmentAssignment treatmentAssignment = mRepository.getTreatmentAssignment(weblabName);
            retVal = new WeblabBase(
                    treatmentAssignment,
                    mSessionInfo,
                    mCustomerInfo,
                    mExecutor,
                    mProxy,
                    mClientAttributes.getIdentifier());
            // Counts the lookup when the returned assignment is a client default (suggested
            // expiration 0).
            mDefaultMetricPublisher.checkAndPublishdDefaultWeblabRecorded(treatmentAssignment);
            MobileWeblabMetricTask.incrementPeriodicMetric("WeblabClientBaseGetWeblabSuccess",
                    mClientAttributes.getIdentifier(), 1.0);
        } catch (IllegalArgumentException e) {
            MobileWeblabMetricTask.logErrorMetric("WeblabClientBaseGetWeblabFailure",
                    e.getMessage(), mClientAttributes.getIdentifier());
            throw e;
        } finally {
            mReadWriteLock.readLock().unlock();
        }

        return retVal;
    }

    @Override
    public void setSessionId(final String sessionId) throws IllegalArgumentException {

        // The marketplace is kept; only the session id changes. setSessionInfo refreshes the
        // repository only if the new session differs.
        final SessionInfo newSession = new SessionInfo(sessionId, mSessionInfo.getMarketplaceId());
        setSessionInfo(newSession);
    }

    /**
     * Internal Implementation of WeblabRequestListener used to receive triggers from Service Proxy
     *  on when data should be pushed to the Operation Repository
     */
    private class ServiceListener implements ITriggerRequestListener {

        @Override
        public void notifyMismatchAllocation(final SessionInfo session,
                final CustomerInfo customer, final Map<String, TreatmentAssignment> allocations) {
            try {
                // Same session check as updates, so mismatch reports for an old session are
                // dropped.
                pushAll(session, customer, allocations);
            } catch(MobileWeblabException e) {
                // Failures to push are ignored
            }
        }
    }

    /**
     * Internally defines the weblab listener implementation
     */
    private class CacheListener implements ICacheRefresher {
        private void recordRefresh() {
            // Track cache miss for a single weblab. If the weblab is repeated, it is okay.
            MobileWeblabMetricTask.incrementPeriodicMetric(
                    "WeblabClientBaseCacheListenerRefreshOnCacheMiss",
                    mClientAttributes.getIdentifier(), 1.0);
        }

        /**
         * Triggers an asynchronous update
         */
        @Override
        public void refresh() {
            // A cache miss only queues or joins the one async update, so misses in a burst do not
            // start parallel requests.
            WeblabClientBase.this.updateAsync();
            recordRefresh();
        }
    }
}
