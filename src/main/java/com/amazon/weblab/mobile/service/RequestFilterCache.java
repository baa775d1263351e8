package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Thread safe class use to store the request made to the service. It uses a hashmap of the key combining sessionID, DirectedID, weblabname and treatment, to the last time the request was made
 * It is used to filter out equal requests made again within the expiration time (60000ms by default).
 */
public class RequestFilterCache {

    private Map<String, Long> requestsMap = null;
    private int triggerExpirationDate;

    /**
     * protected constructor to create a cache with custom expiration time
     *
     * @param weblabClientIdentifier the weblab client identifier e.g "BucketService" if null or empty throws IllegalArgumentException
     * @param expirationDate         number of ms before a treatment can be send again to the service
     */
    protected RequestFilterCache(String weblabClientIdentifier, int expirationDate) {
        //param checks
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier can't be null nor empty");
        }
        this.triggerExpirationDate = expirationDate;

        this.triggerExpirationDate = expirationDate;
        // Wrapped in a synchronized map so single get/put calls are thread safe. The LRU keeps at
        // most 500 keys and drops the least recently used beyond that.
        requestsMap = Collections.synchronizedMap(new LRUCache<String, Long>(500));//LRU cap
    }

    /**
     * public constructor that create the cache with the default expiration time
     *
     * @param weblabClientIdentifier the weblab client identifier e.g "BucketService" if null or empty throws IllegalArgumentException
     */
    public RequestFilterCache(String weblabClientIdentifier) {
        // The default window is 60 * 1000 = 60000 ms, one minute.
        this(weblabClientIdentifier, 60 * 1000);
    }

    /**
     * Creates the key for the hashmap
     *
     * @param sessionInfo       the session info, packaging up basic info information related to the current session. Can be <code>null</code>.
     * @param customerInfo      the customer info
     * @param triggerAssignment the trigger and the treatment
     * @return the key for the hashmap
     */
    private String createKey(SessionInfo sessionInfo, CustomerInfo customerInfo, TreatmentAssignment triggerAssignment) {
        // A null session or a null customer or directed id adds "" to the key. The parts are
        // joined with no separator.
        return (sessionInfo == null ? "" : sessionInfo.getSessionId()) +
                (customerInfo != null && customerInfo.getDirectedId() != null? customerInfo.getDirectedId() : "") +
                triggerAssignment.getWeblabName() + triggerAssignment.getTreatment();
    }

    /**
     * check if the entry has expired (if the previous request is too far in time to have his treatment still valide)
     *
     * @param time the time to be checked if close from now
     * @return true if the previous request is more than <code>triggerExpirationDate</code> far from now
     */
    private boolean hasExpired(Long time) {
        // abs() also treats a stored time that lies in the future, after a clock change, as
        // expired once it is far enough away. Example: stored 1000, now 62000, the gap is 61000 >
        // 60000, so it has expired. A gap of exactly 60000 has not expired.
        return Math.abs(time - Calendar.getInstance().getTimeInMillis()) > triggerExpirationDate;
    }

    /**
     * This method check if there is enough similar entries. It take for reference the treatment. If the treatment given is different than the one querried , it is a cache miss.
     * If the same treatment was added within the expiration time, it is a cache hit.
     *
     * @param sessionInfo
     * @param customerInfo      the customer info
     * @param triggerAssignment
     * @return true if the same request has been made within the expiration time
     */
    public boolean isCacheHit(SessionInfo sessionInfo, CustomerInfo customerInfo, TreatmentAssignment triggerAssignment) {
        String key = createKey(sessionInfo, customerInfo, triggerAssignment);
        // A missing key and an expired key both count as a miss. An expired entry stays in the map
        // until put replaces it or the LRU evicts it.
        Long insertedTime = requestsMap.get(key);
        if (insertedTime == null) {
            return false;
        } else if (hasExpired(insertedTime)) {
            //TODO should we delete the old value ? it will be override anyway
            return false;
        }
        return true;

    }

    /**
     * add the request to the cache
     *
     * @param sessionInfo
     * @param customerInfo      the customer info
     * @param triggerAssignment
     */
    public void addTriggerRequest(SessionInfo sessionInfo, CustomerInfo customerInfo, TreatmentAssignment triggerAssignment) {
        String key = createKey(sessionInfo, customerInfo, triggerAssignment);
        // Repeating an add overwrites the timestamp and starts the window again.
        requestsMap.put(key, Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        // Iterating a synchronizedMap view requires holding the map's lock. Without it, a
        // concurrent put could throw ConcurrentModificationException.
        synchronized (requestsMap) {
            Set<String> entrySet = requestsMap.keySet();
            if (entrySet.isEmpty()) {
                return "Empty map";
            }
            Iterator<String> iterator = entrySet.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                res.append(key).append(" ");
            }
        }

        return res.toString();
    }
}
