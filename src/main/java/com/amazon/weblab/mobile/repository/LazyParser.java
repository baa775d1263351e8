/*
 * Loads a stored weblab cache file as raw bytes and indexes it without building a JSON tree. parse
 * reads the whole file, pulls out the app version, session id and marketplace id, and then records
 * the byte span of each weblab's object in the treatment assignments array. Each
 * LazyTreatmentAssignment wraps a name and the shared Inflator. The Inflator later reads
 * properties straight from the buffer using those spans, so its calls rely on a finished parse.
 * Each parse stage is timed and logged as a metric.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.LazyTreatmentAssignment;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LazyParser {
	private String mWeblabClientIdentifier;
	private String mAppVersion;
	private String mSessionId;
	private String mMarketplaceId;
	private Map<String, TreatmentAssignment> mTreatmentAssignments;
	/**
	 * Maps a weblab name to {first byte after the object's '{', index of its closing '}'}. If a
	 * name appears twice, only its last span is kept, and buildIndex replaces the whole map.
	 */
	private Map<String, int[]> mNodeIndexes;
	private Inflator mInflator;
	private BytesUtils mUtils;
	/**
	 * Whole file contents; every offset in mNodeIndexes points into this array.
	 */
	private byte[] mMemoryCache;

	LazyParser(String clientWeblabId) {
		this.mWeblabClientIdentifier = clientWeblabId;
		this.mInflator = new Inflator();
		this.mTreatmentAssignments = new HashMap<String, TreatmentAssignment>();
		this.mUtils = new BytesUtils();
	}
	
	public String getAppVersion() {
		return mAppVersion;
	}
	
	public String getSessionId() {
		return mSessionId;
	}

	public String getMarketplaceId() {
		return mMarketplaceId;
	}

	public Map<String, TreatmentAssignment> getTreatmentAssignments() {
		return mTreatmentAssignments;
	}
	
	/**
	 * A JSONException from any step stops the parse before the last step, which is the only one
	 * that adds to the treatment map.
	 */
	public void parse(File filename) throws IOException, JSONException {
		double startTime = System.currentTimeMillis();
		
		this.readFileBytes(filename);
		
		double elapsedTime = System.currentTimeMillis() - startTime;
		MobileWeblabMetricTask.logTimerMetric("LazyParserFileReadLatency", elapsedTime, mWeblabClientIdentifier);
		startTime = System.currentTimeMillis();
		
		this.parseEmbeddedIdentifiers();
		
		elapsedTime = System.currentTimeMillis() - startTime;
		MobileWeblabMetricTask.logTimerMetric("LazyParserParseIdentifiersLatency", elapsedTime, mWeblabClientIdentifier);
		startTime = System.currentTimeMillis();
		
		this.buildIndex(0);
		
		elapsedTime = System.currentTimeMillis() - startTime;
		MobileWeblabMetricTask.logTimerMetric("LazyParserBuildIndexLatency", elapsedTime, mWeblabClientIdentifier);
		startTime = System.currentTimeMillis();
		
		for (Map.Entry<String, int[]> entry: mNodeIndexes.entrySet()) {
			LazyTreatmentAssignment ta = new LazyTreatmentAssignment(entry.getKey(), mInflator);
			mTreatmentAssignments.put(entry.getKey(), ta);
		}
		
		elapsedTime = System.currentTimeMillis() - startTime;
		MobileWeblabMetricTask.logTimerMetric("LazyParserBuildTreatmentsLatency", elapsedTime, mWeblabClientIdentifier);
	}
	
	private void readFileBytes(File filename) throws IOException {
		FileInputStream is = null;
		try {
			mMemoryCache = new byte[(int) filename.length()];
			is = new FileInputStream(filename);
			is.read(mMemoryCache);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * Each key is searched from the start of the buffer. A null result aborts the parse, so all
	 * three identifiers are required.
	 */
	private void parseEmbeddedIdentifiers() throws JSONException {
		mAppVersion = mUtils.getStringValue(mMemoryCache, LazyJSONKeys.APP_VERSION, 0);
		if (mAppVersion == null) {
			throw new JSONException("app_version not found");
		}
		
		mSessionId = mUtils.getStringValue(mMemoryCache, LazyJSONKeys.SESSION_ID, 0);
		if (mSessionId == null) {
			throw new JSONException("session_id not found");
		}
		
		mMarketplaceId = mUtils.getStringValue(mMemoryCache, LazyJSONKeys.MARKETPLACE_ID, 0);
		if (mMarketplaceId == null) {
			throw new JSONException("marketplace_id not found");
		}
	}
	
	/**
	 * Worked case: with '[' at 40, the cursor starts at 41. A '{' at 41 gives a span start of 42,
	 * and the weblab name is read from there. The '}' search then begins at the end of that name's
	 * value, so a '}' at 90 stores {42, 90} and moves the cursor to 90 for the next '{'.
	 */
	private void buildIndex(int startPosition) throws JSONException {
		mNodeIndexes = new HashMap<String, int[]>();
		
		int startIndex = mUtils.findEndPositionOfString(mMemoryCache, LazyJSONKeys.TREATMENT_ASSIGNMENTS, startPosition);
		if (startIndex == -1) {
			throw new JSONException("Cannot find treatment_assignments key");
		}
		
		int leftSquareBracketIndex = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.LEFT_BRACKET, startIndex);
		if (leftSquareBracketIndex == -1) {
			throw new JSONException("Cannot find left bracket '[' for the treatment assignment array");
		}
		
		leftSquareBracketIndex += 1;
		
		int rightSquareBracketIndex = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.RIGHT_BRACKET, leftSquareBracketIndex);
		if (rightSquareBracketIndex == -1) {
			throw new JSONException("Cannot find right bracket ']' for the treatment assignment array");
		}
		
		int leftCurlyBracketIndex = 0;
		// leftSquareBracketIndex is the moving cursor. The loop ends once the cursor reaches the
		// ']' found above or no '{' is left, so an empty array leaves an empty index.
		while (leftSquareBracketIndex < rightSquareBracketIndex) {
			leftCurlyBracketIndex = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.LEFT_CURLY_BRACKET, leftSquareBracketIndex);
			if (leftCurlyBracketIndex == -1) {
				break;
			}
			
			leftCurlyBracketIndex += 1;
			
			int[] weblabRange = mUtils.getRangeOfStringValue(mMemoryCache, LazyJSONKeys.WEBLAB, leftCurlyBracketIndex);
			if (weblabRange == null) {
				throw new JSONException("Weblab must have a name");
			}
			String weblabName = mUtils.getStringFromRange(mMemoryCache, weblabRange);
			
			leftSquareBracketIndex = weblabRange[1];
			
			int localLeftCurlyBracket = leftCurlyBracketIndex;
			// If no '}' is found after the weblab value, the whole parse fails with a
			// JSONException.
			int localRightCurlyBracket = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.RIGHT_CURLY_BRACKET, leftSquareBracketIndex);
			if (localRightCurlyBracket == -1) {
				throw new JSONException("Cannot find right curly bracket '}' for the treatment assignment");
			}
			
			int[] indexes = {localLeftCurlyBracket, localRightCurlyBracket};
			
			mNodeIndexes.put(weblabName, indexes);
			leftSquareBracketIndex = localRightCurlyBracket;
		}
	}

	/**
	 * Non-static inner class, so it reads the outer parser's buffer and index directly and sees
	 * whatever the latest parse stored.
	 */
	public class Inflator {
		
		public Inflator() {
			
		}
		
		public String getWeblabClientIdentifier() {
			return mWeblabClientIdentifier;
		}
		
		/**
		 * An unknown weblab gives null here, whereas getBool and getLong throw. This search is
		 * bounded by both ends of the span.
		 */
		public String getString(String weblabName, byte[] property) throws JSONException {
			if (!mNodeIndexes.containsKey(weblabName)) {
				return null;
			}
			
			int[] indexes = mNodeIndexes.get(weblabName);
			return mUtils.getStringValue(mMemoryCache, property, indexes[0], indexes[1]);
		}
		
		/**
		 * Only the span start is passed, so the search begins at the weblab's object but is not
		 * bounded by its closing '}'. getLong works the same way.
		 */
		public boolean getBool(String weblabName, byte[] property) throws JSONException {
			if (!mNodeIndexes.containsKey(weblabName)) {
				throw new JSONException("Property not found");
			}
			
			int[] indexes = mNodeIndexes.get(weblabName);
			return mUtils.getBooleanValue(mMemoryCache, property, indexes[0]);
		}
		
		public long getLong(String weblabName, byte[] property) throws JSONException {
			if (!mNodeIndexes.containsKey(weblabName)) {
				throw new JSONException("Property not found");
			}
			
			int[] indexes = mNodeIndexes.get(weblabName);
			return mUtils.getLongValue(mMemoryCache, property, indexes[0]);
		}
		
	}
}
