package com.amazon.weblab.mobile.service;

import android.net.Uri;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of <code>ServiceRequest</code> for fetching assignments.
 *
 */
class AssignmentsServiceRequest extends ServiceRequest {
    /**
     * Stored by reference, not copied; later changes to the caller's collection show up in the
     * payload.
     */
    private Collection<String> mWeblabs;

    /**
     * @param attributes   The client's attributes.
     * @param sessionInfo  The information of session and device related info.
     * @param customerInfo The customer info.
     * @param weblabs      A list of weblab names to request. Must not be null nor empty.
     */
    AssignmentsServiceRequest(IMobileWeblabClientAttributes attributes, SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs) {
        super(attributes, sessionInfo, customerInfo);

        // Reject a null or empty list here so that constructPayload never sends a request naming
        // no weblabs.
        if (weblabs == null || weblabs.isEmpty()) {
            throw new IllegalArgumentException("Weblabs can't be null or empty.");
        }

        mWeblabs = weblabs;
    }

    @Override
    void appendParamToUrl(Uri.Builder builder) {
        // The parent's parameters go in first, so "assignments/v2" is appended after whatever path
        // the base request adds.
        super.appendParamToUrl(builder);
        builder.appendEncodedPath("assignments/v2");
    }

    @Override
    Map<String, String> getHttpHeaders() {
        Map<String, String> httpHeaders = super.getHttpHeaders();

        // json
        httpHeaders.put("content-type", "application/json");

        return httpHeaders;
    }

    @Override
    String constructPayload() throws MobileWeblabException {
        try {
            // For names ["a","b"] the body is {"Weblabs":["a","b"]}.
            JSONArray weblabs = new JSONArray(mWeblabs);
            JSONObject weblabList = new JSONObject();
            weblabList.put("Weblabs", weblabs);
            return weblabList.toString();
        } catch (JSONException e) {
            // Log the metric before wrapping, so the encoding failure is counted even if the
            // caller swallows the exception.
            MobileWeblabMetricTask.logErrorMetric("ServiceRequestJsonEncodingException", e.toString(), mClientIdentifier);
            throw new MobileWeblabException("Cannot generate JSON object.", e);
        }
    }
}
