package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.utils.LanguageUtil;

import java.lang.reflect.Field;

/**
 * A screen of the SDK over the game: its layout is looked up by name, its @ViewMapping fields are
 * bound to the layout's views, and its texts follow the SDK's language.
 */
public abstract class BaseLanguageFragment extends Fragment {
    protected Activity mActivity;

    protected abstract String getLayoutId();

    protected abstract void onInitData();

    protected abstract void onInitView();

    protected abstract void refreshViewForLanguageChanged(Context context);

    /** Shows a screen of the SDK over the activity's content. */
    public static void show(Activity activity, Class<? extends BaseLanguageFragment> screen, Bundle args) {
        // Added over the activity's content, not replacing it, so the game stays below.
        // commitAllowingStateLoss lets this run after the activity saved its state, at the risk of
        // losing the screen on restore.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, create(screen, args)).commitAllowingStateLoss();
    }

    private static BaseLanguageFragment create(Class<? extends BaseLanguageFragment> screen, Bundle args) {
        try {
            // The screen class needs a public no-argument constructor. Without one, show and
            // switchFragment throw IllegalArgumentException naming the class.
            BaseLanguageFragment fragment = screen.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(screen.getName(), e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach. resource() needs it, so views are looked up only after this.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name in the host app's package. A name that does not exist gives
        // id 0, and inflate throws.
        View view = inflater.inflate(resource(getLayoutId(), "layout"), container, false);
        // The screen takes the touches, so that none reaches the game below it.
        view.setClickable(true);
        // Keeps the navigation bar hidden over a game that hides it.
        if (!GlobalSDKUIPlatform.getInstance().isNavigationBarVisible()) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Walks from the concrete class up to this one, not including it, so fields of
        // intermediate screens are bound too. An id not in the layout leaves the field null.
        for (Class<?> cls = getClass(); cls != BaseLanguageFragment.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, view.findViewById(resource(mapping.str_ID(), mapping.type())));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Fields are bound before onInitData, onInitView and the first language refresh, in that
        // order, so each can use them.
        onInitData();
        onInitView();
        refreshLanguage();
        return view;
    }

    private int resource(String name, String type) {
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }

    /** Back on this screen closes it. */
    public void onBackPressed() {
        finishSelf();
    }

    protected void finishSelf() {
        // Removes only this screen, so whatever lies below shows again.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** Puts the other screen in this one's place (mode 1, the only one: replace). */
    protected void switchFragment(Class<? extends BaseLanguageFragment> screen, Bundle args, int mode) {
        // Removal and the new screen go in one transaction, so both take effect together.
        getFragmentManager().beginTransaction()
                .remove(this).add(android.R.id.content, create(screen, args)).commitAllowingStateLoss();
    }

    /** Shows the texts in the SDK's language. */
    public void refreshLanguage() {
        // The texts use the SDK's language, which can differ from the device's.
        refreshViewForLanguageChanged(LanguageUtil.getLocalizedContext(mActivity, LanguageUtil.getLanguage(mActivity)));
    }
}
