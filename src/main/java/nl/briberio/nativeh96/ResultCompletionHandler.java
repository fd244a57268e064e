package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Mode 0 goes to forwardCatalogRefreshResult, and any other mode to refreshAllCatalogsCallback.
 * The arrays are passed on as they are, so changes made to them are shared.
 */
public final class ResultCompletionHandler implements NativeApi.Callback {
    public final int mode; public final NativeTvActivity activity; public final boolean[] fav; public final int[] orders; public final int seed,count; public final String prefix;
    public ResultCompletionHandler(NativeTvActivity activity,boolean[] fav,int[] orders,int seed,int count,String prefix,int mode){this.mode=mode;this.activity=activity;this.fav=fav;this.orders=orders;this.seed=seed;this.count=count;this.prefix=prefix;}
    @Override public final void complete(JSONObject result,Exception e){if(mode==0)NativeTvActivity.forwardCatalogRefreshResult(seed,count,e,prefix,activity,result,orders,fav);else NativeTvActivity.refreshAllCatalogsCallback(seed,count,e,prefix,activity,result,orders,fav);}
}
