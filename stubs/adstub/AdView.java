/*
 * Part of the ad SDK stand-ins (the real TopOn and GroMore SDKs can't be had here): the plain
 * "ad" view that their splash and video ads show.
 */
package adstub;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView {

    /**
     * Puts a plain "广告" view over the whole container and returns it.
     */
    public static TextView addTo(ViewGroup container) {
        TextView view = new TextView(container.getContext());
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
