// Stand-in for the design library's floating button host hook (renamed internals, not public there): the button delegates keep it for their host and call nothing on it.
package unnamed;

public interface ShadowDelegateCallback {
}
