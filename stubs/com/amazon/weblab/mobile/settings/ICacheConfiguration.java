// Stand-in for the weblab client's cache configuration: the kind of repository that keeps treatments.
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.repository.RepositoryType;

public interface ICacheConfiguration {
    RepositoryType getRepositoryType();
}
