/*
 * Holds the request context of a row load so that, when the NativeApi response arrives, complete
 * can hand it together with the JSON data and error to NativeTvActivity.onRowItemsLoaded in one
 * call.
 */
package nl.briberio.nativeh96;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TvLoadCallback2 implements NativeApi.Callback {
    public final NativeTvActivity tvActivity;
    public final int position;
    public final NativeItem item;
    public final NativeItem nextItem;
    public final Map options;
    public final String key;
    public final List items;
    public final List entries;
    public final int day;
    public final boolean flag;
    public final int code;

    public TvLoadCallback2(NativeTvActivity tvActivity, int position, NativeItem item, NativeItem nextItem, Map options, String key, List items, List entries, int day, boolean flag, int code) {
        this.tvActivity = tvActivity;
        this.position = position;
        this.item = item;
        this.nextItem = nextItem;
        this.options = options;
        this.key = key;
        this.items = items;
        this.entries = entries;
        this.day = day;
        this.flag = flag;
        this.code = code;
    }

    @Override
    public final void complete(JSONObject data, Exception error) {
        // The handler's parameter order differs from the field order: position, day and code come
        // first, data and flag last, so keep both in step when changing the signature.
        NativeTvActivity.onRowItemsLoaded(this.position, this.day, this.code, error, this.key, this.items, this.entries, this.options, this.item, this.nextItem, this.tvActivity, data, this.flag);
    }
}
