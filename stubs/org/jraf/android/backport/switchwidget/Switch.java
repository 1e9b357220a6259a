/*
 * Stand-in for the android-switch-backport widget (org.jraf.android.backport.switchwidget.Switch),
 * which no registry serves: it hands on to the platform's android.widget.Switch.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
