/*
 * Shows the dialpad themes as a two-column grid and passes the chosen theme id to the activity's
 * ThemeViewModel. onCreate reads two optional string arguments. onCreateView inflates the layout,
 * sets up the grid with a ThemeListAdapter over DialerUtils.DIALPAD_THEMES that calls back
 * onThemeSelected, and fetches the view model. onDestroyView empties viewCache.
 */
package app.dialer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import app.adapter.ThemeListAdapter;

import listener.ThemeSelectListener;

import viewmodel.ThemeViewModel;

public final class ThemeFragment
        extends Fragment
        implements ThemeSelectListener {
    public static final Companion Companion = new Companion();

    // the fragment initialization parameters
    private String param1Value;
    private String param2Value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Without arguments both parameter fields stay null.
        if (arguments != null) {
            param1Value = arguments.getString("param1");
            param2Value = arguments.getString("param2");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view =
                inflater.inflate(com.quabetec.myphoto.themedialer.R.layout.fragment_default_theme, container, false);
        FragmentActivity activity = this.getActivity();

        themeUtil = new PreferenceHelper(activity);
        themeList = view.findViewById(com.quabetec.myphoto.themedialer.R.id.list_themes);

        // Each use of the list is guarded, since findViewById returns null when the layout has no
        // view with that id.
        if (themeList != null)
            themeList.setHasFixedSize(false);

        if (themeList != null) {
            themeList.setLayoutManager(
                    new GridLayoutManager(activity, 2));
        }

        // The fragment itself is passed as the selection listener, so a tap in the grid ends in
        // onThemeSelected.
        themeAdapter =
                new ThemeListAdapter(activity, DialerUtils.DIALPAD_THEMES, this);

        if (themeList != null)
            themeList.setAdapter(themeAdapter);

        // The grid stays left-to-right even in right-to-left locales.
        if (themeList != null)
            themeList.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // requireActivity throws when the fragment is not attached, while the getActivity call
        // above returns null in that case.
        activity = requireActivity();
        // Scoped to the activity, so a theme change reaches other observers of the same activity's
        // ThemeViewModel.
        themeViewModel = new ViewModelProvider(activity).get(ThemeViewModel.class);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    private PreferenceHelper themeUtil;
    private RecyclerView themeList;
    private ThemeListAdapter themeAdapter;
    private ThemeViewModel themeViewModel;

    //    Updates the theme id when the user selects a theme
    @Override
    public void onThemeSelected(int themeId) {
        // Only forwards the id; the activity-scoped ThemeViewModel applies it.
        themeViewModel.updateTheme(themeId);
    }

    /**
     * Keyed by Integer and kept in insertion order; onDestroyView empties it through
     * clearViewCache.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public void clearViewCache() {
        this.viewCache.clear();
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
