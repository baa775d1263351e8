// Stand-in for the client metrics library's clickstream info: the type its info classes share.
package com.amazon.client.metrics.common.clickstream;

public interface ClickStreamInfo {
}
