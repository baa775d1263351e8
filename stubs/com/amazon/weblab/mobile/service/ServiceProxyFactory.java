// Stand-in for the weblab client's service proxy factory. Fetching assignments asks the app's services for the
// weblabs' assignments (POST assignments/v2 with {"Weblabs": [...]} at a placeholder host that services.origin
// replaces) and answers those the service assigns; with no setting, or no service at the origin, nothing new is
// assigned, so an update completes with the treatments that the client already holds. Recording a trigger fails.
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;
import com.amazon.wellness.platform.util.ServiceOriginKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ServiceProxyFactory {
    private static final String ASSIGNMENTS_URL = "https://weblab.service.example/assignments/v2";

    private ServiceProxyFactory() {
    }

    public static IServiceProxy createServiceProxy(ITriggerRequestListener listener,
            final IMobileWeblabClientAttributes attributes, IMobileWeblabRuntimeConfiguration configuration) {
        return new IServiceProxy() {
            @Override
            public TreatmentAssignments getTreatmentAssignments(SessionInfo session, CustomerInfo customer,
                    Collection<String> weblabs) throws MobileWeblabException {
                Map<String, TreatmentAssignment> assigned = new HashMap<String, TreatmentAssignment>();
                if (weblabs.isEmpty()) {
                    return new TreatmentAssignments(assigned);
                }
                try {
                    JSONArray list = new JSONObject(post(ServiceOriginKt.serviceUrl(ASSIGNMENTS_URL),
                            new JSONObject().put("Weblabs", new JSONArray(weblabs)).toString()))
                            .getJSONArray("assignments");
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject assignment = list.getJSONObject(i);
                        String weblab = assignment.getString("weblab");
                        assigned.put(weblab, new TreatmentAssignment(weblab, assignment.getString("treatment"),
                                assignment.getString("version"), now + TimeUnit.DAYS.toMillis(1), now, true, now));
                    }
                } catch (ConnectException | UnknownHostException e) {
                    // no service at the origin (or the placeholder host): nothing new is assigned
                } catch (IOException | JSONException e) {
                    throw new MobileWeblabException("Failed to fetch the weblab assignments", e);
                }
                return new TreatmentAssignments(assigned);
            }

            @Override
            public MobileWeblabTriggerResult recordTrigger(TreatmentAssignment assignment, SessionInfo session,
                    CustomerInfo customer) throws MobileWeblabException {
                throw new MobileWeblabException("No weblab service to record the trigger of "
                        + assignment.getWeblabName() + ": the service is a stand-in");
            }
        };
    }

    /** The body of the service's answer to a POST of the JSON {@code body} to {@code url}. */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Weblab service answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
