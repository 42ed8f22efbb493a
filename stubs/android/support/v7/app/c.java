package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the dialog builder that the app calls by short names; it hands on to the support
 * library's AlertDialog.Builder.
 */
public final class c {
  private c() {
  }

  public static class a extends AlertDialog.Builder {
    public a(Context context) {
      super(context);
    }

    /** The message. */
    public a b(String message) {
      setMessage(message);
      return this;
    }

    /** The positive button. */
    public a a(DialogInterface.OnClickListener listener) {
      setPositiveButton(android.R.string.ok, listener);
      return this;
    }

    /** The negative button. */
    public a b(DialogInterface.OnClickListener listener) {
      setNegativeButton(android.R.string.cancel, listener);
      return this;
    }

    /** Creates the dialog. */
    public AlertDialog a() {
      return create();
    }
  }
}
