package androidx.viewbinding;

/*
 * Stands in for androidx.viewbinding.ViewBinding (the view-binding library's one interface, which
 * no registry here serves): a generated binding hands out the root view of its layout.
 */

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
