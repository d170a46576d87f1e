// Stand-in for the IDTech uniMag SDK, which is not served: a reader profile, as auto-configuration
// finds it. The reader is a device, so this holds no settings of its own.
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
}
