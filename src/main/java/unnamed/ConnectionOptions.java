/*
 * Mutable holder of four public option values, passed as optional API options; label may be null.
 */
package unnamed;

import android.support.annotation.Nullable;

public final class ConnectionOptions implements Api.ApiOptions.Optional {

  public String name;

  public boolean enabled;

  @Nullable
  public String label;

  public int count;

  public ConnectionOptions() {
  }
}
