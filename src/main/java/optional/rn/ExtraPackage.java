package optional.rn;

// Slot for extra modules/views added last to each instance; like AuxPackage, the tree holds none for it.
public class ExtraPackage extends AuxPackage {
}
