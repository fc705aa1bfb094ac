// Stands in for GPVersionChecker's com.robohorse.gpversionchecker.base.VersionInfoListener (library
// not served).
package com.robohorse.gpversionchecker.base;

import com.robohorse.gpversionchecker.domain.Version;

/** Told on the main thread what the store page says, once it has been read. */
public interface VersionInfoListener {
    void onResulted(Version version);
}
