/*
 * Redeclares equals so that implementing types state equality as part of this interface.
 */
package unnamed;

public interface EqualityContract
{
    @Override
    public boolean equals(Object obj);
}
