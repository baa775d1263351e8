// Stand-in for the weblab client's repository kinds: JSON file, JSON file read lazily, and flatbuffer file.
package com.amazon.weblab.mobile.repository;

public enum RepositoryType {
    FILE,
    LAZY,
    FLATBUFFERS
}
