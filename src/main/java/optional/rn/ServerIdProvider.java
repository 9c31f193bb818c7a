/*
 * Supplies RuntimeConfig's current server id for the ${server_id} placeholder.
 */
package optional.rn;

class ServerIdProvider implements ParamReplacer.ValueProvider
{
  @Override
  public String getValue()
  {
    return RuntimeConfig.serverId;
  }
}
