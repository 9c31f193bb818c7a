/*
 * Supplies BridgeHost's app id for the ${sdk_app_id} placeholder.
 */
package optional.rn;

class SdkAppIdProvider implements ParamReplacer.ValueProvider
{
  @Override
  public String getValue()
  {
    return BridgeHost.getInstance().getAppId();
  }
}
