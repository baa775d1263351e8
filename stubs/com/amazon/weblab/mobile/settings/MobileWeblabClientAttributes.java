// Stand-in for the weblab client's attributes: the client's identity and its weblabs with their default treatments.
package com.amazon.weblab.mobile.settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobileWeblabClientAttributes implements IMobileWeblabClientAttributes {
    private final String identifier;
    private final String applicationName;
    private final String applicationVersion;
    private final MobileWeblabOS osName;
    private final String osVersion;
    private final Map<String, String> clientAttributes;
    private final String domain;
    private final Map<String, String> weblabs = new ConcurrentHashMap<>();

    public MobileWeblabClientAttributes(String identifier, String applicationName, String applicationVersion,
            MobileWeblabOS osName, String osVersion) {
        this(identifier, applicationName, applicationVersion, osName, osVersion, new HashMap<String, String>(), null,
                new HashMap<String, String>());
    }

    public MobileWeblabClientAttributes(String identifier, String applicationName, String applicationVersion,
            MobileWeblabOS osName, String osVersion, Map<String, String> clientAttributes, String domain,
            Map<String, String> weblabs) {
        this.identifier = identifier;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.osName = osName;
        this.osVersion = osVersion;
        this.clientAttributes = new HashMap<>(clientAttributes);
        this.domain = domain;
        this.weblabs.putAll(weblabs);
    }

    /** Registers a weblab with the treatment to use until the service assigns one. */
    public void addWeblab(String weblabName, String defaultTreatment) {
        weblabs.put(weblabName, defaultTreatment);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public String getApplicationName() {
        return applicationName;
    }

    @Override
    public String getApplicationVersion() {
        return applicationVersion;
    }

    public MobileWeblabOS getOSName() {
        return osName;
    }

    public String getOSVersion() {
        return osVersion;
    }

    public Map<String, String> getClientAttributes() {
        return Collections.unmodifiableMap(clientAttributes);
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public Map<String, String> getWeblabs() {
        return weblabs;
    }
}
