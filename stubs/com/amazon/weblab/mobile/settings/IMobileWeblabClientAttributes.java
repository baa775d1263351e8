// Stand-in for the weblab client's attributes: who the client is and its weblabs with their default treatments.
package com.amazon.weblab.mobile.settings;

import java.util.Map;

public interface IMobileWeblabClientAttributes {
    String getIdentifier();

    String getApplicationVersion();

    Map<String, String> getWeblabs();
}
