/*
 * Binds the navigation drawer header layout to a UserViewModel, showing its user name,
 * created-place count and avatar. The views are located once in the constructor. Setting a view
 * model or invalidating marks bits in mDirtyFlags and requests a rebind, and executeBindings later
 * copies the model's values into the views and clears the flags. The static inflate and bind
 * methods are the entry points.
 */
package com.lorrator.canthogo.databinding;

import android.view.View;

public class DrawerHeaderBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.widget.TextView createPlaceView;
    public final android.widget.RelativeLayout headerLayout;
    public final com.facebook.drawee.view.SimpleDraweeView profilePicture;
    public final android.widget.TextView username;
    // variables
    private com.lorrator.canthogo.viewmodel.UserViewModel mUserViewModel;

    // runtime variables
    private long mDirtyFlags = -1L;

    public DrawerHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: index 0 is the root layout, and 1 to 3 are the picture, name and count
        // views. sViewsWithIds and sIncludes are null, so no view is looked up by id and no
        // included layout is mapped.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.createPlaceView = (android.widget.TextView) bindings[3];
        this.createPlaceView.setTag(null);
        this.headerLayout = (android.widget.RelativeLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.profilePicture = (com.facebook.drawee.view.SimpleDraweeView) bindings[1];
        this.profilePicture.setTag(null);
        this.username = (android.widget.TextView) bindings[2];
        this.username.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means everything must be rebound. It replaces any earlier flags rather
                // than adding to them, since a full rebind covers them.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the userViewModel variable. Any other id leaves the binding untouched
        // and returns false, and a value of the wrong type fails the cast with ClassCastException.
        switch(variableId) {
            // userViewModel
            case 1 :
                setUserViewModel((com.lorrator.canthogo.viewmodel.UserViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setUserViewModel(com.lorrator.canthogo.viewmodel.UserViewModel UserViewModel) {
        this.mUserViewModel = UserViewModel;
        synchronized(this) {
            // Bit 0x1 marks the view model as changed. It is OR-ed in, so a pending full rebind
            // (0x2) is kept.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public com.lorrator.canthogo.viewmodel.UserViewModel getUserViewModel() {
        return mUserViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock. A setter that runs during the view updates
        // then sets a new bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorrator.canthogo.viewmodel.UserViewModel userViewModel = mUserViewModel;
        android.net.Uri userViewModelAvatarUri = null;
        java.lang.String userViewModelCreatedPlaceCount = null;
        java.lang.String userViewModelUserName = null;

        // Mask 0x3 joins both causes. After invalidateAll the flags are 0x2, and 0x2 & 0x3 = 2, so
        // the views are rewritten even if no model was set.
        if ((dirtyFlags & 0x3L) != 0) {

                // With no view model all three values stay null, so the texts are set to null and
                // bindUserAvatar receives a null Uri.
                if (userViewModel != null) {
                    // read userViewModel.avatarUri
                    userViewModelAvatarUri = userViewModel.getAvatarUri();
                    // read userViewModel.createdPlaceCount
                    userViewModelCreatedPlaceCount = userViewModel.getCreatedPlaceCount();
                    // read userViewModel.userName
                    userViewModelUserName = userViewModel.getUserName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.createPlaceView.setText(userViewModelCreatedPlaceCount);
            com.lorrator.canthogo.utils.BindingAdapters.bindUserAvatar(this.profilePicture, userViewModelAvatarUri);
            this.username.setText(userViewModelUserName);
        }
    }

    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (DrawerHeaderBinding) android.databinding.DataBindingUtil.<DrawerHeaderBinding>inflate(inflater, com.lorrator.canthogo.R.layout.drawer_header, root, attachToRoot, bindingComponent);
    }

    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.lorrator.canthogo.R.layout.drawer_header, null, false), bindingComponent);
    }

    public static DrawerHeaderBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Accepts only a view whose tag equals layout/drawer_header_0. Any other view, including one
     * with a null tag, raises RuntimeException.
     */
    public static DrawerHeaderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/drawer_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DrawerHeaderBinding(bindingComponent, view);
    }
}
