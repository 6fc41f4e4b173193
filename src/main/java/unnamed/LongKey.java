/*
 * Wraps a long so it can serve as a key object: two instances are equal exactly when their values
 * match, and equal values always produce the same hash.
 */
package unnamed;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class LongKey implements EqualityContract
{
   public long value;


   public LongKey(long value)
   {
      this.value = value;
   }


   @Override
   public boolean equals(final Object obj)
   {
      boolean result = false;

      if ((null != obj) && (obj instanceof LongKey))
      {
         final LongKey other = (LongKey) obj;

         result = (this.value == other.value);
      }

      return result;
   }


   @Override
   public int hashCode()
   {
      return new HashCodeBuilder(13, 57).append(this.value).toHashCode();
   }
}
