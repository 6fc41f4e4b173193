/*
 * A Supplier that combines a primary and a secondary provider each time it is asked.
 */
package unnamed;

public final class SupplierImpl implements Supplier {
    public final PrimaryProvider primary;
    public final SecondaryProvider secondary;

    public SupplierImpl(PrimaryProvider primary, SecondaryProvider secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object get() {
        return Providers.combine(this.primary, this.secondary);
    }

    public static Supplier create(PrimaryProvider primary, SecondaryProvider secondary) {
        return new SupplierImpl(primary, secondary);
    }
}
