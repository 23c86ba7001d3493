/*
 * Hands a destination coordinate to an installed navigation app through deep-link intents, trying
 * the packages named by the three constants in a fixed order and opening an app-store page when
 * none accepts. gotoGuide chains the attempts with nested try/catch, so any exception from one
 * attempt, such as no activity handling the intent or a coordinate string that fails to parse,
 * moves on to the next. Only the attempt for BAIDU_MAP converts the coordinate first, through
 * gcj02_To_Bd09; the other two pass the caller's strings through unchanged.
 */
package com.ld.library.selectlocation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorsator.mvp.util.SystemToast;

import java.net.URISyntaxException;

public class MapGuideUtil {
    final public static String BAIDU_MAP = "com.baidu.BaiduMap";
    final public static String GAODE_MAP = "com.autonavi.minimap";
    final public static String TENCENT_MAP = "com.tencent.map";

    /**
     * 依次尝试用高德、百度、腾讯地图导航，均失败时提示并跳转应用市场下载高德地图
     */
    public static void gotoGuide(Context context, double latitude, double longitude) {
        // The doubles become strings by concatenation, so 31.2 gives "31.2", but a magnitude below
        // 0.001 such as 0.0001 gives "1.0E-4", which is what the URIs then receive.
        gotoGuide(context, latitude + "", longitude + "");
    }

    public static void gotoGuide(Context context, String latitude, String longitude) {

        try {
            goToGaoDeMap(context, latitude, longitude);
        } catch (Exception e1) {
            try {
                gotoBaiduMap(context, latitude, longitude);
            } catch (Exception e2) {
                try {
                    goToTencentMap(context, latitude, longitude);
                } catch (Exception e3) {
                    // Reached only after all three attempts have thrown; the toast shows before
                    // the store page opens.
                    SystemToast.toast(context, "您尚未安装地图软件");
                    gotoMarketDown(context, GAODE_MAP);
                }
            }
        }
    }

    private static void gotoBaiduMap(Context context, String latitude, String longitude) {
        // Parsing comes before any intent is built, so a non-numeric latitude throws here and
        // gotoGuide falls through to the next app.
        double[] tagLatLng = gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));
        Intent baiduIntent = new Intent();
        baiduIntent.setData(Uri.parse("baidumap://map/direction?destination="
                + tagLatLng[0] + "," + tagLatLng[1] + "&mode=driving"));
        context.startActivity(baiduIntent);
    }

    private static void goToTencentMap(Context context, String latitude, String longitude) {
        Intent tencentIntent = new Intent();
        tencentIntent.setAction(Intent.ACTION_VIEW);
        tencentIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Coordinates are written unchanged, latitude before longitude.
        tencentIntent.setData(Uri.parse("qqmap://map/routeplan?type=drive&tocoord=" + latitude + "," + longitude));
        context.startActivity(tencentIntent);
    }

    private static void goToGaoDeMap(Context context, String latitude, String longitude) throws URISyntaxException {
        Intent gaodeIntent = new Intent();
        gaodeIntent.setAction(Intent.ACTION_VIEW);
        gaodeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        gaodeIntent.setPackage(GAODE_MAP);
        // Intent.getIntent parses the URI and may throw URISyntaxException, declared here and
        // caught in gotoGuide like any other failure.
        Intent intent = Intent.getIntent("amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude + "&d&dev=0&t=0");
        context.startActivity(intent);
    }

    public static void gotoMarketDown(Context context, String app) {

        try {

            String s = "market://details?id=" + app;

            Uri uri = Uri.parse(s);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            context.startActivity(intent);
        } catch (Exception ex) {

            // Used when nothing handles the market URI. This call sits in the catch block, so an
            // exception from it reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sj.qq.com/appdetail/com.autonavi.minimap")));
        }
    }

    private static double[] gcj02_To_Bd09(double lat, double lng) {
        // Works in polar form: z is the distance of (lng, lat) from the origin and theta its
        // angle, each shifted by a small constant before being turned back into x and y with fixed
        // offsets. For lat 0, lng 0: z = 0.00002, theta = 0.000003, so resultLng ≈ 0.00652 and
        // resultLat ≈ 0.006.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002;
        double theta = Math.atan2(lat, lng) + 0.000003;
        double resultLng = z * Math.cos(theta) + 0.0065;
        double resultLat = z * Math.sin(theta) + 0.006;
        // Latitude first, the order gotoBaiduMap writes into the destination parameter.
        return new double[]{resultLat, resultLng};
    }
}
