package com.sydera.gimeiwallper.model_video_detail;

import android.content.Context;

import com.dueeeke.videoplayer.controller.StandardVideoController;

/**
 * The controller the app's players are given: the standard controller (cover thumb, hide) whose
 * full-screen mode turns the screen sideways. No screen here enters full screen yet.
 */
public class RotateInFullscreenController extends StandardVideoController {

    public RotateInFullscreenController(Context context) {
        super(context);
    }
}
