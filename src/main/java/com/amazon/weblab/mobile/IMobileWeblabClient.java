package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;

/**
 * Represents a Weblab client for a specific customer session and device.
 * Holds treatments for each test cell managed by current thread.
 */
public interface IMobileWeblabClient
{
    /**
     * Gets the IMobileWeblab that corresponds to the specified clientIdentifier.
     *
     * @param clientIdentifier The string that corresponds to a weblab test-cell
     * @return IMobileWeblab The IMobileWeblab instance of the specified test-cell
     * @throws IllegalStateException    IllegalStateException("There is no connection available to get
     *                                  treatment for any client when getting treatment for
     *                                  " + clientIdentifier)
     * @throws IllegalArgumentException The client identifier could not be found:  +clientIdentifier
     */
    IMobileWeblab getWeblab(String clientIdentifier) throws IllegalArgumentException, IllegalStateException;

    /**
     * Gets the value for the device marketplace for which the client is assigned.
     *
     * @return the value of the marketplace (like "US", "UK", "DE")
     */
    String getMarketplace();

    /**
     * Updates the treatments held by this client.
     * <p>
     * The method returns false if there is no internet connection available.
     *
     * @return true if success, false if exception
     * @throws MobileWeblabException: if there is an internet connection available to this device and the service fails
     */
    boolean update() throws MobileWeblabException;

    /**
     * Updates the session maintained by this MobileWeblabClient to include the specified session Id.
     *
     * Throws IllegalArgumentException, if an empty value is passed for sessionId.
     * An empty string, null, nan string (String " ") values cannot be passed as session Id.
     *
     * @param sessionId the new session Id
     */
    void setSessionId(String sessionId) throws IllegalArgumentException;

    /**
     * Unlike setSessionId, this declares no IllegalArgumentException and states no rule for empty
     * values.
     */
    void setDirectedId(String directedId);

    /**
     * Accessor for the attributes object defined in the settings package.
     */
    IMobileWeblabClientAttributes getIMobileWeblabClientAttributes();
}
