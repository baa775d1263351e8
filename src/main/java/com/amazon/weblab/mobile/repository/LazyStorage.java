/*
 * Reads the backup through LazyParser and turns the parser's identifiers and lazy assignments into
 * a StorageEntity.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.SessionInfo;

import java.io.IOException;

import org.json.JSONException;

public class LazyStorage extends FileStorage {
	private LazyParser mParser;
	
	LazyStorage(String clientWeblabIdentifier, String filename) {
		super(clientWeblabIdentifier, filename);
	}
	
	@Override
	public StorageEntity readBackup() throws IOException {
		// A missing backup raises an IOException with no message, before timing starts.
		if (!hasBackup()) {
			throw new IOException();
		}
		
		double startTime = System.currentTimeMillis();
		
		try {
			mParser = new LazyParser(mWeblabClientIdentifier);
			mParser.parse(mFile);
			
			SessionInfo sessionInfo = new SessionInfo(
					mParser.getSessionId(),
					mParser.getMarketplaceId());
			
			return new StorageEntity(
					mParser.getAppVersion(),
					sessionInfo,
					mParser.getTreatmentAssignments());
		} catch (JSONException e) {
			// Format errors become a RuntimeException, while an IOException from reading the file
			// passes through unchanged.
			MobileWeblabMetricTask.logMetric("LazyParserCacheLoadFailed", mWeblabClientIdentifier);
			throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);
		} finally {
			// Runs on success and on failure, so the latency metric covers failed loads too.
			double elapsedTime = System.currentTimeMillis() - startTime;
			MobileWeblabMetricTask.logTimerMetric("LazyParserLatency", elapsedTime, mWeblabClientIdentifier);
		}
	}
	
}
