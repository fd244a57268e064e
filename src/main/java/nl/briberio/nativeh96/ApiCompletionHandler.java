/*
 * Adapts a NativeApi callback to one of five static NativeTvActivity handlers picked by mode,
 * reordering the arguments to exception, activity, result.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class ApiCompletionHandler implements NativeApi.Callback {
    public final int mode; public final NativeTvActivity activity;
    public ApiCompletionHandler(NativeTvActivity activity,int mode){this.mode=mode;this.activity=activity;}
    /**
     * Modes 0 to 3 are explicit; every other mode reaches invokeShowActivationResult.
     */
    @Override public final void complete(JSONObject result,Exception e){switch(mode){case 3:NativeTvActivity.invokePollActivationSecond(e,activity,result);break;case 2:NativeTvActivity.refreshProfilePreferencesCallback(e,activity,result);break;case 1:NativeTvActivity.invokePollActivationThird(e,activity,result);break;case 0:NativeTvActivity.acceptSessionCallback(e,activity,result);break;default:NativeTvActivity.invokeShowActivationResult(e,activity,result);}}
}
