/*
 * Supplies BridgeHost's gumiho version as the value for the ${gumiho_version} placeholder.
 */
package optional.rn;

class GumihoVersionProvider implements ParamReplacer.ValueProvider
{
  @Override
  public String getValue()
  {
    return BridgeHost.getInstance().getGumihoVersion();
  }
}
