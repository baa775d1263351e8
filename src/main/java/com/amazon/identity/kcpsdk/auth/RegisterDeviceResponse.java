/*
 * Mutable result object that holds either a bare registration id, or token, profile, credential
 * and error fields, plus session lists and maps, device info and a JSON attribute array. The
 * registration-id constructor sets only that id. Every other public constructor funnels through
 * the private all-fields constructor, which creates the empty session containers. Most fields can
 * still be changed by setters afterwards, some only from within the package.
 */
package com.amazon.identity.kcpsdk.auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RegisterDeviceResponse {

	/**
	 * Outer map from string keys to inner string maps; setSessionAttributes replaces its contents
	 * in place, and getSessionAttributes copies it one level deep.
	 */
	private Map<String, Map<String, String>> sessionAttributes;
	private List<UrlValue> deviceSessions;
	private RegisterDeviceErrorInfo errorInfo;
	/**
	 * Only the single-argument String constructor gives this a value; every other path sets it to
	 * null.
	 */
	private final String registrationId;

	/**
	 * Starts as an empty array rather than null, so getAttributes returns a usable array until
	 * setAttributes replaces it.
	 */
	private JSONArray attributes = new JSONArray();
	private String refreshToken;
	private String accountPool;
	private String serialNumber;
	private String clientSecret;
	private String accessToken;
	private int expiresIn;
	private String deviceName;
	private String accountType;
	private String userName;
	private String displayName;
	private String email;
	private String directedId;
	private boolean registered;

	private Map<String, String> deviceInfo;
	private Credentials credentials;

	private String deviceType;
	private String softwareBuild;
	private String softwareVersion;
	private String marketplace;

	public RegisterDeviceResponse(String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * Error-only response that delegates to the byte overload, whose byte argument is ignored.
	 */
	public RegisterDeviceResponse(final RegisterDeviceErrorInfo errorInfo) {
		this(errorInfo, (byte) 0);
	}

	/**
	 * Profile-only response: no tokens, expiresIn 0, no credentials and no error info.
	 */
	public RegisterDeviceResponse(final String serialNumber, final String deviceName, final String accountType,
			final String userName, final String displayName, final String email) {
		this(serialNumber, null, null, 0, deviceName, accountType, userName, displayName, email, null, null, null);
	}

	/**
	 * Token response with error info; the device name, user name, display name and email stay
	 * null.
	 */
	public RegisterDeviceResponse(final String serialNumber, final String clientSecret, final String accessToken,
			final int expiresIn, final String accountType, final String directedId, final RegisterDeviceErrorInfo errorInfo) {
		this(serialNumber, clientSecret, accessToken, expiresIn, null, accountType, null, null, null, directedId, null, errorInfo);
	}

	public RegisterDeviceResponse(final Credentials credentials, final RegisterDeviceErrorInfo errorInfo) {
		this((String) null, null, null, 0, null, null, null, null, null, null, credentials, errorInfo);
	}

	/**
	 * The byte is never read, so this and the error-only constructor produce the same object
	 * state.
	 */
	public RegisterDeviceResponse(final RegisterDeviceErrorInfo errorInfo, final byte ignored) {
		this((String) null, null, null, 0, null, null, null, null, null, null, null, errorInfo);
	}

	/**
	 * Shared target of the chained constructors: registrationId is forced to null, a fresh empty
	 * ArrayList and HashMap back the session accessors, and deviceInfo starts null.
	 */
	private RegisterDeviceResponse(final String serialNumber, final String clientSecret, final String accessToken,
			final int expiresIn, final String deviceName, final String accountType, final String userName,
			final String displayName, final String email, final String directedId, final Credentials credentials,
			final RegisterDeviceErrorInfo errorInfo) {
		this.registrationId = null;
		this.serialNumber = serialNumber;
		this.clientSecret = clientSecret;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.deviceName = deviceName;
		this.accountType = accountType;
		this.userName = userName;
		this.displayName = displayName;
		this.deviceSessions = new ArrayList<UrlValue>();
		this.sessionAttributes = new HashMap<String, Map<String, String>>();

		this.email = email;
		this.directedId = directedId;
		this.deviceInfo = null;

		this.credentials = credentials;

		this.errorInfo = errorInfo;
	}

	/**
	 * Setters without a modifier, like this one, can be called only from code in
	 * com.amazon.identity.kcpsdk.auth; the public ones, such as setRefreshToken, are open to any
	 * caller.
	 */
	void setClientSecret(final String clientSecret) {
		this.clientSecret = clientSecret;
	}

	void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
	}

	void setExpiresIn(final int expiresIn) {
		this.expiresIn = expiresIn;
	}

	void setDeviceName(final String deviceName) {
		this.deviceName = deviceName;
	}

	void setUserName(final String userName) {
		this.userName = userName;
	}

	void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public void setRefreshToken(final String refreshToken) {
		this.refreshToken = refreshToken;
	}

	void setEmail(final String email) {
		this.email = email;
	}

	void setDirectedId(final String directedId) {
		this.directedId = directedId;
	}

	public void setAccountPool(final String accountPool) {
		this.accountPool = accountPool;
	}

	void setDeviceType(final String deviceType) {
		this.deviceType = deviceType;
	}

	void setSoftwareBuild(final String softwareBuild) {
		this.softwareBuild = softwareBuild;
	}

	void setSoftwareVersion(final String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setMarketplace(final String marketplace) {
		this.marketplace = marketplace;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Returns 0 when a constructor passed no expiry and setExpiresIn has not been called.
	 */
	public int getExpiresIn() {
		return expiresIn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Read-only view over the live list, so later addDeviceSessions calls show through it;
	 * changing the view throws UnsupportedOperationException.
	 */
	public List<UrlValue> getDeviceSessions() {
		return Collections.unmodifiableList(deviceSessions);
	}

	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getDirectedId() {
		return directedId;
	}

	public RegisterDeviceErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public String getAccountPool() {
		return accountPool;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getSoftwareBuild() {
		return softwareBuild;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public String getMarketplace() {
		return marketplace;
	}

	/**
	 * Copies only the outer map: callers may add or remove keys freely, but they share the inner
	 * maps with this object.
	 */
	public Map<String, Map<String, String>> getSessionAttributes() {
		final Map<String, Map<String, String>> ret = new HashMap<String, Map<String, String>>();
		ret.putAll(sessionAttributes);

		return ret;
	}

	/**
	 * Appends the entries in order and keeps duplicates; a null argument throws
	 * NullPointerException from addAll.
	 */
	public void addDeviceSessions(List<UrlValue> deviceSessions) {
		this.deviceSessions.addAll(deviceSessions);

	}

	/**
	 * Clears and then copies, so the held map stays the same object and later changes to the
	 * caller's outer map do not reach it.
	 */
	public void setSessionAttributes(final Map<String, Map<String, String>> sessionAttributes) {
		this.sessionAttributes.clear();
		this.sessionAttributes.putAll(sessionAttributes);
	}

	/**
	 * Returns the held array itself, not a copy, so edits made by the caller change this response.
	 */
	public JSONArray getAttributes() {
		return attributes;
	}

	public void setAttributes(JSONArray attributes) {
		this.attributes = attributes;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	/**
	 * Null until setDeviceInfo is called, because no constructor sets it; the stored map is
	 * returned as given.
	 */
	public Map<String, String> getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Map<String, String> deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Defaults to false, since no constructor sets it.
	 */
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isRegistered() {
		return this.registered;
	}

}
