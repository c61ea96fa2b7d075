package com.sydera.gimeiwallper.model_trans_theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView to render video into. FloatingVideoService declares a field of this type but
 * draws through FloatingView, so no member beyond the view's own is used.
 */
public class TextureVideoView extends TextureView {

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
