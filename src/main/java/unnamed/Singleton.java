/*
 * Exposes one shared instance; the private constructor blocks outside instantiation.
 */
package unnamed;

public final class Singleton implements MarkerInterface2
{

   public static final Singleton INSTANCE = new Singleton();

   private Singleton()
   {
   }
}
