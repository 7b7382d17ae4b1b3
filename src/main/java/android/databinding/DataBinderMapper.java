/*
 * Resolves a layout resource id, or the tag string on a layout's root view, to the binding class
 * for that layout, and turns bindable property ids back into names. getLayoutId and the
 * single-view getDataBinder know the same two layouts, and any other id or tag gives 0 or null.
 */
package android.databinding;

import android.view.View;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.databinding.DrawerHeaderBinding;
import com.lorrator.canthogo.databinding.ViewRanklistBinding;

/**
 * Maps the app's two data-bound layouts to their binding classes.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 15;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.drawer_header) {
            return DrawerHeaderBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.view_ranklist) {
            return ViewRanklistBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * The overload for several root views never binds, and returns null for every layout.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/drawer_header_0".equals(tag)) {
            return R.layout.drawer_header;
        }
        if ("layout/view_ranklist_0".equals(tag)) {
            return R.layout.view_ranklist;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // The cases mirror the BR constants 0 to 2, so the two must change together.
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "userViewModel";
            case 2:
                return "viewModel";
        }
        return null;
    }
}
