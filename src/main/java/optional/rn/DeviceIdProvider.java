/*
 * Gives ParamReplacer the device id from BridgeHost, read on every call.
 */
package optional.rn;

class DeviceIdProvider implements ParamReplacer.ValueProvider
{
  @Override
  public String getValue()
  {
    return BridgeHost.getInstance().getDeviceId();
  }
}
