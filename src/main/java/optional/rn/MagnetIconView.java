/*
 * A MagnetView that inflates the given layout into itself and keeps its R.id.icon child, so
 * setIconImage can swap that image's drawable. The layout must contain that id, or iconView is
 * null.
 */
package optional.rn;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.rn.impl.R;

public class MagnetIconView extends MagnetView {
    private final ImageView iconView;

    public MagnetIconView(@NonNull Context context, @LayoutRes int layoutRes) {
        super(context, null);
        inflate(context, layoutRes, this);
        iconView = findViewById(R.id.icon);
    }

    public void setIconImage(@DrawableRes int icon) {
        iconView.setImageResource(icon);
    }
}
