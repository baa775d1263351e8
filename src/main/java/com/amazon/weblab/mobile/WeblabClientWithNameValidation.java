/*
 * Wraps a WeblabClientBase so that weblabs with badly formatted names never reach it. The
 * constructor scans the weblab map of the initial attributes and records each invalid name in
 * mInvalidWeblabsAndTheirLock. It then builds the inner client from a copy of the attributes that
 * holds only the valid entries. getWeblab checks that map first: a listed name gets a local weblab
 * whose trigger fails at once, and any other name goes to the inner client. The other interface
 * methods delegate directly to the inner client, except getIMobileWeblabClientAttributes.
 */
package com.amazon.weblab.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

/**
 * This class provides implementation for {@link IMobileWeblabClient} with the
 * functionality to validate that the weblab names match a certain pattern. If a
 * weblab name does not match the pattern, its treatment is taken from the
 * initial client attributes and its trigger always fails. Some example of valid
 * weblab names are:
 *
 * <pre>
 * <ul>
 * <li>WEBLAB_1</li>
 * <li>WEBLAB_123</li>
 * <li>90909090909_90909070707070</li>
 * </ul>
 * </pre>
 *
 * Some examples of invalid weblab names are:
 *
 * <pre>
 * <ul>
 * <li>WEBLAB</li>
 * </ul>
 * </pre>
 *
 */
final class WeblabClientWithNameValidation implements IMobileWeblabClient {

    /**
     * Matches one or more groups of uppercase letters or digits, each followed by an underscore,
     * then a run of digits. "WEBLAB_1" and "A_B_12" match; "WEBLAB" fails because it has no
     * underscore and no trailing digits.
     */
    private static final Pattern WEBLAB_NAME_PATTERN = Pattern.compile("^([A-Z0-9]+_)+[0-9]+$");
    protected final IMobileWeblabClient mClient;
    /**
     * Kept unfiltered, so invalid names can still get their treatment from here.
     */
    private final MobileWeblabClientAttributes mInitialAttributes;
    /**
     * Keys are the invalid names. Values are always "" in this code, which tells
     * getInvalidWeblabTreatment to fall back to mInitialAttributes.
     */
    private ConcurrentHashMap<String,String> mInvalidWeblabsAndTheirLock = new ConcurrentHashMap<String,String>();
    private final boolean mIsDebuggable;

    WeblabClientWithNameValidation(final MobileWeblabClientAttributes clientAttributes,
            final IMobileWeblabRuntimeConfiguration runtimeConfig, final String sessionId, final String pfm, final String marketplaceId, final Context context) {
        if (clientAttributes == null) {
            throw new IllegalArgumentException("Client attributes is null");
        }
        if(context == null){
            throw new IllegalArgumentException("Context is null");
        }
        this.mInitialAttributes = clientAttributes;
        // Must be set before filtering below, because isWeblabNameValid reads it to decide between
        // throwing and logging.
        this.mIsDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // validate experiment names and remove invalid experiments.
        final long startTime = System.currentTimeMillis();
        // In a debuggable app, the first invalid name throws IllegalArgumentException out of this
        // constructor. Otherwise every invalid name is logged and left out of the copy.
        MobileWeblabClientAttributes sanitizedClientAttributes = createFilteredAttributes(filterInvalidFormatWeblabsAndAddInInvalidList(),
                mInitialAttributes);
        final long filterLatency = System.currentTimeMillis() - startTime;
        StringBuilder sb = new StringBuilder("WeblabValidationFilterLatency");
        // The filtering time in milliseconds is submitted as an asynchronous timer metric and does
        // not block construction.
        MobileWeblabMetricTask.logTimerMetric(sb.toString(), (double)filterLatency, clientAttributes.getIdentifier());
        // The inner client only ever sees the sanitized attributes.
        this.mClient = new WeblabClientBase(sanitizedClientAttributes, runtimeConfig, sessionId, pfm, marketplaceId,
                context);
    }

    @Override
    public void setSessionId(final String sessionId) throws IllegalArgumentException {
        mClient.setSessionId(sessionId);
    }

