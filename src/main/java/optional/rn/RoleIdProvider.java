/*
 * Supplies RuntimeConfig's current role id for the ${role_id} placeholder.
 */
package optional.rn;

class RoleIdProvider implements ParamReplacer.ValueProvider
{
  @Override
  public String getValue()
  {
    return RuntimeConfig.roleId;
  }
}
