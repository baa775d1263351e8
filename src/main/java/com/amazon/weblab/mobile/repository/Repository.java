/*
 * Keeps the in-memory map of weblab treatment assignments and merges pushed updates into it. It
 * also saves and restores the map through an IStorage. pushAll flags assignments whose treatment
 * or version changed, drops updates arriving within ten minutes of a flagged change, and carries
 * over each kept entry's keep-in-cache date. save stamps missing dates, drops default and expired
 * entries from a copy and writes it, while restore reads a backup and merges it in. Platform
 * weblabs found in pushed or restored maps are mirrored into PlatformWeblabsGlobalState.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.cache.ICachePolicy;
import com.amazon.weblab.mobile.experimental.PlatformWeblabs;
import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;
import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Repository class that allows to manages a group of weblabs. The implementation is a *not* thread safe.
 */
class Repository implements IRepository {
	/**
	 * Only clear takes this lock.
	 */
	Object mRestoreObject = new Object();

	/**
	 * Constructs a Repository object.
	 * @param policy the cache policy, can't be null
	 * @param storage the storage mechanism used, can't be null
	 * @param clientWeblabId client weblab identifier
	 */
	Repository(ICachePolicy policy, IStorage storage, String clientWeblabId) {
		if (policy == null) {
			throw new IllegalArgumentException("policy can't be null");
		}
		if (storage == null) {
			throw new IllegalArgumentException("storage can't be null");
		}

		mPolicy = policy;
		mStorage = storage;
		mTreatments = new HashMap<String, TreatmentAssignment>();
		mWeblabClientIdentifier = clientWeblabId;
		// Starts with a null directed id, so the first pushAll whose customer is not equal to this
		// object counts as an account switch.
		mLastSeenCustomerInfo = new CustomerInfo(null);
	}

	@Override
	public void clear() {
		synchronized (mRestoreObject) {
			mApplicationVersion = null;
			mSessionInfo = null;

			mTreatments.clear();
			/* Reset PlatformWeblabs cached treatments. */
			PlatformWeblabsGlobalState.clear();
		}
	}

	@Override
	public void pushAll(Map<String, TreatmentAssignment> weblabs, CustomerInfo customerInfo) {
		if (weblabs == null) {
			throw new IllegalArgumentException("map can't be null");
		}

		// Runs before filtering, so the global platform state also receives entries that
		// removeInconsistentAllocations later drops.
		updatePlatformSpecificWeblabs(weblabs);

		// perform account switch if we have a different customer than we've seen before
		if (customerInfo != null && !mLastSeenCustomerInfo.equals(customerInfo)) {
			mLastSeenCustomerInfo.setDirectedId(customerInfo.getDirectedId());
			// Clearing the changed flags before the filter below means no in-memory entry counts
			// as recently changed, so after an account switch every pushed update is kept.
			resetAllocationChangedFlags();
		}

		// For *new* weblabs, there will be no existing allocations in memory, so no need to remove
		// any 'inconsistent' allocations
		removeInconsistentAllocations(weblabs);

		// The caller's map has already lost the filtered entries. Each remaining entry replaces
		// the in-memory one, so afterwards the map holds the pushed instance.
		for (Map.Entry<String, TreatmentAssignment> entry : weblabs.entrySet()) {
			String weblabName = entry.getKey();
			TreatmentAssignment assignment = entry.getValue();

			// if there is an allocation present in memory and that allocation was NOT removed in the inconsistent allocations pass
			if (mTreatments.containsKey(weblabName)) {
				// copy the KeepInCacheDateInMillis attribute from the weblab in memory
				assignment.setKeepInCacheDateInMillis(mTreatments.get(weblabName).getKeepInCacheDateInMillis());
			}

			mTreatments.put(weblabName, assignment);
		}
	}

	protected void updatePlatformSpecificWeblabs(Map<String, TreatmentAssignment> weblabs) {
		for (PlatformWeblabs platformWeblab : PlatformWeblabs.values()) {
			TreatmentAssignment allocation = weblabs.get(platformWeblab.getWeblabName());
			if (allocation != null) {
				PlatformWeblabsGlobalState.setWeblabTreatment(platformWeblab, allocation);
			}
		}
	}

	protected void resetAllocationChangedFlags() {
		for (TreatmentAssignment weblab : mTreatments.values()) {
			weblab.setAllocationChanged(false);
		}
	}

