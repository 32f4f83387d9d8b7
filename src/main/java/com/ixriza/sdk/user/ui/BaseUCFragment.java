/*
 * onCreateView inflates the shared frame and places the subclass layout inside llContent.
 * onViewCreated then subscribes to the security check and runs setup and then resetDimension, so
 * subclasses build their content in setup and size it afterwards. The account listener is
 * registered in onCreate and removed in onDestroy, so it spans the whole fragment and may fire
 * while no view exists. The header helpers use requireView, so they work only between onCreateView
 * and onDestroyView.
 */
package com.ixriza.sdk.user.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.viewmodels.AccountViewModel;
import com.ixriza.sdk.user.viewmodels.CountryViewModel;
import com.ixriza.sdk.user.viewmodels.EmailViewModel;
import com.ixriza.sdk.user.viewmodels.MobileViewModel;
import com.ixriza.sdk.user.viewmodels.SecurityViewModel;
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel;

/**
 * An account screen: a header (back, title, right button) over the content of layoutId(), full
 * screen or, when isDialogStyle(), a centred panel on a dimmed background. Its view models belong
 * to the activity, so a screen and the screens it opens share them. It hears every change of the
 * logged-in account (onAccountInfoChanged).
 */
public abstract class BaseUCFragment extends Fragment implements AccountManager.OnAccountInfoChangedListener {
    /**
     * The frame's outer view from uc_base_fragment, set in onCreateView; in dialog style it also
     * carries the dimmed mask.
     */
    protected View mRootView;

    protected abstract int layoutId();

    /** Called once the view exists. */
    protected void setup() {
    }

    /** Called after setup to size the panel for the orientation. */
    protected void resetDimension() {
    }

    protected boolean isDialogStyle() {
        return false;
    }

    public void handleBackPressed() {
        // The previous screen is shown before this one is finished.
        FragmentUtilKt.showPreviousFromBackStack(this);
        FragmentUtilKt.finish(this);
    }

    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
    }

    /** A security password check passed (on the verify_security_pwd screen of this activity). */
    public void onVerifySecurityPwdSuccess(SecurityVerifyPasswordResult result) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
    }

    @Override
    public void onDestroy() {
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.uc_base_fragment, container, false);
        LinearLayout content = mRootView.findViewById(R.id.llContent);
        // With attachToRoot true, the subclass layout becomes llContent's child at once.
        inflater.inflate(layoutId(), content, true);
        // the screen takes every touch, so none reaches the screen below it
        mRootView.setClickable(true);
        if (isDialogStyle()) {
            LinearLayout root = mRootView.findViewById(R.id.llRoot);
            // The cast needs llRoot's parent to be a FrameLayout. The params are changed in place,
            // before the first layout, to shrink the panel to its content and centre it.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            // The dim colour goes on the outer view, so it fills the screen around the centred
            // panel.
            mRootView.setBackgroundColor(getResources().getColor(R.color.uc_dialog_mask));
        }
        mRootView.findViewById(R.id.ivBack).setOnClickListener(v -> handleBackPressed());
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle, so the subscription ends when the view is destroyed
        // and a recreated view subscribes afresh.
        getSecurityViewModel().getSecurityVerifyPwdLiveData().observe(getViewLifecycleOwner(), this::onVerifySecurityPwdSuccess);
        setup();
        resetDimension();
    }

    public void requestFocus() {
        // Does nothing while there is no view.
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Nullable
    public AccountInfo getAccountInfo() {
        // May be null, as annotated, so callers check it.
        return AccountManager.getInstance().getLoginedAccount();
    }

    public void hideHeader() {
        requireView().findViewById(R.id.llHeader).setVisibility(View.GONE);
    }

    public void hideTitle() {
        // INVISIBLE keeps the title's space in the header, unlike hideHeader's GONE.
        requireView().findViewById(R.id.tvTitle).setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        ((TextView) requireView().findViewById(R.id.tvTitle)).setText(title);
    }

    public void showRightButton() {
        requireView().findViewById(R.id.ivRight).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.tvRightLabel).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the inner llRoot panel, whereas setRootBackgroundColor paints the outer mRootView.
     */
    public void setRootBackground(@Nullable Drawable drawable) {
        requireView().findViewById(R.id.llRoot).setBackground(drawable);
    }

    public void setRootBackgroundColor(int colorRes) {
        // Uses mRootView rather than requireView, so it works whenever onCreateView has set that
        // field.
        mRootView.setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setContentBackground(int drawableRes) {
        requireView().findViewById(R.id.llContent).setBackgroundResource(drawableRes);
    }

    public void setContentBackgroundColor(@Nullable Integer colorRes) {
        View content = requireView().findViewById(R.id.llContent);
        // A null resource clears the background entirely instead of painting a colour.
        if (colorRes == null) {
            content.setBackground(null);
        } else {
            content.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    public boolean isRtl() {
        return IxriZaCore.isRTL();
    }

    public void openFaqQuestion(String faqId) {
        Activity activity = requireActivity();
        SocialProvider.openMyIssues(activity, faqId);
    }

    private ViewModelProvider viewModels() {
        // The provider is scoped to the activity, so each getter returns the one view model per
        // class kept by that activity, shared by all its screens. requireActivity throws when the
        // fragment is detached.
        return new ViewModelProvider(requireActivity());
    }

    public EmailViewModel getEmailViewModel() {
        return viewModels().get(EmailViewModel.class);
    }

    public MobileViewModel getMobileViewModel() {
        return viewModels().get(MobileViewModel.class);
    }

    public SecurityViewModel getSecurityViewModel() {
        return viewModels().get(SecurityViewModel.class);
    }

    public ThirdPartyViewModel getThirdPartyViewModel() {
        return viewModels().get(ThirdPartyViewModel.class);
    }

    public AccountViewModel getAccountViewModel() {
        return viewModels().get(AccountViewModel.class);
    }

    public CountryViewModel getCountryViewModel() {
        return viewModels().get(CountryViewModel.class);
    }
}
