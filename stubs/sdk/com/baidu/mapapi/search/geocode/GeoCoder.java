// Stand-in for the Baidu map SDK's GeoCoder: a reverse lookup names the nearest of a few known city centres, within 100 km.
package com.baidu.mapapi.search.geocode;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    /** City name, latitude and longitude of its centre (bd09ll). */
    private static final Object[][] CITIES = {
            {"北京市", 39.915, 116.404}, {"上海市", 31.230, 121.474}, {"广州市", 23.129, 113.264},
            {"深圳市", 22.543, 114.058}, {"成都市", 30.660, 104.066}, {"德阳市", 31.127, 104.398},
            {"重庆市", 29.563, 106.551}, {"武汉市", 30.593, 114.305}, {"西安市", 34.342, 108.940},
            {"杭州市", 30.274, 120.155}};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                float nearest = 100000;
                float[] meters = new float[1];
                for (Object[] city : CITIES) {
                    Location.distanceBetween(option.location.latitude, option.location.longitude,
                            (Double) city[1], (Double) city[2], meters);
                    if (meters[0] < nearest) {
                        nearest = meters[0];
                        result.error = SearchResult.ERRORNO.NO_ERROR;
                        // Only the city is filled, and only from the ten listed centres; the SDK
                        // asks Baidu's online service about any point and also fills province,
                        // district, street and the full address.
                        result.addressDetail.city = (String) city[0];
                    }
                }
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
