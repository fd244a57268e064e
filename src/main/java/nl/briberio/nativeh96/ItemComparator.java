package nl.briberio.nativeh96;

import java.util.Comparator;

/**
 * Orders NativeItem values through NativePreferences.compareByUpdatedAtDesc. Other types fail the
 * cast.
 */
public final class ItemComparator implements Comparator {
    @Override public final int compare(Object first, Object second) { return NativePreferences.compareByUpdatedAtDesc((NativeItem)first,(NativeItem)second); }
}