	/**
	 * Removes entries from the caller's map in place and sets each pushed assignment's changed
	 * flag. Example: if the in-memory entry is flagged with dateModified 1,000,000 and the pushed
	 * one has 1,300,000, the 300,000 ms gap is under the 600,000 threshold, so the update is
	 * dropped. A gap of 700,000 would keep it, and Math.abs makes the order of the two dates
	 * irrelevant.
	 */
	private void removeInconsistentAllocations(Map<String, TreatmentAssignment> weblabs) {
		Iterator<Map.Entry<String, TreatmentAssignment>> iter = weblabs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, TreatmentAssignment> weblabToUpdate = iter.next();
			TreatmentAssignment newAllocation = weblabToUpdate.getValue();
			TreatmentAssignment currentAllocation = mTreatments.get(weblabToUpdate.getKey());
			newAllocation.setAllocationChanged(isAllocationChange(currentAllocation, newAllocation));

			// if the allocation in memory has just changed, drop updates that arrive too close to it
			if (currentAllocation != null && currentAllocation.isAllocationChanged()) {
				long dateInMillis = Math.abs(currentAllocation.getDateModified() - newAllocation.getDateModified());
				// if the dates differ by less than 10 minutes, remove allocation tuple
				if (dateInMillis < MS_ALLOC_UPDATE_DIFF_THRESHOLD) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Returns false when either side is null, so a weblab not yet in memory is never flagged.
	 * Otherwise, a differing treatment or version counts as a change.
	 */
	private boolean isAllocationChange(TreatmentAssignment currentAlloc, TreatmentAssignment newAlloc) {
		return (currentAlloc != null && newAlloc != null
				&& (!currentAlloc.getTreatment().equals(newAlloc.getTreatment())
						|| !currentAlloc.getVersion().equals(newAlloc.getVersion())));
	}

	@Override
	public IRepository getFailsafeRepository() {
		return mFailsafeRepository;
	}

	public void setFailsafeRepository(IRepository repository) {
		mFailsafeRepository = repository;
	}

	@Override
	public void save() throws MobileWeblabException {
		// These checks run outside the try, so they surface as IllegalStateException rather than
		// being wrapped in MobileWeblabException.
		if (mApplicationVersion == null || mApplicationVersion.isEmpty()) {
			throw new IllegalStateException("cannot save, the application version has not been set");
		}
		if (mSessionInfo == null) {
			throw new IllegalStateException("cannot save, the session info has not been set");
		}
		if (mTreatments.isEmpty()) {
			throw new IllegalStateException("cannot save, empty collection of weblabs");
		}

		// This copy is shallow. Filtering removes entries only from the copy, but the assignment
		// objects are shared, so dates stamped below also land on the entries in mTreatments.
		final Map<String, TreatmentAssignment> treatmentsCopy = new HashMap<String, TreatmentAssignment>(mTreatments);
		final StorageEntity se = new StorageEntity(mApplicationVersion, new SessionInfo(mSessionInfo), treatmentsCopy);

		try {
			double startTime = System.currentTimeMillis();

			for (TreatmentAssignment ta : se.getTreatments().values()) {
				// A zero date gets the current time, so that assignment's 30-day window starts
				// with this save.
				if (ta.getKeepInCacheDateInMillis() == 0) {
					ta.setKeepInCacheDateInMillis(System.currentTimeMillis());
				}
			}

			// removes entries in place
			filterAssignments(se.getTreatments());

			mStorage.writeBackup(se);

			double elapsedTime = System.currentTimeMillis() - startTime;

			MobileWeblabMetricTask.logTimerMetric("RepositorySaveWriteBackupTime", elapsedTime, mWeblabClientIdentifier);
			MobileWeblabMetricTask.logMetric("RepositorySaveWriteBackupSuccess", mWeblabClientIdentifier);
		} catch (IOException e) {
			MobileWeblabMetricTask.logErrorMetric("RepositorySaveWriteBackupIOError", e.getMessage(), mWeblabClientIdentifier);
			throw new MobileWeblabException("An error ocurred while trying to write to storage", e);
		} catch (RuntimeException e) {
			MobileWeblabMetricTask.logErrorMetric("RepositorySaveWriteBackupParseError", e.getMessage(), mWeblabClientIdentifier);
			throw new MobileWeblabException("An error ocurred while parsing the data before writing to storage", e);
		}
	}

	/**
	 * Filters outdated / default assignments from the list.
	 * 
	 * @param assignments the assignments to filter
	 * @return the filtered map/list
	 */
	private Map<String, TreatmentAssignment> filterAssignments(Map<String, TreatmentAssignment> assignments) {
		Iterator<Map.Entry<String, TreatmentAssignment>> iter = assignments.entrySet().iterator();
		while (iter.hasNext()) {
			TreatmentAssignment asg = iter.next().getValue();

			boolean isDefault = asg.getVersion().equals("com.amazon.weblab.mobile.version.Default");
			// Example: 30 days is 2,592,000,000 ms. An entry stamped 31 days before now
			// (2,678,400,000 ms) is removed, while one stamped 29 days before stays.
			boolean isExpired = Math.abs(asg.getKeepInCacheDateInMillis() - System.currentTimeMillis()) > TimeUnit.MILLISECONDS.convert(
					MAX_QA_EXPIRATION_DAYS, TimeUnit.DAYS);

			// if it's default or expired, don't add it to the list of tuples to keep
			if (isDefault || isExpired) {
				iter.remove();
			}
		}

		return assignments;
	}

	@Override
	public void restore() throws MobileWeblabException {
		try {
			double startTime = System.currentTimeMillis();

			StorageEntity entity = mStorage.readBackup();

			// Covers only the storage read, not the merge below.
			double elapsedTime = System.currentTimeMillis() - startTime;

			Map<String, TreatmentAssignment> treatments = entity.getTreatments();

			TestUtils.logDebugForAutomation("Loaded " + treatments.size() + " assignments from the disk.");

			updatePlatformSpecificWeblabs(treatments);

			mApplicationVersion = entity.getApplicationVersion();
			mSessionInfo = entity.getSessionInfo();
			// Merges over the current map without clearing it, so weblabs absent from the backup
			// remain.
			mTreatments.putAll(entity.getTreatments());

			MobileWeblabMetricTask.logMetric("RepositoryRestoreReadBackupSuccess", mWeblabClientIdentifier);
			MobileWeblabMetricTask.logTimerMetric("RepositoryRestoreReadBackupTime", elapsedTime, mWeblabClientIdentifier);
		} catch (IOException e) {
			MobileWeblabMetricTask.logErrorMetric("RepositoryRestoreReadBackupIOError", e.getMessage(), mWeblabClientIdentifier);
			throw new MobileWeblabException("An error occurred while trying to read from", e);
		} catch (RuntimeException e) {
			// A RuntimeException from storage, such as the one LazyStorage raises for a malformed
			// file, is reported here as a parse error.
			MobileWeblabMetricTask.logErrorMetric("RepositoryRestoreReadBackupParseError", e.getMessage(), mWeblabClientIdentifier);
			throw new MobileWeblabException("An error occurred while parsing the data from the storage", e);
		}
	}

	@Override
	public final TreatmentAssignment getTreatmentAssignment(String weblabName) {
		// A missing weblab throws instead of returning null, so callers can check
		// containsValidatedWeblab first. The object returned is the one held in the map.
		TreatmentAssignment assignment = mTreatments.get(weblabName);
		if (assignment == null) {
			MobileWeblabMetricTask.logErrorMetric("RepositoryTreatmentAssignmentNotFoundError", weblabName, mWeblabClientIdentifier);
			throw new IllegalStateException("Weblab " + weblabName + " does not exist");
		}

		mPolicy.applyPolicy(assignment);
		return assignment;
	}

	@Override
	public SessionInfo getSessionInfo() {
		return mSessionInfo;
	}

	@Override
	public void setSessionInfo(SessionInfo info) {
		if (info == null) {
			throw new IllegalArgumentException("info can't be null");
		}
		mSessionInfo = info;
	}

	@Override
	public boolean containsValidatedWeblab(String weblabName) {
		return mTreatments.containsKey(weblabName);
	}

	@Override
	public void setApplicationVersion(String applicationVersion) {
		if (applicationVersion == null || applicationVersion.isEmpty()) {
			throw new IllegalArgumentException("applicationVersion can't be null nor empty");
		}
		mApplicationVersion = applicationVersion;
	}

	/**
	 * Compared with a strict less-than, so a gap of exactly 600,000 ms keeps the update.
	 */
	private static final long MS_ALLOC_UPDATE_DIFF_THRESHOLD = 10 * (60 * 1000); // 10 minutes in milliseconds

	/**
	 * Max QA duration in days.
	 */
	private static final int MAX_QA_EXPIRATION_DAYS = 30;

	private IRepository mFailsafeRepository;
	private ICachePolicy mPolicy;
	private IStorage mStorage;
	private HashMap<String, TreatmentAssignment> mTreatments;
	private String mApplicationVersion;
	private String mWeblabClientIdentifier;
	private SessionInfo mSessionInfo;
	private CustomerInfo mLastSeenCustomerInfo;

	@Override
	public boolean hasBackup() {
		return mStorage.hasBackup();
	}
}
