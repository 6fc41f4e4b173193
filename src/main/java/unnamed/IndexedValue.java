/*
 * Mutable pair of an int index and a long value; the one-argument constructor leaves index at 0
 * until setIndex is called.
 */
package unnamed;

public class IndexedValue
{
  public int index;
  public long value;
  
  public IndexedValue(long value)
  {
    this.value = value;
  }
  
  public long getValue()
  {
    return this.value;
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public void setIndex(int index2)
  {
    this.index = index2;
  }
  
  public IndexedValue(int index, long value)
  {
    this.index = index;
    this.value = value;
  }
}
