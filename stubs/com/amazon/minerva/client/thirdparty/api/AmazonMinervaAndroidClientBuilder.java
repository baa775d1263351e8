// Stand-in for the Minerva client builder: builds a client that keeps the events it records, honouring the
// compliance hooks it was given.
package com.amazon.minerva.client.thirdparty.api;

import android.content.Context;

import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordCallback;
import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordStatus;
import com.amazon.minerva.client.thirdparty.compliance.ChildProfileVerifier;
import com.amazon.minerva.client.thirdparty.compliance.UserControlVerifier;
import com.amazon.minerva.client.thirdparty.transport.OAuthProvider;

import java.util.ArrayList;
import java.util.List;

public class AmazonMinervaAndroidClientBuilder {
    private String region;
    private String deviceType;
    private OAuthProvider oAuthProvider;
    private ChildProfileVerifier childProfileVerifier;
    private UserControlVerifier userControlVerifier;

    private AmazonMinervaAndroidClientBuilder() {
    }

    public static AmazonMinervaAndroidClientBuilder standard(Context context) {
        return new AmazonMinervaAndroidClientBuilder();
    }

    public AmazonMinervaAndroidClientBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withOAuthProvider(OAuthProvider oAuthProvider) {
        this.oAuthProvider = oAuthProvider;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withChildProfileVerifier(ChildProfileVerifier verifier) {
        this.childProfileVerifier = verifier;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withUserControlVerifier(UserControlVerifier verifier) {
        this.userControlVerifier = verifier;
        return this;
    }

    public AmazonMinerva build() {
        return new RecordingClient();
    }

    public AmazonMinervaV2 buildV2() {
        return new RecordingClient();
    }

    /** Keeps each event it may record, in order; see {@link #getRecordedEvents()}. */
    public final class RecordingClient implements AmazonMinerva, AmazonMinervaV2 {
        private final List<MetricEvent> recorded = new ArrayList<>();

        @Override
        public void record(MetricEvent metricEvent) {
            record(metricEvent, null);
        }

        @Override
        public synchronized void record(MetricEvent metricEvent, MetricRecordCallback callback) {
            if (metricEvent.getMetricGroupId() == null || metricEvent.getSchemaId() == null) {
                if (callback != null) {
                    callback.onError(MetricRecordStatus.INVALID_METRIC_EVENT, metricEvent);
                }
                return;
            }
            if (userControlVerifier != null && !userControlVerifier.isUsageCollectionEnabled()) {
                return;
            }
            if (childProfileVerifier != null && childProfileVerifier.isChildProfile()) {
                return;
            }
            recorded.add(metricEvent);
        }

        public synchronized List<MetricEvent> getRecordedEvents() {
            return new ArrayList<>(recorded);
        }
    }
}
