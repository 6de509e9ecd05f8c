package androidx.viewbinding;

import android.view.View;

/**
 * Stands in for androidx.viewbinding.ViewBinding (the view-binding library's one interface, which
 * no registry here serves): a generated binding hands out the root view of its layout.
 */
public interface ViewBinding {
    View getRoot();
}
