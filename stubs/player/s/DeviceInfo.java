// Stand-in for the (obfuscated) Media3 DeviceInfo used by the app only as a listener parameter type.
package s;

public final class DeviceInfo {
}
