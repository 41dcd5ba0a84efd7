package app.ui;

import com.quabetec.myphoto.themedialer.R;

/**
 * View ids named by CallActivity, ImportThemeFragment and ThemesActivity. SELECT_BUTTON is the
 * apply button of activity_themes.
 */
public final class ViewIds {
    public static final int SELECT_BUTTON = R.id.applyButton;
    public static final int answerButton = R.id.answerButton;
    public static final int answerButtons = R.id.answerButtons;
    public static final int applyButton = R.id.applyButton;
    public static final int background = R.id.background;
    public static final int callStatus = R.id.callStatus;
    public static final int callTimer = R.id.callTimer;
    public static final int callerName = R.id.callerName;
    public static final int contactName = R.id.contactName;
    public static final int hangupButton = R.id.hangupButton;
    public static final int mediaController = R.id.mediaController;
    public static final int muteButton = R.id.muteButton;
    public static final int speakerButton = R.id.speakerButton;
    public static final int tabLayout = R.id.tabLayout;
    public static final int videoContainer = R.id.videoContainer;
    public static final int videoView = R.id.videoView;
    public static final int viewPager = R.id.viewPager;
}
