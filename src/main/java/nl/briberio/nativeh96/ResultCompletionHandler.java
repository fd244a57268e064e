/*
 * Forwards a catalog API result to one of two NativeTvActivity callbacks, adding the seed, count,
 * kind and the failed and finished arrays fixed at construction.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class ResultCompletionHandler implements NativeApi.Callback {
    public final int mode; public final NativeTvActivity activity; public final boolean[] failed; public final int[] finished; public final int seed,count; public final String kind;
    public ResultCompletionHandler(NativeTvActivity activity,boolean[] failed,int[] finished,int seed,int count,String kind,int mode){this.mode=mode;this.activity=activity;this.failed=failed;this.finished=finished;this.seed=seed;this.count=count;this.kind=kind;}
    /**
     * Mode 0 selects forwardCatalogRefreshResult and any other mode selects
     * refreshAllCatalogsCallback; the arrays are passed by reference, so handlers built with the
     * same arrays pass the callee the same objects.
     */
    @Override public final void complete(JSONObject result,Exception e){if(mode==0)NativeTvActivity.forwardCatalogRefreshResult(seed,count,e,kind,activity,result,finished,failed);else NativeTvActivity.refreshAllCatalogsCallback(seed,count,e,kind,activity,result,finished,failed);}
}
