// Stand-in for the weblab client's JSON form of the stored backup: the app version, the session and an array of
// treatment assignments.
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FileStorageJSONParser {
    static final String APP_VERSION = "app_version";
    static final String SESSION_ID = "session_id";
    static final String MARKETPLACE_ID = "marketplace_id";
    static final String TREATMENT_ASSIGNMENTS = "treatment_assignments";
    static final String WEBLAB = "weblab";
    static final String TREATMENT = "treatment";
    static final String VERSION = "version";
    static final String CAN_TRIGGER = "can_trigger";
    static final String IS_LOCKED = "is_locked";
    static final String DATE_MODIFIED = "date_modified";
    static final String SUGGESTED_EXPIRATION = "suggested_expiration";
    static final String KEEP_IN_CACHE = "keep_in_cache";

    private final JSONObject json;

    public FileStorageJSONParser() {
        json = new JSONObject();
    }

    public FileStorageJSONParser(String rawJson) throws JSONException {
        json = new JSONObject(rawJson);
    }

    public void putApplicationVersion(String applicationVersion) throws JSONException {
        json.put(APP_VERSION, applicationVersion);
    }

    public void putSessionInfo(SessionInfo sessionInfo) throws JSONException {
        json.put(SESSION_ID, sessionInfo.getSessionId());
        json.put(MARKETPLACE_ID, sessionInfo.getMarketplaceId());
    }

    public void putTreatmentAssignments(Collection<TreatmentAssignment> assignments) throws JSONException {
        JSONArray array = new JSONArray();
        for (TreatmentAssignment assignment : assignments) {
            JSONObject item = new JSONObject();
            item.put(WEBLAB, assignment.getWeblabName());
            item.put(TREATMENT, assignment.getTreatment());
            item.put(VERSION, assignment.getVersion());
            item.put(CAN_TRIGGER, assignment.canTrigger());
            item.put(IS_LOCKED, assignment.isLocked());
            item.put(DATE_MODIFIED, assignment.getDateModified());
            item.put(SUGGESTED_EXPIRATION, assignment.getSuggestedExpiration());
            item.put(KEEP_IN_CACHE, assignment.getKeepInCacheDateInMillis());
            array.put(item);
        }
        json.put(TREATMENT_ASSIGNMENTS, array);
    }

    public String getApplicationVersion() throws JSONException {
        return json.getString(APP_VERSION);
    }

    public SessionInfo getSessionInfo() throws JSONException {
        return new SessionInfo(json.getString(SESSION_ID), json.getString(MARKETPLACE_ID));
    }

    /** The stored assignments by weblab name; an entry that can't be read is left out and counted. */
    public Map<String, TreatmentAssignment> getTreatmentAssignments(String weblabClientIdentifier) throws JSONException {
        JSONArray array = json.getJSONArray(TREATMENT_ASSIGNMENTS);
        Map<String, TreatmentAssignment> assignments = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                TreatmentAssignment assignment = new TreatmentAssignment(
                        item.getString(WEBLAB),
                        item.getString(TREATMENT),
                        item.getString(VERSION),
                        item.getLong(SUGGESTED_EXPIRATION),
                        item.getLong(KEEP_IN_CACHE),
                        item.getBoolean(CAN_TRIGGER),
                        item.getLong(DATE_MODIFIED));
                assignment.setLocked(item.getBoolean(IS_LOCKED));
                assignments.put(assignment.getWeblabName(), assignment);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("FileStorageJSONParserBadAssignment", e.getMessage(),
                        weblabClientIdentifier);
            }
        }
        return assignments;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
