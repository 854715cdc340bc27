// Stand-in for androidx.viewbinding (no registry here serves it): the members the generated binding calls.
package androidx.viewbinding;

import android.view.View;

/** A typed holder of an inflated view tree. */
public interface ViewBinding {
    View getRoot();
}