    @Override
    public String getMarketplace() {
        return mClient.getMarketplace();
    }
    
    @Override
    public void setDirectedId(final String directedId) {
        mClient.setDirectedId(directedId);
    }
    
    @Override
    public IMobileWeblabClientAttributes getIMobileWeblabClientAttributes() {
        // Returns the unfiltered attributes, including any invalid names.
        return mInitialAttributes;
    }

    @Override
    public boolean update() throws MobileWeblabException {
        return mClient.update();
    }

    @Override
    public IMobileWeblab getWeblab(final String weblabName) throws IllegalArgumentException, IllegalStateException {
        // Only names that were in the initial attributes can be in this map. A malformed name that
        // was never registered is passed to the inner client unchanged.
        if(mInvalidWeblabsAndTheirLock.containsKey(weblabName)){
            return new IMobileWeblab() {
                // Created once per returned weblab, so every trigger call shares the same
                // already-failed future.
                private Future<MobileWeblabTriggerResult> resultFuture = new MobileWeblabFailedImmediateFuture<MobileWeblabTriggerResult>(
                        new MobileWeblabException("Weblab " + weblabName + " does not have a valid name"));

                @Override
                public IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException {
                    return new MobileWeblabTreatmentAndTriggerResult(getInvalidWeblabTreatment(weblabName), resultFuture);
                }
            };
        }
        return mClient.getWeblab(weblabName);
    }

    private MobileWeblabClientAttributes createFilteredAttributes(Map<String, String> filteredTreatments, MobileWeblabClientAttributes currentAttributes) {
        return new MobileWeblabClientAttributes(currentAttributes.getIdentifier(),
                currentAttributes.getApplicationName(), currentAttributes.getApplicationVersion(),
                currentAttributes.getOSName(), currentAttributes.getOSVersion(),
                currentAttributes.getClientAttributes(), currentAttributes.getDomain(), filteredTreatments);
    }

    private Map<String, String> filterInvalidFormatWeblabsAndAddInInvalidList() {
        Map<String, String> filteredTreatment = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : mInitialAttributes.getWeblabs().entrySet()) {
            if (isWeblabNameValidAndSetupInvalidWeblabIfNecessary(entry.getKey())) {
                filteredTreatment.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredTreatment;
    }

    private boolean isWeblabNameValidAndSetupInvalidWeblabIfNecessary(String weblabName) {
        boolean isWeblabValid = isWeblabNameValid(weblabName);
        if(!isWeblabValid){
            // Stores the empty marker. A name is only added once, because the key set of the
            // initial map has no duplicates.
            mInvalidWeblabsAndTheirLock.putIfAbsent(weblabName, "");
        }
        return isWeblabValid;
    }
    
    private String getInvalidWeblabTreatment(String weblabName) {
        String treatment = mInvalidWeblabsAndTheirLock.get(weblabName);
        // The name is known to be present, because getWeblab checks containsKey first. An empty
        // value means nothing else was stored, so the initial attributes' treatment is used.
        if (treatment.equals("")) {
            treatment = mInitialAttributes.getWeblabs().get(weblabName);
        }
        return treatment;
    }

    private boolean isWeblabNameValid(String weblabName) {
        // Both checks must pass. For example, a 101-character name fails even if it fits the
        // pattern, and "WEBLAB" fails the pattern.
        boolean success = (weblabName.length() <= 100) && WEBLAB_NAME_PATTERN.matcher(weblabName).matches();
        if (!success) {
            // Debuggable builds fail loudly. Release builds log an error metric and return false
            // so that the name is filtered out.
            if (isDebuggable()) {
                throw new IllegalArgumentException(weblabName + " is not valid");
            } else {
                StringBuilder sb = new StringBuilder("WeblabRegistrationInvalidFormat");
                MobileWeblabMetricTask
                        .logErrorMetric(sb.toString(), "Weblab " + weblabName + " is not valid", mInitialAttributes.getIdentifier());
            }
        }
        return success;
    }

    private boolean isDebuggable() {
        return mIsDebuggable;
    }

}
