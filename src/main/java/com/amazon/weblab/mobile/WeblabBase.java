package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * The base class implementation of the IMobileWeblab interface
 */
class WeblabBase implements IMobileWeblab
{
    /**
     * All six fields are assigned only in the constructor, and only after every argument has
     * passed validation.
     */
    private TreatmentAssignment mTreatment;
    private SessionInfo mSessionInfo;
    private CustomerInfo mCustomerInfo;
    private ExecutorService mExecutor;
    private IServiceProxy mProxy;
    private String mClientIdentifier;

    /**
     * Constructs an IMobileWeblab instance which perform calls to weblab service
     * in the background.
     * @param treatmentAssignment  the treatment assignment for the users on the service
     * @param sessionInfo          the current session information
     * @param customerInfo         the current customer information
     * @param executor             the executor service for performing calls to weblab in background threads
     * @param proxy                proxy to the weblab service
     * @param clientIdentifier     the current client identifier
     */
    WeblabBase(final TreatmentAssignment treatmentAssignment,
               final SessionInfo sessionInfo,
               final CustomerInfo customerInfo,
               final ExecutorService executor,
               final IServiceProxy proxy,
               final String clientIdentifier)
    {
        if (treatmentAssignment == null)
        {
            throw new IllegalArgumentException("treatment can't be null");
        }

        if (sessionInfo == null)
        {
            throw new IllegalArgumentException("session can't be null");
        }

        if (customerInfo == null)
        {
            throw new IllegalArgumentException("customer can't be null");
        }

        if (executor == null)
        {
            throw new IllegalArgumentException("executor can't be null");
        }

        // A shut-down executor would reject every recordTrigger() submission with
        // RejectedExecutionException, so it is refused here. It can still be shut down afterwards.
        if (executor.isShutdown())
        {
            throw new IllegalArgumentException("executor can't be shut down");
        }

        if (proxy == null)
        {
            throw new IllegalArgumentException("proxy can't be null");
        }

        // The identifier is passed with every metric this class reports, which is why an empty one
        // is refused.
        if (clientIdentifier == null || clientIdentifier.isEmpty())
        {
            throw new IllegalArgumentException("clientIdentifier can't be null nor empty");
        }

        mTreatment = treatmentAssignment;
        mSessionInfo = sessionInfo;
        mCustomerInfo = customerInfo;
        mExecutor = executor;
        mProxy = proxy;
        mClientIdentifier = clientIdentifier;
    }

    // implementation of recordTrigger that is ran in background thread by executor
    private MobileWeblabTriggerResult recordTriggerImpl() throws MobileWeblabException
    {
        MobileWeblabTriggerResult result;
        try
        {
            // Order matters: a locked treatment reports OVERRIDDEN_LOCALLY even when canTrigger()
            // is false. Only an unlocked treatment that can trigger reaches the service proxy.
            if (mTreatment.isLocked())
            {
                result = MobileWeblabTriggerResult.OVERRIDDEN_LOCALLY;
                // A locked trigger logs one metric per call, while the override case below adds
                // 1.0 to a periodic counter.
                MobileWeblabMetricTask.logMetric("WeblabBaseRecordTriggerOverridenLocally", mClientIdentifier);
            }
            else if (!mTreatment.canTrigger())
            {
                result = MobileWeblabTriggerResult.OVERRIDDEN;
                MobileWeblabMetricTask.incrementPeriodicMetric("WeblabBaseRecordTriggerOverriden", mClientIdentifier, 1.0);
            }
            else
            {
                result = mProxy.recordTrigger(
                    mTreatment,
                    mSessionInfo,
                    // create customerInfo copy as it might be changed by client
                    // thread while calling this method. This will ensure predictable
                    // behaviour. This will help use consistent treatment value.
                    new CustomerInfo(mCustomerInfo.getDirectedId()));
            }
        }
        catch (MobileWeblabException ex)
        {
            // The failure is reported and then rethrown, so the caller's Future.get() raises it
            // wrapped in ExecutionException.
            MobileWeblabMetricTask.logErrorMetric("WeblabBaseRecordTriggerFailure", ex.getMessage(), mClientIdentifier);
            throw ex;
        }

        return result;
    }

    //asynchronously calls proxy to trigger recording on service
    public Future<MobileWeblabTriggerResult> recordTrigger() throws RejectedExecutionException
    {
        // Returns at once; a MobileWeblabException from the service reaches the caller only
        // through the returned Future.
        Future<MobileWeblabTriggerResult> task = mExecutor.submit(
            new Callable<MobileWeblabTriggerResult>()
            {
                @Override
                public MobileWeblabTriggerResult call() throws MobileWeblabException
                {
                    return recordTriggerImpl();
                }
            });

        return task;
    }

    //Returns the treatment for current assignment and initiates asynchronous trigger recording
    @Override
    public MobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException
    {
        // Java evaluates arguments left to right, so the treatment is read on the caller's thread
        // before the trigger is submitted. If submission is rejected, the exception propagates and
        // no result is returned.
        return new MobileWeblabTreatmentAndTriggerResult(
            mTreatment.getTreatment(),
            recordTrigger());
    }
}
