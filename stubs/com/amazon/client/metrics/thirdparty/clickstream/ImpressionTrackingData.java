// Stand-in for the client metrics library's impression tracking data; its callers only create it.
package com.amazon.client.metrics.thirdparty.clickstream;

public class ImpressionTrackingData {
}
