package stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad providers' banner views (the providers whose keys AppDataModelManage holds).
 * Ad services are not rebuilt here: this plain banner only shows which provider and key the app's
 * ad setting selects, in the place where the provider's banner would be.
 */
public class BannerAdView extends TextView {

	public BannerAdView(Context context, String provider, String key) {
		super(context);
		setText("广告 " + provider + " " + key);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFE082);
		setPadding(0, 12, 0, 12);
	}
}
