package unnamed;

/**
 * Invoker bound to one VersionedClass that stays valid while the receiver's class and the
 * source's version match, and relinks otherwise.
 */
public class CachedInvoker extends InvokerBase {

  public final VersionedClass source;
  public final Invoker invoker;
  public final int version;

  public CachedInvoker(final DynamicMethod method,
                       final VersionedClass source, final Invoker invoker) {
    super(method);
    this.source = source;
    this.invoker = invoker;
    // The version is captured once here and compared with the live version in forReceiver.
    version = source.getVersion();
  }

  @Override
  public final Object invoke(final Object self)
      throws Throwable {
    try {
      // Only InvocationMismatchException is wrapped, and every other Throwable passes through
      // unchanged.
      return invoker.invoke(self);
    } catch (final InvocationMismatchException e) {
      // Rethrow in wrapped form so the caller can relink.
      throw Exceptions.wrap(e);
    }
  }

  // Reuse this invoker only while caching is enabled and the receiver's class and the
  // source's version are unchanged.
  @Override
  public final DynamicMethod forReceiver(final Object self) {
    // A null self throws here unless caching is disabled, because that check short-circuits first.
    return CacheSettings.isCachingDisabled() || self.getClass() != source.getTargetClass() || version != source.getVersion() ? relink(self) : this;
  }
}
