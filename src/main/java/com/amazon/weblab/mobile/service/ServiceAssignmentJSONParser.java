package com.amazon.weblab.mobile.service;

import android.util.Log;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class used to parse the JSON response returned by the weblab server.
 *
 */
class ServiceAssignmentJSONParser {

    /**
     * Creates an instance of <code>ServiceAssignment</code> from the
     * <code>JSONObject</code>
     *
     * @param weblabName The weblabName already parsed
     * @param weblabInfo The <code>JSONObject</code> that contains the weblab information. JSON format as follows:
     *                   <pre>
     *                   {
     *                   'AllocationVersion': ******,
     *                   'Treatment': '***',
     *                   'MayTrigger': True
     *                   }
     *                   </pre>
     * @return A <code>ServiceAssignment</code> object.
     * @throws JSONException Invalid JSON content.
     */
    private static ServiceAssignment unwrapAssignment(String weblabName, JSONObject weblabInfo) throws JSONException {
        String allocationVersion = null;
        // A missing key and an explicit JSON null both leave the value null. toString() turns a
        // numeric version such as 12345 into "12345".
        if (!(!weblabInfo.has("AllocationVersion") || weblabInfo.isNull("AllocationVersion"))) {
            allocationVersion = weblabInfo.get("AllocationVersion").toString();
        }

        String treatment = null;
        if (!(!weblabInfo.has("Treatment") || weblabInfo.isNull("Treatment"))) {
            treatment = weblabInfo.get("Treatment").toString();
        }

        // getBoolean throws when MayTrigger is missing or not boolean-like. parse turns that into
        // an IOException, which rejects the whole response.
        boolean mayTrigger = weblabInfo.getBoolean("MayTrigger");
        return new ServiceAssignment(weblabName, treatment, allocationVersion, mayTrigger);
    }

    /**
     * Parses the JSON content returned by the mobile weblab server.
     *
     * @param jsonString           The JSON response returned by the weblab server. Expecting the content in the format as following: <pre> { 'InvalidWeblabs' : { 'name' : 'reason' },
     *                             'Assignments' : { 'test_treatment_abc' : { 'AllocationVersion': '12345', 'Treatment': 'T1', 'MayTrigger': True } } } </pre>
     * @param weblabClientIdentifier
     * @return A <code>Map&lt;String, ServiceAssignment&gt;</code> object which maps from the weblab name to the <code>ServiceAssignment</code> object.
     * @throws IOException          Invalid JSON content.
     */
    static Map<String, ServiceAssignment> parse(String jsonString, String weblabClientIdentifier) throws IOException {
        // A null body, as in an empty response, yields an immutable empty map, so callers must not
        // add to the result.
        if (jsonString == null) {
            return Collections.<String, ServiceAssignment> emptyMap();
        }

        try {
            Map<String, ServiceAssignment> assignmentMap = new HashMap<String, ServiceAssignment>();

            // top level json object constructed from json string.
            JSONObject topLevelJsonObj = new JSONObject(jsonString);

            // invalid weblabs
            JSONObject invalidJsonObject = topLevelJsonObj.getJSONObject("InvalidWeblabs");
            // InvalidWeblabs is required. If it is missing, getJSONObject throws and the whole
            // parse fails.
            Iterator ki = invalidJsonObject.keys();
            while (ki.hasNext()) {
                String name = (String) ki.next(); // get weblab names of those invalid weblabs
                String reason = invalidJsonObject.getString(name); // get detailed reasons

                // Invalid weblabs are added first. If a name also appears under Assignments, that
                // entry overwrites the placeholder.
                assignmentMap.put(name, new ServiceAssignment(name, null, null, false)); // put an empty assignment for the invalid weblab
                Log.e("MWAC", "[ERROR] Invalid weblab detected: " + name + " - " + reason);
                MobileWeblabMetricTask.logMetric("ServiceResponseInvalidWeblab", weblabClientIdentifier);
                // Counted twice: once in total and once per weblab name, as
                // "ServiceResponseInvalidWeblab:<name>".
                MobileWeblabMetricTask.logMetric("ServiceResponseInvalidWeblab" + ":" + name, weblabClientIdentifier);
            }

            // actual assignments
            JSONObject assignmentJsonObject = topLevelJsonObj.getJSONObject("Assignments");

            // for each weblab, map the name to treatment and maytrigger
            for (Iterator iter = assignmentJsonObject.keys(); iter.hasNext(); ) {
                String name = (String) iter.next();
                assignmentMap.put(name, unwrapAssignment(name, assignmentJsonObject.getJSONObject(name)));
            }

            return assignmentMap;
        } catch (JSONException e) {
            // Each JSON error is logged as a metric and rethrown as an IOException, so callers
            // handle it like a network failure.
            MobileWeblabMetricTask.logErrorMetric("ServiceResponseBadResponse", weblabClientIdentifier, e.getMessage());
            throw new IOException("Error parsing JSON.", e);
        }
    }
}
