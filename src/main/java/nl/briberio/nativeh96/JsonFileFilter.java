/*
 * Filename filter accepting names that end in .json, case-sensitively, as used by the recording
 * store's listing.
 */
package nl.briberio.nativeh96;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
    @Override public final boolean accept(File directory, String name) { return NativeRecordingStore.isJsonFile(directory,name); }
}
