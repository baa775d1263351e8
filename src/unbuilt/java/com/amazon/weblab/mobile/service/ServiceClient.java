package com.amazon.weblab.mobile.service;

import android.net.TrafficStats;
import android.net.Uri;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A standard http client used by the MobileWeblabClient to connect with the Weblab Instant Service by using HttpUrlConnection. It is capable of constructing the URL request based on the
 * given <code>ServiceRequest</code>, sending the request and returning the <code>ServiceResponse</code>.
 *
 */
class ServiceClient {

    private static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");

    private int mMaxNumOfRetries;

    private String mWeblabClientIdentifier;

    /**
     * Constructs a client with the specified maximum number of retries for invoking the service.
     *
     * @param maxNumOfRetries        Maximum number of retry before giving up connecting the weblab server. If <code>maxNumOfRetries</code> is 0, a single HTTP request will be made. Must be
     *                               positive or 0.
     * @param weblabClientIdentifier The weblab client identifier. Should not be null nor empty
     */
    ServiceClient(int maxNumOfRetries, String weblabClientIdentifier) {
        // Zero means a single attempt with no retries.
        if (maxNumOfRetries < 0) {
            throw new IllegalArgumentException("maxNumOfRetries can't be less than 0.");
        }

        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier can't be null nor empty");
        }

