/*
 * A stateless Comparator that lets item lists be sorted with the ordering defined in
 * NativePreferences.
 */
package nl.briberio.nativeh96;

import java.util.Comparator;

/**
 * Orders NativeItem values through NativePreferences.compareByUpdatedAtDesc.
 */
public final class ItemComparator implements Comparator<NativeItem> {
    @Override public final int compare(NativeItem first, NativeItem second) { return NativePreferences.compareByUpdatedAtDesc(first, second); }
}
