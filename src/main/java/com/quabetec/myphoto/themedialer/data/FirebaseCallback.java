/*
 * Single-method callback through which a finished request hands back its VideoThemeResponse.
 */
package com.quabetec.myphoto.themedialer.data;

public interface FirebaseCallback {

    void onResponse(VideoThemeResponse videoThemeResponse);
}