        mMaxNumOfRetries = maxNumOfRetries;
        mWeblabClientIdentifier = weblabClientIdentifier;
    }

    /**
     * Construct the portion of the URL that is not dependent on operation.
     *
     * @param builder The <code>Uri.Builder</code>
     * @param basePath base of the URL (i.e: hostname)
     */
    private void buildBaseUrl(Uri.Builder builder, String basePath) {
        // scheme
        builder.scheme("https");

        // encodedAuthority takes basePath as-is with no escaping, so it must already be a valid
        // host[:port].
        builder.encodedAuthority(basePath);
    }

    private String readPayload(InputStream stream) throws IOException {
        StringBuilder payload = new StringBuilder();
        // The response is always decoded as UTF-8, whatever charset the server declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, ServiceClient.CHARSET_UTF_8));

        try {
            char[] buf = new char[1024];
            int r;
            // read returns -1 at end of stream, which ends the loop.
            while ((r = reader.read(buf)) > 0) {
                payload.append(buf, 0, r);
            }
        }
        finally {
            reader.close();
        }

        return payload.toString();
    }

    private ServiceResponse createResponse(final HttpURLConnection con) throws IOException {
        final String payload = readPayload(con.getInputStream());

        return new ServiceResponse(con.getHeaderFields(), payload, mWeblabClientIdentifier);
    }

    /**
     * Invokes the Weblab Instant Service. Will fail and throw an exception if any step in this process fails.
     *
     * @param basePath
     *          A string containing the FQDN of the Weblab Instant Service server.
     * @param serviceRequest
     *          The <code>ServiceRequest</code> request object.
     *
     * @return A <code>ServiceResponse</code> object.
     *
     * @throws java.io.IOException
     *          Indicates connection issues.
     * @throws com.amazon.weblab.mobile.model.MobileWeblabException
     *          If the request payload can't be constructed.
     * @throws com.amazon.weblab.mobile.service.ThrottledServiceCallException
     *          If specified throttled exception
     */
    ServiceResponse invoke(final String basePath, final ServiceRequest serviceRequest) throws IOException, MobileWeblabException, UriTooLongException {
        if (basePath == null || basePath.isEmpty()) {
            throw new IllegalArgumentException("basePath can't be null.");
        }

        if (serviceRequest == null) {
            throw new IllegalArgumentException("request can't be null.");
        }

        Uri.Builder builder = new Uri.Builder();

        // construct the URL and append additional request-specific params if necessary.
        buildBaseUrl(builder, basePath);
        serviceRequest.appendParamToUrl(builder);

        // The length is checked before any connection is opened, so an oversized URL costs no
        // network call. The limit is 8190 characters.
        int requestLineSize = builder.toString().length();
        if (requestLineSize >= 8190) {
            throw new UriTooLongException("Request line too long", requestLineSize);
        }

        URL url = new URL(builder.toString());

        HttpURLConnection con;

        // Tags the traffic of the service call with a dedicated thread stats tag; the previous tag is restored afterwards.
        int prevThreadStatsTag = TrafficStats.getThreadStatsTag();
        // Network traffic on this thread is attributed to tag 87561 until the finally block
        // restores prevThreadStatsTag.
        TrafficStats.setThreadStatsTag(87561);

        int tries = 0;
        // At most mMaxNumOfRetries + 1 attempts are made. For example, a value of 2 allows 3
        // attempts.
        while (tries <= mMaxNumOfRetries) {
            // Each attempt opens a fresh connection, and headers and payload are set again for it.
            con = (HttpURLConnection) url.openConnection();

            try {
                // cache-control
                con.setRequestProperty("Cache-Control", "no-cache");

                // http headers
                Map<String, String> headers = serviceRequest.getHttpHeaders();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }

                String payload = serviceRequest.constructPayload();
                if (payload != null) {
                    byte[] payloadBytes = payload.getBytes(ServiceClient.CHARSET_UTF_8);
                    if (serviceRequest instanceof AssignmentsServiceRequest) {
                        MobileWeblabMetricTask.logMetric("MwacServiceClientPayloadSize", mWeblabClientIdentifier, payloadBytes.length);
                    }
                    // setDoOutput must be called before getOutputStream, otherwise writing the
                    // body fails.
                    con.setDoOutput(true);
                    con.getOutputStream().write(payloadBytes);
                }

                int statusCode;
                // Accept "No Content"
                if ((statusCode = con.getResponseCode()) == HttpURLConnection.HTTP_NO_CONTENT) {
                    return ServiceResponse.createEmptyServiceResponse();
                }
                // Accept "OK"
                else if (statusCode == HttpURLConnection.HTTP_OK) {
                    return createResponse(con);
                }
                else if (statusCode == HttpURLConnection.HTTP_REQ_TOO_LONG) {
                    MobileWeblabMetricTask.logMetric("ServiceClientInvokeReqTooLongServiceResp", mWeblabClientIdentifier);
                    throw new UriTooLongException("Request too long", requestLineSize);
                }
                // Throttled exception
                else if (statusCode == 429) {
                    throw new ThrottledServiceCallException("Request was throttled");
                }
                // Otherwise report this as an error.
                else {
                    String detail = "Unknown";

                    // Server error
                    if (statusCode >= 500 && statusCode <= 599) {
                        if (con.getErrorStream() != null) {
                            detail = readPayload(con.getErrorStream());
                        }
                        MobileWeblabMetricTask.logErrorMetric("ServiceClientInternalServiceError", detail, mWeblabClientIdentifier);
                        // Only statuses 500 to 599 take this branch. Any error body is read first
                        // so its text goes into the metric and the message.
                        throw new InternalServerErrorException(String.format("Service doesn't respond OK or No Content. Response message: %s. Detail: %s", con.getResponseMessage(), detail));
                    }

                    // Other errors
                    else {
                        if (con.getErrorStream() != null) {
                            detail = readPayload(con.getErrorStream());
                        }

                        MobileWeblabMetricTask.logErrorMetric("ServiceClientInvokeFailure", detail, mWeblabClientIdentifier);
                        // This IOException is caught by the IOException handler below, so other
                        // non-OK statuses are retried like connection errors.
                        throw new IOException(String.format("Service doesn't respond OK or No Content. Response message: %s. Detail: %s", con.getResponseMessage(), detail));
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) { // HACK: OkHttp may throw this exception sometimes
                MobileWeblabMetricTask.logErrorMetric("ServiceClientOkHttpException", e.getMessage(), mWeblabClientIdentifier);
                throw new IOException("OkHttp client threw an ArrayIndexOutOfBoundsException", e);
            } catch (IOException e) {
                // Earlier IOExceptions are swallowed so the loop retries. Only the last attempt's
                // exception reaches the caller.
                if (tries >= mMaxNumOfRetries) {
                    MobileWeblabMetricTask.logErrorMetric("ServiceClientInvokeMaxRetriesReachedFailure", e.getMessage(), mWeblabClientIdentifier);
                    throw e;
                }
            } finally {
                // Disconnect the OkHttp connection
                if (con != null) {
                    // Each close sits in its own try block so that one failing stream does not
                    // stop the others from closing or the disconnect.
                    try {
                        if(con.getOutputStream() != null) {
                            con.getOutputStream().close();
                        }
                    } catch(IOException ignore) {}

                    try {
                        if(con.getInputStream() != null) {
                            con.getInputStream().close();
                        }
                    } catch(IOException ignore) {}

                    try {
                        if(con.getErrorStream() != null) {
                            con.getErrorStream().close();
                        }
                    } catch(IOException ignore) {}

                    con.disconnect();
                }

                TrafficStats.setThreadStatsTag(prevThreadStatsTag);
            }

            // Reached only after a swallowed IOException, so this counts retries and not
            // successes.
            MobileWeblabMetricTask.logMetric("ServiceClientInvokeRetries", mWeblabClientIdentifier);
            tries++;
        }

        throw new IOException("Exceeds max number of retries.");
    }
}
