/*
 * Defers building its script scope until first use. getScope has three states keyed by
 * delegateState: null keeps a plain context registered with ContextFactory; a pending value is
 * copied into a fresh context once and then replaced by LOCK; LOCK means the scope is settled.
 * Property writes and method calls always go through getScope, while reads may go to sharedScope.
 */
package unnamed;

public class LazyScriptable extends ScriptObject {

  public static final Object LOCK = new Object();
  public Object delegateState;
  public static ScriptScope sharedScope;

  @Override
  public void reset() {
    getScope();
    scope.initialize();
  }

  @Override
  public boolean equals(Object obj) {
    return (super.equals( obj) ||
            (unwrap().equals(obj)) ||
            ((obj instanceof LazyScriptable) && equals(((LazyScriptable)obj).unwrap())));
  }

  @Override
  public Object getProperty(String key) {
    if (ScriptContext.isIdentifier(key)) {
      // "static", "constructor" and keys that sharedScope cannot find are read from the own scope;
      // other identifiers and every non-identifier key are read from sharedScope.
      return (key.equals("static") || key.equals("constructor") || sharedScope.findProperty(this, key) == null) ? getScope().getProperty( key) : sharedScope.getProperty(this, key);
    } else {
      return sharedScope.getProperty(this, key);
    }
  }

  @Override
  public Object invokeMethod(String name, Object args) {
    return getScope().invokeMethod(name, args);
  }

  @Override
  public void setProperty(String key, Object value) {
    getScope().setProperty(key, value);
  }

  public ScriptFunction getScope() {
    if (this.delegateState == null) {
      if (!(this.scope instanceof ScriptContext)) {
        this.scope = new ScriptContext((this.scope.getOwner()), true, true);
        this.scope.initialize();
      }
      // Registers again on every call made in this state, not only the first.
      ContextFactory.register(this.scope.getOwner(), this.scope);
    } else if (this.delegateState != LOCK) {
      ScriptScope functionScope = this.scope;
      this.scope = new ScriptContext((functionScope.getOwner()), false, true);
      if (functionScope instanceof ScriptContext) {
        for (ScriptProperty var : ((ScriptContext)functionScope).getProperties()) {
          ((ScriptContext)this.scope).addProperty(var);
        }
      }

      this.scope.initialize();
      ScriptTransfer.apply(this.delegateState, this.scope);
      this.delegateState = LOCK;
    }

    return (ScriptFunction) this.scope;
  }

  protected LazyScriptable() {
    super(null);
  }
}
